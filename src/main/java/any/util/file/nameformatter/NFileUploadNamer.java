package any.util.file.nameformatter;

import any.util.etc.NDateUtil;
import any.util.etc.NTextUtil;

/**
 * Builds unique names for uploaded files from a timestamp and a cycle number.
 */
public class NFileUploadNamer {

    private volatile static NFileUploadNamer singleton;
    private static short no = 1;

    /**
     * Double-checked creation: the volatile field lets callers skip the lock once the instance
     * exists, and the null check inside the lock stops two threads from each creating one.
     */
    public static NFileUploadNamer getInstance() {

        if (singleton == null) {

            synchronized (NFileUploadNamer.class) {
                if (singleton == null) {
                    singleton = new NFileUploadNamer();
                }
            }
        }

        return singleton;
    }

    /**
     * Result is "<timestamp>_<cycle>", and each call advances the shared counter.
     */
    public static String getTimestampCycleNo() {

        StringBuffer sb = new StringBuffer();
        sb.append(NDateUtil.getTimestampWithoutSymbol());
        sb.append("_").append(NFileUploadNamer.getCycleNo());

        return sb.toString();
    }

    public static synchronized String getCycleNo() {

        // restart the cycle once the counter has wrapped around
        if (no == Short.MIN_VALUE) {
            no = 1;
        }

        // Width is 5, the digit count of Short.MAX_VALUE (32767). The counter runs 1..32767,
        // overflows to Short.MIN_VALUE, and the check above restarts it at 1.
        return NTextUtil.lpad(Short.toString(no++),
                Short.toString(Short.MAX_VALUE).length(), "0");
    }
}
