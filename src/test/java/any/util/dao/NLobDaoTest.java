/*
 * Checks that NLobDao writes CLOB and BLOB values through a pluggable writer, and reads them back
 * with NQueryDao. LobWriter buffers each value in memory and issues its own UPDATE, keyed by the
 * row's ID, when the stream is closed. The write therefore happens only on close, and a failing
 * UPDATE becomes an IOException. A second test checks that NLobReader turns a stream read error
 * into SQLException.
 */
package any.util.dao;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import any.core.dataset.NSingleData;
import any.core.exception.NException;
import any.core.service.common.NServiceResource;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.reflect.Proxy;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.junit.Test;

public class NLobDaoTest {

	/** The lob-writer of the "dao" connection: each value is written back by ID when closed. */
	public static class LobWriter implements NLobAbstractWriter {
		public OutputStream getBlobWriter(final ResultSet rs, final String column) throws Exception {
			// The row's ID is taken when the writer is handed out, so close can target that row
			// without reading the result set again.
			final Object id = rs.getObject("ID");
			return new ByteArrayOutputStream() {
				public void close() throws IOException {
					update(rs, column, id, toByteArray());
				}
			};
		}

		public Writer getClobWriter(final ResultSet rs, final String column) throws Exception {
			final Object id = rs.getObject("ID");
			return new StringWriter() {
				public void close() throws IOException {
					update(rs, column, id, toString());
				}
			};
		}

		static void update(ResultSet rs, String column, Object id, Object value) throws IOException {
			try {
				// The column name is concatenated into the SQL, so an unknown column such as
				// NO_COLUMN fails here; that failure becomes the IOException that makes the update
				// fail.
				PreparedStatement ps = rs.getStatement().getConnection().prepareStatement("UPDATE DAO_LOB SET " + column + " = ? WHERE ID = ?");
				ps.setObject(1, value);
				ps.setObject(2, id);
				ps.executeUpdate();
				ps.close();
			} catch (Exception e) {
				throw new IOException(e);
			}
		}
	}

	@Test
	public void writesAndReadsLobs() throws Exception {
		NServiceResource nsr = new NServiceResource();
		try {
			nsr.openConnection("dao");
			// Creates two rows whose LOB columns start empty.
			nsr.getConnection("dao").createStatement().execute("CREATE TABLE DAO_LOB (ID INT, TXT CLOB, BIN BLOB); INSERT INTO DAO_LOB (ID) VALUES (1), (2)");
			NLobDao lob = new NLobDao(nsr);
			lob.setQuery("/dao", "/lobs");
			lob.setClobData("TXT", "긴 글 text");
			lob.setBlobData("BIN", new ByteArrayInputStream(new byte[] { 1, 2, 3 }));
			// Both rows receive the same CLOB and BLOB, so the update count is 2.
			assertEquals(2, lob.executeUpdate());

			NQueryDao dao = new NQueryDao(nsr);
			for (int id = 1; id <= 2; id++) {
				dao.setQuery("/dao", "/lob");
				dao.bind("id", String.valueOf(id));
				NSingleData row = dao.executeQueryForSingle();
				assertEquals("긴 글 text", row.getString("TXT"));
				// The BLOB column comes back as a byte array.
				assertArrayEquals(new byte[] { 1, 2, 3 }, (byte[]) row.get("BIN"));
			}

			// the writer completes the write on close, so a failing close fails the update
			lob.setQuery("/dao", "/lob");
			lob.bind("id", "1");
			lob.setClobData("NO_COLUMN", "x");
			try {
				lob.executeUpdate();
				fail();
			} catch (NException e) {
			}
		} finally {
			nsr.closeConnection();
		}
	}

	@Test
	public void brokenLobStreamFailsTheRead() throws Exception {
		// One proxy implements both Clob and Blob: getCharacterStream returns a Reader that fails
		// on read, and every other method, getBinaryStream included, returns an InputStream that
		// fails on read.
		Object lob = Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { Clob.class, Blob.class }, (proxy, method, args) ->
				method.getName().equals("getCharacterStream") ? new Reader() {
					public int read(char[] buffer, int off, int len) throws IOException {
						throw new IOException("broken");
					}

					public void close() {
					}
				} : new InputStream() {
					public int read() throws IOException {
						throw new IOException("broken");
					}
				});
		try {
			NLobReader.readClob((Clob) lob);
			fail();
		} catch (SQLException e) {
		}
		try {
			NLobReader.readBlob((Blob) lob);
			fail();
		} catch (SQLException e) {
		}
	}
}
