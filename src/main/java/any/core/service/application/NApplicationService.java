/*
 * Runs one unit of application work on a fresh NServiceResource named after the work's class.
 * Connections the work opened are committed and closed when it returns normally, or rolled back
 * and closed when it throws. The work is either an NAbstractApplicationAct or any object with a
 * public method that takes an NServiceResource. writeError turns every failure into a plain
 * Exception, logging non-biz ones first.
 */
package any.core.service.application;

import any.core.config.NConfig;
import any.core.exception.NBizException;
import any.core.exception.NException;
import any.core.exception.NSysException;
import any.core.log.NLog;
import any.core.service.application.act.NAbstractApplicationAct;
import any.core.service.common.NServiceResource;
import any.core.service.common.NServiceUtil;
import any.util.etc.NCommonUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public abstract class NApplicationService {

	/**
	 * The commit close sits inside the try, so a failed commit, thrown as a RuntimeException,
	 * reaches the Exception catch and the rest is rolled back; the finally close then finds
	 * nothing still open.
	 */
	public static void execute(NAbstractApplicationAct instance) throws Exception {
		NServiceResource nsr = new NServiceResource(instance.getClass().getName());

		try { instance.execute(nsr); nsr.closeConnection(); }
		catch(NBizException e) { nsr.closeConnection(true); writeError(e, nsr, "biz", e.getMessage()); return; }
		catch(NSysException e) { nsr.closeConnection(true); writeError(e, nsr, "sys", e.getMessage()); return; }
		catch(NException e) { nsr.closeConnection(true); writeError(e, nsr, "sys", e.getMessage()); return; }
		catch(Exception e) { nsr.closeConnection(true); writeError(e, nsr, "sys", NCommonUtil.getExceptionMessage(e)); return; }
		catch(Throwable t) { nsr.closeConnection(true); writeError(t, nsr, "sys", NCommonUtil.getExceptionMessage(t)); return; }
		finally { nsr.closeConnection(true); }
	}

	public static void execute(Object instance, String methodName) throws Exception {
		NServiceResource nsr = new NServiceResource(instance.getClass().getName());

		try {
			// Only a public method with exactly one NServiceResource parameter is found; lookup
			// failures pass a null resource, so their log line has no servlet path.
			Method method = instance.getClass().getMethod(methodName, new Class[] { NServiceResource.class });
			method.invoke(instance, new Object[] { nsr });

			nsr.closeConnection();
		} catch(NoSuchMethodException e) { nsr.closeConnection(true); writeError(e, null, "sys", "NoSuchMethodException [" + instance.getClass().getName() + NServiceUtil.METHOD_SEPARATOR + methodName + "]"); return; }
		catch(IllegalAccessException e) { nsr.closeConnection(true); writeError(e, null, "sys", "IllegalAccessException [" + instance.getClass().getName() + NServiceUtil.METHOD_SEPARATOR + methodName + "]"); return; }
		catch(InvocationTargetException e) {
			nsr.closeConnection(true);

			// The cause is what the invoked method threw; it is sorted into biz or sys exactly as
			// the direct execute does.
			Throwable cause = e.getCause();

			if(cause == null) {
				writeError(new IllegalStateException("Got InvocationTargetException, but the cause is null [" + instance.getClass().getName() + NServiceUtil.METHOD_SEPARATOR + methodName + "]"), nsr, "sys", null); return;
			} else if(NBizException.class.isInstance(cause)) {
				writeError(cause, nsr, "biz", cause.getMessage()); return;
			} else if(NSysException.class.isInstance(cause)) {
				writeError(cause, nsr, "sys", cause.getMessage()); return;
			} else if(NException.class.isInstance(cause)) {
				writeError(cause, nsr, "sys", cause.getMessage()); return;
			} else {
				writeError(cause, nsr, "sys", NCommonUtil.getExceptionMessage(cause)); return;
			}
		}
		catch(Exception e) { nsr.closeConnection(true); writeError(e, null, "sys", NCommonUtil.getExceptionMessage(e)); return; }
		catch(Throwable t) { nsr.closeConnection(true); writeError(t, null, "sys", NCommonUtil.getExceptionMessage(t)); return; }
		finally { nsr.closeConnection(true); }
	}

	private static void	writeError(Throwable t, NServiceResource nsr, String type, String message) throws Exception {
		String description = null;

		if(message == null && t != null) {
			message = t.getMessage();
		}
		if(message == null) {
			message = "";
		}

		// only the text after the "*$*" marker is used as the description
		if(message.indexOf("*$*") == -1) {
			description = message;
		} else {
			// For "E01*$*Bad input" the marker starts at 3 and the substring at 6, giving "Bad
			// input"; only the first marker counts.
			description = message.substring(message.indexOf("*$*") + "*$*".length());
		}

		// Biz errors go unlogged; others log the servlet path, then the full exception text once
		// NConfig.HOME is set, else NConfig's error message.
		if(!"biz".equals(type)) {
			if(NConfig.HOME == null) {
				NLog.error.writeln((nsr == null ? "" : nsr.getServletPath()) + NCommonUtil.getLineSeparator() + NConfig.getErrorMessage());
			} else {
				NLog.error.writeln((nsr == null ? "" : nsr.getServletPath()) + NCommonUtil.getLineSeparator() + (t == null ? description : NCommonUtil.getExceptionMessage(t)));
			}
		}
		// Always thrown, with the original kept as cause, so every failure reaches the caller as
		// an Exception.
		throw new Exception(description, t);
	}
}
