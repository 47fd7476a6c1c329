package any.util;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import javax.servlet.http.HttpServlet;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;

/** Jetty on a free loopback port, and a plain HTTP client for the tests. */
public class WebHost {
	private static final String BOUNDARY = "----utiltest";
	/**
	 * Port 0 lets the system choose a free port; start reads the real one back.
	 */
	private final Server server = new Server(new InetSocketAddress("127.0.0.1", 0));
	/**
	 * SESSIONS turns on HttpSession support, which the cookie handling in send depends on.
	 */
	private final ServletContextHandler context = new ServletContextHandler(ServletContextHandler.SESSIONS);
	public String url;
	public int status;
	public String cookie;
	public HttpURLConnection lastConnection;

	public WebHost add(String path, HttpServlet servlet) {
		context.addServlet(new ServletHolder(servlet), path);
		return this;
	}

	public WebHost start() throws Exception {
		server.setHandler(context);
		server.start();
		// The bound port is known only after start; the first connector is the one created from
		// the address above.
		url = "http://127.0.0.1:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort();
		return this;
	}

	public void stop() throws Exception {
		server.stop();
	}

	/** Sends a GET (body null) or POST, keeps the status and session cookie, returns the body. */
	public byte[] send(String path, String contentType, byte[] body) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url + path).openConnection();
		if (cookie != null) c.setRequestProperty("Cookie", cookie);
		if (body != null) {
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", contentType);
			c.getOutputStream().write(body);
		}
		status = c.getResponseCode();
		// Only the name=value part before the first semicolon is kept, so attributes such as Path
		// are dropped; a response without Set-Cookie leaves the earlier cookie in place.
		if (c.getHeaderField("Set-Cookie") != null) cookie = c.getHeaderField("Set-Cookie").split(";")[0];
		lastConnection = c;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// For a status of 400 or more, getInputStream throws, so the error stream is read instead;
		// it can be null, and the loop guard then gives an empty body.
		InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream();
		byte[] buf = new byte[4096];
		for (int n; in != null && (n = in.read(buf)) != -1;) out.write(buf, 0, n);
		return out.toByteArray();
	}

	/** Posts a multipart body of name/content pairs; a name "field:file.txt" makes a file part. */
	public byte[] upload(String path, String... pairs) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < pairs.length; i += 2) {
			// "f1:a.txt" splits into the name f1 and the filename a.txt, while "title" has one
			// part and becomes a plain field; pairs needs an even length, or pairs[i + 1] throws.
			String[] n = pairs[i].split(":");
			sb.append("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + n[0] + "\"");
			if (n.length > 1) sb.append("; filename=\"" + n[1] + "\"\r\nContent-Type: application/octet-stream");
			sb.append("\r\n\r\n").append(pairs[i + 1]).append("\r\n");
		}
		sb.append("--" + BOUNDARY + "--\r\n");
		return send(path, "multipart/form-data; boundary=" + BOUNDARY, sb.toString().getBytes(StandardCharsets.UTF_8));
	}
}
