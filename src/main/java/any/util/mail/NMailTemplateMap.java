/*
 * Caches mail templates from the "mailtemplate" environment map in one static, insertion-ordered
 * map that is loaded when the singleton is first created. The static getters call getInstance to
 * force that load before reading, and lookups return the template text trimmed.
 */
package any.util.mail;

import any.core.exception.NException;
import any.core.exception.NSysException;
import any.util.envmap.NEnvMapUtil;
import any.util.etc.NCommonUtil;

import java.util.Iterator;
import java.util.LinkedHashMap;

public class NMailTemplateMap {

    private volatile static NMailTemplateMap singleton;
    /**
     * Static, so all callers share it; insertion order makes getMapString list aliases in load
     * order.
     */
    private static LinkedHashMap templateMap = new LinkedHashMap();

    public static NMailTemplateMap getInstance() throws NException {

        if (singleton == null) {

            synchronized (NMailTemplateMap.class) {
                if (singleton == null) {
                    singleton = new NMailTemplateMap();
                }
            }
        }

        return singleton;
    }

    private NMailTemplateMap() throws NException {
        refresh();
    }

    /**
     * Clears the map before reloading because setTemplateMap only adds entries, so aliases that
     * were removed disappear. The getters lock the class as this does, so they never see the map
     * half filled.
     */
    public void refresh() throws NException {
        synchronized (NMailTemplateMap.class) {
            NMailTemplateMap.templateMap.clear();
            NMailTemplateMap.setTemplateMap(NEnvMapUtil.getEnvMap("mailtemplate"));
        }
    }

    /**
     * Does not call getInstance itself: before the first load the map is empty and this returns
     * "". Each entry is "[alias]", a line separator, the trimmed template and "\n".
     */
    public static synchronized String getMapString() throws NException {

        StringBuffer sb = new StringBuffer();

        String aliasName;
        for (Iterator iterator = templateMap.keySet().iterator(); iterator.hasNext();) {
            aliasName = (String) iterator.next();
            sb.append("[").append(aliasName).append("]").append(NCommonUtil.getLineSeparator())
                .append(NMailTemplateMap.getTemplate(aliasName)).append("\n");
        }

        return sb.toString();
    }

    /**
     * A load failure is swallowed, so this then reports false.
     */
    public static synchronized boolean getExists(String aliasName) {

        try {
            NMailTemplateMap.getInstance();
        } catch (NException e) {
        }

        return templateMap.containsKey(aliasName);
    }

    public static synchronized String getTemplate(String aliasName) throws NException {

        NMailTemplateMap.getInstance();
        String templateString = (String) templateMap.get(aliasName);

        // A missing alias throws NSysException rather than returning null.
        if (templateString == null) {
            throw new NSysException("Mail Template Statement Read Fail : " + aliasName);
        }

        return templateString.trim();
    }

    /**
     * Copies every entry; an alias already present is overwritten.
     */
    private static void setTemplateMap(LinkedHashMap map) {

        String aliasName;
        for (Iterator iterator = map.keySet().iterator(); iterator.hasNext();) {
            aliasName = (String) iterator.next();
            templateMap.put(aliasName, map.get(aliasName));
        }
    }
}
