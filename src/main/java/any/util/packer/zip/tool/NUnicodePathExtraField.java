/*
 * ZIP extra field for a Unicode entry path; parsing and storage come from the Unicode extra-field
 * base, and this class supplies only its header ID.
 */
package any.util.packer.zip.tool;

public class NUnicodePathExtraField extends NAbstractUnicodeExtraField
{
  public static final NZipShort UPATH_ID = new NZipShort(28789);

  public NUnicodePathExtraField()
  {
  }

  public NUnicodePathExtraField(String text, byte[] bytes, int off, int len)
  {
    super(text, bytes, off, len);
  }

  public NUnicodePathExtraField(String name, byte[] bytes) {
    super(name, bytes);
  }

  public NZipShort getHeaderId()
  {
    return UPATH_ID;
  }
}
