/*
 * Holds template texts keyed by template path. They are loaded from the environment map named
 * "template" when the single instance is created, and reloaded by refresh. Lookups, existence
 * checks, listing and reload all synchronize on that instance, so a lookup never sees the map
 * half-emptied during a refresh.
 */
package any.util.velocity;

import any.core.exception.NException;
import any.core.exception.NSysException;
import any.util.envmap.NEnvMapUtil;
import any.util.etc.NCommonUtil;

import java.util.Iterator;
import java.util.LinkedHashMap;

public class NVelocityTemplateMap
{
  private static volatile NVelocityTemplateMap singleton;
  /**
   * Static and shared; refresh clears and refills it in place, holding the instance's lock as the
   * getters do.
   */
  private static LinkedHashMap templateMap = new LinkedHashMap();

  private NVelocityTemplateMap()
    throws NException
  {
    refresh();
  }

  public static NVelocityTemplateMap getInstance()
    throws NException
  {
    if (singleton == null) {
      synchronized (NVelocityTemplateMap.class) {
        if (singleton == null) {
          singleton = new NVelocityTemplateMap();
        }
      }
    }

    return singleton;
  }

  public synchronized void refresh()
    throws NException
  {
    templateMap.clear();
    setTemplateMap(NEnvMapUtil.getEnvMap("template"));
  }

  public synchronized String getMapString()
    throws NException
  {
    StringBuffer sb = new StringBuffer();

    Iterator iterator = templateMap.keySet().iterator();
    String key;
    while (iterator.hasNext()) {
      key = (String)iterator.next();
      // Each entry becomes "[path]", a line separator, the trimmed template and a newline; for
      // example, path a.vm with text " x " gives "[a.vm]", the separator, then "x" and a newline.
      sb.append(new StringBuffer().append("[").append(key).append("]").append(NCommonUtil.getLineSeparator()).append(getTemplate(key)).append("\n").toString());
    }
    return sb.toString();
  }

  public synchronized boolean getExists(String templatePath)
  {
    return templateMap.containsKey(templatePath);
  }

  public synchronized String getTemplate(String templatePath)
    throws NException
  {
    String templateString = (String)templateMap.get(templatePath);

    // A path that is absent or mapped to null fails here; a text that is found is returned with
    // its leading and trailing whitespace trimmed.
    if (templateString == null) {
      throw new NSysException(new StringBuffer().append("Template Statement Read Fail : ").append(templatePath).toString());
    }
    return templateString.trim();
  }

  /**
   * Copies every entry of the loaded map in its iteration order, overwriting any entry with an
   * equal key.
   */
  private void setTemplateMap(LinkedHashMap files)
  {
    Iterator iterator = files.keySet().iterator();
    String key;
    while (iterator.hasNext()) {
      key = (String)iterator.next();
      templateMap.put(key, files.get(key));
    }
  }
}
