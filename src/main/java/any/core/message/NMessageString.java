/*
 * Holds one message text unchanged and hands it out either raw or passed through the matching
 * NTextUtil conversion for HTML, JavaScript or VBScript output.
 */
package any.core.message;

import any.util.etc.NTextUtil;

///////////////////////////////////////////////////////////////////////////////
// 메시지 텍스트를 문자열로 리턴
///////////////////////////////////////////////////////////////////////////////
public class NMessageString {

	/**
	 * Final and set only in the constructor, so every conversion works on the same text.
	 */
	private final String messageString;
	
	public NMessageString(String messageString) {
		this.messageString = messageString;
	}
	
	public synchronized String toString() { return messageString; }
	public synchronized String toHTML() { return NTextUtil.toHTML(messageString); }
	public synchronized String toJS() { return NTextUtil.toJS(messageString); }
	public synchronized String toVBS() { return NTextUtil.toVBS(messageString); }
	
}
