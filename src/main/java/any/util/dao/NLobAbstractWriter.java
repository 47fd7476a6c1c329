/*
 * Implementations hand NLobDao a stream that writes one BLOB or CLOB column of the current result
 * row.
 */
package any.util.dao;

import java.io.OutputStream;
import java.io.Writer;
import java.sql.ResultSet;

public interface NLobAbstractWriter {

    public OutputStream getBlobWriter(ResultSet rs, String columnName) throws Exception;
    public Writer       getClobWriter(ResultSet rs, String columnName) throws Exception;
}
