package any.core.dataset;

import any.core.exception.NException;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Set;

/**
 * Table of NSingleData rows that share one ordered key list. Most row arguments accept -1, meaning
 * the current row held in rowPosition.
 */
public class NMultiData extends NDataProtocol
{
	/**
	 * Used as an ordered set: the values are always null, and insertion order defines each key's
	 * index.
	 */
	private final LinkedHashMap keyMap;
	private final ArrayList     rowList;

	/**
	 * Stays -1 until the first addRow. addRow moves it to the new row; other methods only read it.
	 */
	public int rowPosition = -1;

	public NMultiData() {
		this(null);
	}

	/**
	 * With a null id, row ids become "null_0", "null_1" and so on.
	 */
	public NMultiData(String id) {
		super(id);
		keyMap = new LinkedHashMap();
		rowList = new ArrayList();
	}

	/**
	 * Key와 NSingleData 객체를 모두 지운다.
	 * @return
	 */
	public NMultiData clear() {
		this.keyMap.clear();
		this.rowList.clear();
		return this;
	}

	/**
	 * 새로운 NSingleData 객체를 생성하여 리스트에 추가하고, rowPosition을 변경한다.
	 * @return 추가된 행번호
	 */
	public int addRow() {
		// The row id is built before the add, e.g. id "emp" with 2 rows gives "emp_2" and
		// rowPosition 2.
		rowList.add(new NSingleData(this.id + "_" + getRowSize()));
		rowPosition = getRowSize() - 1;
		return rowPosition;
	}

	/**
	 * 지정한 행을 삭제한다.
	 * @param row  행번호
	 * @return
	 */
	public NMultiData removeRow(int row) {
		// Rows after it shift down one index. rowPosition and the key list are left unchanged.
		rowList.remove(row);
		return this;
	}

	/**
	 * Key를 추가한다.
	 * @param key
	 * @return
	 */
	public NMultiData addKey(String key) {
		// A duplicate key keeps its original index.
		if (keyMap.containsKey(key))
			return this;

		keyMap.put(key, null);

		return this;
	}

	/**
	 * Key를 삭제한다.
	 * @param keyIndex
	 * @return
	 */
	public NMultiData removeKey(int keyIndex) {
		// An out-of-range index gives null from getKey, and that null is then passed on as the
		// key.
		removeKey(getKey(keyIndex));
		return this;
	}

	/**
	 * Key를 삭제한다.
	 * @param key
	 * @return
	 */
	public NMultiData removeKey(String key) {
		// The key is removed from every row first, then from the shared key list.
		int ii = getRowSize();
		for (int i = 0; i < ii; i++)
			getSingleData(i).removeKey(key);

		keyMap.remove(key);

		return this;
	}

	/**
	 * Key가 존재하는지 체크한다
	 * @param key
	 * @return
	 */
	public boolean containsKey(String key) {
		return keyMap.containsKey(key);
	}

	public Set getKeySet() {
		return keyMap.keySet();
	}

	/**
	 * Key 갯수를 반환한다.
	 * @return
	 */
	public int getKeySize() {
		return getKeySet().size();
	}

	/**
	 * Key 인덱스에 따른 값을 반환한다.
	 * @param index
	 * @return
	 */
	public String getKey(int index) {
		// Out-of-range indexes return null instead of throwing.
		if (index < 0)
			return null;

		if (index >= getKeySize())
			return null;

		// The key set is copied to an array on every call, so indexed access costs time linear in
		// the number of keys.
		return (String) getKeySet().toArray()[index];
	}

	/**
	 * Key에 따른 인덱스를 반환한다.
	 * @param key
	 * @return
	 */
	public int getKeyIndex(String key) {
		// Linear scan; returns -1 for a null or unknown key. A stored null key is passed over.
		if (key == null)
			return -1;

		Object keys[] = getKeySet().toArray();
		int ii        = keys.length;

		for (int i = 0; i < ii; i++)
			if (key.equals(keys[i]))
				return i;

		return -1;
	}

	/**
	 * 전체 행 갯수를 반환한다.
	 * @return
	 */
	public int getRowSize() {
		return rowList.size();
	}

	/**
	 * 행위치에 맞는 NSingleData를 반환한다.
	 * @param row
	 * @return NSingleData
	 */
	public NSingleData getSingleData(int row) {
		NSingleData data = null;
		try {
			// Every access re-links the row to this object and copies useNull onto it. Rows added
			// elsewhere or shared with another instance therefore follow this object's settings
			// once read here.
			data                = (NSingleData) this.rowList.get(row);
			data.multiData 		= this;
			data.setUseNull(useNull);
		}
		catch (IndexOutOfBoundsException e) {
			// Index errors are rethrown with this object's id. Row -1 is not mapped to rowPosition
			// here, so callers must resolve it first.
			throw new RuntimeException("NMultiData[" + this.id + "] Row Index [" + row + "] is out of Bounds.");
		}
		
		return data;
	}

	/**
	 * 행위치에 맞는 data를 신규 저장한다.
	 * @param row
	 * @param data
	 * @return NMultiData
	 */
	public NMultiData setSingleData(int row, NSingleData data) {
		if (row == -1)
			row = this.rowPosition;

		// The row's keys are merged into the key list before storing, even if the row index then
		// proves invalid.
		int ii = data.getKeySize();
		
		for (int i = 0; i < ii; i++)
			addKey(data.getKey(i));	

		try {
			// Replaces an existing row and never grows the list.
			rowList.set(row, data);
		}
		catch (IndexOutOfBoundsException e) {
			throw new RuntimeException("NMultiData[" + this.id + "] Row Index [" + row + "] is out of Bounds.");
		}

		return this;
	}

	/**
	 * 새로운 행을 추가하고 그 행에 data를 저장한다.
	 * @param data
	 * @return NMultiData
	 */
	public NMultiData addSingleData(NSingleData data) {
		// addRow first creates a placeholder row, which data then replaces, so data keeps its own
		// id.
		return setSingleData(addRow(), data);
	}

	//////////////////////////////////
	// jobType
	//////////////////////////////////
	/**
	 * 지정한 행의 JobTypeEnum 값을 반환한다.<br>
	 * row=-1인 경우 rowPosition (current row)을 사용한다.
	 * @param row
	 * @return NJobTypeEnum
	 */
	public NJobTypeEnum getJobType(int row) {
		if (row == -1)
			row = this.rowPosition;

		return this.getSingleData(row).getJobType();
	}

	/**
	 * 지정한 행의 JobTypeEnum 값을 설정한다.<br>
	 * row=-1인 경우 rowPosition (current row)을 사용한다.
	 * @param row
	 * @param jobType
	 */
	public NMultiData setJobType(int row, NJobTypeEnum jobType) 
	{
		if (row == -1)
			row = this.rowPosition;

		this.getSingleData(row).setJobType(jobType);
		return this;
	}

	/* Convert ********************************************************
	 * 1) get(int row, int keyIndex)
	 *    get(int row, String keyName)
	 ******************************************************************/

	/**
	 * 지정한 행의 Object 값을 반환한다.<br>
	 * row=-1인 경우 rowPosition (current row)을 사용한다.
	 * @param row
	 * @param keyIndex
	 * @return Object
	 */
	public Object get(int row, int keyIndex) {
		return this.get(row, getKey(keyIndex));
	}

	/**
	 * 지정한 행의 Object 값을 반환한다.<br>
	 * row=-1인 경우 rowPosition (current row)을 사용한다.
	 * @param row
	 * @param key
	 * @return Object
	 */
	public Object get(int row, String key) {
		if (row == -1)
			row = this.rowPosition;

		return this.getSingleData(row).get(key);
	}

	/**
	 * 지정한 행의 Object 값을 설정한다.<br>
	 * row=-1인 경우 rowPosition (current row)을 사용한다.
	 * @param row
	 * @param keyIndex
	 * @param value
	 */
	public NMultiData set(int row, int keyIndex, Object value) {
		return this.set(row, getKey(keyIndex), value);
	}

	/**
	 * 지정한 행의 Object 값을 설정한다.<br>
	 * row=-1인 경우 rowPosition (current row)을 사용한다.
	 * @param row
	 * @param key
	 * @param value
	 * @return
	 */
	public NMultiData set(int row, String key, Object value) {
		// The key is registered before the row is written, so a bad row index still leaves the key
		// in the key list.
		this.addKey(key);
		this.getSingleData((row == -1) ? this.rowPosition : row).set(key, value);
		return this;
	}
	
	/* Convert ********************************************************
	 * 1) getBoolean(int row, int keyIndex)
	 *    getBoolean(int row, String keyName)
	 * 2) setBoolean(int row, int keyIndex, boolean v)
	 *    setBoolean(int row, String keyName, boolean v)
	 ******************************************************************/	

	/**
	 * 지정한 행의 boolean 값을 반환한다.<br>
	 * row=-1인 경우 rowPosition (current row)을 사용한다.
	 * @param row
	 * @param keyIndex
	 * @return boolean
	 */	
	public boolean getBoolean(int row, int keyIndex)  {
		if (row == -1)
			row = this.rowPosition;

		try {
			// Conversion errors are rethrown with the row and key index added for context.
			return super.getBoolean(this.get(row, getKey(keyIndex)));
		}
		catch (NException e) {
			throw super.getException(row, keyIndex, e);
		}
	}

	/**
	 * 지정한 행의 boolean 값을 반환한다.<br>
	 * row=-1인 경우 rowPosition (current row)을 사용한다.
	 * @param row
	 * @param key
	 * @return boolean
	 */	
	public boolean getBoolean(int row, String key) {
		if (row == -1)
			row = this.rowPosition;

		try {
			return super.getBoolean(this.get(row, key));
		}
		catch (NException e) {
			throw super.getException(row, key, e);
		}
	}

	/**
	 * 지정한 행의 boolean 값을 설정한다.<br>
	 * row=-1인 경우 rowPosition (current row)을 사용한다.
	 * @param row
	 * @param keyIndex
	 * @param value
	 * @return NMultiData
	 */
	public NMultiData setBoolean(int row, int keyIndex, boolean value)  {
		// Typed setters box the value and go through set, so they also register the key.
		return this.set(row, getKey(keyIndex), new Boolean(value));
	}

	/**
	 * 지정한 행의 boolean 값을 설정한다.<br>
	 * row=-1인 경우 rowPosition (current row)을 사용한다.
	 * @param row
	 * @param key
	 * @param value
	 */
	public NMultiData setBoolean(int row, String key, boolean value)  {
		return this.set(row, key, new Boolean(value));
	}
	
	/* Convert ********************************************************
	 * 1) getByte(int row, int keyIndex)
	 *    getByte(int row, String keyName)
	 * 2) setByte(int row, int keyIndex, byte v)
	 *    setByte(int row, String keyName, byte v)
	 ******************************************************************/	
	
	/**
	 * 지정한 행의 byte 값을 반환한다.<br>
	 * row=-1인 경우 rowPosition (current row)을 사용한다.
	 * @param row
	 * @param keyIndex
	 * @return byte
	 */		
	public byte getByte(int row, int keyIndex) {
		if (row == -1)
			row = this.rowPosition;

		try {
			return super.getByte(this.get(row, getKey(keyIndex)));
		}
		catch (NException e) {
			throw this.getException(row, keyIndex, e);
		}
	}

	/**
	 * 지정한 행의 byte 값을 반환한다.<br>
	 * row=-1인 경우 rowPosition (current row)을 사용한다.
	 * @param row
	 * @param key
	 * @return byte
	 */	
	public byte getByte(int row, String key) {
		if (row == -1)
			row = this.rowPosition;

		try {
			return super.getByte(this.get(row, key));
		}
		catch (NException e) {
			throw this.getException(row, key, e);
		}
	}

	/**
	 * 지정한 행의 byte 값을 설정한다.<br>
	 * row=-1인 경우 rowPosition (current row)을 사용한다.
	 * @param row
	 * @param keyIndex
	 * @param value
	 * @return NMultiData
	 */
	public NMultiData setByte(int row, int keyIndex, byte value) {
		return this.set(row, getKey(keyIndex), new Byte(value));
	}

	/**
	 * 지정한 행의 Byte 값을 설정한다.<br>
	 * row=-1인 경우 rowPosition (current row)을 사용한다.
	 * @param row
	 * @param key
	 * @param value
	 * @return NMultiData
	 */	
	public NMultiData setByte(int row, String key, byte value) {
		return this.set(row, key, new Byte(value));
	}

	/* Convert ********************************************************
	 * 1) getChar(int row, int keyIndex)
	 *    getChar(int row, String keyName)
	 * 2) setChar(int row, int keyIndex, char v)
	 *    setChar(int row, String keyName, char v)
	 ******************************************************************/	

	/**
	 * 지정한 행의 char 값을 반환한다.<br>
	 * row=-1인 경우 rowPosition (current row)을 사용한다.
	 * @param row
	 * @param keyIndex
	 * @return char
	 */		
	public char getChar(int row, int keyIndex)  {
		if (row == -1)
			row = this.rowPosition;

		try {
			// Goes through get(int, int), which resolves the key index with getKey; an
			// out-of-range index becomes a null key.
			return super.getChar(this.get(row, keyIndex));
		}
		catch (NException e) {
			throw this.getException(row, keyIndex, e);
		}
	}

	/**
	 * 지정한 행의 char 값을 반환한다.<br>
	 * row=-1인 경우 rowPosition (current row)을 사용한다.
	 * @param row
	 * @param key
	 * @return char
	 */	
	public char getChar(int row, String key) {
		if (row == -1)
			row = this.rowPosition;

		try {
			return super.getChar(this.get(row, key));
		}
		catch (NException e) {
			throw this.getException(row, key, e);
		}
	}

	/**
	 * 지정한 행의 char 값을 설정한다.<br>
	 * row=-1인 경우 rowPosition (current row)을 사용한다.
	 * @param row
	 * @param keyIndex
	 * @param value
	 * @return NMultiData
	 * 
	 */
	public NMultiData setChar(int row, int keyIndex, char value) {
		return this.set(row, getKey(keyIndex), new Character(value));
	}

	/**
	 * 지정한 행의 char 값을 설정한다.<br>
	 * row=-1인 경우 rowPosition (current row)을 사용한다.
	 * @param row
	 * @param key
	 * @param value
	 * @return NMultiData
	 */	
	public NMultiData setChar(int row, String key, char value) {
		return this.set(row, key, new Character(value));
	}

	/* Convert ********************************************************
	 * 1) getShort(int row, int keyIndex)
	 *    getShort(int row, String keyName)
	 * 2) setShort(int row, int keyIndex, short v)
	 *    setShort(int row, String keyName, short v)
	 ******************************************************************/	

	/**
	 * 지정한 행의 short 값을 반환한다.<br>
	 * row=-1인 경우 rowPosition (current row)을 사용한다.
	 * @param row
	 * @param keyIndex
	 * @return short
	 */		
	public short getShort(int row, int keyIndex) {
		if (row == -1)
			row = this.rowPosition;

		try {
			return super.getShort(this.get(row, getKey(keyIndex)));
		}
		catch (NException e) {
			throw this.getException(row, keyIndex, e);
		}
	}

	/**
	 * 지정한 행의 short 값을 반환한다.<br>
	 * row=-1인 경우 rowPosition (current row)을 사용한다.
	 * @param row
	 * @param key
	 * @return short
	 */	
	public short getShort(int row, String key) {
		if (row == -1)
			row = this.rowPosition;

		try {
			return super.getShort(this.get(row, key));
		}
		catch (NException e) {
			throw this.getException(row, key, e);
		}
	}

	/**
	 * 지정한 행의 short 값을 설정한다.<br>
	 * row=-1인 경우 rowPosition (current row)을 사용한다.
	 * @param row
	 * @param keyIndex
	 * @param value
	 * @return NMultiData
	 */
	public NMultiData setShort(int row, int keyIndex, short value) {
		return this.set(row, getKey(keyIndex), new Short(value));
	}

	/**
	 * 지정한 행의 short 값을 설정한다.<br>
	 * row=-1인 경우 rowPosition (current row)을 사용한다.
	 * @param row
	 * @param key
	 * @param value
	 * @return NMultiData
	 */	
	public NMultiData setShort(int row, String key, short value) {
		return this.set(row, key, new Short(value));
	}
	
	/* Convert ********************************************************
	 * 1) getInt(int row, int keyIndex)
	 *    getInt(int row, String keyName)
	 * 2) setInt(int row, int keyIndex, int v)
	 *    setInt(int row, String keyName, int v)
	 ******************************************************************/	

	/**
	 * 지정한 행의 int 값을 반환한다.<br>
	 * row=-1인 경우 rowPosition (current row)을 사용한다.
	 * @param row
	 * @param keyIndex
	 * @return int
	 */		
	public int getInt(int row, int keyIndex)  {
		if (row == -1)
			row = this.rowPosition;

		try {
			return super.getInt(this.get(row, keyIndex));
		}
		catch (NException e) {
			throw this.getException(row, keyIndex, e);
		}
	}

	/**
	 * 지정한 행의 int 값을 반환한다.<br>
	 * row=-1인 경우 rowPosition (current row)을 사용한다.
	 * @param row
	 * @param key
	 * @return int
	 */	
	public int getInt(int row, String key) {
		if (row == -1)
			row = this.rowPosition;

		try {
			return super.getInt(this.get(row, key));
		}
		catch (NException e) {
			throw this.getException(row, key, e);
		}
	}

	/**
	 * 지정한 행의 int 값을 설정한다.<br>
	 * row=-1인 경우 rowPosition (current row)을 사용한다.
	 * @param row
	 * @param keyIndex
	 * @param value
	 * @return NMultiData
	 */
	public NMultiData setInt(int row, int keyIndex, int value) {
		return this.set(row, getKey(keyIndex), new Integer(value));
	}

	/**
	 * 지정한 행의 int 값을 설정한다.<br>
	 * row=-1인 경우 rowPosition (current row)을 사용한다.
	 * @param row
	 * @param key
	 * @param value
	 * @return NMultiData
	 */	
	public NMultiData setInt(int row, String key, int value) {
		return this.set(row, key, new Integer(value));
	}

	/* Convert ********************************************************
	 * 1) getLong(int row, int keyIndex)
	 *    getLong(int row, String keyName)
	 * 2) setLong(int row, int keyIndex, long v)
	 *    setLong(int row, String keyName, long v)
	 ******************************************************************/	

	/**
	 * 지정한 행의 long 값을 반환한다.<br>
	 * row=-1인 경우 rowPosition (current row)을 사용한다.
	 * @param row
	 * @param keyIndex
	 * @return long
	 */		
	
	public long getLong(int row, int keyIndex)  {
		if (row == -1)
			row = this.rowPosition;

		try {
			return super.getLong(this.get(row, keyIndex));
		}
		catch (NException e) {
			throw this.getException(row, keyIndex, e);
		}
	}

	/**
	 * 지정한 행의 long 값을 반환한다.<br>
	 * row=-1인 경우 rowPosition (current row)을 사용한다.
	 * @param row
	 * @param key
	 * @return long
	 */	
	public long getLong(int row, String key) {
		if (row == -1)
			row = this.rowPosition;

		try {
			return super.getLong(this.get(row, key));
		}
		catch (NException e) {
			throw this.getException(row, key, e);
		}
	}

	/**
	 * 지정한 행의 long 값을 설정한다.<br>
	 * row=-1인 경우 rowPosition (current row)을 사용한다.
	 * @param row
	 * @param keyIndex
	 * @param value
	 * @return NMultiData
	 */	
	public NMultiData setLong(int row, int keyIndex, long value) {
		return this.set(row, getKey(keyIndex), new Long(value));
	}

	/**
	 * 지정한 행의 long 값을 설정한다.<br>
	 * row=-1인 경우 rowPosition (current row)을 사용한다.
	 * @param row
	 * @param key
	 * @param value
	 * @return NMultiData
	 */		
	public NMultiData setLong(int row, String key, long value) {
		return this.set(row, key, new Long(value));
	}

	/* Convert ********************************************************
	 * 1) getFloat(int row, int keyIndex)
	 *    getFloat(int row, String keyName)
	 * 2) setFloat(int row, int keyIndex, float v)
	 *    setFloat(int row, String keyName, float v)
	 ******************************************************************/		

	/**
	 * 지정한 행의 float 값을 반환한다.<br>
	 * row=-1인 경우 rowPosition (current row)을 사용한다.
	 * @param row
	 * @param keyIndex
	 * @return float
	 */		
	public float getFloat(int row, int keyIndex)  {
		if (row == -1)
			row = this.rowPosition;

		try {
			return super.getFloat(this.get(row, keyIndex));
		}
		catch (NException e) {
			throw this.getException(row, keyIndex, e);
		}
	}

	/**
	 * 지정한 행의 float 값을 반환한다.<br>
	 * row=-1인 경우 rowPosition (current row)을 사용한다.
	 * @param row
	 * @param key
	 * @return float
	 */	
	public float getFloat(int row, String key) {
		if (row == -1)
			row = this.rowPosition;

		try {
			return super.getFloat(this.get(row, key));
		}
		catch (NException e) {
			throw this.getException(row, key, e);
		}
	}

	/**
	 * 지정한 행의 float 값을 설정한다.<br>
	 * row=-1인 경우 rowPosition (current row)을 사용한다.
	 * @param row
	 * @param keyIndex
	 * @param value
	 * @return NMultiData
	 */		
	public NMultiData setFloat(int row, int keyIndex, float value) {
		return this.set(row, getKey(keyIndex), new Float(value));
	}

	/**
	 * 지정한 행의 float 값을 설정한다.<br>
	 * row=-1인 경우 rowPosition (current row)을 사용한다.
	 * @param row
	 * @param key
	 * @param value
	 * @return NMultiData
	 */	
	public NMultiData setFloat(int row, String key, float value) {
		return this.set(row, key, new Float(value));
	}

	/* Convert ********************************************************
	 * 1) getDouble(int row, int keyIndex)
	 *    getDouble(int row, String keyName)
	 * 2) setDouble(int row, int keyIndex, double v)
	 *    setDouble(int row, String keyName, double v)
	 ******************************************************************/	

	/**
	 * 지정한 행의 double 값을 반환한다.<br>
	 * row=-1인 경우 rowPosition (current row)을 사용한다.
	 * @param row
	 * @param keyIndex
	 * @return double
	 */		
	public double getDouble(int row, int keyIndex)  {
		if (row == -1)
			row = this.rowPosition;

		try {
			return super.getDouble(this.get(row, keyIndex));
		}
		catch (NException e) {
			throw this.getException(row, keyIndex, e);
		}
	}

	/**
	 * 지정한 행의 double 값을 반환한다.<br>
	 * row=-1인 경우 rowPosition (current row)을 사용한다.
	 * @param row
	 * @param key
	 * @return double
	 */		
	public double getDouble(int row, String key)  {
		if (row == -1)
			row = this.rowPosition;

		try {
			return super.getDouble(this.get(row, key));
		}
		catch (NException e) {
			throw this.getException(row, key, e);
		}
	}

	/**
	 * 지정한 행의 double 값을 설정한다.<br>
	 * row=-1인 경우 rowPosition (current row)을 사용한다.
	 * @param row
	 * @param keyIndex
	 * @param value
	 * @return NMultiData
	 */		
	public NMultiData setDouble(int row, int keyIndex, double value) {
		return this.set(row, getKey(keyIndex), new Double(value));
	}

	/**
	 * 지정한 행의 double 값을 설정한다.<br>
	 * row=-1인 경우 rowPosition (current row)을 사용한다.
	 * @param row
	 * @param key
	 * @param value
	 * @return NMultiData
	 */	
	public NMultiData setDouble(int row, String key, double value) {
		return this.set(row, key, new Double(value));
	}

	/* Convert ********************************************************
	 * 1) getString(int row, int keyIndex)
	 *    getString(int row, String keyName)
	 * 2) setString(int row, int keyIndex, String v)
	 *    setString(int row, String keyName, String v)
	 ******************************************************************/		
	
	/**
	 * 지정한 행의 String 값을 반환한다.<br>
	 * row=-1인 경우 rowPosition (current row)을 사용한다.
	 * @param row
	 * @param keyIndex
	 * @return String
	 */		
	public String getString(int row, int keyIndex)
	{
		// An out-of-range keyIndex becomes a null key.
		return this.getString(row, getKey(keyIndex));
	}	

	/**
	 * 지정한 행의 String 값을 반환한다.<br>
	 * row=-1인 경우 rowPosition (current row)을 사용한다.
	 * @param row
	 * @param key
	 * @return String
	 */	
	public String getString(int row, String key)
	{
		if (row == -1)
			row = this.rowPosition;

		// Strings and BigDecimals are read through NSingleData directly, not through the
		// NDataProtocol converters.
		return this.getSingleData(row).getString(key);
	}	

	/**
	 * 지정한 행의 String 값을 설정한다.<br>
	 * row=-1인 경우 rowPosition (current row)을 사용한다.
	 * @param row
	 * @param keyIndex
	 * @param value
	 * @return NMultiData
	 */
	public NMultiData setString(int row, int keyIndex, String value)
	{
		return this.set(row, getKey(keyIndex), value);
	}

	/**
	 * 지정한 행의 String 값을 설정한다.<br>
	 * row=-1인 경우 rowPosition (current row)을 사용한다.
	 * @param row
	 * @param key
	 * @param value
	 * @return NMultiData
	 */	
	public NMultiData setString(int row, String key, String value)
	{
		return this.set(row, key, value);
	}
	
	/* Convert ********************************************************
	 * 1) getBigDecimal(int row, int keyIndex)
	 *    getBigDecimal(int row, String keyName)
	 * 2) setBigDecimal(int row, int keyIndex, BigDecimal v)
	 *    setBigDecimal(int row, String keyName, BigDecimal v)
	 ******************************************************************/	
	
	/**
	 * 지정한 행의 BigDecimal 값을 반환한다.<br>
	 * row=-1인 경우 rowPosition (current row)을 사용한다.
	 * @param row
	 * @param keyIndex
	 * @return BigDecimal
	 */		
	public BigDecimal getBigDecimal(int row, int keyIndex)
	{
		return this.getBigDecimal(row, getKey(keyIndex));
	}	
	
	/**
	 * 지정한 행의 BigDecimal 값을 반환한다.<br>
	 * row=-1인 경우 rowPosition (current row)을 사용한다.
	 * @param row
	 * @param key
	 * @return BigDecimal
	 */	
	public BigDecimal getBigDecimal(int row, String key)
	{
		if (row == -1)
			row = this.rowPosition;

		return this.getSingleData(row).getBigDecimal(key);
	}	
	
	/**
	 * 지정한 행의 BigDecimal 값을 설정한다.<br>
	 * row=-1인 경우 rowPosition (current row)을 사용한다.
	 * @param row
	 * @param keyIndex
	 * @param value
	 * @return NMultiData
	 */
	public NMultiData setBigDecimal(int row, int keyIndex, BigDecimal value)
	{
		return this.set(row, getKey(keyIndex), value);
	}
	
	/**
	 * 지정한 행의 BigDecimal 값을 설정한다.<br>
	 * row=-1인 경우 rowPosition (current row)을 사용한다.
	 * @param row
	 * @param key
	 * @param value
	 * @return NMultiData
	 */	
	public NMultiData setBigDecimal(int row, String key, BigDecimal value)
	{
		return this.set(row, key, value);
	}	
	
	/**
	 * Copy All
	 * @param data
	 * @return NMultiData
	 */
	public NMultiData copyAll(NMultiData data)
	{
		int ii = data.getRowSize();

		// Adds the same NSingleData objects, not copies, so both instances share these rows. Each
		// row's back-reference points here until the source reads that row again.
		for (int i = 0; i < ii; i++)
			addSingleData(data.getSingleData(i));

		return this;
	}	
	
	/**
	 * 모든 문자열 데이터는 trim 처리한다.
	 * @return
	 */
	public NMultiData trim()
	{
		// Only String values are trimmed. Nested NSingleData and NMultiData values are trimmed
		// recursively and stored back; null and other types are left as they are.
		for (int i=0; i<getRowSize(); i++) {
			for (int j=0; j<getKeySize(); j++) {				

				if (get(i, j) instanceof NSingleData)
					set(i, j, ((NSingleData) get(i ,j)).trim());
				else if (get(i, j) instanceof NMultiData)
					set(i, j, ((NMultiData) get(i ,j)).trim());
				else if (get(i, j) instanceof String)
					setString(i, j, getString(i, j).trim());
			}
		}	
		
		return this;
	}

	/**
	 * rowList 를 조회 
	 * @return ArrayList
	 */
	public ArrayList toList() {
		// Returns the live list. Changes made through it alter this object and skip key
		// registration.
		return rowList;
	}

	/**
	 * 모든 데이터를 String으로 반환한다.
	 * @return String
	 */
	public synchronized String toString()
	{
		StringBuffer sb = new StringBuffer();
		sb.append("NMultiData[" + this.id + "]={\n");
		sb.append("KeySet=" + getKeySet() + "\n");

		int ii = getRowSize();

		// getSingleData re-links each row to this object as a side effect.
		for (int i = 0; i < ii; i++)
			sb.append(getSingleData(i).toString() + "\n");

		sb.append("}");
		return sb.toString();
	}
	
}
