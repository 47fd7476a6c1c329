/*
 * ZIP extra field for a Unicode entry comment; parsing and storage come from the Unicode
 * extra-field base, and this class supplies only the header ID.
 */
package any.util.packer.zip.tool;

public class NUnicodeCommentExtraField extends NAbstractUnicodeExtraField
{
  public static final NZipShort UCOM_ID = new NZipShort(25461);

  public NUnicodeCommentExtraField()
  {
  }

  public NUnicodeCommentExtraField(String text, byte[] bytes, int off, int len)
  {
    super(text, bytes, off, len);
  }

  public NUnicodeCommentExtraField(String comment, byte[] bytes) {
    super(comment, bytes);
  }

  public NZipShort getHeaderId()
  {
    return UCOM_ID;
  }
}
