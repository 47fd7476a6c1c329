/*
 * Per-service entry point that lazily creates one query, one procedure and one LOB DAO on first
 * use, all built from the NServiceResource given at construction, and returns that same instance
 * on every later call. The two- and three-argument forms point the shared DAO at a named
 * statement, with no connection name in the two-argument form. Starting a new statement therefore
 * re-targets the object an earlier caller may still hold.
 */
package any.util.dao.common;

import any.core.exception.NException;
import any.core.service.common.NServiceResource;

public class NCommonDao
{
	private final NServiceResource nsr;



	private NCommonQueryDao query;
	private NCommonProcedureDao procedure;
	private NCommonLobDao lob;



	public NCommonDao(NServiceResource nsr)
	{
		this.nsr = nsr;
	}



	public NCommonQueryDao query()
	{
		if ( query == null )
		{
			query = new NCommonQueryDao(nsr);
		}

		return query;
	}

	public NCommonQueryDao query(String queryPath, String queryName) throws NException
	{
		return query().init(queryPath, queryName);
	}

	public NCommonQueryDao query(String queryPath, String queryName, String connectionName) throws NException
	{
		return query().init(queryPath, queryName, connectionName);
	}


	public NCommonProcedureDao procedure()
	{
		if ( procedure == null )
		{
			procedure = new NCommonProcedureDao(nsr);
		}

		return procedure;
	}

	public NCommonProcedureDao procedure(String queryPath, String queryName) throws NException
	{
		return procedure().init(queryPath, queryName);
	}

	public NCommonProcedureDao procedure(String queryPath, String queryName, String connectionName) throws NException
	{
		return procedure().init(queryPath, queryName, connectionName);
	}

	
	public NCommonLobDao lob()
	{
		if ( lob == null )
		{
			lob = new NCommonLobDao(nsr);
		}

		return lob;
	}

	public NCommonLobDao lob(String queryPath, String queryName) throws NException
	{
		return lob().init(queryPath, queryName);
	}

	public NCommonLobDao lob(String queryPath, String queryName, String connectionName) throws NException
	{
		return lob().init(queryPath, queryName, connectionName);
	}

}
