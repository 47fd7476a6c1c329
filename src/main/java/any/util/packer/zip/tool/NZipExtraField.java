package any.util.packer.zip.tool;

import java.util.zip.ZipException;

/**
 * An extra field of a zip entry: its header id and its data in the local file header and in the
 * central directory.
 */
public abstract interface NZipExtraField
{
  public abstract NZipShort getHeaderId();

  public abstract NZipShort getLocalFileDataLength();

  public abstract NZipShort getCentralDirectoryLength();

  public abstract byte[] getLocalFileDataData();

  public abstract byte[] getCentralDirectoryData();

  /**
   * Reads this field from local file data, covering length bytes starting at offset.
   */
  public abstract void parseFromLocalFileData(byte[] data, int offset, int length)
    throws ZipException;
}
