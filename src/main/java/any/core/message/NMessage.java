/*
 * Resolves a message ID to text in one language and fills numbered placeholders such as {#1} with
 * caller values. Every get overload fetches the text through getMessage, which asks NMessageMap
 * for this instance's language, then for the configured default language, and finally falls back
 * to the ID itself. The placeholders are then replaced in order from 1 upward, and the result is
 * wrapped in an NMessageString. The language code is the only state; setLangCode sets it and
 * stores it in lower case.
 */
package any.core.message;

import any.core.config.NConfig;

import java.util.regex.Matcher;

///////////////////////////////////////////////////////////////////////////////
// 언어코드에 따라 메시지를 리턴한다.
///////////////////////////////////////////////////////////////////////////////
public class NMessage {

	/**
	 * Always lower case after setLangCode, so it can match the map keys that the message table's
	 * LOWER() query produces.
	 */
	private String langCode;
	
	public NMessage(String langCode) {
		setLangCode(langCode);
	}
	
	// 디폴트 언어코드를 확인하고 세팅한다.
	public void setLangCode(String langCode) {
		// A null code means the configured default language. Lower-casing both paths makes "KO"
		// and "ko" select the same message map.
		this.langCode = (langCode == null ? NConfig.getString("/anyworks/default-lang-code") : langCode).toLowerCase();
	}
	
	// 메시지 ID에 해당하는 텍스트
	public NMessageString get(String messageId) {
		// Without parameters, any {#n} placeholder in the text stays as written.
		String message = getMessage(messageId);
		return new NMessageString(message);
	}
	
	// 메시지 ID에 해당하는 텍스트 : 파라미터를 변경한다.
	public NMessageString get(String messageId, String param1) {
		String message = getMessage(messageId);
		// replaceAll treats the pattern as a regex, so the braces and # are escaped.
		// quoteReplacement keeps a $ or \ in the value literal. For example, "Cost {#1}" with "5$"
		// gives "Cost 5$" instead of failing on a group reference. Every occurrence is replaced,
		// and a null value leaves {#1} in the text.
		if(param1 != null) message = message.replaceAll("\\{\\#1\\}", Matcher.quoteReplacement(param1));
		return new NMessageString(message);
	}
	
	// 메시지 ID에 해당하는 텍스트 : 파라미터를 변경한다.
	public NMessageString get(String messageId, String param1, String param2) {
		String message = getMessage(messageId);
		// Replacement runs in parameter order. If param1's value itself contains "{#2}", that
		// inserted text is replaced by param2 here.
		if(param1 != null) message = message.replaceAll("\\{\\#1\\}", Matcher.quoteReplacement(param1));
		if(param2 != null) message = message.replaceAll("\\{\\#2\\}", Matcher.quoteReplacement(param2));
		return new NMessageString(message);
	}
	
	// 메시지 ID에 해당하는 텍스트 : 파라미터를 변경한다.
	public NMessageString get(String messageId, String param1, String param2, String param3) {
		String message = getMessage(messageId);
		// Same escaping and null rule as the smaller overloads. Each placeholder gets its own pass
		// over the text.
		if(param1 != null) message = message.replaceAll("\\{\\#1\\}", Matcher.quoteReplacement(param1));
		if(param2 != null) message = message.replaceAll("\\{\\#2\\}", Matcher.quoteReplacement(param2));
		if(param3 != null) message = message.replaceAll("\\{\\#3\\}", Matcher.quoteReplacement(param3));
		return new NMessageString(message);
	}
	
	// 메시지 ID에 해당하는 텍스트 : 파라미터를 변경한다.
	public NMessageString get(String messageId, String param1, String param2, String param3, String param4) {
		String message = getMessage(messageId);
		// Placeholder numbers map one to one onto parameter positions, and a text may use them in
		// any order or repeat them.
		if(param1 != null) message = message.replaceAll("\\{\\#1\\}", Matcher.quoteReplacement(param1));
		if(param2 != null) message = message.replaceAll("\\{\\#2\\}", Matcher.quoteReplacement(param2));
		if(param3 != null) message = message.replaceAll("\\{\\#3\\}", Matcher.quoteReplacement(param3));
		if(param4 != null) message = message.replaceAll("\\{\\#4\\}", Matcher.quoteReplacement(param4));
		return new NMessageString(message);
	}
	
	// 메시지 ID에 해당하는 텍스트 : 파라미터를 변경한다.
	public NMessageString get(String messageId, String param1, String param2, String param3, String param4
			, String param5) {
		String message = getMessage(messageId);
		// A null in any position skips only that placeholder; the later ones are still filled.
		if(param1 != null) message = message.replaceAll("\\{\\#1\\}", Matcher.quoteReplacement(param1));
		if(param2 != null) message = message.replaceAll("\\{\\#2\\}", Matcher.quoteReplacement(param2));
		if(param3 != null) message = message.replaceAll("\\{\\#3\\}", Matcher.quoteReplacement(param3));
		if(param4 != null) message = message.replaceAll("\\{\\#4\\}", Matcher.quoteReplacement(param4));
		if(param5 != null) message = message.replaceAll("\\{\\#5\\}", Matcher.quoteReplacement(param5));
		return new NMessageString(message);
	}
	
	// 메시지 ID에 해당하는 텍스트 : 파라미터를 변경한다.
	public NMessageString get(String messageId, String param1, String param2, String param3, String param4
			, String param5, String param6) {
		String message = getMessage(messageId);
		// Each pass builds a new string, so six parameters mean up to six scans of the text.
		if(param1 != null) message = message.replaceAll("\\{\\#1\\}", Matcher.quoteReplacement(param1));
		if(param2 != null) message = message.replaceAll("\\{\\#2\\}", Matcher.quoteReplacement(param2));
		if(param3 != null) message = message.replaceAll("\\{\\#3\\}", Matcher.quoteReplacement(param3));
		if(param4 != null) message = message.replaceAll("\\{\\#4\\}", Matcher.quoteReplacement(param4));
		if(param5 != null) message = message.replaceAll("\\{\\#5\\}", Matcher.quoteReplacement(param5));
		if(param6 != null) message = message.replaceAll("\\{\\#6\\}", Matcher.quoteReplacement(param6));
		return new NMessageString(message);
	}
	
	// 메시지 ID에 해당하는 텍스트 : 파라미터를 변경한다.
	public NMessageString get(String messageId, String param1, String param2, String param3, String param4
			, String param5, String param6, String param7) {
		String message = getMessage(messageId);
		// A text may hold placeholders beyond the parameters given; those stay as raw {#n} in the
		// output.
		if(param1 != null) message = message.replaceAll("\\{\\#1\\}", Matcher.quoteReplacement(param1));
		if(param2 != null) message = message.replaceAll("\\{\\#2\\}", Matcher.quoteReplacement(param2));
		if(param3 != null) message = message.replaceAll("\\{\\#3\\}", Matcher.quoteReplacement(param3));
		if(param4 != null) message = message.replaceAll("\\{\\#4\\}", Matcher.quoteReplacement(param4));
		if(param5 != null) message = message.replaceAll("\\{\\#5\\}", Matcher.quoteReplacement(param5));
		if(param6 != null) message = message.replaceAll("\\{\\#6\\}", Matcher.quoteReplacement(param6));
		if(param7 != null) message = message.replaceAll("\\{\\#7\\}", Matcher.quoteReplacement(param7));
		return new NMessageString(message);
	}
	
	// 메시지 ID에 해당하는 텍스트 : 파라미터를 변경한다.
	public NMessageString get(String messageId, String param1, String param2, String param3, String param4
			, String param5, String param6, String param7, String param8) {
		String message = getMessage(messageId);
		// Eight is the largest overload, so {#9} and above are never filled by this class.
		if(param1 != null) message = message.replaceAll("\\{\\#1\\}", Matcher.quoteReplacement(param1));
		if(param2 != null) message = message.replaceAll("\\{\\#2\\}", Matcher.quoteReplacement(param2));
		if(param3 != null) message = message.replaceAll("\\{\\#3\\}", Matcher.quoteReplacement(param3));
		if(param4 != null) message = message.replaceAll("\\{\\#4\\}", Matcher.quoteReplacement(param4));
		if(param5 != null) message = message.replaceAll("\\{\\#5\\}", Matcher.quoteReplacement(param5));
		if(param6 != null) message = message.replaceAll("\\{\\#6\\}", Matcher.quoteReplacement(param6));
		if(param7 != null) message = message.replaceAll("\\{\\#7\\}", Matcher.quoteReplacement(param7));
		if(param8 != null) message = message.replaceAll("\\{\\#8\\}", Matcher.quoteReplacement(param8));
		return new NMessageString(message);
	}
	
	/**
	 * Lookup order, for example with code "ko": first the "ko" map. If the ID is absent there, the
	 * default language map is tried, say "en". If it is absent there too, the ID string itself is
	 * returned, so callers never receive null for a non-null ID.
	 */
	private String getMessage(String messageId) {
		String message = NMessageMap.get(langCode, messageId);
		// The default code is read from configuration on each miss, so a changed setting takes
		// effect without rebuilding this object.
		if(message == null) message = NMessageMap.get(NConfig.getString("/anyworks/default-lang-code").toLowerCase(), messageId);
		if(message == null) return messageId;
		return message;
	}
	
}
