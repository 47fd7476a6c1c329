/*
 * Splits an action path at its first "::": "a.B::run" gives class "a.B" and method "run", while a
 * path without "::" is all class and runs "execute".
 */
package any.core.service.common;

public class NServiceUtil {

	public final static String METHOD_SEPARATOR = "::";

	public static String getClassPath(String actionPath) {
		if(actionPath.indexOf(METHOD_SEPARATOR) == -1)
			return actionPath;
		
		return actionPath.substring(0, actionPath.indexOf(METHOD_SEPARATOR));
	}

	public static String getMethodName(String actionPath) {
		if(actionPath.indexOf(METHOD_SEPARATOR) == -1) {
			return "execute";
		}

		return (actionPath.substring(actionPath.indexOf(METHOD_SEPARATOR) + METHOD_SEPARATOR.length()));
	}
}
