/*
 * Writes CLOB and BLOB values into the rows returned by a configured query. setQuery prepares the
 * statement and clears any pending values, so setClobData and setBlobData must come after it.
 * executeUpdate or executeUpdates then run the query; for each returned row, every registered
 * value is streamed into its column through a writer obtained from the NLobAbstractWriter class
 * configured for the connection. The number of rows visited becomes lastUpdateCount and is added
 * to totalUpdateCount.
 */
package any.util.dao;

import any.core.config.NConfig;
import any.core.exception.NException;
import any.core.exception.NSysException;
import any.core.service.common.NServiceResource;
import any.util.etc.NCommonUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.CharArrayReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Set;

public class NLobDao extends NAbstractDao {

    /**
     * Column name to the text to write into that CLOB column.
     */
    private final LinkedHashMap clobMap   = new LinkedHashMap();
    /**
     * Column name to either a caller's InputStream or a byte array; updateBlobData turns a stream
     * into a byte array after its first full write.
     */
    private final LinkedHashMap blobMap   = new LinkedHashMap();
    /**
     * Read in setQuery from the connection's configuration; an empty value makes every LOB write
     * throw NSysException.
     */
    private String lobWriterClassName;

    public NLobDao(NServiceResource nsr) {
        this(nsr, "default");
    }

    public NLobDao(NServiceResource nsr, String connectionName) {
        super(nsr, connectionName);
    }

    public void setQuery(String queryPath, String queryName) throws NException {
        setQuery(queryPath, queryName, null, false);
    }

    public void setQuery(String queryPath, String queryName, String connectionName) throws NException {
        setQuery(queryPath, queryName, connectionName, false);
    }

    public void setQuery(String queryPath, String queryName, boolean isParamAvailCheck) throws NException {
        setQuery(queryPath, queryName, null, isParamAvailCheck);
    }

    public void setQuery(String queryPath, String queryName, String connectionName, boolean isParamAvailCheck) throws NException {

        // Without an explicit name, the query's own "connection" attribute is used, falling back
        // to this DAO's connection.
        if(connectionName == null)
            executeConnectionName = NQueryMap.getAttribute(queryPath, queryName, "connection", this.connectionName);
        else
            executeConnectionName = connectionName;

        super.init(executeConnectionName, isParamAvailCheck);
        super.setQuery(queryPath, queryName);
        super.bind(nsr);

        // Cleared so values registered for an earlier query are not written by this one.
        clobMap.clear();
        blobMap.clear();

        // For connection "default" the key is /anyworks/connection[@name="default"]/lob-writer.
        lobWriterClassName = NConfig.getString(new StringBuffer().append("/anyworks/connection[@name=\"").append(executeConnectionName).append("\"]/lob-writer").toString());
    }

    public void setClobData(String key, String value) {
        clobMap.put(key, value);
    }

    public void setBlobData(String key, InputStream inputStream) {
        // The stream is read to its end by the first row's write and then closed by
        // updateBlobData.
        blobMap.put(key, inputStream);
    }

    public void setBlobData(String key, File file) throws NException {

        // The file is read now, so no handle stays open if no row is selected.
        try {
            blobMap.put(key, Files.readAllBytes(file.toPath()));
        }
        catch (IOException e) {
        	throw new NException(e);
        }
    }

    public int[] executeUpdates() throws NException {

        // One entry per query index, in order; an exception from any query stops the ones after
        // it.
        int[] result = new int[super.getQueryLength()];

        for(int i = 0, ii = super.getQueryLength(); i < ii; i++)
            result[i] = executeUpdate(i);

        return result;
    }

    public int executeUpdate() throws NException {
        return executeUpdate(0);
    }

    /**
     * The statement is run with executeQuery, so it must be a query that returns the rows to
     * write; the result counts rows visited, not rows the database reports as changed.
     */
    private int executeUpdate(int queryIndex) throws NException {

        PreparedStatement pstmt = null;
        ResultSet rs = null;
        int    result = 0;
        String query;
        boolean isSuccess = false;

        try {
            long startTime = System.currentTimeMillis();
            query = super.getQuery(queryIndex);
            super.setLog(query);
            pstmt = nsr.getConnection(executeConnectionName).prepareStatement(query);
            setStatement(pstmt);
            rs = pstmt.executeQuery();

            Iterator iterator;
            Set clobKeySet = clobMap.keySet();
            Set blobKeySet = blobMap.keySet();

            while(rs.next()) {

                iterator = clobKeySet.iterator();

                while(iterator.hasNext()) {
                    updateClobData(rs, (String) iterator.next());
                }

                iterator = blobKeySet.iterator();

                while(iterator.hasNext()) {
                    updateBlobData(rs, (String) iterator.next());
                }

                result++;
            }

            lastUpdateCount = result;

            // -1 marks a total not yet started, so the first call turns -1 and 3 rows into a total
            // of 3 rather than 2.
            if(totalUpdateCount == -1)
                totalUpdateCount = 0;

            totalUpdateCount += lastUpdateCount;

            super.addLog(new StringBuffer().append("Result : ").append(result).append(" Row(s) LOB Data Updated").toString());
            super.addLog(NCommonUtil.getLineSeparator());
            super.addLog(super.getLaptimeLogMessage(startTime));

            isSuccess = true;
        }
        catch(SQLException e) {
            super.addLog(e.getMessage());
            throw new NException(e);
        }
        finally {
            nsr.close(pstmt);
            nsr.close(rs);
            // Receives whether the whole run finished, so the log can tell a failed run from a
            // successful one.
            super.writeLog(isSuccess);
        }

        return result;
    }

    private void updateClobData(ResultSet rs, String key) throws NException {

        String value = (String) clobMap.get(key);
        // Text passes through the connection's charset converter before it is streamed, so the
        // stored value can differ from what the caller set.
        value = connectionInfo.getCharsetConverter().encode(value);

        Reader reader = null;
        Writer writer = null;

        try {
            reader = new CharArrayReader(value.toCharArray());

            writer = getClobWriter(rs, key);

            char[] buffer = new char[1024];
            int read = 0;

            // Copies at most 1024 characters per pass until the reader reports its end.
            while((read = reader.read(buffer, 0, buffer.length)) != -1) {
                writer.write(buffer, 0, read);
            }

            // Closing the writer is what completes the write for most LOB writers, so its failure
            // fails the update.
            writer.close();
            writer = null;
        }
        catch(SQLException e) {
            super.addLog(e.getMessage());
            throw new NException(e);
        }
        catch(IOException e) {
        	throw new NException(e);
        }
        finally {
            // Close errors here are ignored so they do not mask an earlier exception.
            if (writer != null) try {writer.close();} catch (IOException e) {}
            if (reader != null) try {reader.close();} catch (IOException e) {}
        }
    }

    private void updateBlobData(ResultSet rs, String key) throws NException {

        // The first row reads the source stream and keeps its bytes, so every later row, and every
        // statement of executeUpdates, gets the same data.
        Object data = blobMap.get(key);
        // A stored byte array is wrapped anew for each row, while a stream is read once and copied
        // as it goes. A 3000-byte stream is written and copied on row 1; row 2 reads the stored
        // 3000 bytes.
        InputStream inputStream = data instanceof byte[] ? new ByteArrayInputStream((byte[]) data) : (InputStream) data;
        ByteArrayOutputStream copy = data instanceof byte[] ? null : new ByteArrayOutputStream();
        OutputStream outputStream = null;

        try {

            outputStream = getBlobWriter(rs, key) ;

            byte[] buffer = new byte[1024];
            int read = 0;

            while((read = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, read);
                if (copy != null) copy.write(buffer, 0, read);
            }

            outputStream.flush();
            // As for a CLOB, closing completes the write, so its failure fails the update.
            outputStream.close();
            outputStream = null;
            // The copy replaces the stream only after the write and close have succeeded.
            if (copy != null) blobMap.put(key, copy.toByteArray());
        }
        catch(SQLException e) {
            super.addLog(e.getMessage());
            throw new NException(e);
        }
        catch(IOException e) {
        	throw new NException(e);
        } finally {
        	if (outputStream != null) try {outputStream.close();}catch(IOException e) {}
        	// This also closes the caller's source stream once it has been read.
        	if (inputStream != null) try {inputStream.close();}catch(IOException e) {}
        }
    }

    /**
     * A new writer instance is created for each column of each row, loaded through the thread's
     * context class loader, so the class needs a public no-argument constructor. Loading errors
     * become NSysException naming the class, and SQLException passes through unchanged.
     */
    private Writer getClobWriter(ResultSet rs, String key) throws SQLException, NException{
    	if("".equals(lobWriterClassName)) {
    		throw new NSysException("LOB Writer Class is not defined.");
    	}
    	try {
    		ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
    		Class  writerClass  = classLoader.loadClass(lobWriterClassName);
	    	NLobAbstractWriter writer = (NLobAbstractWriter) writerClass.newInstance();
	    	return writer.getClobWriter(rs, key);

    	} catch( ClassNotFoundException e ) {
    		throw new NSysException(new StringBuffer().append("ClassNotFoundException \"").append(lobWriterClassName).append("\" in NLobDao.getClobWriter").toString());
    	} catch( InstantiationException e){
    		throw new NSysException(new StringBuffer().append("InstantiationException \"").append(lobWriterClassName).append("\" in NLobDao.getClobWriter").toString());
    	} catch( IllegalAccessException e){
    		throw new NSysException(new StringBuffer().append("IllegalAccessException \"").append(lobWriterClassName).append(".getClobWriter\" in NLobDao.getClobWriter").toString());
    	} catch( SQLException e) {
    		throw e;
    	} catch( Exception e) {
    		throw new NSysException(e);
    	}
    }

    private OutputStream getBlobWriter(ResultSet rs, String key) throws SQLException, NException {
    	if("".equals(lobWriterClassName)) {
    		throw new NSysException("LOB Writer Class is not defined.");
    	}

    	try {
    		ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
    		Class  writerClass  = classLoader.loadClass(lobWriterClassName);
        	NLobAbstractWriter writer = (NLobAbstractWriter) writerClass.newInstance();
	        return writer.getBlobWriter(rs, key);

	    } catch( ClassNotFoundException e ) {
    		throw new NSysException(new StringBuffer().append("ClassNotFoundException \"").append(lobWriterClassName).append("\" in NLobDao.getBlobWriter").toString());
    	} catch( InstantiationException e){
    		throw new NSysException(new StringBuffer().append("InstantiationException \"").append(lobWriterClassName).append("\" in NLobDao.getBlobWriter").toString());
    	} catch( IllegalAccessException e){
    		throw new NSysException(new StringBuffer().append("IllegalAccessException \"").append(lobWriterClassName).append(".getBlobWriter\" in NLobDao.getBlobWriter").toString());
    	} catch( SQLException e) {
    		throw e;
    	} catch( Exception e) {
    		// Unlike getClobWriter, other failures here are wrapped as NException, not
    		// NSysException.
    		throw new NException(e);
    	}
    }

    /**
     * Parameters bind at positions 1 to n in list order. With the availability check on, the first
     * unavailable parameter throws before anything is bound after it.
     */
    private void setStatement(PreparedStatement pstmt) throws SQLException, NException {

        ArrayList bindParams = super.getBindParams();
        NParamData param;

        for(int i = 0, ii = bindParams.size(); i < ii; i++) {

            param = (NParamData) bindParams.get(i);

            if(super.isParamAvailCheck() && !param.isAvail())
                throw new NSysException(new StringBuffer().append("Query Statement Parameter [").append(param.getName()).append("] is not Available!").toString());

            super.setStatement(pstmt, i + 1, param);
        }
    }
}
