package any.core.config;

import any.core.dataset.NSingleData;
import any.core.exception.NException;
import any.util.etc.NCommonUtil;
import any.util.etc.NDateUtil;
import any.util.etc.NTextUtil;
import any.util.file.NFileUtil;

import java.io.File;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Observable;

/**
 * 설정 파일 데이터 파싱 및 제공
 */
public class NConfig extends Observable {
    /**
     * Read without a lock in getInstance, so it must stay volatile for the double-checked creation
     * there.
     */
    private static volatile NConfig singleton;

    /**
     * Null before the first refresh and briefly during each refresh; getCharset answers utf-8
     * while it is null.
     */
    private static Charset charset;
    /**
     * Replaced as a whole by each refresh, never edited in place; null until the first getInstance
     * completes.
     */
    private static LinkedHashMap configMap;

    private static NSingleData systemData;
    private static NSingleData userData;
    private static LinkedHashMap userMap;

    private static final String HOME_TAG   = "{#home}";
    /**
     * The value that {#home} expands to. It is set inside getHome during class initialization and
     * may differ from HOME.
     */
    private static String       HOME_PATH;
    public static final String  DEFAULT_CONFIG   = "/anyworks";
    public static final String  SCHEDULE_CONFIG   = "/anyschedule";
    /**
     * Runs during class initialization, before APP_HOME and CONFIG_HOME below, which are derived
     * from it; keep this order.
     */
    public static final String  HOME        = getHome();
    public static final String  APP_HOME    = NFileUtil.getCanonicalPath(HOME + "/..");
    public static final String  CONFIG_HOME = NFileUtil.getCanonicalPath(HOME + "/conf");

    /**
     * Lookup order, first non-empty wins: any.home system property, any.home via JNDI, app.home
     * system property, app.home via JNDI, location of config.properties under WEB-INF, then
     * user.dir. For app.home=/srv/app, HOME becomes /srv/app/any while HOME_PATH stays /srv/app.
     */
    private static String getHome() {
        String home = null;

        if (home == null) {
            String temp = System.getProperty("any.home");

            if (temp != null && !temp.equals("")) {
                home = temp;
                HOME_PATH = temp;
            }
        }

        if (home == null) {
            String temp = (String) NCommonUtil.jndiLookup("any.home");

            if (temp != null && !temp.equals("")) {
                home = temp;
                HOME_PATH = temp;
            }
        }

        if (home == null) {
            String temp = System.getProperty("app.home");

            if (temp != null && !temp.equals("")) {
                home = temp + "/any";
                HOME_PATH = temp;
            }
        }

        if (home == null) {
            String temp = (String) NCommonUtil.jndiLookup("app.home");

            if (temp != null && !temp.equals("")) {
                home = temp + "/any";
                HOME_PATH = temp;
            }
        }

        if (home == null) {
            // The name is resolved relative to this class's package on the class path.
            URL url = NConfig.class.getResource("config.properties");

            if (url != null) {
                String temp = url.getPath();

                // Example: /web/WEB-INF/classes/any/core/config/config.properties yields
                // /web/WEB-INF/any. A path without WEB-INF falls through to user.dir.
                if (temp.indexOf("/") != -1 && temp.indexOf("WEB-INF") != -1) {
                    home = temp.substring(temp.indexOf("/"), temp.indexOf("WEB-INF")) + "WEB-INF/any";
                    HOME_PATH = home;
                }
            }
        }

        if (home == null) {
            String temp = System.getProperty("user.dir");

            if (temp != null && !temp.equals("")) {
                home = temp + "/any";
                HOME_PATH = home;
            }
        }

        // A home that does not exist on disk counts as undefined: HOME becomes null, only a
        // console warning is printed, and HOME_PATH keeps the raw value found.
        String error = getErrorMessage(home);

        if (error != null) {
            System.out.println("[" + NDateUtil.getTimestamp() + "] AnyWorks Warning! => " + error);
            return null;
        }

        // Canonical forms keep HOME and the {#home} expansion free of .. and relative parts.
        HOME_PATH = NFileUtil.getCanonicalPath(HOME_PATH);
        home = NFileUtil.getCanonicalPath(home);

        return home;
    }

    /**
     * NConfig.HOME 설정의 오류 메시지를 반환
     * @return null : 정상적인 HOME설정 , "..." : 오류 메시지
     */
    public static String getErrorMessage() {
        return getErrorMessage(HOME);
    }

    private static String getErrorMessage(String home) {
        if (home == null) {
            return "AnyWorks Home Path is not defined.";
        } else if (!new File(home).exists()) {
            return "AnyWorks Home Path [" + home + "] is not available.";
        } else {
            return null;
        }
    }

    /**
     * 생성자
     */
    private NConfig() {
        // Runs only from getInstance and loads the configuration once.
        System.out.println("[" + NDateUtil.getTimestamp() + "] AnyWorks Started!" + (HOME == null ? "" : " => " + HOME));

        refresh();
    }

    /**
     * Static synchronized, so it holds the NConfig class monitor, the same one getInstance locks
     * on. Exceptions are swallowed so accessors never throw NException; on failure configMap stays
     * as it was.
     */
    private static synchronized void newInstance() {
        try {
            getInstance();
        } catch (Exception e) {
        }
    }

    /**
     * NConfig singleton 을 반환
     * @return NConfig
     */
    public static NConfig getInstance() throws NException {
        if (singleton == null) {
            // NConfig.class is the same monitor as the static synchronized methods.
            synchronized (NConfig.class) {
                if (singleton == null) {
                    singleton = new NConfig();
                }
            }
        }

        return singleton;
    }

    /**
     * 서비스 중지 없이 설정정보만 재 로딩 한다.<br>
     */
    public synchronized void refresh() {
        // Cleared first so readers get utf-8 rather than a stale charset until the new one is
        // read.
        charset = null;

        try {
            configMap = new NConfigParser().parse(CONFIG_HOME);
        } catch (Exception ne) {
            // A parse failure, runtime ones included, leaves an empty map, so every lookup falls
            // back to its default value.
            configMap = new LinkedHashMap();

            ne.printStackTrace();
        }

        try {
            // Read from the /anyworks/charset key; an unsupported or ill-formed name falls back to
            // utf-8.
            charset = Charset.forName(NTextUtil.nvl2((String) configMap.get(DEFAULT_CONFIG + "/charset"), "utf-8"));
        } catch (IllegalArgumentException e) {
            charset = Charset.forName("utf-8");

            e.printStackTrace();
        }

        // Observers are told only after configMap and charset both hold new values; without
        // setChanged, notifyObservers does nothing.
        setChanged();
        notifyObservers();
        clearChanged();
    }

    /**
     * 환경설정 charset 정보 반환
     * @return charset
     */
    public static Charset getCharset() {
        return charset == null ? Charset.forName("utf-8") : charset;
    }

    /**
     * 환경설정 charset 이름 반환
     * @return charset 이름
     */
    public static String getCharsetName() {
        return getCharset().name();
    }

    /**
     * 설정값 전체 반환
     * @return 설정값 전체
     */
    public static String getMapString() {
        newInstance();

        StringBuffer sb = new StringBuffer();
        // Keys come in parse order; empty elements print as null.
        Iterator iterator = configMap.keySet().iterator();

        while (iterator.hasNext()) {
            String key = (String) iterator.next();
            sb.append(key + " : " + configMap.get(key) + "\n");
        }

        return sb.toString();
    }

    /**
     * 지정 경로 이하의 설정값 복사본 반환
     * @param configPath 설정파일 경로
     * @return 지정 경로 이하의 설정값 복사본
     */
    public static LinkedHashMap getConfigMap(String configPath) {
        newInstance();

        LinkedHashMap map = new LinkedHashMap();
        Iterator iterator = configMap.keySet().iterator();

        while (iterator.hasNext()) {
            String key = (String) iterator.next();
            // Plain prefix match: /anyworks/a also picks /anyworks/abc. Values go through
            // getString, so {#home} is expanded.
            if (key.startsWith(configPath)) {
                map.put(key, getString(key));
            }
        }

        return map;
    }

    /**
     * 타이틀명 리스트 반환
     * <br>[예] getKeyNameList("/anyworks/anyjsp"); // [이름1,이름2,...]
     * @param nodePath 설정파일 경로
     * @return 타이틀명 리스트
     */
    public static ArrayList getKeyNameList(String nodePath) {
        newInstance();

        ArrayList list = new ArrayList();
        Iterator iterator = configMap.keySet().iterator();

        while (iterator.hasNext()) {
            String key = (String) iterator.next();
            // A key matches if the name pattern occurs anywhere in it. One name spans many keys,
            // so duplicates are dropped and first-seen order is kept. The name is read after
            // nodePath, not from an earlier node of the key.
            if (key.indexOf(nodePath + "[@name=\"") == -1) {
                continue;
            }
            String name = getKeyAttribute(key.substring(key.indexOf(nodePath + "[@name=\"") + nodePath.length()), "name");
            if (!list.contains(name)) {
                list.add(name);
            }
        }

        return list;
    }

    /**
     * 해당 키의 존재여부를 반환
     * @param nodePath 설정파일 경로
     * @return 해당 키의 존재여부
     */
    public static boolean getExists(String nodePath) {
        newInstance();

        // Empty elements are stored with a null value and still count as existing.
        return configMap.containsKey(nodePath);
    }

    /**
     * 해당 키의 값을 반환
     * @param nodePath 설정파일 경로
     * @return 해당 키의 값
     */
    public static String getString(String nodePath) {
        return getString(nodePath, "");
    }

    /**
     * 해당 키의 값을 반환
     * @param nodePath 설정파일 경로
     * @param defaultValue 기본값
     * @return 해당 키의 값
     */
    public static String getString(String nodePath, String defaultValue) {
        newInstance();

        String value = NTextUtil.nvl((String) configMap.get(nodePath), defaultValue);

        if (value == null)
            return null;

        // Every {#home} is replaced with HOME_PATH, e.g. {#home}/log with HOME_PATH /srv/app gives
        // /srv/app/log.
        int idx = value.indexOf(HOME_TAG);

        while (idx != -1) {
            value = value.substring(0, idx) + HOME_PATH + value.substring(idx + HOME_TAG.length());
            idx = value.indexOf(HOME_TAG);
        }

        return value;
    }

    /**
     * 해당 키의 값을 반환
     * @param nodePath 설정파일 경로
     * @return 해당 키의 값
     */
    public static boolean getBoolean(String nodePath) {
        return getBoolean(nodePath, false);
    }

    /**
     * 해당 키의 값을 반환
     * @param nodePath 설정파일 경로
     * @param defaultValue 기본값
     * @return 해당 키의 값
     */
    public static boolean getBoolean(String nodePath, boolean defaultValue) {
        // Only true in any letter case gives true; a present value such as yes gives false even
        // when defaultValue is true.
        return getString(nodePath, String.valueOf(defaultValue)).equalsIgnoreCase("true");
    }

    /**
     * 해당 키의 값을 반환
     * @param nodePath 설정파일 경로
     * @return 해당 키의 값
     */
    public static int getInt(String nodePath) {
        return getInt(nodePath, 0);
    }

    /**
     * 해당 키의 값을 반환
     * @param nodePath 설정파일 경로
     * @param defaultValue 기본값
     * @return 해당 키의 값
     */
    public static int getInt(String nodePath, int defaultValue) {
        // A value that is not a base-10 integer throws NumberFormatException.
        return Integer.parseInt(getString(nodePath, String.valueOf(defaultValue)), 10);
    }

    /**
     * 해당 키의 경로명을 반환.<br>
     * 값의 "{#home}" 문자열은 서버 내 AnyWorks 설치디렉토리 경로명으로 대체됨.
     * @param nodePath 설정파일 경로
     * @return 해당 키의 경로명
     */
    public static String getPathName(String nodePath) {
        return getPathName(nodePath, "");
    }

    /**
     * 해당 키의 경로명을 반환.<br>
     * 값의 "{#home}" 문자열은 서버 내 AnyWorks 설치디렉토리 경로명으로 대체됨.
     * @param nodePath 설정파일 경로
     * @param defaultValue 기본값
     * @return 해당 키의 경로명
     */
    public static String getPathName(String nodePath, String defaultValue) {
        return NFileUtil.getCanonicalPath(getString(nodePath, defaultValue));
    }

    /**
     * 설정 파일의 경로/제목에서 속성값을 반환<br>
     * [예] key = "/anyworks/anyjsp[@name="홈페이지"]", attributeName = "name" => 홈페이지
     * @param key 설정 파일의 경로/제목
     * @param attributeName 속성명
     * @return 속성값
     */
    public static String getKeyAttribute(String key, String attributeName) {
        // Returns an empty string when either marker is missing from the key.
        String beginCompare = "[@" + attributeName + "=\"", endCompare = "\"]";
        // The end marker is searched after the begin marker, past attributes of earlier nodes.
        int beginIndex = key.indexOf(beginCompare), endIndex = key.indexOf(endCompare, beginIndex + beginCompare.length());

        if (beginIndex == -1) return "";
        if (endIndex == -1) return "";

        return key.substring(beginIndex + beginCompare.length(), endIndex);
    }

    /**
     * 시스템 변수 NSingleData 제공.<br>
     * purge()를 따로 호출하지 않는다면 setUseNull(false) 상태로 함.
     * @return 시스템 변수 NSingleData
     */
    public static NSingleData getSystemData() {
        return getSystemData(false);
    }

    /**
     * 시스템 변수 NSingleData 제공.<br>
     * purge()를 따로 호출하지 않는다면 useNull 값을 성실하게 지정할 것.
     * @param useNull useNull 값
     * @return 시스템 변수 NSingleData
     */
    public static synchronized NSingleData getSystemData(boolean useNull) {
        // Created lazily under the class lock; one shared instance serves all callers.
        if (systemData == null) {
            systemData = new NSingleData();
        }

        // Each call overwrites useNull on the shared instance, so the last caller's flag applies
        // to everyone.
        systemData.setUseNull(useNull);

        return systemData;
    }

    /**
     * 사용자 변수 NSingleData 제공.<br>
     * purge()를 따로 호출하지 않는다면 setUseNull(false) 상태로 함.
     * @return 사용자 변수 NSingleData
     */
    public static NSingleData getUserData() {
        return getUserData(false);
    }

    /**
     * 사용자 변수 NSingleData 제공.<br>
     * purge()를 따로 호출하지 않는다면 useNull 값을 성실하게 지정할 것.
     * @param useNull useNull 값
     * @return 사용자 변수 NSingleData
     */
    public static synchronized NSingleData getUserData(boolean useNull) {
        if (userData == null) {
            userData = new NSingleData();
        }

        // Same shared-instance rule as getSystemData: the last caller's useNull wins.
        userData.setUseNull(useNull);

        return userData;
    }

    /**
     * 사용자 설정값을 반환
     * @param name 설정항목명
     * @return 사용자 설정값
     */
    public static String getUserConfig(String name) {
        return getUserConfig(name, "");
    }

    /**
     * 사용자 설정값을 반환
     * @param name 설정항목명
     * @param defaultValue 기본값
     * @return 사용자 설정값
     */
    public static synchronized String getUserConfig(String name, String defaultValue) {
        // Kept apart from configMap, so refresh never clears user settings. Read and written
        // under the class lock, as request threads share it.
        if (userMap == null) {
            userMap = new LinkedHashMap();
        }

        return NTextUtil.nvl((String) userMap.get(name), defaultValue);
    }

    /**
     * 사용자 설정값을 저장
     * @param name 설정항목명
     * @param value 저장할 값
     */
    public static synchronized void setUserConfig(String name, String value) {
        if (userMap == null) {
            userMap = new LinkedHashMap();
        }

        userMap.put(name, value);
    }
}
