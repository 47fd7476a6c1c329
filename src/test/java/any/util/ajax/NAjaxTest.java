/*
 * Checks NAjaxRequest parsing and NAjaxResponse JSON output through a servlet hosted on WebHost.
 * The servlet stores each parsed request in last so the test thread can inspect it after the
 * response returns. It then writes the created rows of dataset emp under the id "created",
 * followed by every dataset. The test posts a dataset XML as a form field, together with query
 * parameters that are repeated, valueless or used for paging.
 */
package any.util.ajax;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import any.core.dataset.NJobTypeEnum;
import any.util.WebHost;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class NAjaxTest {
	static WebHost web;
	/**
	 * volatile because it is written on a Jetty thread and read on the JUnit thread after send
	 * returns.
	 */
	static volatile NAjaxRequest last;

	@BeforeClass
	public static void start() throws Exception {
		web = new WebHost().add("/ajax", new HttpServlet() {
			protected void service(HttpServletRequest req, HttpServletResponse res) throws ServletException {
				try {
					// The request is stored before the response is built, so it can still be
					// inspected if flushing fails.
					NAjaxRequest ar = last = new NAjaxRequest(req);
					NAjaxResponse r = new NAjaxResponse(res);
					r.flush(ar.getMultiData("emp", NJobTypeEnum.CREATE), "created");
					r.flushAll(ar.getData());
				} catch (Exception e) {
					throw new ServletException(e);
				}
			}
		}).start();
	}

	@AfterClass
	public static void stop() throws Exception {
		web.stop();
	}

	@Test
	public void requestRowsDataSetsAndPagingFlushedAsJson() throws Exception {
		String xml = "<root><dataset id=\"emp\"><header><c id=\"NAME\"/><c id=\"AGE\"/></header><data>"
				+ "<r jobType=\"C\"><col0><![CDATA[김 \"A\"]]></col0><col1>30</col1></r>"
				+ "<r jobType=\"D\"><col0>Lee</col0><col1/></r>"
				+ "<r><col0>Park</col0><col1>40</col1></r></data></dataset>"
				+ "<dataset id=\"dept\"><header><c id=\"CODE\"/></header><data><r jobType=\"U\"><col0>D1</col0></r></data></dataset></root>";
		// The XML goes in the form field _DATA_SET_XML_ and is URL-encoded, so the CDATA, the
		// quotes and the non-ASCII text arrive intact.
		byte[] body = ("_DATA_SET_XML_=" + URLEncoder.encode(xml, "UTF-8")).getBytes(StandardCharsets.UTF_8);
		String json = new String(web.send("/ajax?a=1&a=2&b=x&flag&_PAGING_SIZE_=10&_PAGING_NO_=2&_PAGING_SORT_=NAME",
				"application/x-www-form-urlencoded", body), StandardCharsets.UTF_8);
		assertEquals(200, web.status);

		NAjaxRequest ar = last;
		// Parameter a has the values 1 and 2 and b has one, giving two rows; the valueless flag
		// and the dataset field do not become keys.
		assertEquals(2, ar.getParamToMultiData().getRowSize());
		assertEquals("1", ar.getParam("a"));
		assertEquals("x", ar.getParam("b"));
		assertEquals("2", ar.getParam(1, "a"));
		// Index 2 of a is past its two values and reads as an empty string.
		assertEquals("", ar.getParam(2, "a"));
		assertFalse(ar.getParamToMultiData().containsKey("flag"));
		assertFalse(ar.getParamToMultiData().containsKey("_DATA_SET_XML_"));
		assertEquals(10, ar.pagingInfo.size);
		assertEquals(2, ar.pagingInfo.no);
		assertEquals("NAME", ar.pagingInfo.sort);

		// The emp rows have the job types C, D and none; the row without a jobType reads as
		// NORMAL, and dropping the D row leaves two.
		assertEquals(3, ar.getMultiData("emp").getRowSize());
		assertEquals("Park", ar.getMultiData("emp", NJobTypeEnum.NORMAL).getString(0, "NAME"));
		assertEquals(2, ar.getMultiDataWithoutDeleteRow("emp").getRowSize());
		assertEquals("D1", ar.getSingleData("dept").getString("CODE"));
		assertEquals(NJobTypeEnum.UPDATE, ar.getMultiData("dept").getJobType(0));

		// Only the C row of emp appears under "created", with its quotes escaped as \"; the
		// datasets follow, each rendered by getJsonDataString and joined by a comma and a newline.
		assertEquals("{\n\"id\":\"created\",\n\"header\":[\n{\"id\":\"NAME\"},{\"id\":\"AGE\"}\n],\n\"data\":[\n"
				+ "{\"data\":{\"NAME\":\"김 \\\"A\\\"\",\"AGE\":\"30\"}}\n]},\n"
				+ NAjaxUtil.getJsonDataString(ar.getMultiData("emp")) + ",\n"
				+ NAjaxUtil.getJsonDataString(ar.getMultiData("dept")), json);
	}
}
