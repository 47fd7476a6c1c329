/*
 * Builds, once per connection name, the helpers that the data layer needs for that connection.
 * These are the manager that opens and closes it, a paging-query generator and a charset
 * converter. The generator comes from a configured class name if one is set. Otherwise it is
 * picked by probing the database product name and, for some products, a version query run on the
 * given connection. The constructor only reads metadata from that connection and runs queries on
 * it; it neither keeps nor closes it.
 */
package any.core.connection;

import any.core.config.NConfig;
import any.core.exception.NException;
import any.core.exception.NExceptionUtil;
import any.util.dao.charset.NAbstractCharsetConverter;
import any.util.dao.charset.NCharsetConvert;
import any.util.dao.charset.NCharsetConvertNone;
import any.util.dao.paging.NAbstractPagingQuery;
import any.util.dao.paging.NPagingQueryForMsSqlRowNumber;
import any.util.dao.paging.NPagingQueryForMsSqlTempTable;
import any.util.dao.paging.NPagingQueryForMySql;
import any.util.dao.paging.NPagingQueryForNone;
import any.util.dao.paging.NPagingQueryForOracleRowNumber;
import any.util.dao.paging.NPagingQueryForOracleRownum;
import any.util.dao.paging.NPagingQueryForSybase;
import any.util.dao.paging.NPagingQueryForSybaseAnywhere;
import any.util.etc.NTextUtil;

import java.lang.reflect.Constructor;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class NConnectionInfo
{
	/**
	 * anyworks connection default name
	 */
	public final static String DEFAULT_CONNECTION_NAME = "default";
	
	private final             String                    name;
	private final             NAbstractConnectionManager manager;
	private final             NAbstractPagingQuery       pagingQueryGenerator;
	private final             NAbstractCharsetConverter  charsetConverter;

	public NConnectionInfo(String connectionName, Connection connection, NAbstractConnectionManager manager)  throws NException {	
		this.name   = connectionName;
		this.manager = manager;
		// name must already be assigned here, because getPagingQueryGenerator builds its
		// configuration path from it.
		this.pagingQueryGenerator = getPagingQueryGenerator(connection);
		
		String charset =  NConfig.getString("/anyworks/connection[@name=\"" + name + "\"]/charset");
		// An empty charset or any case of "utf-8" selects the pass-through converter; for example
		// "UTF-8" gives NCharsetConvertNone, while "euc-kr" gives NCharsetConvert.
		if (charset.equals("") || charset.equalsIgnoreCase("utf-8"))
			charsetConverter = new NCharsetConvertNone(charset);
		else charsetConverter = new NCharsetConvert(charset);
	}

	public String getName()
	{
		return name;
	}

	public NAbstractConnectionManager getManager()
	{
		return manager;
	}
	
	public NAbstractPagingQuery getPagingQueryGenerator()
	{
		return pagingQueryGenerator;
	}
	
	public NAbstractCharsetConverter getCharsetConverter()
	{
		return charsetConverter;
	}

	private NAbstractPagingQuery getPagingQueryGenerator(Connection connection) throws NException
	{
		String queryGenerator = NConfig.getString("/anyworks/connection[@name=\"" + name + "\"]/paging-query-generator");
		
		// A configured class name overrides detection. The class needs a public no-arg
		// constructor, and any load, construction or cast failure is rethrown through
		// NExceptionUtil.parse.
		if (!queryGenerator.equals("")) {
			try {
				Constructor constructor = Class.forName(queryGenerator).getConstructor();
				return (NAbstractPagingQuery) constructor.newInstance();
			}
			catch (Exception e) {
				throw NExceptionUtil.parse(e);
			}
		}
		
		String productName = null;

		try {
			// A null product name becomes "", which matches none of the checks below and ends in
			// NPagingQueryForNone.
			productName = NTextUtil.nvl(connection.getMetaData().getDatabaseProductName(), "");
		}
		catch (SQLException ee) {
			throw new NException(ee);
		}

		if (productName.equals("MySQL"))
			return new NPagingQueryForMySql();

		if (productName.equals("Oracle")) {
			String prodVersion = getVersionString(connection, "SELECT * FROM V$VERSION");

			// Spaces are stripped from the version text, so "Oracle8i Enterprise Edition" is
			// tested as "Oracle8iEnterpriseEdition" and selects the rownum variant; any other
			// version selects the row-number one.
			if (prodVersion.startsWith("Oracle7i") || prodVersion.startsWith("Oracle8i"))
				return new NPagingQueryForOracleRownum();
			else return new NPagingQueryForOracleRowNumber();
		}

		if (productName.equals("Microsoft SQL Server")) {
			String prodVersion = getVersionString(connection, "SELECT @@VERSION");

			// For example, "Microsoft SQL Server 2000 - ..." becomes "MicrosoftSQLServer2000-...",
			// which matches and selects the temp-table generator; every other version uses row
			// numbers.
			if (prodVersion.startsWith("MicrosoftSQLServer2000"))
				return new NPagingQueryForMsSqlTempTable();		
			else return new NPagingQueryForMsSqlRowNumber();
		}

		// "Adaptive Server Anywhere" needs an exact match; any other product name with this prefix
		// gets the plain Sybase generator.
		if (productName.startsWith("Adaptive Server")) {
			if (productName.equals("Adaptive Server Anywhere"))
				return new NPagingQueryForSybaseAnywhere();
			else return new NPagingQueryForSybase();		
		}

		return new NPagingQueryForNone();
	}

	/**
	 * Returns the first column of the first row with all spaces removed, or "" when the value is
	 * null or there are no rows. The finally block closes the result set and then the statement
	 * and ignores their close errors, so they cannot replace the result or the original
	 * SQLException.
	 */
	private String getVersionString(Connection connection, String query)  throws NException
	{
		PreparedStatement pstmt       = null;
		ResultSet         resultSet   = null;
		String            prodVersion = null;

		try {
			pstmt       = connection.prepareStatement(query);
			resultSet   = pstmt.executeQuery();

			if (resultSet.next()) {
				prodVersion = NTextUtil.nvl(resultSet.getString(1), "");
				prodVersion = prodVersion.replaceAll(" ", "");
			}
			else prodVersion = "";	

			return prodVersion;
		}
		catch (SQLException e) {
			throw new NException(e);	
		}
		finally {
			try {
				if (resultSet != null)
					resultSet.close();
			}
			catch (SQLException e) {}
			
			try {
				if (pstmt != null)
					pstmt.close();
			}
			catch (SQLException e) {}			
		}
	}	
}
