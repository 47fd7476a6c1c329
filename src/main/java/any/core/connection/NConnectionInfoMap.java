package any.core.connection;

import any.core.exception.NException;

import java.sql.Connection;
import java.util.HashMap;

/**
 * Process-wide registry of NConnectionInfo, keyed by connection name. getInfo and setInfo are
 * synchronized, since request threads share the map.
 */
public class NConnectionInfoMap
{
	private volatile static NConnectionInfoMap singleton;
	private final HashMap infoMap = new HashMap();

	private NConnectionInfoMap() {
	}

	public static NConnectionInfoMap getInstance() {
		// Double-checked locking. Because singleton is volatile, a thread that sees it non-null
		// also sees a fully built instance.
		if (singleton == null) {
			synchronized (NConnectionInfoMap.class) {
				if (singleton == null)
					singleton = new NConnectionInfoMap();
			}
		}
		return singleton;
	}

	public synchronized NConnectionInfo getInfo(String name) {
		// Returns null when name was never registered.
		return (NConnectionInfo) infoMap.get(name);
	}

	public synchronized void setInfo(String name, Connection connection, NAbstractConnectionManager manager)  throws NException {
		// Replaces any earlier entry for the same name. Building the info may run a version query
		// on connection.
		infoMap.put(name, new NConnectionInfo(name, connection, manager));
	}
}
