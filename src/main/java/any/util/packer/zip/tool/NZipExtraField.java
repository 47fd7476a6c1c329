package any.util.packer.zip.tool;

import java.util.zip.ZipException;

/**
 * An extra field of a zip entry: its header id and its data in the local file header and in the
 * central directory.
 */
public interface NZipExtraField
{
  public NZipShort getHeaderId();

  public NZipShort getLocalFileDataLength();

  public NZipShort getCentralDirectoryLength();

  public byte[] getLocalFileDataData();

  public byte[] getCentralDirectoryData();

  /**
   * Reads this field from local file data, covering length bytes starting at offset.
   */
  public void parseFromLocalFileData(byte[] data, int offset, int length)
    throws ZipException;
}
