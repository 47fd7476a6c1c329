package any.util.etc;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 날짜 유틸리티. NConfig 초기화 중에도 불리므로 NConfig, NLog 를 사용하지 않는다.
 */
public class NDateUtil {

	private NDateUtil() {}

	/**
	 * 현재시각 (yyyy-MM-dd HH:mm:ss.SSS)
	 */
	public static String getTimestamp() {
		return getFormatDate("yyyy-MM-dd HH:mm:ss.SSS");
	}

	/**
	 * 현재시각, 숫자만 (yyyyMMddHHmmssSSS)
	 */
	public static String getTimestampWithoutSymbol() {
		return getFormatDate("yyyyMMddHHmmssSSS");
	}

	/**
	 * 현재시각을 지정 형식으로 반환
	 * @param pattern SimpleDateFormat 형식
	 */
	public static String getFormatDate(String pattern) {
		return new SimpleDateFormat(pattern).format(new Date());
	}
}
