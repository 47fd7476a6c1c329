/*
 * Servlet for the .ajax calls: every action is handed unchanged to the inherited execute with the
 * request, response and service resource.
 */
package app;

import any.core.service.common.NServiceResource;
import any.core.service.servlet.NAnyServletService;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * /pkg.Cls::method.ajax calls method(req, res, nsr) of pkg.Cls.
 */
public class AjaxServlet extends NAnyServletService {

	private static final long serialVersionUID = 1L;

	protected void execAction(HttpServletRequest req, HttpServletResponse res, NServiceResource nsr) throws Exception {
		execute(req, res, nsr);
	}
}
