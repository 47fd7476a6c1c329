/*
 * Starts an embedded Jetty server on a loopback port chosen by the system and sends raw HTTP/1.0
 * GETs to it over sockets, so the servlet tests see status lines and bodies. The server and the
 * port are static and shared by every test class, so start has to run before send, and stop
 * afterwards. The servlets under /ctx subclass the framework's services, and each opens connection
 * svc before running the act. Login puts a logged-in User in the session, so later requests
 * carrying its JSESSIONID pass the session check.
 */
package any.core.service.servlet;

import any.core.exception.NBizException;
import any.core.service.common.NServiceResource;
import any.core.service.common.SvcTable;
import any.core.service.servlet.act.NAbstractServletAct;
import any.core.session.NAbstractSessionUtil;
import any.core.session.NAbstractUserInfo;
import any.core.session.NSessionKeys;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;

/**
 * Jetty on a free loopback port with the framework's servlets subclassed as a user does, under /ctx.
 */
public class ServletHost {

	/** The act below, as its servlet path starts. */
	public static final String ACT = "/any.core.service.servlet.ServletHost$Act";

	/**
	 * Static, so each test class's start replaces the server that stop will end.
	 */
	static Server server;
	static int port;

	public static void start() throws Exception {
		server = new Server();
		// No port is set, so the connector binds an ephemeral port, which can be read only after
		// start.
		ServerConnector connector = new ServerConnector(server);
		connector.setHost("127.0.0.1");
		server.addConnector(connector);
		// SESSIONS turns on HTTP sessions, which Login and the session-based checks need.
		ServletContextHandler ctx = new ServletContextHandler(ServletContextHandler.SESSIONS);
		ctx.setContextPath("/ctx");
		ctx.addServlet(AnyServlet.class, "*.ajax");
		ctx.addServlet(AnyServlet.class, "*.page");
		ctx.addServlet(DoServlet.class, "*.do");
		ctx.addServlet(JspPage.class, "/page.jsp");
		ctx.addServlet(Login.class, "/login");
		ctx.addServlet(SessionPage.class, "/session");
		server.setHandler(ctx);
		server.start();
		// The port is read after start because it is known only once the connector is bound.
		port = connector.getLocalPort();
	}

	public static void stop() throws Exception {
		server.stop();
	}

	/** A GET from the local address given; returns the raw response. */
	public static String send(String from, String path, String cookie, String referer) throws IOException {
		// Binds the client side to the from address on any free local port.
		Socket s = new Socket(InetAddress.getByName("127.0.0.1"), port, InetAddress.getByName(from), 0);
		try {
			// HTTP/1.0 without keep-alive makes the server close the connection after replying, so
			// reading to the end of the stream gets the whole response.
			s.getOutputStream().write(("GET /ctx" + path + " HTTP/1.0\r\nHost: 127.0.0.1:" + port + "\r\n"
					+ (referer == null ? "" : "Referer: " + referer + "\r\n")
					+ (cookie == null ? "" : "Cookie: " + cookie + "\r\n") + "\r\n").getBytes("UTF-8"));
			// With the \A delimiter, next() returns the whole stream as a single token.
			return new Scanner(s.getInputStream(), "UTF-8").useDelimiter("\\A").next();
		} finally {
			s.close();
		}
	}

	/** "status body" of a response. */
	public static String brief(String response) {
		// Characters 9 to 11 of a status line such as "HTTP/1.1 200 OK" are the code, and the body
		// follows the first blank line; a 500 reply with an empty body gives "500" after the final
		// trim.
		return (response.substring(9, 12) + " " + response.substring(response.indexOf("\r\n\r\n") + 4).trim()).trim();
	}

	public static String referer() {
		// A referer on this server's own host and port, which the access check is expected to
		// accept.
		return "http://127.0.0.1:" + port + "/ctx/index.jsp";
	}

	/** A GET from this host's own page with the session cookie given. */
	public static String get(String path, String cookie) throws IOException {
		return brief(send("127.0.0.1", path, cookie, referer()));
	}

	/** Logs a user in; returns the session cookie. */
	public static String login() throws IOException {
		// The login request sends no cookie and no referer, and the JSESSIONID cookie is taken
		// from the response headers Jetty writes when it creates the session.
		Matcher m = Pattern.compile("JSESSIONID=[^;\r\n]+").matcher(send("127.0.0.1", "/login", null, null));
		// group() works only after a successful find(); if there is no match, it throws
		// IllegalStateException.
		m.find();
		return m.group();
	}

	public static class AnyServlet extends NAnyServletService {
		/**
		 * Opens svc in the resource before execute, so Act methods can use it by name.
		 */
		protected void execAction(HttpServletRequest req, HttpServletResponse res, NServiceResource nsr) throws Exception {
			nsr.openConnection("svc", true);
			execute(req, res, nsr);
		}
	}

	public static class DoServlet extends NServletService {
		protected void execAction(NAbstractServletAct nsa, HttpServletRequest req, HttpServletResponse res, NServiceResource nsr) throws Exception {
			nsr.openConnection("svc", true);
			nsa.execute(req, res, nsr);
		}
	}

	public static class JspService extends NJspServletService {
		protected void execAction(HttpServletRequest req, HttpServletResponse res, NServiceResource nsr) throws Exception {
			nsr.openConnection("svc", true);
			execute(req, res, nsr);
		}
	}

	/** What a JSP page does. */
	public static class JspPage extends HttpServlet {
		protected void doGet(HttpServletRequest req, HttpServletResponse res) throws ServletException {
			try {
				// Exceptions become a ServletException, so Jetty answers with an error status.
				new JspService().doService(req, res, true);
			} catch (Exception e) {
				throw new ServletException(e);
			}
		}
	}

	public static class User extends NAbstractUserInfo {
	}

	public static class Login extends HttpServlet {
		protected void doGet(HttpServletRequest req, HttpServletResponse res) {
			// Only the user id and the login flag are set before the user is stored under
			// NSessionKeys.USER_INFO, and nothing is written to the body.
			User user = new User();
			user.setUserId("tester");
			user.setLogin(true);
			req.getSession().setAttribute(NSessionKeys.USER_INFO, user);
		}
	}

	public static class SessionPage extends HttpServlet {
		protected void doGet(HttpServletRequest req, HttpServletResponse res) throws IOException {
			// Sets the language from the lang parameter and turns debug mode on, invalidates the
			// session when out is present, then prints the language, debug flag and user id
			// separated by spaces.
			NAbstractSessionUtil.setLangCode(req, req.getParameter("lang"));
			NAbstractSessionUtil.setDebugMode(req, true);
			if (req.getParameter("out") != null) NAbstractSessionUtil.invalidate(req);
			res.getWriter().print(NAbstractSessionUtil.getLangCode(req) + " " + NAbstractSessionUtil.isDebugMode(req) + " "
					+ NAbstractSessionUtil.getUserId(req));
		}
	}

	public static class Act implements NAbstractServletAct {
		public void execute(HttpServletRequest req, HttpServletResponse res, NServiceResource nsr) throws Exception {
			// The v parameter is the value inserted, which the tests then count.
			SvcTable.insert(nsr, "svc", req.getParameter("v"));
			res.getWriter().print("done");
		}

		public void list(HttpServletRequest req, HttpServletResponse res, NServiceResource nsr) throws Exception {
			SvcTable.insert(nsr, "svc", req.getParameter("v"));
			res.getWriter().print("listed");
		}

		public void fail(HttpServletRequest req, HttpServletResponse res, NServiceResource nsr) throws Exception {
			// The insert comes before the throw, so a count of zero shows the rollback.
			SvcTable.insert(nsr, "svc", req.getParameter("v"));
			throw new NBizException(42, "bad input");
		}

		/**
		 * Prints without using the database; the guard tests expect this method to pass without a
		 * valid referer or session.
		 */
		public void open(HttpServletRequest req, HttpServletResponse res, NServiceResource nsr) throws Exception {
			res.getWriter().print("open");
		}
	}
}
