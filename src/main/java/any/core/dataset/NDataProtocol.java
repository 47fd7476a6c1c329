/*
 * Base for data holders: keeps an id and a useNull flag and turns stored Object values into
 * primitives, strings and BigDecimal. The integer getters pass numbers through Java casts and text
 * through toLong, which parses with BigDecimal and checks the target range. float and double parse
 * text directly. Failures come out as NException. Subclasses can wrap these with the getException
 * overloads, which build a RuntimeException naming the class, id, optional row and key.
 */
package any.core.dataset;

import any.core.exception.NException;

import java.math.BigDecimal;

/**
 * NSingleData, NMultiData 의 공통 부모. id, useNull 과 값 변환을 제공한다.<br>
 * Number, Boolean 은 바로 변환하고 String 은 파싱한다. 파싱할 수 없으면 NException.<br>
 * useNull=false (기본값) 이면 null 은 "" / 0 / false 로 읽힌다. 빈 문자열도 숫자와 boolean 에서는 null 과 같다.
 */
public abstract class NDataProtocol {
	protected String id;
	/**
	 * Read only by getString and getBigDecimal; the primitive getters ignore it.
	 */
	protected boolean useNull;

	public NDataProtocol(String id) {
		this.id = id;
	}

	public String getId() {
		return this.id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public boolean isUseNull() {
		return this.useNull;
	}

	public void setUseNull(boolean useNull) {
		this.useNull = useNull;
	}

	/**
	 * null 또는 공백 문자열이면 true
	 */
	private static boolean isBlank(Object value) {
		return value == null || (value instanceof String && ((String) value).trim().equals(""));
	}

	private static NException getConvertException(Object value, String type) {
		return new NException("Value [" + value + "] can not be converted to " + type + ".");
	}

	protected boolean getBoolean(Object value) throws NException {
		if (isBlank(value))
			return false;
		if (value instanceof Boolean)
			return ((Boolean) value).booleanValue();
		if (value instanceof Number)
			return ((Number) value).doubleValue() != 0;

		// Other types, such as Character, are judged by their trimmed text, and only "true" or
		// "false" in any case are accepted.
		String s = value.toString().trim();

		if (s.equalsIgnoreCase("true"))
			return true;
		if (s.equalsIgnoreCase("false"))
			return false;

		throw getConvertException(value, "boolean");
	}

	protected byte getByte(Object value) throws NException {
		if (value instanceof Number)
			return ((Number) value).byteValue();

		return (byte) toLong(value, "byte", Byte.MIN_VALUE, Byte.MAX_VALUE);
	}

	protected char getChar(Object value) throws NException {
		// Only null is checked here, not blank text: a single space comes back as ' ', and two
		// spaces throw because their length is over one.
		if (value == null)
			return 0;
		if (value instanceof Character)
			return ((Character) value).charValue();
		if (value instanceof Number)
			return (char) ((Number) value).intValue();

		String s = value.toString();

		if (s.length() == 0)
			return 0;
		if (s.length() == 1)
			return s.charAt(0);

		throw getConvertException(value, "char");
	}

	protected short getShort(Object value) throws NException {
		if (value instanceof Number)
			return ((Number) value).shortValue();

		return (short) toLong(value, "short", Short.MIN_VALUE, Short.MAX_VALUE);
	}

	protected int getInt(Object value) throws NException {
		if (value instanceof Number)
			return ((Number) value).intValue();

		return (int) toLong(value, "int", Integer.MIN_VALUE, Integer.MAX_VALUE);
	}

	protected long getLong(Object value) throws NException {
		if (value instanceof Number)
			return ((Number) value).longValue();

		return toLong(value, "long", Long.MIN_VALUE, Long.MAX_VALUE);
	}

	protected float getFloat(Object value) throws NException {
		// Narrowed from the double, so a value beyond float range such as 1e300 becomes infinity.
		return (float) getDouble(value);
	}

	protected double getDouble(Object value) throws NException {
		if (value instanceof Number)
			return ((Number) value).doubleValue();
		// Runs after the Number test, so only null or whitespace-only text reaches it and gives 0.
		if (isBlank(value))
			return 0;
		if (value instanceof Boolean)
			return ((Boolean) value).booleanValue() ? 1 : 0;

		try {
			return Double.parseDouble(value.toString().trim());
		} catch (NumberFormatException e) {
			throw getConvertException(value, "double");
		}
	}

	/**
	 * 정수 문자열을 파싱한다. 범위를 벗어나거나 소수점 이하가 있으면 NException.
	 */
	private static long toLong(Object value, String type, long min, long max) throws NException {
		if (isBlank(value))
			return 0;
		if (value instanceof Boolean)
			return ((Boolean) value).booleanValue() ? 1 : 0;

		try {
			// longValueExact throws ArithmeticException when there is a nonzero fraction or the
			// value is too big for long: "1.5" fails, but "2.0" gives 2.
			long l = new BigDecimal(value.toString().trim()).longValueExact();

			// The range check for the narrower types: "200" is rejected for byte because 200 >
			// 127.
			if (l < min || l > max)
				throw getConvertException(value, type);

			return l;
		} catch (ArithmeticException e) {
			throw getConvertException(value, type);
		} catch (NumberFormatException e) {
			// Non-numeric text such as "abc" fails in the BigDecimal constructor.
			throw getConvertException(value, type);
		}
	}

	/**
	 * useNull=true 이면 null 은 null, 아니면 "".
	 */
	protected String getString(Object value) {
		if (value == null)
			return this.useNull ? null : "";
		if (value instanceof BigDecimal)
			return ((BigDecimal) value).toPlainString();

		return value.toString();
	}

	/**
	 * useNull=true 이면 null 은 null, 아니면 0. 숫자가 아닌 문자열은 NumberFormatException.
	 */
	protected BigDecimal getBigDecimal(Object value) {
		if (isBlank(value))
			return this.useNull ? null : BigDecimal.ZERO;
		if (value instanceof BigDecimal)
			return (BigDecimal) value;
		if (value instanceof Boolean)
			return ((Boolean) value).booleanValue() ? BigDecimal.ONE : BigDecimal.ZERO;

		return new BigDecimal(value.toString().trim());
	}

	protected RuntimeException getException(int keyIndex, NException e) {
		return makeException(-1, "Key Index [" + keyIndex + "]", e);
	}

	protected RuntimeException getException(String key, NException e) {
		return makeException(-1, "Key [" + key + "]", e);
	}

	protected RuntimeException getException(int row, int keyIndex, NException e) {
		return makeException(row, "Key Index [" + keyIndex + "]", e);
	}

	protected RuntimeException getException(int row, String key, NException e) {
		return makeException(row, "Key [" + key + "]", e);
	}

	/**
	 * [예] NMultiData[id] Row [1] Key [AGE] : Value [x] can not be converted to int.
	 */
	private RuntimeException makeException(int row, String keyText, NException e) {
		// A row of -1 marks the key-only overloads and leaves out the Row part. The NException
		// stays attached as the cause.
		return new RuntimeException(getClass().getSimpleName() + "[" + this.id + "]" + (row == -1 ? "" : " Row [" + row + "]") + " " + keyText + " : " + e.getMessage(), e);
	}
}
