/*
 * Gets connections from a DataSource found under the JNDI name configured for the connection,
 * using a new InitialContext on each call. It keeps one lazily created shared instance.
 */
package any.core.connection;

import any.core.config.NConfig;
import any.core.exception.NSysException;

import java.sql.Connection;

import javax.naming.InitialContext;
import javax.sql.DataSource;

public class NConnectionManagerForJNDI implements NAbstractConnectionManager
{
	private volatile static NConnectionManagerForJNDI singleton;

	private NConnectionManagerForJNDI() {
	}

	public static NConnectionManagerForJNDI getInstance() {
		if (singleton == null) {
			synchronized (NConnectionManagerForJNDI.class) {
				if (singleton == null)
					singleton = new NConnectionManagerForJNDI();
			}
		}
		return singleton;
	}
	

	public Connection getConnection(String name) throws Exception
	{
		String jndiName = NConfig.getString("/anyworks/connection[@name=\"" + name + "\"]/jndi-name");

		// Null and empty names are both rejected before any naming lookup is tried.
		if (jndiName == null || jndiName.equals(""))
			throw new NSysException("DB Connection [" + name + "] JNDI Name is not defined.");

		// If the bound object is not a DataSource, the cast throws ClassCastException.
		return ((DataSource) new InitialContext().lookup(jndiName)).getConnection();
	}

	public void closeConnection(String name, Connection connection) throws Exception
	{
		connection.close();
	}

}
