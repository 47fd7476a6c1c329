/*
 * Static helpers that prepare each servlet request and report its failures. init sets the encoding
 * and no-cache headers. getServiceResource builds the per-request NServiceResource from the
 * session's language and debug flags. checkValid runs NServletValidChecker's access and session
 * checks and routes a failure to writeError. writeError logs non-business errors, then either
 * throws for non-Ajax callers or writes a small JavaScript object describing the error, while
 * sendError prepares the container's error attributes with status 500.
 */
package any.core.service.servlet.util;

import any.core.config.NConfig;
import any.core.exception.NBizException;
import any.core.exception.NSysException;
import any.core.log.NLog;
import any.core.message.NMessage;
import any.core.service.common.NServiceResource;
import any.core.session.NAbstractSessionUtil;
import any.util.etc.NCommonUtil;
import any.util.etc.NTextUtil;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class NServletServiceUtil {

	public static void init( HttpServletRequest req, HttpServletResponse res ){

		// The request encoding only takes effect if it is set before the first parameter read; an
		// unsupported charset name is ignored here and the content type is still set with it.
		try { req.setCharacterEncoding( NConfig.getCharsetName() ); } catch( UnsupportedEncodingException e ) { }
		res.setContentType( "text/html; charset=" + NConfig.getCharsetName() );

		// Both headers ask the browser and proxies not to reuse a cached copy of the response.
		res.setHeader( "Pragma", "no-cache;" );
		res.setHeader( "Expires", "-1;" );
	}

	public static NServiceResource getServiceResource( String servletPath, HttpServletRequest req ){

		NServiceResource nsr = new NServiceResource( servletPath );

		// On the first request of a session the configured default language is stored, so the read
		// below finds a value; setLangCode lowercases it.
		if ( NAbstractSessionUtil.getLangCode( req ) == null )
			NAbstractSessionUtil.setLangCode( req, NConfig.getString( "/anyworks/default-lang-code" ) );
		
		// Debug mode comes from the session flag, which setDebugMode only turns on for allowed
		// client addresses.
		nsr.debugMode = NAbstractSessionUtil.isDebugMode( req );

		nsr.langCode = NAbstractSessionUtil.getLangCode( req );
		nsr.message = new NMessage( nsr.langCode );

		return nsr;
	}

	public static boolean checkValid( HttpServletRequest req, HttpServletResponse res, String path ) throws Exception {

		return checkValid( req, res, path, true );
	}

	/**
	 * Access is checked before session, so when both fail the error type is "access". With isAjax
	 * false, writeError throws instead of letting this return false.
	 */
	public static boolean checkValid( HttpServletRequest req, HttpServletResponse res, String path, boolean isAjax ) throws Exception {

		if ( ! NServletValidChecker.isValidAccess( req, res, path ) ) {

			writeError( req, res, null, null, "access", "Invalid Access! : " + path, isAjax );
			return false;
		}

		if ( ! NServletValidChecker.isValidSession( req, res, path ) ) {

			writeError( req, res, null, null, "session", "Invalid Session! : " + path, isAjax );
			return false;
		}

		return true;
	}
	
	public static void writeError( HttpServletRequest req, HttpServletResponse res, Throwable t, NServiceResource nsr, String type, String message ) throws Exception  {

		writeError( req, res, t, nsr, type, message, true );
	}

	public static void writeError( HttpServletRequest req,  HttpServletResponse res, Throwable t, NServiceResource nsr, String type, String message, boolean isAjax ) throws Exception {

		PrintWriter writer = null;

		String number = null;
		String description = null;

		// An explicit message wins over the throwable's own message; a missing one becomes "" so
		// the marker search cannot fail on null.
		if ( message == null  && t != null )
			message = t.getMessage();
		if ( message == null )
			message = "";

		// A message of the form number*$*text is split at the first marker only, e.g. "1001*$*Not
		// found" gives number "1001" and description "Not found"; without a marker the number is
		// "0".
		if ( message.indexOf( "*$*" ) == -1 ) {

			number = "0";
			description = message;
		}
		else {

			number = message.substring( 0, message.indexOf( "*$*" ) );
			description = message.substring( message.indexOf( "*$*" ) + "*$*".length() );
		}

		// Business errors are expected outcomes and are not logged; every other type goes to the
		// error log with the servlet path when a resource is given.
		if ( ! "biz".equals( type ) ) {

			// While NConfig.HOME is null, the configured error message is logged in place of the
			// description or exception text.
			if ( NConfig.HOME == null )
				NLog.error.writeln( ( nsr == null ? "" : nsr.getServletPath() ) + NCommonUtil.getLineSeparator() + NConfig.getErrorMessage() );
			else
				NLog.error.writeln( ( nsr == null ? "" : nsr.getServletPath() ) + NCommonUtil.getLineSeparator() + ( t == null ? description : NCommonUtil.getExceptionMessage( t ) ) );
        }

		// Ajax 요청이 아니면 호출한 쪽에서 처리하도록 예외를 던진다
		if ( ! isAjax ) throw new Exception( description, t );

		try {

			writer = res.getWriter();

			// With NConfig.HOME null, a fixed "sys" error is written. Otherwise the object carries
			// the given type and the number (empty becomes 0), and it adds the description,
			// escaped by NTextUtil.toJS, only when isShowDescription allows it.
			if ( NConfig.HOME == null )
				writer.println( "{ type:\"sys\", number:0, description:\"" + NConfig.getErrorMessage() + "\" }" );
			else
				writer.println( "{ type:\"" + type + "\", number:" + ( number == null || number.equals( "" ) ? "0" : number ) + ( isShowDescription( req, t ) ? ", description:\"" + NTextUtil.toJS( description ) + "\"" : "" ) + " }" );
		}
		catch ( IOException e ) {

			// A write failure is only printed; the method still returns normally.
			e.printStackTrace();
		}
		finally {

			// Closing the writer ends the response body, so nothing can be appended after the
			// error object.
			if ( writer != null )
				writer.close();
		}
	}

	/**
	 * Prints the stack trace, fills the standard javax.servlet.error.* request attributes an error
	 * page reads and sets status 500; it writes no body and forwards nowhere.
	 */
	public static void sendError( HttpServletRequest req, HttpServletResponse res, Throwable t ) {

		t.printStackTrace();

		req.setAttribute( "javax.servlet.error.status_code", "500" );
		req.setAttribute( "javax.servlet.error.message", NCommonUtil.getExceptionMessage( t ) );
		req.setAttribute( "javax.servlet.error.exception_type", t.getClass() );
		req.setAttribute( "javax.servlet.error.exception", t );
		req.setAttribute( "javax.servlet.error.request_uri", req.getRequestURI() );

		res.setStatus( HttpServletResponse.SC_INTERNAL_SERVER_ERROR );

	}

	/**
	 * Decides whether the error text may reach the client; the exception checks compare exact
	 * classes, so subclasses of NBizException or NSysException do not qualify.
	 */
	private static boolean isShowDescription( HttpServletRequest req, Throwable t ) {

		// 예외 객체가 없으면 의도적으로 발생시킨 오류로 판단
		if ( t == null ) return true;

		// 에러를 노출하는 설정이 있는 경우
		if ( NConfig.getBoolean( "/anyworks/show-system-error" ) ) return true;

		// 디버그 모드가 설정된 경우
		if ( NAbstractSessionUtil.isDebugMode( req ) ) return true;

		// 업무예외인 경우
		if ( t.getClass() == NBizException.class ) return true;

		// 시스템예외인 경우
		if ( t.getClass() == NSysException.class ) return true;

		// Any other throwable hides its description unless configuration or debug mode allowed it
		// above.
		return false;
	}
}
