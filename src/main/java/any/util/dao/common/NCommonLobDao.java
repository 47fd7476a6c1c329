/*
 * Fluent wrapper around NLobDao for update statements that carry CLOB or BLOB values. After init
 * names the statement, callers chain bind, set, clob, blob and log calls and finish with update or
 * updates. The logging switches are held here and pushed into the DAO just before execution, and
 * the affected-row count of the last run is remembered.
 */
package any.util.dao.common;

import any.core.dataset.NSingleData;
import any.core.exception.NException;
import any.core.service.common.NServiceResource;
import any.util.ajax.NAbstractAjaxRequest;
import any.util.dao.NLobDao;

import java.io.File;
import java.io.InputStream;

public class NCommonLobDao
{
	private final NLobDao dao;

	private boolean disableQueryLog;
	private boolean disableErrorLog;

	/**
	 * Stays -1 until update or updates runs; init does not reset it, so it can still hold the
	 * count from a previous statement.
	 */
	private int lastUpdateCount = -1;

	

	protected NCommonLobDao(NServiceResource nsr)
	{
		dao = new NLobDao(nsr);
	}

	protected NCommonLobDao init(String queryPath, String queryName) throws NException
	{
		return init(queryPath, queryName, null);
	}

	protected NCommonLobDao init(String queryPath, String queryName, String connectionName) throws NException
	{
		// Both logs are re-enabled on every init, so a log(false) chosen for one statement does
		// not carry over to the next.
		disableQueryLog = false;
		disableErrorLog = false;
		dao.setQuery(queryPath, queryName, connectionName);
		return this;
	}



	public NCommonLobDao bind(NAbstractAjaxRequest xReq)
	{
		// Binding without overwrite is the default for every bind and set overload here.
		return bind(xReq, false);
	}

	public NCommonLobDao bind(NAbstractAjaxRequest xReq, boolean isOverwrite)
	{
		dao.bind(xReq, isOverwrite);
		return this;
	}

	public NCommonLobDao bind(NSingleData data)
	{
		return bind(data, false);
	}

	public NCommonLobDao bind(NSingleData data, boolean isOverwrite)
	{
		dao.bind(data, isOverwrite);
		return this;
	}

	public NCommonLobDao bind(String key, String value)
	{
		return bind(key, value, false);
	}

	public NCommonLobDao bind(String key, String value, boolean isOverwrite)
	{
		dao.bind(key, value, isOverwrite);
		return this;
	}

	public NCommonLobDao bind(String key, Object object)
	{
		return bind(key, object, false);
	}

	public NCommonLobDao bind(String key, Object object, boolean isOverwrite)
	{
		dao.bind(key, object, isOverwrite);
		return this;
	}
	
	
	public NCommonLobDao set(String key, Object object)
	{
		return set(key, object, false);
	}

	public NCommonLobDao set(String key, Object object, boolean isOverwrite)
	{
		dao.set(key, object, isOverwrite);
		return this;
	}
	
	
	public NCommonLobDao log(boolean enableQueryLog)
	{
		// Error logging stays on when only the query-log switch is given.
		return log(enableQueryLog, true);
	}

	public NCommonLobDao log(boolean enableQueryLog, boolean enableErrorLog)
	{
		disableQueryLog = !enableQueryLog;
		disableErrorLog = !enableErrorLog;
		return this;
	}

	
	public NCommonLobDao clob(String key, String value)
	{
		dao.setClobData(key, value);
		return this;
	}

	public NCommonLobDao blob(String key, InputStream inputStream)
	{
		dao.setBlobData(key, inputStream);
		return this;
	}
	
	public NCommonLobDao blob(String key, File file) throws NException
	{
		dao.setBlobData(key, file);
		return this;
	}


	
	public int update() throws NException
	{
		dao.setDisableLogging(disableQueryLog, disableErrorLog);

		// The flags must be pushed here because log() only stores them on this wrapper.
		return lastUpdateCount = dao.executeUpdate();
	}

	public int[] updates() throws NException
	{
		dao.setDisableLogging(disableQueryLog, disableErrorLog);

		int[] result = dao.executeUpdates();
		lastUpdateCount = dao.getLastUpdateCount();
		return result;
	}

	public int getLastUpdateCount()
	{
		return lastUpdateCount;
	}
	
}
