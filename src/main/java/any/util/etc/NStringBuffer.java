package any.util.etc;

/**
 * 줄 단위 추가가 가능한 StringBuffer (StringBuffer 는 final 이므로 감싼다)
 */
public class NStringBuffer {
	private final StringBuffer sb = new StringBuffer();

	public NStringBuffer append(String str) {
		sb.append(str);
		return this;
	}

	/**
	 * 문자열 뒤에 줄바꿈 문자를 붙인다.
	 */
	public NStringBuffer appendln(String str) {
		sb.append(str).append(NCommonUtil.getLineSeparator());
		return this;
	}

	public String toString() {
		return sb.toString();
	}
}
