/*
 * Makes text storable in a column whose charset cannot hold every character. encode escapes any
 * "&#n;" references already present, then replaces each char that NTextUtil.isCharset rejects with
 * a decimal reference "&#n;". decode turns every such reference back into its char. A
 * supplementary character is two chars, so it becomes two references and is rebuilt from both.
 */
package any.util.dao.charset;

import any.util.etc.NTextUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 논리적데이터베이스 UTF_MB4 이상 CHAR 타입을 값을 중간단계 변환처리
 */
public class NCharsetConvert extends NAbstractCharsetConverter
{
	public NCharsetConvert(String charset)
	{
		super(charset);
	}



	@Override
	public String encode(String string)
	{
		if ( string == null )
		{
			return null;
		}

		// Escaping first lets literal "&#65;" survive: it becomes "&#38;#65;", which decode turns
		// back into "&#65;".
		string = escape(string);

		StringBuffer sb = new StringBuffer();
		int ii = string.length();
		for ( int i = 0 ; i < ii ; i++ )
		{
			char chr = string.charAt(i);

			if ( NTextUtil.isCharset(chr, charset) )
			{
				sb.append(chr);
			}
			else
			{
				// The value is the UTF-16 code unit, e.g. a char with code 9731 becomes "&#9731;".
				sb.append("&#").append(( int ) chr).append(";");
			}
		}

		return sb.toString();
	}



	@Override
	public String decode(String string)
	{
		if ( string == null )
		{
			return null;
		}

		Matcher m = Pattern.compile("&#([0-9]+);").matcher(string);

		StringBuffer sb = new StringBuffer();

		// Single pass, so "&#38;#65;" decodes to "&#65;", not "A".
		while ( m.find() )
		{
			// quoteReplacement keeps a decoded '$' or '\' from being read as a group reference.
			m.appendReplacement(sb, Matcher.quoteReplacement(( char )Integer.parseInt(m.group(1), 10) + ""));
		}

		m.appendTail(sb);

		return sb.toString();
	}



	// internal

	private String escape(String string)
	{
		if ( string == null )
		{
			return null;
		}

		Matcher m = Pattern.compile("&#([0-9]+);").matcher(string);

		StringBuffer sb = new StringBuffer();

		while ( m.find() )
		{
			m.appendReplacement(sb, m.group(0).replaceFirst("&", "&#38;"));
		}

		m.appendTail(sb);

		return sb.toString();
	}

}
