/*
 * Loads the "filepolicy" environment map into a static ordered map of configuration paths to
 * values and answers lookups on it. A lazily built singleton triggers the first load through its
 * constructor. The static lookup methods call newInstance first so the map exists before they read
 * it. refresh replaces the whole map with a fresh parse.
 */
package any.util.file;

import any.core.config.NConfigParser;
import any.core.exception.NException;
import any.util.envmap.NEnvMapUtil;
import any.util.etc.NTextUtil;

import java.util.Iterator;
import java.util.LinkedHashMap;

/**
 * NFilePolicy map
 * 
 */
@SuppressWarnings("unchecked")
public class NFilePolicyMap {
  private static volatile NFilePolicyMap singleton;
  /**
   * Shared by every static method; refresh swaps in a new map rather than editing this one.
   */
  private static LinkedHashMap policyMap = new LinkedHashMap();
  
  private NFilePolicyMap() throws NException {
    refresh();
  }
  private synchronized static void newInstance() {
    // Loading failures are discarded here, so a lookup then reads whatever map is currently held.
    try { getInstance(); } catch (Exception ignored) { }
  }  
  public static NFilePolicyMap getInstance() throws NException {
    if (singleton == null) {
      // Double-checked locking on the class object. Because singleton is volatile,
      // the inner null check sees a fully built instance.
      synchronized (NFilePolicyMap.class) {
        if (singleton == null) singleton = new NFilePolicyMap();
      }
    }
    return singleton;
  }
  public synchronized void refresh() throws NException {
    policyMap = new NConfigParser().parse(NEnvMapUtil.getEnvMap("filepolicy"));
  }
  
  /**
   * Does not trigger loading; writes one "key : value" line per entry, in the map's insertion
   * order.
   */
  public static String getMapString() {
    StringBuffer sb = new StringBuffer();
    for (Iterator it = policyMap.keySet().iterator(); it.hasNext();) {
      String key = (String)it.next();
      sb.append(key + " : " +policyMap.get(key)+"\n");
    }
    return sb.toString();
  }
  public static String getConfigPath(String policyPath, String policyName, String configName) {
    // For example ("files", "default", "max-memory-size") gives
    // files/policy[@name="default"]/max-memory-size, and a null configName stops after the closing
    // bracket.
    return policyPath + "/policy[@name=\""+policyName+"\"]"+
      (configName == null ? "" : "/"+configName);
  }
  public static boolean getExists(String policyPath, String policyName) {
    newInstance();
    return policyMap.containsKey(getConfigPath(policyPath, policyName, null));
  }  
  public static boolean getExists(String policyPath, String policyName, String configName) {
    newInstance();
    return policyMap.containsKey(getConfigPath(policyPath, policyName, configName));
  }
  public static String getValue(String policyPath, String policyName, String configName) {
    newInstance();
    return NTextUtil.nvl((String)policyMap.get(getConfigPath(policyPath, policyName, configName)), "");
  }
}
