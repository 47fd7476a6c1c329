/*
 * Contract for opening a named database connection and handing it back to be closed.
 */
package any.core.connection;

import java.sql.Connection;

public interface NAbstractConnectionManager
{
	Connection getConnection(String connectionName) throws Exception;
	void       closeConnection(String connectionName, Connection connection)  throws Exception;
}
