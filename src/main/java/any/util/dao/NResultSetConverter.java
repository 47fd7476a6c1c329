/*
 * Turns a JDBC ResultSet into the framework's NMultiData, one row per fetched record keyed by
 * column label, and wraps such lists in the nested grid structure built by getGridData.
 * getMultiData reads the metadata once, then walks the cursor, picking a Java type from each
 * column's SQL type and passing text values through the given charset converter's decode.
 * getSingleData reuses it and takes row 0.
 */
package any.util.dao;

import any.core.dataset.NMultiData;
import any.core.dataset.NSingleData;
import any.util.dao.charset.NAbstractCharsetConverter;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;

public class NResultSetConverter
{
	private NResultSetConverter()
	{
	}



	// 단일조회
	protected static NSingleData getSingleData(ResultSet rs, NAbstractCharsetConverter charsetConverter) throws SQLException
	{
		return getMultiData(rs, charsetConverter).getSingleData(0);
	}

	// 리스트조회
	protected static NMultiData getMultiData(ResultSet rs, NAbstractCharsetConverter charsetConverter) throws SQLException
	{
		NMultiData nmd = new NMultiData("RESULT_SET");

		ResultSetMetaData rsmd = rs.getMetaData();

		int columnCount = rsmd.getColumnCount();

		// The label and type arrays are 0-based while JDBC column indexes start at 1, hence the
		// i-1 throughout.
		String[] columnNames = new String[columnCount];
		int[] columnTypes = new int[columnCount];

		// @formatter:off

		int row = -1;

		for ( int i = 1 ; i <= columnCount ; i++ )
		{
			// getColumnLabel is used rather than the column name, so a SQL alias such as AS CNT
			// becomes the key.
			columnNames[i-1] = rsmd.getColumnLabel(i);
			columnTypes[i-1] = rsmd.getColumnType(i);
			nmd.addKey(columnNames[i-1]);
		}

		while ( rs.next() )
		{
			row = nmd.addRow();

			for ( int i = 1 ; i <= columnCount ; i++ )
			{
				switch ( columnTypes[i-1] )
				{
					// 문자형
					case Types.BIT:
					// BIT is stored as a string here, together with the character types.
					case Types.LONGVARCHAR:
					case Types.CHAR:
					case Types.VARCHAR:
						nmd.setString(row, columnNames[i-1], charsetConverter.decode(rs.getString(i)));
						break;
					// 숫자형
					case Types.TINYINT:
					case Types.BIGINT:
					case Types.NUMERIC:
					case Types.DECIMAL:
					case Types.INTEGER:
					case Types.SMALLINT:
					case Types.FLOAT:
					case Types.REAL:
					case Types.DOUBLE:
						// All numeric types, including FLOAT and DOUBLE, are kept as BigDecimal.
						nmd.set(row, columnNames[i-1], rs.getBigDecimal(i));
						break;
					// LOB
					case Types.BLOB:
						nmd.set(row, columnNames[i-1], NLobReader.readBlob(rs.getBlob(i)));
						break;
					case Types.CLOB:
						nmd.setString(row, columnNames[i-1], charsetConverter.decode(NLobReader.readClob(rs.getClob(i))));
						break;
					default:
						// Other types are tried as decoded text first; if the driver cannot render
						// a value as a string, the raw getObject value is stored without decoding.
						try
						{
							nmd.set(row, columnNames[i-1], charsetConverter.decode(rs.getString(i)));
						}
						catch ( SQLException e )
						{
							nmd.set(row, columnNames[i-1], rs.getObject(i));
						}
				}
			}
		}
		// @formatter:on
		return nmd;
	}



	// FB GRID DATA UTILS

	/**
	 * @see #getGridData(NMultiData, String)
	 */
	public static NSingleData getGridData(NMultiData resultList)
	{
		// With no separate count, totalCount is the list's own size, e.g. "3" for three rows;
		// paged callers use the int overload to pass the full count instead.
		return getGridData(resultList, Integer.toString(resultList.getRowSize()));
	}

	/**
	 * @see #getGridData(NMultiData, String)
	 */
	public static NSingleData getGridData(NMultiData resultList, int totalCount)
	{
		return getGridData(resultList, Integer.toString(totalCount));
	}

	/**
	 * <pre>
	 * NMultiData 를 받아 그리드 데이터 구조로 감싸주는 메서드
	 *
	 * ex)
	 * _RESULT_DATA_ - resultData - totalCount  (String)
	 *               - resultList (NMultiData)
	 * </pre>
	 */
	public static NSingleData getGridData(NMultiData resultList, String totalCount)
	{
		// An unnamed list gets the same id that getMultiData assigns.
		if ( resultList.getId() == null )
		{
			resultList.setId("RESULT_SET");
		}

		NSingleData resultData = new NSingleData();
		resultData.setString("totalCount", totalCount);
		resultData.set("resultList", resultList);

		NSingleData _result = new NSingleData();
		_result.set("_RESULT_DATA_", resultData);

		return _result;
	}
}
