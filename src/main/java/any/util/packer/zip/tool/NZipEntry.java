/*
 * Adds nothing to Ant's ZipEntry; the copy constructor lets Ant's entries be rewrapped and passes
 * on ZipException from the parent.
 */
package any.util.packer.zip.tool;

import java.util.zip.ZipException;

import org.apache.tools.zip.ZipEntry;

/**
 * A zip entry, over Ant's org.apache.tools.zip.ZipEntry.
 */
public class NZipEntry extends ZipEntry
{
  public NZipEntry(String name)
  {
    super(name);
  }

  public NZipEntry(ZipEntry entry)
    throws ZipException
  {
    super(entry);
  }
}
