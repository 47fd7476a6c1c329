/*
 * Runs mapped SQL through JDBC PreparedStatement for selects, grid paging, counts, updates and
 * batches. setQuery or setCodeDataQuery must run first: either one fixes executeConnectionName and
 * lets the base class load the text and bind values. Every select, including the count, paging and
 * sorting variants produced by the base class, goes through the private executeQuery(String). That
 * method may wrap the text according to connection config, binds parameters in list order,
 * converts the rows into NMultiData and logs the timing. Failures are logged and rethrown as
 * NException, and statements are closed in finally.
 */
package any.util.dao;

import any.core.config.NConfig;
import any.core.dataset.NJobTypeEnum;
import any.core.dataset.NMultiData;
import any.core.dataset.NSingleData;
import any.core.exception.NException;
import any.core.exception.NSysException;
import any.core.service.common.NServiceResource;
import any.util.ajax.NAbstractAjaxRequest;
import any.util.dao.paging.NPagingInfo;
import any.util.etc.NCommonUtil;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

public class NQueryDao extends NAbstractDao {

    /**
     * Binds this DAO to the connection named "default".
     */
    public NQueryDao(NServiceResource nsr) {
        this(nsr, "default");
    }
    
    public NQueryDao(NServiceResource nsr, String connectionName) {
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
        if (connectionName == null) {
            // With no explicit connection, the query map's "connection" attribute for this query
            // decides it, and the DAO's own connection name is passed as the last argument.
            executeConnectionName = NQueryMap.getAttribute(queryPath, queryName, "connection", this.connectionName);
        } else {
            executeConnectionName = connectionName;
        }
        
        // init must come first so that setQuery and bind work against the chosen connection and
        // check flag.
        super.init(executeConnectionName, isParamAvailCheck);
        super.setQuery(queryPath, queryName);
        super.bind(nsr);
    }
    
    public void setCodeDataQuery(String queryPath) throws NException {
        setCodeDataQuery(queryPath, false);
    }
    
    public void setCodeDataQuery(String queryPath, boolean isParamAvailCheck) throws NException {
        // Code data queries always use the DAO's own connection; no query-map lookup is done.
        executeConnectionName = this.connectionName;
        
        super.init(executeConnectionName, isParamAvailCheck);
        super.setCodeDataQuery(queryPath);
        super.bind(nsr);
    }

    /**
     * Returns PreparedStatement.execute's flag, which is true when the first result is a result
     * set; the rows themselves are not read.
     */
    public boolean execute() throws NException {
        PreparedStatement pstmt = null;
        boolean result = false;
        boolean isSuccess = false;
        
        try {
            long startTime = System.currentTimeMillis();

            String query = super.getQuery();
            setLog(query);
            
            pstmt = nsr.getConnection(executeConnectionName).prepareStatement(query);
            setStatement(pstmt);
            
            result = pstmt.execute();
            
            addLog(super.getLaptimeLogMessage(startTime));
            isSuccess = true;
        } catch (SQLException se) {
            addLog(se.getMessage());
            throw new NException(se);
        } catch (RuntimeException rte) {
            addLog(rte.getMessage());
            throw new NException(rte);
        } catch (NSysException se) {
            addLog(se.getMessage());
            throw new NException(se);
        } finally {
            nsr.close(pstmt);
            writeLog(isSuccess);
        }

        return result;
    }
    
    public String executeQueryForString() throws NException {
        NSingleData result = executeQueryForSingle();
        if (result.isEmpty()) {
            return "";
        } else {
            // An empty record gives ""; otherwise the first column's value is read by position.
            return result.getString(0);
        }
    }
    
    public NSingleData executeQueryForSingle() throws NException {
        NMultiData result = executeQuery();
        if (result.getRowSize() == 0) {
            // No rows gives an empty record carrying the result's id instead of null.
            return new NSingleData(result.getId());
        } else {
            return result.getSingleData(0);
        }
    }
    
    public int executeQueryForCount() throws NException {
        // Runs the count variant of the query and parses row 0, column 0 as a base-10 int. A null
        // or non-numeric cell makes Integer.parseInt throw NumberFormatException, which is not
        // wrapped because the parsing happens outside executeQuery's try block.
        return Integer.parseInt(executeQuery(super.getQueryForTotalCount()).getString(0, 0), 10);
    }
    
    public NSingleData executeQueryForGrid(NAbstractAjaxRequest xReq) throws NException {
        // Uses the paging settings carried by the ajax request.
        return executeQueryForGrid(xReq.pagingInfo);
    }
    
    /**
     * Chooses the queries from the paging settings and packs the rows and the total into grid
     * data. When downloadMode is 0, type 1 runs a separate count query plus one page; for example,
     * 250 matching rows at size 20 return 20 rows and "250". Any other type fetches all rows and
     * uses their count as the total. When downloadMode is not 0, size -1 fetches all rows sorted
     * and any other size fetches one page; in both cases totalCount stays null.
     */
    public NSingleData executeQueryForGrid(NPagingInfo pagingInfo) throws NException {
        String totalCount = null;
        NMultiData resultList = null;
        
        if (pagingInfo.downloadMode == 0) {
            if (pagingInfo.type == 1) {
                totalCount = executeQuery(super.getQueryForTotalCount()).getString(0, 0);
                resultList = executeQuery(super.getQueryForPaging(pagingInfo));
            } else {
                resultList = executeQuery(super.getQuery());
                totalCount = Integer.toString(resultList.getRowSize());
            }
        } else {
            if (pagingInfo.size == -1) {
                resultList = executeQuery(super.getQueryForSorting(pagingInfo));
            } else {
                resultList = executeQuery(super.getQueryForPaging(pagingInfo));
            }
        }
        return NResultSetConverter.getGridData(resultList, totalCount);
    }
    
    public NMultiData executeQuery() throws NException {
        return executeQuery(super.getQuery());
    }

    public NMultiData executeQuery(NPagingInfo pagingInfo) throws NException {
        // The page is cut in SQL by the base class, so only the requested rows are fetched.
        return executeQuery(super.getQueryForPaging(pagingInfo));
    }

    private NMultiData executeQuery(String query) throws NException {
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        boolean isSuccess = false;
        
        try {
            long startTime = System.currentTimeMillis();

            // Wraps every select of this connection when the connection is configured for it
            if (NConfig.getBoolean("/anyworks/connection[@name=\"" + executeConnectionName + "\"]/select-query-wrapping")) {
                // The line separators around the inner text stop a trailing "--" line comment in
                // the mapped query from swallowing the closing ") T".
                query = "SELECT * FROM (" + NCommonUtil.getLineSeparator() + query + NCommonUtil.getLineSeparator() + ") T";
            }
            
            // Logged after wrapping, so the log shows the exact text sent to the database.
            setLog(query);            
            
            pstmt = nsr.getConnection(executeConnectionName).prepareStatement(query);
            setStatement(pstmt);
            rs = pstmt.executeQuery();
            
            // The rows are fully converted, using the connection's charset converter, before
            // finally closes the result set and the statement.
            NMultiData result = NResultSetConverter.getMultiData(rs, connectionInfo.getCharsetConverter());
            
            addLog("Result : " + result.getRowSize() + " Row(s) Selected");
            addLog(NCommonUtil.getLineSeparator());
            addLog(super.getLaptimeLogMessage(startTime));
            isSuccess = true;
            
            return result;
        } catch (SQLException se) {
            addLog(se.getMessage());
            throw new NException(se);
        } catch (RuntimeException rte) {
            addLog(rte.getMessage());
            throw new NException(rte);
        } catch (NSysException se) {
            addLog(se.getMessage());
            throw new NException(se);
        } finally {
            nsr.close(rs);
            nsr.close(pstmt);
            writeLog(isSuccess);
        }
    }
    
    /**
     * Runs each statement of the mapped entry in index order, each with its own PreparedStatement.
     * If one throws, the counts gathered so far are not returned, although the earlier statements
     * have already run.
     */
    public int[] executeUpdates() throws NException {
        int[] result = new int[super.getQueryLength()];
        
        int count = super.getQueryLength();
        for (int i = 0; i < count; i++) {
            result[i] = executeUpdate(i);
        }
        
        return result;
    }
    
    public int executeUpdate() throws NException {
        return executeUpdate(0);
    }
    
    /**
     * This method is private, so callers run either the first statement or all of them.
     */
    private int executeUpdate(int i) throws NException {
        PreparedStatement pstmt = null;
        boolean isSuccess = false;
        
        try {
            long startTime = System.currentTimeMillis();

            String query = super.getQuery(i);
            setLog(query);            
            
            pstmt = nsr.getConnection(executeConnectionName).prepareStatement(query);
            setStatement(pstmt);

            // lastUpdateCount keeps this call's count. totalUpdateCount is -1 until the first
            // update, so it is reset to 0 before adding: -1 followed by 4 rows gives 4, and a
            // further 1 row gives 5.
            int result = lastUpdateCount = pstmt.executeUpdate();
            if (totalUpdateCount == -1) {
                totalUpdateCount = 0;
            }
            
            totalUpdateCount += lastUpdateCount;
            
            addLog("Result : " + result + " Row(s) Executed");
            addLog(NCommonUtil.getLineSeparator());
            addLog(super.getLaptimeLogMessage(startTime));
            isSuccess = true;
            
            return result;
        } catch (SQLException se) {
            addLog(se.getMessage());
            throw new NException(se);
        } catch (RuntimeException rte) {
            addLog(rte.getMessage());
            throw new NException(rte);
        } catch (NSysException se) {
            addLog(se.getMessage());
            throw new NException(se);
        } finally {
            nsr.close(pstmt);
            writeLog(isSuccess);
        }
    }
    
    /**
     * 일괄처리를 진행한다.
     * 
     * @param batchData 일괄처리 대상데이터
     * @return int[] 실행결과
     * @throws NException
     */
    public int[] executeBatch(NMultiData batchData) throws NException {
        return executeBatch(batchData, null);
    }
    
    /**
     * 특정 jobType의 일괄처리를 진행한다.
     * 
     * @param batchData 일괄처리 대상데이터
     * @param jobType 일괄처리시 수행될 대상 job type
     * @return int[] 실행결과
     * @throws NException
     */
    public int[] executeBatch(NMultiData batchData, NJobTypeEnum jobType) throws NException {
        if (batchData == null) {
            // This check happens before the try block, so the NSysException skips the logging, the
            // wrapping and writeLog.
            throw new NSysException("Batch Data is Null!");
        }

        PreparedStatement pstmt = null;
        boolean isSuccess = false;
        
        try {
            long startTime = System.currentTimeMillis();

            String query = super.getQuery();
            setLog(query);
            
            pstmt = nsr.getConnection(executeConnectionName).prepareStatement(query);
            
            int batchCnt = 0;
            int rowCount = batchData.getRowSize();
            for (int i = 0; i < rowCount; i++) {
                // A null jobType takes every row; otherwise only rows whose job type is the same
                // enum constant are batched, each as one entry of the single prepared statement.
                if (jobType == null || jobType == batchData.getJobType(i)) {
                    // Loads row i's values into the bind parameters before setStatement applies
                    // them.
                    super.resetBindParams(batchData, i);
 
                    if (batchCnt == 0) {
                        // The log is rebuilt only for the first batched row, so it shows that
                        // row's values, as the note added after execution states.
                        setLog(query);
                    }
                    
                    setStatement(pstmt);
                    pstmt.addBatch();
                    
                    batchCnt++;
                }                
            }
            
            if (batchCnt == 0) {
                // When no row matches, the log is reset without a query and an empty batch is
                // still executed.
                setLog();
            }

            int[] result = pstmt.executeBatch();
            
            addLog("Result : " + batchCnt + " Batch Row(s) Executed");
            if (batchCnt > 0) {
                addLog(" (This log is only first row's data)");
            }
            addLog(NCommonUtil.getLineSeparator());
            addLog(super.getLaptimeLogMessage(startTime));
            isSuccess = true;
            
            return result;
        } catch (SQLException se) {
            addLog(se.getMessage());
            throw new NException(se);
        } catch (RuntimeException rte) {
            addLog(rte.getMessage());
            throw new NException(rte);
        } catch (NSysException se) {
            addLog(se.getMessage());
            throw new NException(se);
        } finally {
            nsr.close(pstmt);
            writeLog(isSuccess);
        }
    }

    /**
     * Binds every parameter in getBindParams order at JDBC's 1-based index i + 1, so the list
     * order must match the placeholders of the query. With the availability check on, the first
     * unavailable parameter stops binding with an NSysException, which the calling method logs and
     * wraps.
     */
    private void setStatement(PreparedStatement pstmt) throws SQLException, NException {
        ArrayList bindParams = super.getBindParams();
        int count = bindParams.size();
        for (int i = 0; i < count; i++) {
            NParamData param = (NParamData)bindParams.get(i);
            
            if (super.isParamAvailCheck() && !param.isAvail()) {
                throw new NSysException("Query Statement Parameter [" + param.getName() + "] is not Available!");
            } else {
                super.setStatement(pstmt, i + 1, param);
            }
        }
    }
}
