/*
 * Sends a file or an input stream to an HTTP client as a download. setHeader resets the response
 * and writes content type, length and a Content-Disposition carrying the file name, and then the
 * body is copied through buffered streams. The outcome is kept in the instance as a result code
 * plus an optional message, read afterwards with getResult and getMessage, so each download needs
 * its own instance. The request is used only to read the user agent, so it may be null; the
 * response must not be null.
 */
package any.util.file;

import any.core.config.NConfig;
import any.core.log.NLog;
import any.util.etc.NCommonUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class NFileDownload {

	private final HttpServletRequest req;
	private final HttpServletResponse res;

	public final String policy;
	
	public static final short RESULT_UNKNOWN = -1;
	public static final short RESULT_SUCCESS = 0;
	public static final short RESULT_FILE_NOT_EXISTS = 1;
	public static final short RESULT_UNDEFINED_NAME = 2;

	/**
	 * Stays RESULT_UNKNOWN until a download finishes or is refused, and is also set to
	 * RESULT_UNKNOWN whenever a message was recorded.
	 */
	private short result = RESULT_UNKNOWN;
	private String message;

	public NFileDownload(HttpServletResponse res) {
		this(null, res, null);
	}

	public NFileDownload(HttpServletResponse res, String policy) {
		this(null, res, policy);
	}

	public NFileDownload(HttpServletRequest req, HttpServletResponse res) {
		this(req, res, null);
	}

	public NFileDownload(HttpServletRequest req, HttpServletResponse res, String policy) {
		this.req = req;
		this.res = res;
		// A null policy is stored as "default".
		this.policy = (policy == null) ? "default" : policy;
	}

	public void setHeader(String downloadFileName) {
		setHeader(downloadFileName, -1);
	}

	/**
	 * A contentLength of -1 means the length is unknown, and no Content-Length header is sent.
	 */
	public void setHeader(String downloadFileName, long contentLength) {
		if (downloadFileName == null) {
			result = RESULT_UNDEFINED_NAME;
			return;
		}
		
		try {
			boolean downloadFilenameEncoding = NConfig.getBoolean("/anyworks/file/download-filename-encoding", true);
			String userAgent = (req == null) ? null : req.getHeader("user-agent");
			// Agents reporting "MSIE 5.5" get a different Content-Type and a Content-Disposition
			// without the "attachment;" prefix.
			boolean isIE55 = (userAgent == null) ? false : userAgent.indexOf("MSIE 5.5") != -1;

			// reset clears any status, headers and buffered body written before, so this must run
			// before any body output.
			res.reset();
			res.setHeader("Content-Transfer-Encoding", NConfig.getString("/anyworks/file/content-transfer-encoding", "binary;"));
			if (contentLength != -1) res.setHeader("Content-Length", String.valueOf(contentLength));
			if (isIE55)
				res.setHeader("Content-Type", "doesn/matter;");
			else
				res.setHeader("Content-Type", "application/octet-stream;");

			String contentDisposition = null;

			// names that do not survive an MS949 round trip are URL-encoded
			if (downloadFilenameEncoding && !downloadFileName.equals(new String(downloadFileName.getBytes("MS949"), "MS949"))) {
				// The encoded name is wrapped as "=?CHARSET?Q?...;?=", with the configured charset
				// name upper-cased.
				String filename = URLEncoder.encode(downloadFileName, NConfig.getCharsetName());

				if (isIE55) {
					contentDisposition = new StringBuffer()
    				.append("=?").append(NConfig.getCharsetName().toUpperCase())
    				.append("?Q?filename=").append(filename)
    				.append(";?=").toString();
				} else {
					contentDisposition = new StringBuffer()
    				.append("=?").append(NConfig.getCharsetName().toUpperCase())
    				.append("?Q?attachment; filename=").append(filename)
    				.append(";?=").toString();
				}
			} else {
				String filename = null;

				if (downloadFilenameEncoding) {
					// Names that survive the round trip are sent as their MS949 bytes read as
					// ISO-8859-1 characters, with spaces written as "%20"; with encoding turned
					// off in config the name is passed as it is.
					filename = new String(downloadFileName.getBytes("MS949"), "8859_1").replaceAll(" ", "%20");
				} else {
					filename = downloadFileName;
				}

				if (isIE55) {
					contentDisposition = new StringBuffer()
    				.append("filename=").append(filename)
    				.append(";").toString();
				} else {
					contentDisposition = new StringBuffer()
    				.append("attachment; filename=").append(filename)
    				.append(";").toString();
				}
			}

			res.setHeader("Content-Disposition", contentDisposition);
		} catch (UnsupportedEncodingException e) {
			message = NCommonUtil.getExceptionMessage(e);
			e.printStackTrace();
		}
	}

	public void download(String pathname) {
		download(pathname, null);
	}

	public void download(String pathname, String downloadFileName) {
		if (pathname == null || pathname.equals("")) {
			result = RESULT_UNDEFINED_NAME;
			return;
		} else {
			pathname = pathname.replaceAll("\\\\", "/");
		}

		if (downloadFileName == null)
			downloadFileName = pathname.substring(pathname.lastIndexOf("/") + 1);
			
		File file = new File(pathname);

		// Missing paths and directories are logged and reported as RESULT_FILE_NOT_EXISTS without
		// touching the response.
		if (! file.exists() || ! file.isFile()) {
			NLog.error.writeln(new StringBuffer().append("File not exists! => ").append(file.getPath()).toString());
			result = RESULT_FILE_NOT_EXISTS;
			return;
		}

		FileInputStream fis = null;
		try {
			fis = new FileInputStream(file);
			// file.length() is passed on so that the client receives a Content-Length.
			download(fis, downloadFileName, file.length());
		} catch (FileNotFoundException e) {
			message = NCommonUtil.getExceptionMessage(e);
			e.printStackTrace();
		} finally {
			try {if (fis != null) fis.close();} catch (IOException ex) {}
		}
	}

	public void download(InputStream is, String downloadFileName) {
		download(is, downloadFileName, -1);
	}

	public void download(InputStream is, String downloadFileName, long contentLength) {
		setHeader(downloadFileName, contentLength);
		// setHeader has already set RESULT_UNDEFINED_NAME in this case, so nothing is written.
		if (downloadFileName == null) return;

		BufferedInputStream bis = null;
		BufferedOutputStream bos = null;

		try {
			bis = new BufferedInputStream(is);
			bos = new BufferedOutputStream(res.getOutputStream());
			try {
				int len;
				// Copies in 2048-byte chunks until read returns -1.
				byte[] buf = new byte[2048];
				while ((len = bis.read(buf, 0, buf.length)) != -1) bos.write(buf, 0, len);
			} catch (Exception e) {
				// a failed read or a closed connection leaves the transfer short
				message = NCommonUtil.getExceptionMessage(e);
			}
		} catch (UnsupportedEncodingException e) {
			message = NCommonUtil.getExceptionMessage(e);
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			message = NCommonUtil.getExceptionMessage(e);
			e.printStackTrace();
		} catch (IOException e) {
			message = NCommonUtil.getExceptionMessage(e);
			e.printStackTrace();
		} finally {
			try {
				if (bos != null) {
					try {
						// Flush and close errors are recorded only when no earlier message exists,
						// so the first error is the one kept.
						bos.flush();
						bos.close();
					} catch (IOException ex) {
						if (message == null) message = NCommonUtil.getExceptionMessage(ex);
					}
				}
				// Closing the buffered stream also closes the stream passed in by the caller.
				if (bis != null) bis.close();
			} catch (IOException ex) {}
		}

		// Any recorded message, including one set in setHeader, turns the result into
		// RESULT_UNKNOWN.
		result = (message == null) ? RESULT_SUCCESS : RESULT_UNKNOWN;
	}

	public short getResult() {
		return result;
	}

	public String getMessage() {
		return message;
	}
}
