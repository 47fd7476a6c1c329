package any.util.dao.common;

import any.core.dataset.NJobTypeEnum;
import any.core.dataset.NMultiData;
import any.core.dataset.NSingleData;
import any.core.exception.NException;
import any.core.service.common.NServiceResource;
import any.util.ajax.NAbstractAjaxRequest;
import any.util.dao.NQueryDao;
import any.util.dao.paging.NPagingInfo;

/**
 * {@link NCommonQueryDao}
 * <ul>
 * <li>호출자에서 Java 소스 작성 부담을 줄이고,
 * <li>개별 쿼리 Log 출력 여부를 조절합니다.
 * </ul>
 */
public class NCommonQueryDao {

    /**
     * Every query call is forwarded to this one NQueryDao; this wrapper only keeps the log flags
     * and the last update count.
     */
    private final NQueryDao dao;
    private boolean disableQueryLog;
    private boolean disableErrorLog;
    /**
     * Stays -1 until update() or updates() runs. init() and batch() leave it unchanged, so after
     * init() it still holds the previous query's count.
     */
    private int lastUpdateCount = -1;

    /**
     * Constructor.
     * @param nsr
     */
    protected NCommonQueryDao(NServiceResource nsr) {
        this.dao = new NQueryDao(nsr);
    }

    /**
     * Initialize query.
     * @param queryPath
     * @param queryName
     * @return
     * @throws NException
     */
    protected NCommonQueryDao init(String queryPath, String queryName) throws NException {
        return init(queryPath, queryName, null);
    }

    /**
     * Initialize query.
     * @param queryPath
     * @param queryName
     * @param connectionName
     * @return
     * @throws NException
     */
    protected NCommonQueryDao init(String queryPath, String queryName, String connectionName) throws NException {
        // Both log flags are reset, so a log() call made for an earlier query on this instance
        // does not carry over to the next one.
        this.disableQueryLog = false;
        this.disableErrorLog = false;
        dao.setQuery(queryPath, queryName, connectionName);
        return this;
    }

    /**
     * Bind current request values.
     * @param xReq
     * @return
     */
    public NCommonQueryDao bind(NAbstractAjaxRequest xReq) {
        // Without isOverwrite, values bound earlier keep priority over the request values. The
        // same default applies to every shorter bind and set overload.
        return bind(xReq, false);
    }

    /**
     * Bind current request values.
     * @param xReq
     * @param isOverwrite
     * @return
     */
    public NCommonQueryDao bind(NAbstractAjaxRequest xReq, boolean isOverwrite) {
        dao.bind(xReq, isOverwrite);
        return this;
    }

    /**
     * Bind values.
     * @param data
     * @return
     */
    public NCommonQueryDao bind(NSingleData data) {
        return bind(data, false);
    }

    /**
     * Bind values.
     * @param data
     * @param isOverwrite
     * @return
     */
    public NCommonQueryDao bind(NSingleData data, boolean isOverwrite) {
        dao.bind(data, isOverwrite);
        return this;
    }

    /**
     * Bind a value to one {@code :KEY}.
     * @param key
     * @param value
     * @return
     */
    public NCommonQueryDao bind(String key, String value) {
        return bind(key, value, false);
    }

    /**
     * Bind a value to one {@code :KEY}.
     * @param key
     * @param value
     * @param isOverwrite set {@code false} if you want to protect previously bound value from overwrite.
     * @return
     */
    public NCommonQueryDao bind(String key, String value, boolean isOverwrite) {
        dao.bind(key, value, isOverwrite);
        return this;
    }

    /**
     * Bind a value to one {@code :KEY}.
     * @param key
     * @param value
     * @return
     */
    public NCommonQueryDao bind(String key, Object value) {
        return bind(key, value, false);
    }

    /**
     * Bind a value to one {@code :KEY}.
     * @param key
     * @param value
     * @param isOverwrite set {@code false} if you want to protect previously bound value from overwrite.
     * @return
     */
    public NCommonQueryDao bind(String key, Object value, boolean isOverwrite) {
        dao.bind(key, value, isOverwrite);
        return this;
    }

    /**
     * Set a value to one {@code :KEY}.
     * @param key
     * @param value
     * @return
     */
    public NCommonQueryDao set(String key, Object value) {
        return set(key, value, false);
    }

    /**
     * Set a value to one {@code :KEY}.
     * @param key
     * @param value
     * @param isOverwrite set {@code false} if you want to protect previously bound value from overwrite.
     * @return
     */
    public NCommonQueryDao set(String key, Object value, boolean isOverwrite) {
        dao.set(key, value, isOverwrite);
        return this;
    }

    /**
     * Enable or disable query logging.<br />
     * Error logging stays enabled.
     * @param enableQueryLog
     * @return
     */
    public NCommonQueryDao log(boolean enableQueryLog) {
        return log(enableQueryLog, true);
    }

    /**
     * Enable or disable query/error logging.
     * @param enableQueryLog
     * @param enableErrorLog
     * @return
     */
    public NCommonQueryDao log(boolean enableQueryLog, boolean enableErrorLog) {
        // The fields hold the negated values because they are passed as they are to
        // setDisableLogging before each execution. Because of that, log() may be called anywhere
        // between init() and execution.
        this.disableQueryLog = !enableQueryLog;
        this.disableErrorLog = !enableErrorLog;
        return this;
    }

    /**
     * Execute SELECT query.
     * @return
     * @throws NException
     */
    public NMultiData select() throws NException {
        dao.setDisableLogging(disableQueryLog, disableErrorLog);
        return select(null);
    }

    /**
     * Execute SELECT query.<br />
     * See {@link NQueryDao#executeQuery(NPagingInfo)} for how-to usage of paging.
     * @param pagingInfo
     * @return
     * @throws NException
     */
    public NMultiData select(NPagingInfo pagingInfo) throws NException {
        dao.setDisableLogging(disableQueryLog, disableErrorLog);
        // A null paging info runs the query unpaged.
        if (pagingInfo == null) {
            return dao.executeQuery();
        } else {
            return dao.executeQuery(pagingInfo);
        }
    }

    /**
     * Execute SELECT COUNT query.
     * @return
     * @throws NException
     */
    public int selectCount() throws NException {
        dao.setDisableLogging(disableQueryLog, disableErrorLog);
        return dao.executeQueryForCount();
    }

    /**
     * Execute GRID DOWNLOAD query.
     * @param pagingInfo
     * @return
     * @throws NException
     */
    public NSingleData selectGrid(NPagingInfo pagingInfo) throws NException {
        dao.setDisableLogging(disableQueryLog, disableErrorLog);
        return dao.executeQueryForGrid(pagingInfo);
    }

    /**
     * Execute SELECT query and return the result as an {@code NSingleData}.
     * @return
     * @throws NException
     */
    public NSingleData selectSingle() throws NException {
        dao.setDisableLogging(disableQueryLog, disableErrorLog);
        return dao.executeQueryForSingle();
    }

    /**
     * Execute SELECT query and return the result as a {@code String}.
     * @return
     * @throws NException
     */
    public String selectString() throws NException {
        dao.setDisableLogging(disableQueryLog, disableErrorLog);
        return dao.executeQueryForString();
    }

    /**
     * Execute query.
     * @return
     * @throws NException
     */
    public boolean execute() throws NException {
        dao.setDisableLogging(disableQueryLog, disableErrorLog);
        return dao.execute();
    }

    /**
     * Execute UPDATE or DELETE or INSERT query.
     * @return
     * @throws NException
     */
    public int update() throws NException {
        dao.setDisableLogging(disableQueryLog, disableErrorLog);
        this.lastUpdateCount = dao.executeUpdate();
        return lastUpdateCount;
    }

    /**
     * Execute multiple UPDATE or DELETE or INSERT query.<br />
     * @return
     * @throws NException
     */
    public int[] updates() throws NException {
        dao.setDisableLogging(disableQueryLog, disableErrorLog);
        int[] result = dao.executeUpdates();
        // The count is taken from the dao rather than from the returned array, which holds one
        // result per statement.
        this.lastUpdateCount = dao.getLastUpdateCount();
        return result;
    }

    /**
     * Batch UPDATE or DELETE or INSERT query for MULTI parameter.
     * @param batchData
     * @return
     * @throws NException
     */
    public int[] batch(NMultiData batchData) throws NException {
        dao.setDisableLogging(disableQueryLog, disableErrorLog);
        // A null job type is passed through to executeBatch unchanged.
        return batch(batchData, null);
    }

    /**
     * Batch UPDATE or DELETE or INSERT query for MULTI parameter.
     * @param batchData
     * @param jobType
     * @return
     * @throws NException
     */
    public int[] batch(NMultiData batchData, NJobTypeEnum jobType) throws NException {
        dao.setDisableLogging(disableQueryLog, disableErrorLog);
        // Batch results are not recorded in lastUpdateCount.
        return dao.executeBatch(batchData, jobType);
    }

    /**
     * Get the result of last update executed.<br />
     * Return -1 if nothing was executed.
     * @return
     */
    public int getLastUpdateCount() {
        return lastUpdateCount;
    }

}
