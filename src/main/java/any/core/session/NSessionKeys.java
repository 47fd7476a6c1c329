/*
 * Session attribute names shared by the session utilities; USER_INFO equals the literal key
 * NServletValidChecker reads the user from.
 */
package any.core.session;

import java.io.Serializable;

public class NSessionKeys  implements Serializable{
	
	private static final long serialVersionUID = -6883641593715883462L;

	private NSessionKeys(){}
	
	public static final String DEBUG_MODE = "ANYWORKS.CORE.SESSION.DEBUG_MODE";
	public static final String LANG_CODE = "ANYWORKS.CORE.SESSION.LANG_CODE";
	public static final String USER_INFO = "ANYWORKS.CORE.SESSION.USER_INFO";
	public static final String UPLOAD_INFO = "ANYWORKS.CORE.SESSION.UPLOAD_INFO";
}
