package any.util.etc;

import java.io.PrintWriter;
import java.io.StringWriter;

import javax.naming.InitialContext;

/**
 * 공통 유틸리티. NConfig 초기화 중에도 불리므로 NConfig, NLog 를 사용하지 않는다.
 */
public class NCommonUtil {

	private NCommonUtil() {}

	/**
	 * 예외의 stack trace 를 문자열로 반환
	 * @param t 예외
	 * @return stack trace
	 */
	public static String getExceptionMessage(Throwable t) {
		if (t == null)
			return "";

		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		t.printStackTrace(pw);
		pw.flush();

		return sw.toString();
	}

	/**
	 * 시스템 줄바꿈 문자 반환
	 * @return 줄바꿈 문자
	 */
	public static String getLineSeparator() {
		return System.getProperty("line.separator", "\n");
	}

	/**
	 * JNDI 에서 이름으로 객체를 찾는다. JNDI 가 없거나 실패하면 null.
	 * @param name 이름
	 * @return 객체 또는 null
	 */
	public static Object jndiLookup(String name) {
		try {
			InitialContext ctx = new InitialContext();

			try {
				return ctx.lookup("java:comp/env/" + name);
			} catch (Exception e) {
				return ctx.lookup(name);
			}
		} catch (Throwable t) {
			return null;
		}
	}
}
