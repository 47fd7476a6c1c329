/*
 * ZIP extra field that can parse its data as stored in the central directory, from a given byte
 * range.
 */
package any.util.packer.zip.tool;

import java.util.zip.ZipException;

public interface NCentralDirectoryParsingZipExtraField extends NZipExtraField
{
  public void parseFromCentralDirectoryData(byte[] data, int offset, int length)
    throws ZipException;
}
