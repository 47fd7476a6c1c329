/*
 * Converts ZIP entry names to and from bytes in one encoding, and tells whether a name can be
 * encoded in it.
 */
package any.util.packer.zip.tool;

import java.io.IOException;
import java.nio.ByteBuffer;

interface NZipEncoding
{
  public boolean canEncode(String name);

  public ByteBuffer encode(String name)
    throws IOException;

  public String decode(byte[] data)
    throws IOException;
}
