package any.core.service.servlet;

import any.core.exception.NBizException;
import any.core.exception.NException;
import any.core.exception.NSysException;
import any.core.service.common.NServiceResource;
import any.core.service.servlet.act.NAbstractServletAct;
import any.core.service.servlet.util.NServletServiceUtil;
import any.util.etc.NCommonUtil;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Http 요청을 입력 받아 Business 로직을 실행하는 클래스의 최상위 추상 클래스이다. 웹 서비스를 제공하는 모든 클래스는 NServletService
 * 클래스를 상속받아 예외 처리, 트랜젝션 사용을 위한 DB Connection 과 관련된 작업을 쉽게 할 수 있다.
 * client 요청은 servlet_name.do 의 형태를 사용하며, servlet_name 은 실행할 Action 클래스 이름이다.
 */
public abstract class NServletService extends HttpServlet {

	private static final long serialVersionUID = -3858321214975125139L;

	/**
	 * 추상메소드 이다.
	 * 
	 * @param nsa
	 * @param req
	 * @param res
	 * @param nsr
	 */
	protected abstract void execAction(NAbstractServletAct nsa,
			                           HttpServletRequest req,
			                           HttpServletResponse res, NServiceResource nsr) throws Exception;

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.servlet.GenericServlet#init(javax.servlet.ServletConfig)
	 */
	public void init(ServletConfig config) throws ServletException {
		super.init(config);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.servlet.http.HttpServlet#doGet(javax.servlet.http.HttpServletRequest,javax.servlet.http.HttpServletResponse)
	 */
	protected void doGet(HttpServletRequest req, HttpServletResponse res) {
		try {
			doService(req, res);
		} catch (Exception e) {
			NServletServiceUtil.sendError(req, res, e);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.servlet.http.HttpServlet#doPost(javax.servlet.http.HttpServletRequest,javax.servlet.http.HttpServletResponse)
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
	private void doService(HttpServletRequest req, HttpServletResponse res)
			throws Exception {
		// 리퀘스트 객체를 초기화 한다.
		NServletServiceUtil.init(req, res);
		String path = req.getServletPath();

		// 사용 가능성 검토
		if (!NServletServiceUtil.checkValid(req, res, path)) {
			return;
		}

		String actionName = path.substring(path.lastIndexOf("/") + 1, 
				                           path.lastIndexOf(".do"));

		try {
			ClassLoader classLoader = Thread.currentThread()
					.getContextClassLoader();
			Class actionClass = classLoader.loadClass(actionName)
					.asSubclass(NAbstractServletAct.class);
			NAbstractServletAct act = (NAbstractServletAct) actionClass
					.newInstance();
			this.doAction(req, res, act);
		} catch (ClassNotFoundException e) {
			NServletServiceUtil.writeError(req, res, e, null, "sys",
					new StringBuffer().append(
							"Action Class Not Found [").append(actionName)
							.append("]").toString());
		} catch (InstantiationException e) {
			NServletServiceUtil.writeError(req, res, e, null, "sys",
					new StringBuffer().append(
							"Action Class Could not Instantiation [").append(actionName)
							.append("]").toString());
		} catch (IllegalAccessException e) {
			NServletServiceUtil.writeError(req, res, e, null, "sys",
					new StringBuffer().append(
							"Action Class Illegaliy Access [").append(actionName)
							.append("]").toString());
		} catch (Exception e) {
			NServletServiceUtil.writeError(req, res, e, null, "sys", NCommonUtil.getExceptionMessage(e));
		} catch (Throwable t) {
			NServletServiceUtil.writeError(req, res, t, null, "sys", NCommonUtil.getExceptionMessage(t));
		}

	}

	/**
	 * doService 에서 호출될 메소드이다.
	 * 내부에서 execAction() 을 실행한다.
	 * 
	 * @param req
	 * @param res
	 * @param act
	 * @throws Exception
	 */
	private void doAction(HttpServletRequest req,
			              HttpServletResponse res,
			              NAbstractServletAct act) throws Exception {
		NServiceResource nsr = NServletServiceUtil.getServiceResource(req.getServletPath(), req);
		try {
			this.execAction(act, req, res, nsr);
			nsr.closeConnection();
		} catch (NBizException e) {
			nsr.closeConnection(true);
			NServletServiceUtil.writeError(req, res, e, nsr, "biz", e.getMessage());
			return;
		} catch (NSysException e) {
			nsr.closeConnection(true);
			NServletServiceUtil.writeError(req, res, e, nsr, "sys", e.getMessage());
			return;
		} catch (NException e) {
			nsr.closeConnection(true);
			NServletServiceUtil.writeError(req, res, e, nsr, "sys", e.getMessage());
			return;
		} catch (Exception e) {
			nsr.closeConnection(true);
			NServletServiceUtil.writeError(req, res, e, nsr, "sys", NCommonUtil.getExceptionMessage(e));
			return;
		} catch (Throwable t) {
			nsr.closeConnection(true);
			NServletServiceUtil.writeError(req, res, t, nsr, "sys", NCommonUtil.getExceptionMessage(t));
			return;
		} finally {
			nsr.closeConnection(true);
		}
	}
}
