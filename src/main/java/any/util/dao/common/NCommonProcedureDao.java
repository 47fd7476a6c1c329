/*
 * Fluent wrapper around NProcedureDao for stored-procedure calls. init names the procedure and
 * resets logging, bind and set supply inputs, and one of the select, execute, update or batch
 * methods runs it, each first pushing this wrapper's logging switches into the DAO. OUT parameters
 * are read afterwards through getOutParameter. NCommonDao reuses one instance, so each init
 * re-targets it for the next call.
 */
package any.util.dao.common;

import any.core.dataset.NJobTypeEnum;
import any.core.dataset.NMultiData;
import any.core.dataset.NSingleData;
import any.core.exception.NException;
import any.core.service.common.NServiceResource;
import any.util.ajax.NAbstractAjaxRequest;
import any.util.dao.NProcedureDao;
import any.util.dao.paging.NPagingInfo;

public class NCommonProcedureDao
{
	private final NProcedureDao dao;

	private boolean disableQueryLog;
	private boolean disableErrorLog;

	/**
	 * Only update and updates set this; select, execute and batch leave it untouched, and it
	 * starts at -1.
	 */
	private int lastUpdateCount = -1;



	protected NCommonProcedureDao(NServiceResource nsr)
	{
		dao = new NProcedureDao(nsr);
	}

	protected NCommonProcedureDao init(String queryPath, String queryName) throws NException
	{
		return init(queryPath, queryName, null);
	}

	protected NCommonProcedureDao init(String queryPath, String queryName, String connectionName) throws NException
	{
		// Each new procedure starts with both logs on, whatever log() chose before.
		disableQueryLog = false;
		disableErrorLog = false;
		dao.setProcedure(queryPath, queryName, connectionName);
		return this;
	}



	public NCommonProcedureDao bind(NAbstractAjaxRequest xReq)
	{
		return bind(xReq, false);
	}

	public NCommonProcedureDao bind(NAbstractAjaxRequest xReq, boolean isOverwrite)
	{
		dao.bind(xReq, isOverwrite);
		return this;
	}

	public NCommonProcedureDao bind(NSingleData data)
	{
		return bind(data, false);
	}

	public NCommonProcedureDao bind(NSingleData data, boolean isOverwrite)
	{
		dao.bind(data, isOverwrite);
		return this;
	}

	public NCommonProcedureDao bind(String key, String value)
	{
		return bind(key, value, false);
	}

	public NCommonProcedureDao bind(String key, String value, boolean isOverwrite)
	{
		dao.bind(key, value, isOverwrite);
		return this;
	}

	public NCommonProcedureDao bind(String key, Object object)
	{
		return bind(key, object, false);
	}

	public NCommonProcedureDao bind(String key, Object object, boolean isOverwrite)
	{
		dao.bind(key, object, isOverwrite);
		return this;
	}

	
	public NCommonProcedureDao set(String key, Object object)
	{
		return set(key, object, false);
	}

	public NCommonProcedureDao set(String key, Object object, boolean isOverwrite)
	{
		dao.set(key, object, isOverwrite);
		return this;
	}
	
	
	public NCommonProcedureDao log(boolean enableQueryLog)
	{
		// Passing only the query-log switch keeps error logging enabled.
		return log(enableQueryLog, true);
	}

	public NCommonProcedureDao log(boolean enableQueryLog, boolean enableErrorLog)
	{
		disableQueryLog = !enableQueryLog;
		disableErrorLog = !enableErrorLog;
		return this;
	}


	
	/**
	 * Goes through select(null), so it behaves as an unpaged select.
	 */
	public NMultiData select() throws NException
	{
		dao.setDisableLogging(disableQueryLog, disableErrorLog);

		return select(null);
	}

	public NMultiData select(NPagingInfo pagingInfo) throws NException
	{
		dao.setDisableLogging(disableQueryLog, disableErrorLog);

		// A null paging info runs the procedure unpaged; otherwise it is handed to the DAO's paged
		// executeQuery.
		if ( pagingInfo == null )
		{
			return dao.executeQuery();
		}
		else
		{
			return dao.executeQuery(pagingInfo);
		}
	}

	public NSingleData selectSingle() throws NException
	{
		dao.setDisableLogging(disableQueryLog, disableErrorLog);

		return dao.executeQueryForSingle();
	}

	public String selectString() throws NException
	{
		dao.setDisableLogging(disableQueryLog, disableErrorLog);

		return dao.executeQueryForString();
	}


	public boolean execute() throws NException
	{
		dao.setDisableLogging(disableQueryLog, disableErrorLog);

		return dao.execute();
	}

	public int update() throws NException
	{
		dao.setDisableLogging(disableQueryLog, disableErrorLog);

		return lastUpdateCount = dao.executeUpdate();
	}

	public int[] updates() throws NException
	{
		dao.setDisableLogging(disableQueryLog, disableErrorLog);

		int[] result = dao.executeUpdates();
		// The returned array comes straight from the DAO, while the stored count is whatever the
		// DAO reports as its last update count.
		lastUpdateCount = dao.getLastUpdateCount();
		return result;
	}

	public int[] batch(NMultiData batchData) throws NException
	{
		dao.setDisableLogging(disableQueryLog, disableErrorLog);

		return batch(batchData, null);
	}

	public int[] batch(NMultiData batchData, NJobTypeEnum jobType) throws NException
	{
		dao.setDisableLogging(disableQueryLog, disableErrorLog);

		return dao.executeBatch(batchData, jobType);
	}

	public int getLastUpdateCount()
	{
		return lastUpdateCount;
	}


	/**
	 * 저장 프로시저 호출에서 OUT 파라미터 값을 돌려주기 위한 메서드
	 */
	public NSingleData getOutParameter()
	{
		// Call this after one of the executing methods, since OUT values exist only once the
		// procedure has run.
		return dao.getOutParam();
	}

}
