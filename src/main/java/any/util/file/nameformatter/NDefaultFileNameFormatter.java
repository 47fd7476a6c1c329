/*
 * Builds a stored upload name from a timestamp, an underscore and a cycle number, then appends the
 * original file's extension upper-cased; the base name and param are ignored.
 */
package any.util.file.nameformatter;

import any.core.dataset.NMultiData;
import any.util.file.NFileUtil;

public class NDefaultFileNameFormatter implements NIFileNameFormatter {

    public NDefaultFileNameFormatter() {
        super();
    }

    @Override
    public String getFormatName(String orgFileName, NMultiData param) throws Exception {

        String formatName = NFileUploadNamer.getTimestampCycleNo();
        String extension = NFileUtil.getExtension(orgFileName);

        if (extension.equals("")) {
            return formatName;
        }
        return formatName + "." + extension.toUpperCase();
    }

}
