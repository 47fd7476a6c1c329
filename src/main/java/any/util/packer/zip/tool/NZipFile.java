package any.util.packer.zip.tool;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Vector;
import java.util.zip.ZipException;

import org.apache.tools.zip.ZipEntry;
import org.apache.tools.zip.ZipFile;

/**
 * A zip file, over Ant's org.apache.tools.zip.ZipFile. Its entries are handed out as NZipEntry;
 * Ant gives a stream only for its own entry objects, so a stream is asked for by the entry's name.
 */
public class NZipFile extends ZipFile
{
  public NZipFile(File file, String encoding)
    throws IOException
  {
    super(file, encoding);
  }

  public Enumeration getEntries()
  {
    Vector entries = new Vector();

    for (Enumeration e = super.getEntries(); e.hasMoreElements();) {
      try {
        entries.add(new NZipEntry((ZipEntry) e.nextElement()));
      } catch (ZipException ze) {
        throw new RuntimeException(ze);
      }
    }

    return entries.elements();
  }

  public InputStream getInputStream(ZipEntry entry)
    throws IOException, ZipException
  {
    return super.getInputStream(entry instanceof NZipEntry ? getEntry(entry.getName()) : entry);
  }
}
