package any.util.dao.charset;

/**
 * 논리적데이터베이스 UTF_MB4 이상 CHAR 타입을 값을 중간단계 변환처리없이 그대로 처리
 */
public class NCharsetConvertNone extends NAbstractCharsetConverter
{
	/**
	 * Passes strings through unchanged, null included. The charset goes unused.
	 */
	public NCharsetConvertNone(String charset)
	{
		super(charset);
	}



	@Override
	public String encode(String string)
	{
		return string;
	}

	@Override
	public String decode(String string)
	{
		return string;
	}
}
