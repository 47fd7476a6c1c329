/*
 * Turns an original file name plus request parameters into the name to store.
 */
package any.util.file.nameformatter;

import any.core.dataset.NMultiData;

public interface NIFileNameFormatter {

    String getFormatName(String orgName, NMultiData paramData)
            throws Exception;

}
