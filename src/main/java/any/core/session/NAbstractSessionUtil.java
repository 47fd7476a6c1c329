/*
 * Static access to the per-session debug flag, language code and user info, stored under the names
 * in NSessionKeys. Debug mode can only be turned on for client addresses listed in configuration,
 * and the language code is kept in lowercase.
 */
package any.core.session;

import any.core.config.NConfig;
import any.core.service.common.NServiceResource;

import java.io.Serializable;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public abstract class NAbstractSessionUtil implements Serializable {

	private static final long serialVersionUID = -4445051767569108439L;

	protected NAbstractSessionUtil(){}

	/**
	 * In debug mode only the user info is removed, so the debug flag and language survive a
	 * logout; otherwise the whole session ends.
	 */
	public static final void invalidate(HttpServletRequest req){
		
		HttpSession session = req.getSession();
		
		if(isDebugMode(req)) session.removeAttribute( NSessionKeys.USER_INFO );
		else session.invalidate();
	}

	public static final boolean isDebugMode(NServiceResource nsr){

		return nsr.debugMode;
	}

	public static final boolean isDebugMode(HttpServletRequest req){

		Object debugMode = req.getSession().getAttribute( NSessionKeys.DEBUG_MODE );

		if ( debugMode == null ) return false;

		// Only a stored Boolean true counts; any other object, or no attribute, means off.
		return debugMode.equals( new Boolean( true ) );
	}

	public static final void setDebugMode(HttpServletRequest req, boolean debugMode){

		// A Boolean is always stored, so asking for debug mode from an address that is not allowed
		// leaves it off.
		req.getSession().setAttribute( NSessionKeys.DEBUG_MODE, new Boolean( isDebugModeAvail( req.getRemoteAddr() ) && debugMode ) );
	}

	private static final boolean isDebugModeAvail( String ip ){

		if ( NConfig.getBoolean( "/anyworks/debug-mode/ip[@name=\"*\"]" ) ) return true;

		if ( NConfig.getBoolean( "/anyworks/debug-mode/ip[@name=\"" + ip + "\"]" ) ) return true;

		for ( int i = 1, ii = ip.length(); i <= ii; i++ ) {

			if ( NConfig.getBoolean( "/anyworks/debug-mode/ip[@name=\"" + ip.substring( 0, i ) + "*\"]" ) ) return true;
		}

		return false;
	}

	/**
	 * Returns the resource's code in lowercase, or null when none was set.
	 */
	public static final String getLangCode(NServiceResource nsr) {

		if ( nsr.langCode == null ) return null;

		return nsr.langCode.toLowerCase();
	}

	public static final String getLangCode(HttpServletRequest req){

		Object langCode = req.getSession().getAttribute( NSessionKeys.LANG_CODE );

		if ( langCode == null ) return null;

		return langCode.toString().toLowerCase();
	}

	public static final void setLangCode(HttpServletRequest req, String langCode){

		req.getSession().setAttribute( NSessionKeys.LANG_CODE, langCode.toLowerCase() );
	}

	public static final String getUserId(HttpServletRequest req){

		NAbstractUserInfo userInfo = (NAbstractUserInfo)req.getSession().getAttribute( NSessionKeys.USER_INFO );

		if ( userInfo == null ) return null;

		return userInfo.getUserId();
	}
}
