/*
 * Reloads configuration-backed caches without stopping the service: the main config, messages,
 * queries, code data, file policies, mail templates and templates. All the work is in
 * refresh(short, boolean); the other overloads pass ALL for the type and true for logPrint when
 * those are left out. Each of the seven sections resolves its directory path for the console
 * message, then calls the matching singleton's refresh. A failing section prints a failure line
 * and writes to the error log, and the later sections still run. Sections always run in the same
 * fixed order, with the main config first.
 */
package any.core.config;

import any.core.log.NLog;
import any.core.message.NMessageMap;
import any.util.codedata.NCodeData;
import any.util.dao.NQueryMap;
import any.util.envmap.NEnvMapUtil;
import any.util.etc.NCommonUtil;
import any.util.etc.NDateUtil;
import any.util.file.NFilePolicyMap;
import any.util.mail.NMailTemplateMap;
import any.util.velocity.NVelocityTemplateMap;

import java.io.File;
import java.io.IOException;

/**
 * NConfig 재구성용 유틸리티<br>
 * [예시]
 * <pre>
 * NConfigRefresher.refresh();
 * NConfigRefresher.refresh(true);
 * NConfigRefresher.refresh((short) 0); // ALL
 * NConfigRefresher.refresh((short) 0, true);
 * NConfigRefresher.refresh(NConfigTypes.ALL);
 * NConfigRefresher.refresh(NConfigTypes.ALL, true);
 * NConfigRefresher.refresh(NConfigTypes.CONFIG, true);
 * NConfigRefresher.refresh(NConfigTypes.MESSAGE, true);
 * NConfigRefresher.refresh(NConfigTypes.QUERY_XML, true);
 * NConfigRefresher.refresh(NConfigTypes.CODE_DATA, true);
 * NConfigRefresher.refresh(NConfigTypes.FILE_POLICY, true);
 * NConfigRefresher.refresh(NConfigTypes.MAIL_TEMPLATE, true);
 * NConfigRefresher.refresh(NConfigTypes.TEMPLATE, true);
 * </pre>
 * @see NConfigTypes
 */
public class NConfigRefresher {
    /**
     * Only static methods are offered, so no instance is ever made.
     */
    private NConfigRefresher() {
    }

    /**
     * 서비스 중지 없이 설정정보만 재 로딩 한다.<br>
     */
    public static void refresh() {
        // All types, with console output on.
        refresh(NConfigTypes.ALL, true);
    }

    /**
     * 서비스 중지 없이 설정정보만 재 로딩 한다.<br>
     * @param logPrint 로그출력여부
     */
    public static void refresh(boolean logPrint) {
        refresh(NConfigTypes.ALL, logPrint);
    }

    /**
     * 서비스 중지 없이 설정정보만 재 로딩 한다.<br>
     * @param type 설정정보 종류
     */
    public static void refresh(short type) {
        refresh(type, true);
    }

    /**
     * 서비스 중지 없이 설정정보만 재 로딩 한다.<br>
     * @param type   설정정보 종류
     * @param logPrint 로그출력여부
     * @see NConfigTypes
     */
    public synchronized static void refresh(short type, boolean logPrint) {
        // A block runs when type is ALL or its own constant: CONFIG (1) runs only this block, ALL
        // (0) runs all seven, and a value outside 0-7 matches none, so the call does nothing.
        if (type == NConfigTypes.ALL || type == NConfigTypes.CONFIG) {
            // The path is used only in the console messages; if it cannot be resolved, the message
            // shows null.
            String envPath = getCanonicalPath(NConfig.CONFIG_HOME);

            try {
                // On first use, getInstance builds the singleton, whose constructor already loads
                // the files, so the config is read twice on that call.
                NConfig.getInstance().refresh();

                if (logPrint) {
                    System.out.println("[" + NDateUtil.getTimestamp() + "] Configuration is refreshed! => " + envPath);
                }
            } catch (Exception e) {
                if (logPrint) {
                    System.out.println("[" + NDateUtil.getTimestamp() + "] Configuration refresh is failed! => " + envPath + " : " + e.getMessage());
                }

                // The error log is written whether or not logPrint is set, and catching here keeps
                // one failed cache from blocking the rest.
                NLog.error.writeln(NCommonUtil.getExceptionMessage(e));
            }
        }

        if (type == NConfigTypes.ALL || type == NConfigTypes.MESSAGE) {
            // Each section looks up its directory from the env map under its own key, here
            // "message".
            String envPath = getCanonicalPath(NEnvMapUtil.getEnvPath("message"));

            try {
                NMessageMap.getInstance().refresh();

                if (logPrint) {
                    System.out.println("[" + NDateUtil.getTimestamp() + "] MessageMap is refreshed! => " + envPath);
                }
            } catch (Exception e) {
                if (logPrint) {
                    System.out.println("[" + NDateUtil.getTimestamp() + "] MessageMap refresh is failed! => " + envPath + " : " + e.getMessage());
                }

                NLog.error.writeln(NCommonUtil.getExceptionMessage(e));
            }
        }

        if (type == NConfigTypes.ALL || type == NConfigTypes.QUERY_XML) {
            String envPath = getCanonicalPath(NEnvMapUtil.getEnvPath("queryxml"));

            try {
                NQueryMap.getInstance().refresh();

                if (logPrint) {
                    System.out.println("[" + NDateUtil.getTimestamp() + "] QueryMap is refreshed! => " + envPath);
                }
            } catch (Exception e) {
                if (logPrint) {
                    System.out.println("[" + NDateUtil.getTimestamp() + "] QueryMap refresh is failed! => " + envPath + " : " + e.getMessage());
                }

                NLog.error.writeln(NCommonUtil.getExceptionMessage(e));
            }
        }

        if (type == NConfigTypes.ALL || type == NConfigTypes.CODE_DATA) {
            String envPath = getCanonicalPath(NEnvMapUtil.getEnvPath("codedata"));

            try {
                NCodeData.getInstance().refresh();

                if (logPrint) {
                    System.out.println("[" + NDateUtil.getTimestamp() + "] CodeData is refreshed! => " + envPath);
                }
            } catch (Exception e) {
                if (logPrint) {
                    System.out.println("[" + NDateUtil.getTimestamp() + "] CodeData refresh is failed! => " + envPath + " : " + e.getMessage());
                }

                NLog.error.writeln(NCommonUtil.getExceptionMessage(e));
            }
        }

        if (type == NConfigTypes.ALL || type == NConfigTypes.FILE_POLICY) {
            String envPath = getCanonicalPath(NEnvMapUtil.getEnvPath("filepolicy"));

            try {
                NFilePolicyMap.getInstance().refresh();

                if (logPrint) {
                    System.out.println("[" + NDateUtil.getTimestamp() + "] FilePolicy is refreshed! => " + envPath);
                }
            } catch (Exception e) {
                if (logPrint) {
                    System.out.println("[" + NDateUtil.getTimestamp() + "] FilePolicy refresh is failed! => " + envPath + " : " + e.getMessage());
                }

                NLog.error.writeln(NCommonUtil.getExceptionMessage(e));
            }
        }

        if (type == NConfigTypes.ALL || type == NConfigTypes.MAIL_TEMPLATE) {
            String envPath = getCanonicalPath(NEnvMapUtil.getEnvPath("mailtemplate"));

            try {
                NMailTemplateMap.getInstance().refresh();

                if (logPrint) {
                    System.out.println("[" + NDateUtil.getTimestamp() + "] MailTemplateMap is refreshed! => " + envPath);
                }
            } catch (Exception e) {
                if (logPrint) {
                    System.out.println("[" + NDateUtil.getTimestamp() + "] MailTemplateMap refresh is failed! => " + envPath + " : " + e.getMessage());
                }

                NLog.error.writeln(NCommonUtil.getExceptionMessage(e));
            }
        }

        if (type == NConfigTypes.ALL || type == NConfigTypes.TEMPLATE) {
            String envPath = getCanonicalPath(NEnvMapUtil.getEnvPath("template"));

            try {
                NVelocityTemplateMap.getInstance().refresh();

                if (logPrint) {
                    System.out.println("[" + NDateUtil.getTimestamp() + "] TemplateMap is refreshed! => " + envPath);
                }
            } catch (Exception e) {
                if (logPrint) {
                    System.out.println("[" + NDateUtil.getTimestamp() + "] TemplateMap refresh is failed! => " + envPath + " : " + e.getMessage());
                }

                NLog.error.writeln(NCommonUtil.getExceptionMessage(e));
            }
        }
    }

    /**
     * An IOException yields null instead of an exception, so a bad path only affects the message
     * text and not the refresh itself.
     */
    private static String getCanonicalPath(String envPath) {
        String canonicalPath = null;

        try {
            canonicalPath = new File(envPath).getCanonicalPath();
        } catch (IOException e) {
        }

        return canonicalPath;
    }
}
