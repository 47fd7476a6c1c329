/*
 * Serves GET and POST through one private pipeline: initialise the request, flag Ajax calls from
 * the servlet path, validate, build an NServiceResource, then hand off to the subclass's
 * execAction. A subclass may delegate to execute, which loads the action class by reflection and
 * calls a method derived from the last path segment. Failures inside the pipeline roll the
 * connection back with closeConnection(true) and are reported through writeError under "biz" or
 * "sys".
 */
package any.core.service.servlet;

import any.core.exception.NBizException;
import any.core.exception.NException;
import any.core.exception.NSysException;
import any.core.service.common.NServiceResource;
import any.core.service.common.NServiceUtil;
import any.core.service.servlet.util.NServletServiceUtil;
import any.util.etc.NCommonUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public abstract class NAnyServletService extends HttpServlet {

	private static final long serialVersionUID = 2710877175509402868L;

	/**
	 * 추상메소드 이다.
	 * 
	 * @param req
	 * @param res
	 * @param nsr
	 * @throws Exception
	 */
	protected abstract void execAction(HttpServletRequest req, HttpServletResponse res, NServiceResource nsr) throws Exception;

	/**
	 * (non-Javadoc)
	 * 
	 * @see javax.servlet.GenericServlet#init(javax.servlet.ServletConfig)
	 */
	public void init(ServletConfig config) throws ServletException {
		super.init(config);		
	}

	/**
	 * (non-Javadoc)
	 * 
	 * @see javax.servlet.http.HttpServlet#doGet(javax.servlet.http.HttpServletRequest,
	 *      javax.servlet.http.HttpServletResponse)
	 */
	protected void doGet(HttpServletRequest req, HttpServletResponse res) {
		try {
			doService(req, res);
		} catch (Exception e) {
			// Only exceptions that escape doService arrive here: those from init, checkValid or
			// getServiceResource, which run before its try block, or those thrown by writeError
			// itself.
			NServletServiceUtil.sendError(req, res, e);
		}
	}

	/**
	 * (non-Javadoc)
	 * 
	 * @see javax.servlet.http.HttpServlet#doPost(javax.servlet.http.HttpServletRequest,
	 *      javax.servlet.http.HttpServletResponse)
	 */
	protected void doPost(HttpServletRequest req, HttpServletResponse res) {
		try {
			doService(req, res);
		} catch (Exception e) {
			NServletServiceUtil.sendError(req, res, e);
		}
	}

	/**
	 * doGet, doPost 에서 사용될 메소드이다.
	 * 
	 * @param req
	 * @param res
	 * @throws Exception
	 */
	private void doService(HttpServletRequest req          ,
			               HttpServletResponse res) throws Exception {
		/*	
		NService http 요청은 doService -> execAction -> execute 순서를 따른다.
		*/
		
		// 리퀘스트 객체를 초기화 한다.
		NServletServiceUtil.init(req, res);

		String servletPath = req.getServletPath();
		
		// "/app/saveUser.ajax" gives true and "/app/saveUser.do" gives false; the flag is passed
		// on to validation and to every error report.
		boolean isAjax     = servletPath.endsWith(".ajax");
		
		// 사용 가능성 검토
		if (!NServletServiceUtil.checkValid(req, res, servletPath, isAjax)) {
			// A failed check ends the request before any service resource exists, so there is
			// nothing to close.
			return;
		}
		
		NServiceResource nsr = NServletServiceUtil.getServiceResource(servletPath, req);
		
		try {
			this.execAction(req, res, nsr);
			// On success this closes normally, and the finally block still calls
			// closeConnection(true) afterwards on every path.
			nsr.closeConnection();
			
		} catch (ClassNotFoundException e) {
			// Reflection failures from execute, or from a subclass doing the same lookup, are
			// reported as "sys" with the exception's formatted message.
			nsr.closeConnection(true);
			NServletServiceUtil.writeError(req, res, e, nsr, "sys", NCommonUtil.getExceptionMessage(e),isAjax);
			return;
		} catch (InstantiationException e) {
			nsr.closeConnection(true);
			NServletServiceUtil.writeError(req, res, e, nsr, "sys", NCommonUtil.getExceptionMessage(e),isAjax);
			return;
		} catch (NoSuchMethodException e) {
			nsr.closeConnection(true);
			NServletServiceUtil.writeError(req, res, e, nsr, "sys", NCommonUtil.getExceptionMessage(e),isAjax);
			return;
		} catch (IllegalAccessException e) {
			nsr.closeConnection(true);
			NServletServiceUtil.writeError(req, res, e, nsr, "sys", NCommonUtil.getExceptionMessage(e),isAjax);
			return;
		} catch (IllegalArgumentException e) {
			nsr.closeConnection(true);
			NServletServiceUtil.writeError(req, res, e, nsr, "sys", NCommonUtil.getExceptionMessage(e),isAjax);
			return;
		} catch (InvocationTargetException e) {
			nsr.closeConnection(true);			
			// Action methods invoked by reflection arrive wrapped, so the cause picks the
			// category, tested in this order: NBizException gives "biz" with its own message,
			// NSysException or NException give "sys" with their own message, and any other cause
			// gives "sys" with a formatted message.
			Throwable cause = e.getCause();
			if (cause == null) {
				// With no cause there is nothing to classify, so a new IllegalStateException
				// naming the servlet path is reported with a null message.
				NServletServiceUtil.writeError(req, res, new IllegalStateException("Got InvocationTargetException, but the cause is null. ["+servletPath+"]"), nsr, "sys", null,isAjax);
				return;
			} else if (NBizException.class.isInstance(cause)){
				NServletServiceUtil.writeError(req, res, cause, nsr, "biz", cause.getMessage(),isAjax);
				return;
			} else if (NSysException.class.isInstance(cause)){
				NServletServiceUtil.writeError(req, res, cause, nsr, "sys", cause.getMessage(),isAjax);
				return;
			} else if (NException.class.isInstance(cause)){
				NServletServiceUtil.writeError(req, res, cause, nsr, "sys", cause.getMessage(),isAjax);
				return;
			} else {
				NServletServiceUtil.writeError(req, res, cause, nsr, "sys", NCommonUtil.getExceptionMessage(cause),isAjax);
				return;
			}
		}
		catch (Exception e) {
			nsr.closeConnection(true);
			NServletServiceUtil.writeError(req, res, e, nsr, "sys", NCommonUtil.getExceptionMessage(e),isAjax);
			return;
		} catch (Throwable t) {
			nsr.closeConnection(true);
			NServletServiceUtil.writeError(req, res, t, nsr, "sys", NCommonUtil.getExceptionMessage(t),isAjax);
			return;
		} finally {
			nsr.closeConnection(true);
		}
	}
	
	/**
	 * execAction 에서 호출될 메소드이다.
	 * 오버라이드 해야할 경우에는 super.execute()를 호출하지 않고
	 * 오버라이드 하면된다. then, doService() 내부에서 
	 * checkValid(), getServiceResource(), execAction() 을 순서대로 호출한다.
	 * 
	 * @param req
	 * @param res
	 * @param nsr
	 * @throws Exception
	 */
	protected void execute(HttpServletRequest req,
			HttpServletResponse res,
			NServiceResource nsr) throws Exception {
		String servletPath = req.getServletPath();
		// Takes the text between the last "/" and the last ".": "/app/user.save.ajax" gives
		// "user.save". A path with no "." makes the end index -1, and substring throws.
		String actionName = servletPath.substring(servletPath.lastIndexOf("/") + 1, servletPath.lastIndexOf("."));
		String classPath = NServiceUtil.getClassPath(actionName);
		String methodName = NServiceUtil.getMethodName(actionName);
		// Class.forName plus newInstance needs a public no-argument constructor, and a fresh
		// instance is made on each call.
		Object instance = Class.forName(classPath).newInstance();
		// The method must be public and take exactly (HttpServletRequest, HttpServletResponse,
		// NServiceResource); otherwise NoSuchMethodException reaches doService.
		Method method = instance.getClass().getMethod(methodName,
				new Class[] { HttpServletRequest.class,
						      HttpServletResponse.class,
						      NServiceResource.class });
		method.invoke(instance, new Object[] { req, res, nsr });		
	}

}
