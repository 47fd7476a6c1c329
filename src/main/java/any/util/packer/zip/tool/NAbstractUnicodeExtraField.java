/*
 * Builds and parses unicode extra field data. The constructors checksum the raw name bytes and
 * encode the text as UTF-8. The get methods lay out a version byte, four CRC bytes and the text,
 * and the parse methods reverse that layout. The local and central directory forms are the same,
 * and getHeaderId is left to subclasses.
 */
package any.util.packer.zip.tool;

import java.io.UnsupportedEncodingException;
import java.util.zip.CRC32;
import java.util.zip.ZipException;

/**
 * The Info-ZIP unicode extra field data: version 1, the CRC32 of the raw bytes the text was
 * stored as, then the text in UTF-8.
 */
public abstract class NAbstractUnicodeExtraField implements NCentralDirectoryParsingZipExtraField
{
  private long crc32;
  private byte[] unicodeData;

  protected NAbstractUnicodeExtraField()
  {
  }

  protected NAbstractUnicodeExtraField(String text, byte[] bytes, int off, int len)
  {
    CRC32 crc = new CRC32();
    crc.update(bytes, off, len);
    // Only the len bytes starting at off go into the checksum.
    this.crc32 = crc.getValue();

    try {
      this.unicodeData = text.getBytes("UTF-8");
    } catch (UnsupportedEncodingException e) {
      throw new RuntimeException("FATAL: UTF-8 encoding not supported.", e);
    }
  }

  protected NAbstractUnicodeExtraField(String text, byte[] bytes)
  {
    this(text, bytes, 0, bytes.length);
  }

  public NZipShort getLocalFileDataLength()
  {
    // The length comes from building the full data: 5 header bytes plus the UTF-8 text, e.g. 8 for
    // "abc".
    return new NZipShort(getLocalFileDataData().length);
  }

  public NZipShort getCentralDirectoryLength()
  {
    return getLocalFileDataLength();
  }

  public byte[] getLocalFileDataData()
  {
    // A field made with the no-arg constructor and never parsed has no text, which gives 5 bytes
    // with CRC 0.
    int len = unicodeData == null ? 0 : unicodeData.length;
    byte[] data = new byte[5 + len];

    data[0] = 1;
    for (int i = 0; i < 4; i++)
      data[1 + i] = (byte) ((crc32 >> (8 * i)) & 0xFF);
    if (len > 0)
      System.arraycopy(unicodeData, 0, data, 5, len);

    return data;
  }

  public byte[] getCentralDirectoryData()
  {
    return getLocalFileDataData();
  }

  public void parseFromLocalFileData(byte[] data, int offset, int length)
    throws ZipException
  {
    if (length < 5)
      throw new ZipException("Unicode extra field data must have at least 5 bytes.");
    if (data[offset] != 1)
      throw new ZipException("Unsupported version [" + data[offset] + "] for unicode extra field.");

    long crc = 0;
    for (int i = 3; i >= 0; i--)
      crc = (crc << 8) | (data[offset + 1 + i] & 0xFF);
    this.crc32 = crc;

    // Everything after the 5 header bytes is kept as raw text bytes and is not decoded here.
    this.unicodeData = new byte[length - 5];
    System.arraycopy(data, offset + 5, unicodeData, 0, length - 5);
  }

  public void parseFromCentralDirectoryData(byte[] data, int offset, int length)
    throws ZipException
  {
    parseFromLocalFileData(data, offset, length);
  }
}
