/*
 * Runs a request whose action is named by the leading part of its query string rather than by its
 * path. doService stores that name in servletName, validates it, builds an NServiceResource and
 * calls the subclass's execAction, which may delegate to execute to invoke the action by
 * reflection. The caller supplies isAjax, and failures inside the try roll back and are reported
 * as "biz" or "sys".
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

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/*
 * 쿼리 스트링의 첫 부분을 서블릿 이름으로 사용하여
 * 해당 Class 의 method 를 실행한다.
 */

public abstract class NJspServletService {

	/**
	 * doService sets this on each call and execute reads it, so execute only sees the right name
	 * after doService has parsed the current request.
	 */
	private String servletName;

	/**
	 * 추상메소드 이다.
	 * 
	 * @param req
	 * @param res
	 * @param nsr
	 * @throws Exception
	 */
	protected abstract void execAction(HttpServletRequest req,
			                           HttpServletResponse res, 
			                           NServiceResource nsr) 
			                           throws Exception;

	/**
	 * doService 메소드
	 * 
	 * @param req
	 * @param res
	 * @param isAjax
	 * @throws Exception
	 */
	public void doService(HttpServletRequest req          , 
			              HttpServletResponse res,
			              boolean isAjax) throws Exception {
		/*	
		NService http 요청은 doService -> execAction -> execute 순서를 따른다.
		*/
		
		// 리퀘스트 객체를 초기화 한다.
		NServletServiceUtil.init(req, res);

		
		/*	
		 * 쿼리 스트링에서 '?' 또는 '&' 앞까지를 서블릿 이름으로 사용한다.
		 * 쿼리 스트링이 없으면 빈 이름으로 검사와 오류 처리를 거친다.
		 */
		if ( req.getQueryString() == null ) {
			servletName = "";
		} else if ( req.getQueryString().indexOf("?") != -1 ) {
			// '?' is tested before '&', so "a&b?c" yields "a&b", while "user.list&id=3" falls to
			// the next branch and yields "user.list".
			servletName = req.getQueryString().substring(0,req.getQueryString().indexOf("?"));
		} else if (  req.getQueryString().indexOf("&") != -1 ) {
			servletName = req.getQueryString().substring(0,req.getQueryString().indexOf("&"));
		} else {
			// A query with neither character, such as "user.list", is used whole.
			servletName = req.getQueryString();
		}
		
		
		// 사용 가능성 검토
		if (!NServletServiceUtil.checkValid(req, res, servletName, isAjax)) {
			return;
		}
		

		NServiceResource nsr = NServletServiceUtil.getServiceResource(servletName, req);
		
		try {
			this.execAction(req, res, nsr);
			// On success this closes normally, and the finally block then calls
			// closeConnection(true) on every path as well.
			nsr.closeConnection();
			
		} catch (ClassNotFoundException e) {
			nsr.closeConnection(true);
			// Reflection and general failures pass null instead of nsr to writeError, while the
			// InvocationTargetException branches below pass nsr.
			NServletServiceUtil.writeError(req, res, e, null, "sys", NCommonUtil.getExceptionMessage(e),isAjax);
			return;
		} catch (InstantiationException e) {
			nsr.closeConnection(true);
			NServletServiceUtil.writeError(req, res, e, null, "sys", NCommonUtil.getExceptionMessage(e),isAjax);
			return;
		} catch (NoSuchMethodException e) {
			nsr.closeConnection(true);
			NServletServiceUtil.writeError(req, res, e, null, "sys", NCommonUtil.getExceptionMessage(e),isAjax);
			return;
		} catch (IllegalAccessException e) {
			nsr.closeConnection(true);
			NServletServiceUtil.writeError(req, res, e, null, "sys", NCommonUtil.getExceptionMessage(e),isAjax);
			return;
		} catch (IllegalArgumentException e) {
			nsr.closeConnection(true);
			NServletServiceUtil.writeError(req, res, e, null, "sys", NCommonUtil.getExceptionMessage(e),isAjax);
			return;
		} catch (InvocationTargetException e) {
			nsr.closeConnection(true);			
			// The wrapped cause picks the category, checked in this order: NBizException becomes
			// "biz", while NSysException, NException and any other cause become "sys". Only the
			// three framework types keep their own message.
			Throwable cause = e.getCause();
			if (cause == null) {
				// A missing cause is replaced by an IllegalStateException naming the servlet name,
				// with a null message.
				NServletServiceUtil.writeError(req, res, 
						new IllegalStateException("Got InvocationTargetException, but the cause is null. [" + servletName + "]"), nsr, "sys", null, isAjax);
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
			NServletServiceUtil.writeError(req, res, e, null, "sys", NCommonUtil.getExceptionMessage(e),isAjax);
			return;
		} catch (Throwable t) {
			nsr.closeConnection(true);
			NServletServiceUtil.writeError(req, res, t, null, "sys", NCommonUtil.getExceptionMessage(t),isAjax);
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
		// The whole servletName goes to NServiceUtil with nothing stripped, so "user.list" is
		// passed as is, unlike NAnyServletService.execute, which cuts out the last path segment
		// first.
		String classPath = NServiceUtil.getClassPath(servletName);
		String methodName = NServiceUtil.getMethodName(servletName);
		// This needs a public no-argument constructor, and a new instance is created on each call.
		Object instance = Class.forName(classPath).newInstance();
		// The method must be public and declare exactly the request, response and resource
		// parameters.
		Method method = instance.getClass().getMethod(methodName,
				new Class[] {   HttpServletRequest.class,
							    HttpServletResponse.class,
							    NServiceResource.class });
		method.invoke(instance, new Object[] { req, res, nsr });		
	}

}
