/*
 * Opens connections straight through DriverManager, using the driver class, URL, user and password
 * configured under the connection's jdbc-info element. A single shared instance is created lazily
 * with double-checked locking on a volatile field.
 */
package any.core.connection;

import any.core.config.NConfig;
import any.core.exception.NSysException;

import java.sql.Connection;
import java.sql.DriverManager;

public class NConnectionManagerForJDBC implements NAbstractConnectionManager
{
	private volatile static NConnectionManagerForJDBC singleton;

	/**
	 * private constructor 
	 */
	private NConnectionManagerForJDBC()
	{} 
	
	/**
	 * get instance
	 */
	public static NConnectionManagerForJDBC getInstance()
	{
		if (singleton == null) {
			synchronized (NConnectionManagerForJDBC.class) {
				if (singleton == null)
					singleton = new NConnectionManagerForJDBC();
			}
		}
		return singleton;
	}
	

	public Connection getConnection(String name) throws Exception
	{		
		String driverClassName = getConnectionInfo(name, "driver-class-name");

		// Driver and URL are both required, and either one missing fails with NSysException before
		// any class is loaded.
		if (driverClassName.equals(""))
			throw new NSysException("DB Connection [" + name + "] DriverClassName is not defined.");

		String url  = getConnectionInfo(name, "url");

		if (url.equals(""))
			throw new NSysException("DB Connection [" + name + "] URL is not defined."); 

		// Loading the driver class lets it register itself with DriverManager before the connect
		// call.
		Class.forName(driverClassName);
		String user 	  = getConnectionInfo(name, "username");
		String passwd     = getConnectionInfo(name, "password");
		return DriverManager.getConnection(url, user, passwd);
	}

	public void closeConnection(String name, Connection connection) throws Exception
	{
		connection.close();
	}

	private String getConnectionInfo(String name, String info)
	{
		// For example, name "default" and info "url" read
		// /anyworks/connection[@name="default"]/jdbc-info/url.
		return NConfig.getString("/anyworks/connection[@name=\"" + name + "\"]/jdbc-info/" + info);
	}
    
}
