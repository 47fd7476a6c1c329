/*
 * Base for encode/decode text transforms applied to database values for a named charset.
 */
package any.util.dao.charset;

public abstract class NAbstractCharsetConverter
{
	protected final String charset;



	public NAbstractCharsetConverter(String charset)
	{
		this.charset = charset;
	}



	public abstract String encode(String string);

	public abstract String decode(String string);
}
