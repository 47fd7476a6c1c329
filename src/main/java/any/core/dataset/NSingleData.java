/*
 * Holds one record as an insertion-ordered map from string keys to values, with typed getters and
 * setters that reach a field either by key or by its position in key order. Positional calls turn
 * the index into a key through getKey, which gives null outside the range, so they then act on the
 * null key. Typed getters pass the raw value to the NDataProtocol converters and rethrow any
 * NException through getException with the key or index used. When multiData is set, each set also
 * hands the key to its addKey.
 */
package any.core.dataset;

import any.core.exception.NException;

import java.math.BigDecimal;
import java.util.LinkedHashMap;
import java.util.Set;

public class NSingleData extends NDataProtocol {
	/**
	 * Keeps keys in first-insertion order; putting an existing key again replaces its value
	 * without moving it.
	 */
	private final LinkedHashMap lhm;
	private NJobTypeEnum jobType = NJobTypeEnum.NORMAL;
	/**
	 * When non-null, set forwards every key it writes here; addKey, copyAll and toMap changes do
	 * not.
	 */
	protected NMultiData multiData;

	public NSingleData() {
		this(null);
	}

	public NSingleData(String id) {
		super(id);
		this.lhm = new LinkedHashMap();
	}

	public NSingleData clear() {
		this.lhm.clear();
		return this;
	}

	public boolean isEmpty() {
		return this.lhm.isEmpty();
	}

	/**
	 * Stores a null value only when the key is absent, so an existing value survives; the key then
	 * counts in getKeySize and containsKey.
	 */
	public NSingleData addKey(String key) {
		if (this.lhm.containsKey(key))
			return this;
		this.lhm.put(key, null);
		return this;
	}

	/**
	 * An index outside 0..size-1 becomes a null key, so only a stored null key, if any, is
	 * removed.
	 */
	public NSingleData removeKey(int keyIndex) {
		removeKey(getKey(keyIndex));
		return this;
	}

	public NSingleData removeKey(String key) {
		this.lhm.remove(key);
		return this;
	}

	public boolean containsKey(String key) {
		return this.lhm.containsKey(key);
	}

	/**
	 * The live key view of the map, so removing through it removes entries from this record.
	 */
	public Set getKeySet() {
		return this.lhm.keySet();
	}

	public int getKeySize() {
		return getKeySet().size();
	}

	/**
	 * Copies the keys to an array on each call, so every positional access costs a full pass.
	 * Example: keys a, b, c give getKey(1) = "b" and getKey(3) = null.
	 */
	public String getKey(int index) {
		if (index < 0)
			return null;
		if (index >= getKeySize())
			return null;
		return (String) getKeySet().toArray()[index];
	}

	/**
	 * Linear search over the ordered keys. Returns -1 for a null or absent key; a null key stored
	 * in the record is passed over.
	 */
	public int getKeyIndex(String key) {
		if (key == null)
			return -1;
		Object[] keys = getKeySet().toArray();
		int ii = keys.length;
		for (int i = 0; i < ii; i++)
			if (key.equals(keys[i]))
				return i;
		return -1;
	}

	public NJobTypeEnum getJobType() {
		return this.jobType;
	}

	public NSingleData setJobType(NJobTypeEnum jobType) {
		this.jobType = jobType;
		return this;
	}

	/**
	 * Out of range reads the null key's value, which is null unless a null key was stored.
	 */
	public Object get(int keyIndex) {
		return get(getKey(keyIndex));
	}

	public Object get(String key) {
		return this.lhm.get(key);
	}

	/**
	 * Out of range resolves to a null key, so the value is stored under the null key instead of
	 * raising an error.
	 */
	public NSingleData set(int keyIndex, Object value) {
		return set(getKey(keyIndex), value);
	}

	/**
	 * The key goes to multiData before the put, so it is registered even for a value that replaces
	 * an older one.
	 */
	public NSingleData set(String key, Object value) {
		setMultiDataKey(key);
		this.lhm.put(key, value);
		return this;
	}

	/**
	 * Conversion is done by the superclass; its NException is replaced by the one getException
	 * builds from the index.
	 */
	public boolean getBoolean(int keyIndex) {
		try {
			return super.getBoolean(get(getKey(keyIndex)));
		} catch (NException e) {
			throw super.getException(keyIndex, e);
		}
	}

	public boolean getBoolean(String key) {
		try {
			return super.getBoolean(get(key));
		} catch (NException e) {
			throw super.getException(key, e);
		}
	}

	public NSingleData setBoolean(int keyIndex, boolean value) {
		// The value is stored boxed, so get returns a Boolean object.
		return set(getKey(keyIndex), new Boolean(value));
	}

	public NSingleData setBoolean(String key, boolean value) {
		return set(key, new Boolean(value));
	}

	public byte getByte(int keyIndex) {
		try {
			return super.getByte(get(getKey(keyIndex)));
		} catch (NException e) {
			throw super.getException(keyIndex, e);
		}
	}

	public byte getByte(String key) {
		try {
			return super.getByte(get(key));
		} catch (NException e) {
			throw super.getException(key, e);
		}
	}

	public NSingleData setByte(int keyIndex, byte value) {
		return set(getKey(keyIndex), new Byte(value));
	}

	public NSingleData setByte(String key, byte value) {
		return set(key, new Byte(value));
	}

	public char getChar(int keyIndex) {
		try {
			return super.getChar(get(getKey(keyIndex)));
		} catch (NException e) {
			throw super.getException(keyIndex, e);
		}
	}

	public char getChar(String key) {
		try {
			return super.getChar(get(key));
		} catch (NException e) {
			throw super.getException(key, e);
		}
	}

	public NSingleData setChar(int keyIndex, char value) {
		return set(getKey(keyIndex), new Character(value));
	}

	public NSingleData setChar(String key, char value) {
		return set(key, new Character(value));
	}

	public short getShort(int keyIndex) {
		try {
			return super.getShort(get(getKey(keyIndex)));
		} catch (NException e) {
			throw super.getException(keyIndex, e);
		}
	}

	public short getShort(String key) {
		try {
			return super.getShort(get(key));
		} catch (NException e) {
			throw super.getException(key, e);
		}
	}

	public NSingleData setShort(int keyIndex, short value) {
		return set(getKey(keyIndex), new Short(value));
	}

	public NSingleData setShort(String key, short value) {
		return set(key, new Short(value));
	}

	public int getInt(int keyIndex) {
		try {
			return super.getInt(get(getKey(keyIndex)));
		} catch (NException e) {
			throw super.getException(keyIndex, e);
		}
	}

	public int getInt(String key) {
		try {
			return super.getInt(get(key));
		} catch (NException e) {
			throw super.getException(key, e);
		}
	}

	public NSingleData setInt(int keyIndex, int value) {
		return set(getKey(keyIndex), new Integer(value));
	}

	public NSingleData setInt(String key, int value) {
		return set(key, new Integer(value));
	}

	public long getLong(int keyIndex) {
		try {
			return super.getLong(get(getKey(keyIndex)));
		} catch (NException e) {
			throw super.getException(keyIndex, e);
		}
	}

	public long getLong(String key) {
		try {
			return super.getLong(get(key));
		} catch (NException e) {
			throw super.getException(key, e);
		}
	}

	public NSingleData setLong(int keyIndex, long value) {
		return set(getKey(keyIndex), new Long(value));
	}

	public NSingleData setLong(String key, long value) {
		return set(key, new Long(value));
	}

	public float getFloat(int keyIndex) {
		try {
			return super.getFloat(get(getKey(keyIndex)));
		} catch (NException e) {
			throw super.getException(keyIndex, e);
		}
	}

	public float getFloat(String key) {
		try {
			return super.getFloat(get(key));
		} catch (NException e) {
			throw super.getException(key, e);
		}
	}

	public NSingleData setFloat(int keyIndex, float value) {
		return set(getKey(keyIndex), new Float(value));
	}

	public NSingleData setFloat(String key, float value) {
		return set(key, new Float(value));
	}

	public double getDouble(int keyIndex) {
		try {
			return super.getDouble(get(getKey(keyIndex)));
		} catch (NException e) {
			throw super.getException(keyIndex, e);
		}
	}

	public double getDouble(String key) {
		try {
			return super.getDouble(get(key));
		} catch (NException e) {
			throw super.getException(key, e);
		}
	}

	public NSingleData setDouble(int keyIndex, double value) {
		return set(getKey(keyIndex), new Double(value));
	}

	public NSingleData setDouble(String key, double value) {
		return set(key, new Double(value));
	}

	/**
	 * Unlike the numeric getters, no NException is caught here, and the index is not passed on for
	 * errors.
	 */
	public String getString(int keyIndex) {
		return super.getString(get(getKey(keyIndex)));
	}

	public String getString(String key) {
		return super.getString(get(key));
	}

	public NSingleData setString(int keyIndex, String value) {
		return set(getKey(keyIndex), value);
	}

	public NSingleData setString(String key, String value) {
		return set(key, value);
	}

	public BigDecimal getBigDecimal(int keyIndex) {
		return super.getBigDecimal(get(getKey(keyIndex)));
	}

	public BigDecimal getBigDecimal(String key) {
		return super.getBigDecimal(get(key));
	}

	public NSingleData setBigDecimal(int keyIndex, BigDecimal value) {
		return set(getKey(keyIndex), value);
	}

	public NSingleData setBigDecimal(String key, BigDecimal value) {
		return set(key, value);
	}

	private NSingleData setMultiDataKey(String key) {
		if (this.multiData != null)
			this.multiData.addKey(key);
		return this;
	}

	/**
	 * Overwrites shared keys and appends new ones in data's order. Example: this {a=1} with data
	 * {b=2, a=3} gives {a=3, b=2}. It writes the map directly, so multiData is not told, and id
	 * and jobType are not copied.
	 */
	public NSingleData copyAll(NSingleData data) {
		int ii = data.getKeySize();
		for (int i = 0; i < ii; i++) {
			String key = data.getKey(i);
			this.lhm.put(key, data.get(key));
		}
		return this;
	}

	/**
	 * Recurses into nested NSingleData and NMultiData and replaces strings with trimmed copies;
	 * re-putting existing keys keeps the order, and since no key is added the size read each pass
	 * stays fixed.
	 */
	public NSingleData trim() {
		for (int i = 0; i < getKeySize(); i++)
			if ((get(i) instanceof NSingleData))
				set(i, ((NSingleData) get(i)).trim());
			else if ((get(i) instanceof NMultiData))
				set(i, ((NMultiData) get(i)).trim());
			else if ((get(i) instanceof String))
				setString(i, getString(i).trim());
		return this;
	}

	/**
	 * Returns the internal map itself, so changes through it alter this record without reaching
	 * multiData.
	 */
	public LinkedHashMap toMap() {
		return this.lhm;
	}

	/**
	 * Example output: NSingleData[id][NORMAL]={a=1, b=x}.
	 */
	public synchronized String toString() {
		return "NSingleData[" + this.id + "][" + this.jobType.toString()
				+ "]=" + this.lhm.toString();
	}
}
