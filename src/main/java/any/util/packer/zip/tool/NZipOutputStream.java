package any.util.packer.zip.tool;

import java.io.OutputStream;

import org.apache.tools.zip.ZipOutputStream;

/**
 * A zip output stream, over Ant's org.apache.tools.zip.ZipOutputStream.
 */
public class NZipOutputStream extends ZipOutputStream
{
  public NZipOutputStream(OutputStream out)
  {
    super(out);
  }
}
