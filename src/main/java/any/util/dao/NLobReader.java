package any.util.dao;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.SQLException;

public class NLobReader {

		private  NLobReader() {

		}

	 /**
	  * A null LOB gives null, not an empty string. An IOException while reading is thrown as an
	  * SQLException.
	  */
	 public static String readClob(Clob clob) throws SQLException {
	 	if (clob == null) {
	 		return null;
	 	}

	 	StringBuffer sb = new StringBuffer();
	 	Reader reader = null;

	 	try {
	 		reader = clob.getCharacterStream();

	 		char[] buffer = new char[4096];
	 		int read = 0;

	 		while ((read = reader.read(buffer)) != -1) {
	 			sb.append(buffer, 0, read);
	 		}
	 	}
	 	catch (IOException e) {
	 		throw new SQLException(e);
	 	}
	 	finally {
	 		try {
	 			if (reader != null) reader.close();
	 		}
	 		catch (IOException e1) {
	 			e1.printStackTrace();
	 		}
	 	}

	 	return sb.toString();
	 }

	 /**
	  * A null LOB gives null. An IOException while reading is thrown as an SQLException.
	  */
	 public static byte[] readBlob(Blob blob) throws SQLException {

	 	if (blob == null) {
	 		return null;
	 	}

	 	ByteArrayOutputStream bao = new ByteArrayOutputStream();
	 	InputStream is = null;

	 	try {
	 		is = blob.getBinaryStream();

	 		byte[] buffer = new byte[4096];
	 		int read = 0;

	 		while ((read = is.read(buffer)) != -1) {
	 			bao.write(buffer, 0, read);
	 		}
	 	}
	 	catch (IOException e) {
	 		throw new SQLException(e);
	 	}
	 	finally {

	 		try {
	 			if (is != null) is.close();
	 		}
	 		catch (IOException e1) {
	 			e1.printStackTrace();
	 		}
	 	}

	 	return bao.toByteArray();
	 }
}
