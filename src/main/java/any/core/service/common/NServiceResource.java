/*
 * Holds per-request state (language, messages, user data) and the database connections one unit of
 * work uses. Connections are keyed twice: connectionNames maps an alias to a configured connection
 * name, and connections maps that name to one open Connection, so several aliases can share one
 * physical connection and its transaction. openConnection finds or builds the name's manager and
 * registers the connection. The transaction methods act per alias or across all aliases, and
 * closeConnection commits or rolls back before closing and dropping both entries.
 */
package any.core.service.common;

import any.core.config.NConfig;
import any.core.connection.NAbstractConnectionManager;
import any.core.connection.NConnectionInfo;
import any.core.connection.NConnectionInfoMap;
import any.core.connection.NConnectionManagerForJDBC;
import any.core.connection.NConnectionManagerForJNDI;
import any.core.dataset.NSingleData;
import any.core.exception.NException;
import any.core.exception.NSysException;
import any.core.message.NMessage;
import any.core.session.NAbstractUserInfo;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;

public class NServiceResource {

	public NServiceResource() {
		this(null);
	}

	/**
	 * The language code is read from configuration once and the NMessage is built from it;
	 * assigning langCode later does not rebuild message.
	 */
	public NServiceResource(String servletPath) {
		this.servletPath = servletPath;
		this.userData = new NSingleData();
		this.langCode = NConfig.getString("/anyworks/default-lang-code");
		this.message = new NMessage(langCode);
	}

	public String getServletPath() {
		return servletPath;
	}

	public static void	initConnection() {
		initConnection("default");
	}

	/**
	 * Opens and at once closes the named connection, so on first success its manager and
	 * connection info are registered in NConnectionInfoMap; any failure is only printed.
	 */
	public static void	initConnection(String name) {
		NServiceResource nsr = new NServiceResource();
		try {
			nsr.openConnection(name);
			nsr.closeConnection(name);
		} catch(Exception e) {
			e.printStackTrace();
		}
		nsr = null;
	}

	public void	openConnection() throws Exception {
		openConnection("default");
	}

	public void	openConnection(boolean txMode) throws Exception {
		openConnection("default", txMode);
	}

	public void	openConnection(String name) throws Exception {
		openConnection(name, false);
	}

	public void	openConnection(String name, boolean txMode) throws Exception {
		openConnection(name, name, txMode);
	}

	public void	openConnection(String name, String alias) throws Exception {
		openConnection(name, alias, false);
	}

	/**
	 * A null name means "default" and a null alias means the name. A registered alias whose
	 * connection is open returns at once and ignores txMode; one left without a connection, as
	 * after a failed open, is opened again.
	 */
	public void	openConnection(String name, String alias, boolean txMode) throws Exception {
		if(name == null) {
			name = "default";
		}
		if(alias == null) {
			alias = name;
		}

		// Returns only when this alias already points at an open connection; a name opened under
		// another alias falls through so this alias gets registered too.
		if(connectionNames.containsKey(alias) && connections.containsKey(connectionNames.get(alias))) {
			return;
		}
		connectionNames.put(alias, name);

		// Another alias already opened this name; beginning a transaction here turns off
		// auto-commit on the shared connection, for every alias on it.
		if(connections.containsKey(name)) {
			if(txMode) {
				beginTrans(alias);
			}

			return;
		}
		NAbstractConnectionManager manager = null;

		// A manager recorded in NConnectionInfoMap wins, so configuration is consulted only until
		// a first successful open registers the name.
		if(getConnectionInfo(name) != null) {
			manager = getConnectionInfo(name).getManager();
		}
		if(manager == null) {
			// Configuration is checked in a fixed order: jndi-name, then jdbc-info, then a custom
			// manager class; the first present entry decides.
			if(NConfig.getExists("/anyworks/connection[@name=\"" + name + "\"]/jndi-name")) {
				manager = NConnectionManagerForJNDI.getInstance();
			} else if(NConfig.getExists("/anyworks/connection[@name=\"" + name + "\"]/jdbc-info")) {
				manager = NConnectionManagerForJDBC.getInstance();
			} else if(NConfig.getExists("/anyworks/connection[@name=\"" + name + "\"]/connection-manager")) {
				String managerClassName = NConfig.getString("/anyworks/connection[@name=\"" + name + "\"]/connection-manager");
				// Loaded through the thread's context class loader; newInstance needs an
				// accessible no-argument constructor.
				manager = (NAbstractConnectionManager)Thread.currentThread().getContextClassLoader().loadClass(managerClassName).newInstance();
			} else
				throw new NSysException("DB Connection Info [" + name + "] is not defined.");
		}
		if(manager == null)
			throw new NSysException("DB Connection Manager [" + name + "] is not avail!");
		Connection conn = manager.getConnection(name);
		if(conn == null) {
			throw new NSysException("DB Connection [" + name + "] is not avail!");
		}
		// Stored under the name, not the alias; the alias was registered above, so
		// getConnection(alias) resolves through both maps.
		connections.put(name, conn);
		if (getConnectionInfo(name) == null)
			NConnectionInfoMap.getInstance().setInfo(name, conn, manager);
		
		if(txMode) {
			beginTrans(alias);
		}
	}

	public void	closeConnection() {
		closeConnection(false);
	}

	public void	closeConnection(String alias) {
		closeConnection(alias, false);
	}

	public void closeConnection(boolean isRollbackTrans) {
		// Keys are copied first because each close removes its alias from connectionNames, which
		// would break an iterator over the live key set.
		Object keys[] = connectionNames.keySet().toArray();

		for(int i = 0; i < keys.length; i++) {
			closeConnection((String)keys[i], isRollbackTrans);
		}
	}

	/**
	 * An unknown alias yields a null name and returns without effect. The transaction is committed
	 * or rolled back before the close; a failed commit is thrown before it, leaving the alias to the
	 * caller's rollback close.
	 */
	public void	closeConnection(String alias, boolean isRollbackTrans) {
		String name = (String)connectionNames.get(alias);

		if(!connections.containsKey(name)) {
			return;
		}

		if(isRollbackTrans) {
			rollbackTrans(alias);
		} else {
			commitTrans(alias);
		}

		try {
			Connection conn = getConnection(alias);

			if(conn != null && !conn.isClosed()) {
				// With no recorded manager the Connection is closed directly; otherwise it is
				// handed, with its name, to the manager's closeConnection.
				if(getConnectionInfo(alias) == null || getConnectionInfo(alias).getManager() == null) conn.close();
				else getConnectionInfo(alias).getManager().closeConnection(name, conn);
			}
			conn = null;
		} catch(NException e) {
			e.printStackTrace();
		} catch(SQLException e) {
			e.printStackTrace();
		} catch(Exception e) {
			e.printStackTrace();
		}

		// Both entries are dropped even when closing failed, so a later open of this alias gets a
		// new connection.
		connectionNames.remove(alias);
		connections.remove(name);
	}

	public Connection getConnection() throws NException {
		return getConnection("default");
	}

	/**
	 * Resolves alias to name, then name to Connection, throwing NSysException at either missing
	 * step; the second message shows both alias and name.
	 */
	public Connection getConnection(String alias) throws NException {
		if(!connectionNames.containsKey(alias)) {
			throw new NSysException("DB Connection [" + alias + "] is not avail!");
		}

		String name = (String)connectionNames.get(alias);

		if(!connections.containsKey(name)) {
			throw new NSysException("DB Connection [" + alias + ":" + name + "] is not avail!");
		}

		return (Connection)connections.get(name);
	}    

	public NConnectionInfo getConnectionInfo() { return getConnectionInfo("default"); }

	public NConnectionInfo getConnectionInfo(String alias) { return NConnectionInfoMap.getInstance().getInfo((String)connectionNames.get(alias)); }

	/**
	 * Loops over aliases, so a connection shared by several aliases is switched to manual commit
	 * once per alias.
	 */
	public void	beginTrans() {
		Iterator iterator = connectionNames.keySet().iterator();

		while(iterator.hasNext()) {
			beginTrans((String)iterator.next());
		}
	}

	/**
	 * Failures, including an unknown alias, are printed, not thrown.
	 */
	public void	beginTrans(String alias) {
		try {
			Connection conn = getConnection(alias);

			if(conn != null && !conn.isClosed()) {
				conn.setAutoCommit(false);
			}
		} catch(NException e) {
			e.printStackTrace();
		} catch(SQLException e) {
			e.printStackTrace();
		}
	}

	public void	endTrans() {
		endTrans(false);
	}

	public void	endTrans(boolean isRollbackTrans) {
		Iterator iterator = connectionNames.keySet().iterator();

		while(iterator.hasNext()) {
			endTrans((String)iterator.next(), isRollbackTrans);
		}
	}

	/**
	 * Commits or rolls back, then restores auto-commit; a failed commit throws out of commitTrans,
	 * so auto-commit is not restored.
	 */
	public void	endTrans(String alias, boolean isRollbackTrans) {
		if(isRollbackTrans) {
			rollbackTrans(alias);
		} else {
			commitTrans(alias);
		}

		try {
			Connection conn = getConnection(alias);

			if(conn != null && !conn.isClosed()) {
				conn.setAutoCommit(true);
			}
		} catch(NException e) {
			e.printStackTrace();
		} catch(SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The loop stops at the first commit that throws, leaving later aliases uncommitted for the
	 * caller to roll back.
	 */
	public void	commitTrans() {
		Iterator iterator = connectionNames.keySet().iterator();

		while(iterator.hasNext()) {
			commitTrans((String)iterator.next());
		}
	}

	/**
	 * Acts only in manual-commit mode. A failed commit is printed and thrown, so the caller's
	 * error path rolls back and reports it; an unknown alias is printed and swallowed.
	 */
	public void	commitTrans(String alias) {
		try {
			Connection conn = getConnection(alias);

			if(conn != null && !conn.isClosed() && !conn.getAutoCommit()) {
				conn.commit();
			}
		} catch(NException e) {
			e.printStackTrace();
		} catch(SQLException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}

	public void	rollbackTrans() {
		Iterator iterator = connectionNames.keySet().iterator();

		while(iterator.hasNext()) {
			rollbackTrans((String)iterator.next());
		}
	}

	/**
	 * Manual-commit only, as commitTrans; failures are printed.
	 */
	public void	rollbackTrans(String alias) {
		try {
			Connection conn = getConnection(alias);

			if(conn != null && !conn.isClosed() && !conn.getAutoCommit()) {
				conn.rollback();
			}
		} catch(NException e) {
			e.printStackTrace();
		} catch(SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Each close helper ignores null and prints an SQLException from close instead of throwing it.
	 */
	public void	close(ResultSet rs) {
		if(rs == null) {
			return;
		}

		try {
			rs.close();
		} catch(SQLException e) {
			e.printStackTrace();
		}
	}

	public void	close(PreparedStatement pstmt) {
		if(pstmt == null) {
			return;
		}

		try {
			pstmt.close();
		} catch(SQLException e) {
			e.printStackTrace();
		}
	}

	public void	close(CallableStatement cstmt) {
		if(cstmt == null) {
			return;
		}

		try {
			cstmt.close();
		} catch(SQLException e) {
			e.printStackTrace();
		}
	}

	public final String			servletPath;

	public final NSingleData	userData;
	public NMessage 			message;
	public String 				langCode;
	public boolean 				debugMode;
	/**
	 * Alias to connection name; several aliases may map to one name.
	 */
	private final HashMap		connectionNames	= new HashMap();
	/**
	 * Connection name to open Connection; the all-alias loops iterate connectionNames, a HashMap,
	 * so commits and closes follow no set order.
	 */
	private final LinkedHashMap	connections		= new LinkedHashMap();
	public NAbstractUserInfo 	userInfo;
}
