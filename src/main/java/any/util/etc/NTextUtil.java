package any.util.etc;

import java.nio.charset.Charset;

/**
 * 문자열 유틸리티. NConfig 초기화 중에도 불리므로 NConfig, NLog 를 사용하지 않는다.
 */
public class NTextUtil {

	private NTextUtil() {}

	/**
	 * null 이면 기본값
	 */
	public static String nvl(String value, String defaultValue) {
		return value == null ? defaultValue : value;
	}

	/**
	 * null 또는 "" 이면 기본값
	 */
	public static String nvl2(String value, String defaultValue) {
		return value == null || value.equals("") ? defaultValue : value;
	}

	/**
	 * 왼쪽을 pad 로 채워 length 길이로 만든다. 이미 길면 그대로.
	 */
	public static String lpad(String value, int length, String pad) {
		StringBuffer sb = new StringBuffer(value);

		while (sb.length() < length)
			sb.insert(0, pad);

		return sb.toString();
	}

	/**
	 * value 를 count 번 반복
	 */
	public static String string(String value, int count) {
		StringBuffer sb = new StringBuffer();

		for (int i = 0; i < count; i++)
			sb.append(value);

		return sb.toString();
	}

	/**
	 * JavaScript(JSON) 의 큰따옴표 문자열 안에 넣을 수 있도록 변환. null 은 "".
	 */
	public static String toJS(String value) {
		if (value == null)
			return "";

		StringBuffer sb = new StringBuffer();

		for (int i = 0, ii = value.length(); i < ii; i++) {
			char c = value.charAt(i);

			switch (c) {
				case '\\': sb.append("\\\\"); break;
				case '"':  sb.append("\\\""); break;
				case '\r': sb.append("\\r"); break;
				case '\n': sb.append("\\n"); break;
				case '\t': sb.append("\\t"); break;
				default:
					if (c < 0x20)
						sb.append("\\u").append(lpad(Integer.toHexString(c), 4, "0"));
					else
						sb.append(c);
			}
		}

		return sb.toString();
	}

	/**
	 * HTML 특수문자 변환. null 은 "".
	 */
	public static String toHTML(String value) {
		if (value == null)
			return "";

		return value.replaceAll("&", "&amp;").replaceAll("<", "&lt;").replaceAll(">", "&gt;")
				.replaceAll("\"", "&quot;").replaceAll("'", "&#39;");
	}

	/**
	 * VBScript 의 큰따옴표 문자열 안에 넣을 수 있도록 변환. null 은 "".
	 */
	public static String toVBS(String value) {
		if (value == null)
			return "";

		return value.replaceAll("\"", "\"\"").replaceAll("\r\n|\r|\n", "\" & vbCrLf & \"");
	}

	/**
	 * 앞뒤의 줄바꿈 문자(CR/LF)를 제거. null 은 null.
	 */
	public static String trimLineSeparator(String value) {
		if (value == null)
			return null;

		return value.replaceAll("^[\r\n]+", "").replaceAll("[\r\n]+$", "");
	}

	/**
	 * replaceAll/appendReplacement 의 치환 문자열로 쓸 수 있도록 $ 를 \$ 로 바꾼다.
	 */
	public static String replaceDollarMark(String value) {
		return value == null ? null : value.replaceAll("\\$", "\\\\\\$");
	}

	/**
	 * 각 줄 끝의 공백 제거
	 */
	public static String removeTrailingSpaces(String value) {
		return value == null ? null : value.replaceAll("(?m)[ \t]+$", "");
	}

	/**
	 * 빈 줄 제거
	 */
	public static String removeBlankLines(String value) {
		return value == null ? null : value.replaceAll("(?m)^[ \t]*(\r\n|\r|\n)", "");
	}

	/**
	 * 해당 charset 으로 표현 가능한 문자인지 여부
	 */
	public static boolean isCharset(char c, String charsetName) {
		return Charset.forName(charsetName).newEncoder().canEncode(c);
	}
}
