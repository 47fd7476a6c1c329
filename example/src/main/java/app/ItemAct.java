/*
 * Two ajax actions over the /item query set. list reads rows through NCommonDao and flushes them
 * under "items". save inserts a trimmed name and then calls list, so its answer is the same row
 * list.
 */
package app;

import any.core.exception.NBizException;
import any.core.service.common.NServiceResource;
import any.util.ajax.NAjaxResponse;
import any.util.dao.common.NCommonDao;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ItemAct {

	/** /example/app.ItemAct::list.ajax : every row of /item => /list */
	public void list(HttpServletRequest req, HttpServletResponse res, NServiceResource nsr) throws Exception {
		nsr.openConnection();
		new NAjaxResponse(res).flush(new NCommonDao(nsr).query("/item", "/list").select(), "items");
	}

	/** /example/app.ItemAct::save.ajax?name=... : adds a row, then answers as list */
	public void save(HttpServletRequest req, HttpServletResponse res, NServiceResource nsr) throws Exception {
		String name = req.getParameter("name");
		// A null, empty or whitespace-only name ends with business error 1 before any connection
		// is opened.
		if (name == null || name.trim().equals("")) throw new NBizException(1, "name is empty");

		nsr.openConnection(true);
		new NCommonDao(nsr).query("/item", "/insert").bind("name", name.trim()).update();
		// Runs in the same request and on the same resource, so the client gets the row list right
		// after the insert.
		list(req, res, nsr);
	}
}
