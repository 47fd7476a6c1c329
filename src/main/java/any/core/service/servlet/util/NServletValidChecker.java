/*
 * Access and session checks for servlet paths, each with a configured skip list. Access passes
 * when the Referer's host equals the Host header; a session passes when a logged-in user is stored
 * in the session. Otherwise isSkipConfig looks up configured skip entries by wildcard, exact path
 * or path prefix.
 */
package any.core.service.servlet.util;

import any.core.config.NConfig;
import any.core.session.NAbstractUserInfo;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class NServletValidChecker {

	private NServletValidChecker() {}

	private static final String CHECK_TYPE_ACCESS = "access";
	private static final String CHECK_TYPE_SESSION = "session";

	public static boolean isValidAccess( HttpServletRequest req, HttpServletResponse res ) {

		return isValidAccess( req, res, req.getServletPath() );
	}

	public static boolean isValidAccess( HttpServletRequest req, HttpServletResponse res, String path ) {

		String referer = req.getHeader( "referer" ); String refererHost = null;

		if ( referer != null ) {
			refererHost = referer.substring( referer.indexOf( "://" ) + "://".length() );
			refererHost = refererHost.substring( 0, refererHost.indexOf( "/" ) );
		}

		// With no Referer, refererHost stays null and never equals the Host header, so only the
		// skip list can allow the request.
		if ( req.getHeader( "host" ).equals( refererHost ) ) return true;

		return isSkipConfig( CHECK_TYPE_ACCESS, path );
	}

	public static boolean isValidSession( HttpServletRequest req, HttpServletResponse res ) {

		return isValidSession( req, res, req.getServletPath() );
	}

	public static boolean isValidSession( HttpServletRequest req, HttpServletResponse res, String path ) {

		// getSession() creates a session if none exists; the key is the same as
		// NSessionKeys.USER_INFO.
		NAbstractUserInfo userInfo = (NAbstractUserInfo)req.getSession().getAttribute( "ANYWORKS.CORE.SESSION.USER_INFO" );

		if ( userInfo != null && userInfo.isLogin() ) return true;

		return isSkipConfig( CHECK_TYPE_SESSION, path );
	}

	public static boolean isSkipConfig( String type, String path ) {

		if ( NConfig.getBoolean( "/anyworks/valid-check/skip-" + type + "-check/skip[@path=\"*\"]" ) ) return true;

		if ( NConfig.getBoolean( "/anyworks/valid-check/skip-" + type + "-check/skip[@path=" + toXPathLiteral( path ) + "]" ) ) return true;

		for ( int i = 1, ii = path.length(); i <= ii; i++ ) {

			if ( NConfig.getBoolean( "/anyworks/valid-check/skip-" + type + "-check/skip[@path=" + toXPathLiteral( path.substring( 0, i ) + "*" ) + "]" ) )
				return true;
		}

		return false;
	}

	/**
	 * Double quotes are used unless the value holds one, then single quotes; with both kinds,
	 * a"b'c becomes concat("a", '"', "b'c").
	 */
	private static String toXPathLiteral( String value ) {

		if ( value.indexOf( '"' ) == -1 ) return "\"" + value + "\"";

		if ( value.indexOf( '\'' ) == -1 ) return "'" + value + "'";

		StringBuilder sb = new StringBuilder( "concat(" );
		String[] parts = value.split( "\"", -1 );

		for ( int i = 0; i < parts.length; i++ ) {

			if ( i > 0 ) sb.append( ", '\"', " );
			sb.append( "\"" ).append( parts[i] ).append( "\"" );
		}

		return sb.append( ")" ).toString();
	}
}
