/*
 * Provides helpers for the svc_item table. The static block creates the table once, when the class
 * loads, on a connection closed in finally. insert writes through a caller's open connection and
 * alias and leaves commit to the caller. count opens and closes its own connection.
 */
package any.core.service.common;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

/** The svc_item table in the in-memory H2 of connection "svc", shared by the service tests. */
public class SvcTable {

	static {
		NServiceResource nsr = new NServiceResource();
		try {
			nsr.openConnection("svc");
			nsr.getConnection("svc").createStatement().execute("create table if not exists svc_item(v varchar(40))");
		} catch (Exception e) {
			// The failure is wrapped so class loading stops with the cause kept.
			throw new IllegalStateException(e);
		} finally {
			nsr.closeConnection();
		}
	}

	public static void insert(NServiceResource nsr, String alias, String v) throws Exception {
		// Uses the caller's connection, so the row joins that caller's transaction.
		PreparedStatement ps = nsr.getConnection(alias).prepareStatement("insert into svc_item(v) values (?)");
		try {
			ps.setString(1, v);
			ps.executeUpdate();
		} finally {
			ps.close();
		}
	}

	public static int count(String v) throws Exception {
		NServiceResource nsr = new NServiceResource();
		try {
			// A separate connection is used, so the count reflects what other resources committed
			// rather than the caller's open work.
			nsr.openConnection("svc");
			PreparedStatement ps = nsr.getConnection("svc").prepareStatement("select count(*) from svc_item where v = ?");
			ps.setString(1, v);
			ResultSet rs = ps.executeQuery();
			// count(*) always yields exactly one row, so the result of next() is not checked.
			rs.next();
			return rs.getInt(1);
		} finally {
			nsr.closeConnection();
		}
	}
}
