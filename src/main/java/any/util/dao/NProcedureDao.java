/*
 * Runs stored-procedure calls through JDBC CallableStatement and gathers their out parameters. A
 * caller first picks a mapped query with setProcedure, which settles the connection name, lets the
 * base class load and bind the query, and empties outParam; only then is one of the execute
 * methods called. Each execute method takes the query text from the base class, flattens its line
 * breaks, binds inputs and registers outputs in bind-list order, runs the call, copies output
 * values into outParam, logs the elapsed time and closes the statement in finally. SQL, NSys and
 * runtime failures are logged and rethrown as NException.
 */
package any.util.dao;

import any.core.dataset.NJobTypeEnum;
import any.core.dataset.NMultiData;
import any.core.dataset.NSingleData;
import any.core.exception.NException;
import any.core.exception.NSysException;
import any.core.service.common.NServiceResource;
import any.util.dao.paging.NPagingInfo;
import any.util.etc.NCommonUtil;

import java.sql.CallableStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

public class NProcedureDao extends NAbstractDao {

    /**
     * Holds the out-parameter values of the latest call, keyed by parameter name. It is emptied
     * only in setProcedure, so repeated executions after one setProcedure overwrite entries under
     * the same names.
     */
    private final NSingleData outParam = new NSingleData();
    
    /**
     * Binds this DAO to the connection named "default".
     */
    public NProcedureDao(NServiceResource nsr) {
        this(nsr, "default");
    }
    
    public NProcedureDao(NServiceResource nsr, String connectionName) {
        super(nsr, connectionName);
    }
    
    public void setProcedure(String queryPath, String queryName) throws NException {
        setProcedure(queryPath, queryName, null, false);
    }
    
    public void setProcedure(String queryPath, String queryName, String connectionName) throws NException {
        setProcedure(queryPath, queryName, connectionName, false);
    }
    
    public void setProcedure(String queryPath, String queryName, boolean isParamAvailCheck) throws NException {
        setProcedure(queryPath, queryName, null, isParamAvailCheck);
    }
    
    public void setProcedure(String queryPath, String queryName, String connectionName, boolean isParamAvailCheck) throws NException {
        if (connectionName == null) {
            // With no explicit connection, the query map's "connection" attribute for this query
            // decides it, and the DAO's own connection name is passed as the last argument.
            executeConnectionName = NQueryMap.getAttribute(queryPath, queryName, "connection", this.connectionName);
        } else {
            executeConnectionName = connectionName;
        }
        
        // The order matters: init receives the connection and the check flag before setQuery loads
        // the text and bind pulls parameter values from nsr.
        super.init(executeConnectionName, isParamAvailCheck);
        super.setQuery(queryPath, queryName);
        super.bind(nsr);
        
        // Emptying here keeps out values of an earlier procedure from showing up through
        // getOutParam after the next call.
        outParam.clear();
    }
    
    public void addOutParam(String name) {
        super.addOutParam(name);
    }
    
    public void addOutParam(String name, NParamTypeEnum type) {
        super.addOutParam(name, type);
    }

    /**
     * Returns CallableStatement.execute's flag, which is true when the first result is a result
     * set; only out parameters are read, and any rows are ignored.
     */
    public boolean execute() throws NException {
        CallableStatement cstmt = null;
        boolean result = false;
        boolean isSuccess = false;
        
        try {
            long startTime = System.currentTimeMillis();

            String query = super.getQuery();
            setLog(query);            
            
            // prepareCall gets the flattened text from getQueryForCall, while the log keeps the
            // original multi-line query.
            cstmt = nsr.getConnection(executeConnectionName).prepareCall(getQueryForCall(query));
            setStatement(cstmt);
            
            result = cstmt.execute();
            // This must follow execute, because out values exist only after the call has run.
            setOutParamValues(cstmt);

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
            // Runs on both success and failure; writeLog gets isSuccess, which is true only when
            // every step of the try block finished.
            nsr.close(cstmt);
            writeLog(isSuccess);
        }

        return result;
    }
    
    public String executeQueryForString() throws NException {
        NSingleData result = executeQueryForSingle();
        // An empty record yields "" rather than null; otherwise the value under the first key is
        // returned. For example, keys [NAME, AGE] give the NAME value.
        if (result.isEmpty()) {
            return "";
        } else {
            return result.getString(result.getKey(0));
        }
    }
    
    public NSingleData executeQueryForSingle() throws NException {
        NMultiData result = executeQuery();
        if (result.getRowSize() == 0) {
            // No rows gives an empty record carrying the result's id, so callers never receive
            // null.
            return new NSingleData(result.getId());
        } else {
            return result.getSingleData(0);
        }
    }
    
    public NMultiData executeQuery() throws NException {
        return executeQuery(super.getQuery());
    }

    public NMultiData executeQuery(NPagingInfo pagingInfo) throws NException {
        NMultiData result = executeQuery(super.getQuery());
        // A call cannot be wrapped in a paging query, so the rows outside the page are removed.
        for (int i = result.getRowSize() - 1; i >= 0; i--) {
            // Walking from the last row downward keeps the lower indices stable while rows are
            // removed. Pages are 1-based: with size 10 and no 2, indices 10 to 19 stay and every
            // other row goes.
            if (i < pagingInfo.size * (pagingInfo.no - 1) || i >= pagingInfo.size * pagingInfo.no) result.removeRow(i);
        }
        return result;
    }

    private NMultiData executeQuery(String query) throws NException {
        CallableStatement cstmt = null;
        ResultSet rs = null;
        boolean isSuccess = false;
        
        try {
            long startTime = System.currentTimeMillis();

            setLog(query);            
            
            cstmt = nsr.getConnection(executeConnectionName).prepareCall(getQueryForCall(query));
            setStatement(cstmt);
            // The call must return a result set here; its rows are decoded with the connection's
            // charset converter.
            rs = cstmt.executeQuery();
            
            // The result set is read before the out parameters are fetched.
            NMultiData result = NResultSetConverter.getMultiData(rs, connectionInfo.getCharsetConverter());
            setOutParamValues(cstmt);
            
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
            nsr.close(cstmt);
            writeLog(isSuccess);
        }
    }
    
    /**
     * Runs each statement of the mapped entry in index order, each with its own CallableStatement.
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
     * This method is public, so a caller can run a single statement of the entry by its index.
     */
    public int executeUpdate(int i) throws NException {
        CallableStatement cstmt = null;
        boolean isSuccess = false;
        
        try {
            long startTime = System.currentTimeMillis();

            String query = super.getQuery(i);
            setLog(query);            
            
            cstmt = nsr.getConnection(executeConnectionName).prepareCall(getQueryForCall(query));
            setStatement(cstmt);
            
            // lastUpdateCount keeps this call's count. totalUpdateCount is -1 until the first
            // update, so it is reset to 0 before adding: -1 followed by 3 rows gives 3, and a
            // further 2 rows gives 5.
            int result = lastUpdateCount = cstmt.executeUpdate();
            if (totalUpdateCount == -1) {
                totalUpdateCount = 0;
            }

            totalUpdateCount += lastUpdateCount;
            setOutParamValues(cstmt);
            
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
            nsr.close(cstmt);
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
        // This check happens before the try block, so the NSysException skips the logging, the
        // wrapping and writeLog.
        if (batchData == null) {
            throw new NSysException("Batch Data is Null!");
        }

        CallableStatement cstmt = null;
        boolean isSuccess = false;
        
        try {
            long startTime = System.currentTimeMillis();

            String query = super.getQuery();
            setLog(query);
            
            // One statement is prepared for all rows; each matching row rebinds the parameters and
            // is added as one batch entry.
            cstmt = nsr.getConnection(executeConnectionName).prepareCall(getQueryForCall(query));
            
            int batchCnt = 0;
            int rowCount = batchData.getRowSize();
            for (int i = 0; i < rowCount; i++) {
                // A null jobType takes every row; otherwise only rows whose job type is the same
                // enum constant are batched.
                if (jobType == null || jobType == batchData.getJobType(i)) {
                    // Loads row i's values into the bind parameters before setStatement applies
                    // them.
                    super.resetBindParams(batchData, i);
                    
                    if (batchCnt == 0) {
                        // The log is rebuilt only for the first batched row, so it shows that
                        // row's values, as the note added after execution states.
                        setLog(query);
                    }
                    
                    setStatement(cstmt);
                    cstmt.addBatch();
                    
                    batchCnt++;
                }
            }
            
            if (batchCnt == 0) {
                // When no row matches, the log is reset without a query and an empty batch is
                // still executed.
                setLog();
            }

            // Out parameters are not read after a batch, so outParam keeps its previous content.
            int[] result = cstmt.executeBatch();
            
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
            nsr.close(cstmt);
            writeLog(isSuccess);
        }
    }
    
    /**
     * Returns the live outParam instance, so its content changes with the next call on this DAO.
     */
    public NSingleData getOutParam() {
        return outParam;
    }
    
    private String getQueryForCall(String query) {
        // CRLF is replaced first so that a Windows line end becomes one space, not two: "a\r\nb"
        // becomes "a b". Lone CR and LF characters then become spaces as well.
        return query.replaceAll("\r\n", " ").replaceAll("\r", " ").replaceAll("\n", " ");
    }
    
    /**
     * Binds in getBindParams order using JDBC's 1-based index i + 1, so the list order must match
     * the placeholders of the call text. Output parameters are registered with the SQL type of
     * their NParamTypeEnum, and all others are set by the base class. With the availability check
     * on, the first unavailable parameter stops binding with an NSysException, which the calling
     * method logs and wraps.
     */
    private void setStatement(CallableStatement cstmt) throws SQLException, NException {
        ArrayList bindParams = super.getBindParams();
        int count = bindParams.size();
        for (int i = 0; i < count; i++) {
            NParamData param = (NParamData)bindParams.get(i);
            
            if (super.isParamAvailCheck() && !param.isAvail()) {
                throw new NSysException(
                    "Procedure Statement Parameter [" + param.getName() + "] is not Available!");
            } else {
                if (param.isOutput()) {
                    cstmt.registerOutParameter(i + 1, param.getType().getSqlType());
                } else {
                    super.setStatement(cstmt, i + 1, param);
                }
            }
        }
    }

    /**
     * Reads values back at the same 1-based positions used for registration. NUMBER outputs are
     * stored as BigDecimal; every other type is stored as a string decoded with the connection's
     * charset converter.
     */
    private void setOutParamValues(CallableStatement cstmt) throws SQLException, RuntimeException {
        ArrayList bindParams = super.getBindParams();
        int count = bindParams.size();
        for (int i = 0; i < count; i++) {
            NParamData param = (NParamData)bindParams.get(i);
            if (param.isOutput()) {
                if (param.getType() == NParamTypeEnum.NUMBER) {
                    outParam.setBigDecimal(param.getName(), cstmt.getBigDecimal(i + 1));
                } else {
                    outParam.setString(param.getName(), connectionInfo.getCharsetConverter().decode(cstmt.getString(i + 1)));
                }
            }
        }
    }
}
