package any.core.message;

import any.core.config.NConfig;
import any.core.exception.NException;
import any.core.service.common.NServiceResource;
import any.util.envmap.NEnvMapUtil;
import any.util.etc.NStringBuffer;
import any.util.etc.NTextUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Properties;

///////////////////////////////////////////////////////////////////////////////
// 파일과 데이터베이스에 기록된 메시지를 맵에 가지고 있으며
// 요청 시 언어 코드에 따라 메시지를 찾는다.
///////////////////////////////////////////////////////////////////////////////
public class NMessageMap {

	private static volatile NMessageMap singleton;
	private static LinkedHashMap messageMap = new LinkedHashMap();
	private static NServiceResource nsr;
	
	private static String connectionName;
	private static String tableName;
	
	private static String idColName;
	private static String langColName;
	private static String textColName;
	
	/**
	 * The constructor loads everything right away, so the first caller of any static lookup pays
	 * the cost of reading files and the database. A database failure is printed and the file
	 * messages stay, so the instance is kept and a later refresh reads the database again.
	 */
	private NMessageMap() throws NException { try { refresh(); } catch(NException e) { e.printStackTrace(); } }
	
	//---------------------------------------------------------------------------
	// NMessageMap를 생성한다.
	//---------------------------------------------------------------------------
	private static synchronized void newInstance() {
		// Load failures are swallowed, so get and getMessageMap return null instead of throwing
		// when the maps could not be built.
		try { getInstance(); } catch(Exception e) { }
	}
	
	/**
	 * This is double-checked creation. The singleton field is volatile, so a second thread sees a
	 * fully built instance after the null check.
	 */
	public static NMessageMap getInstance() throws NException {
		if(singleton == null) {
			// 클래스 객체를 잠금 대상으로 사용한다
			synchronized(NMessageMap.class) { if(singleton == null) singleton = new NMessageMap(); }
		}
		return singleton;
	}
	
	//---------------------------------------------------------------------------
	// 내부 데이터를 새로고침한다.
	//---------------------------------------------------------------------------
	public void refresh() throws NException {
		// Holds the class lock, as the static getters do, so they never see the map emptied or
		// half built.
		synchronized(NMessageMap.class) {
			// To force refresh message map.
			messageMap.clear();
		
			// 파일에서 로딩한다
			try { setFileMessageMap(); } catch(Exception e) { e.printStackTrace(); }
		
			// DB를 사용하지 않으면 DB에서 로딩하지 않는다
			if(!NConfig.getBoolean("/anyworks/message/use")) return;
		
			// 연결정보를 확보한다
			connectionName = NConfig.getString("/anyworks/message/db-spec/connection-name", "default");
		
			// 메시지 DB 테이블명
			tableName = NConfig.getString("/anyworks/message/db-spec/table-name");
		
			// 메시지 ID 컬럼명
			idColName = NConfig.getString("/anyworks/message/db-spec/id-column");
		
			// 언어코드 컬럼명
			langColName = NConfig.getString("/anyworks/message/db-spec/lang-column");
		
			// 메시지 텍스트 컬럼명
			textColName = NConfig.getString("/anyworks/message/db-spec/text-column");
		
			// DB에서 로딩하여 반영한다
			try {
				// The connection is opened only for the duration of loading. The finally block closes
				// it and drops the resource even when loading fails.
				nsr = new NServiceResource();
				nsr.openConnection(connectionName);
				setDBMessageMap();
			} catch(Exception e) {
				throw new NException(e);
			} finally {
				try { nsr.closeConnection(); } catch(Exception e) { e.printStackTrace(); }
				nsr = null;
			}
		}
	}
	
	// 맵의 정보를 문자열로 리턴한다
	public static synchronized String getMapString() {
		StringBuffer sb = new StringBuffer();
		String langCode, messageId;
		HashMap map;
		Iterator iterator = messageMap.keySet().iterator();
		while(iterator.hasNext()) {
			langCode = (String) iterator.next();
			map = (HashMap) messageMap.get(langCode);
			Iterator iterator2 = map.keySet().iterator();
			while(iterator2.hasNext()) {
				messageId = (String) iterator2.next();
				sb.append("[" + langCode + "] " + messageId + " : " + map.get(messageId) + "\n");
			}
		}
		return sb.toString();
	}
	
	//---------------------------------------------------------------------------
	// 파라미터의 언어코드에 해당하는 Map을 리턴
	//---------------------------------------------------------------------------
	public static synchronized LinkedHashMap getMessageMap(String langCode) {
		newInstance();
		if(!messageMap.containsKey(langCode)) return null;
		return (LinkedHashMap) messageMap.get(langCode);
	}
	
	//---------------------------------------------------------------------------
	// 파일에서 메시지를 로딩하여 Map에 반영한다.
	//---------------------------------------------------------------------------
	private static void setFileMessageMap() {
		// 메시지 환경변수를 모두 가져온다.
		LinkedHashMap envMap = NEnvMapUtil.getEnvMap("message");
		// 순회하면서 메시지 데이터를 설정한다.
		String key;
		// The first character of each environment key is dropped, and the rest becomes the
		// language code.
		Iterator iterator = envMap.keySet().iterator();
		while(iterator.hasNext()) {
			key = (String) iterator.next();
			setFileMessageMapData(key.substring(1), (String) envMap.get(key));
		}
	}
	
	/**
	 * Properties in the same language merge into an existing map. Parse or encoding failures leave
	 * that language with nothing added.
	 */
	private static void setFileMessageMapData(String langCode, String message) {
		Properties props = new Properties();
		InputStream is = null;
		try {
			is = new ByteArrayInputStream(message.getBytes(NConfig.getCharsetName()));
			props.load(is);
		} catch(UnsupportedEncodingException cee) {
		} catch(IOException ioe) {
		} finally {
			if(is != null) try { is.close(); } catch(IOException e) { }
		}
		// 언어코드로 Map을 가져온다. 없으면 만든다.
		LinkedHashMap map = null;
		if(messageMap.containsKey(langCode)) {
			map = (LinkedHashMap) messageMap.get(langCode);
		} else {
			map = new LinkedHashMap();
		}
		String key, propertyName;
		Enumeration enumeration = props.propertyNames();
		while(enumeration.hasMoreElements()) {
			propertyName = (String) enumeration.nextElement();
			// Properties.load reads bytes as ISO-8859-1. Re-decoding those bytes with the
			// configured charset restores the original characters of keys and values.
			key = NMessageMap.getUTF8Encoding(propertyName);
			map.put(key, NMessageMap.getUTF8Encoding(props.getProperty(propertyName)));
		}
		// 맵에 넣어준다.
		messageMap.put(langCode, map);
	}
	
	// UTF8 인코딩한다
	private static String getUTF8Encoding(String value) {
		try {
			return(new String(value.getBytes("ISO-8859-1"), NConfig.getCharsetName()));
		} catch(UnsupportedEncodingException e) {
			// An unsupported charset turns the key or value into null.
			return(null);
		}
	}
	
	//---------------------------------------------------------------------------
	// 데이터베이스에서 메시지를 로딩하여 Map에 반영한다.
	//---------------------------------------------------------------------------
	private static void setDBMessageMap() throws NException {
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try {
			// SQL 문을 작성하고 실행한다.
			pstmt = nsr.getConnection(connectionName).prepareStatement("SELECT DISTINCT LOWER(" + langColName + ") " + langColName + " FROM " + tableName);
			rs = pstmt.executeQuery();
			while(rs.next()) {
				// 각각의 언어코드로 로딩한다
				setDBMessageMapData(rs.getString(langColName));
			}
		} catch(Exception e) {
			throw new NException(e);
		} finally {
			nsr.close(rs);
			nsr.close(pstmt);
		}
	}
	
	/**
	 * This runs after file loading, so database text replaces file text for the same ID in the
	 * same language.
	 */
	private static void setDBMessageMapData(String langCode) throws NException {
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try {
			// SQL 문을 작성하고 실행한다.
			NStringBuffer query = new NStringBuffer();
			query.appendln("SELECT A." + idColName + " " + idColName);
			query.appendln("     , CASE WHEN B." + textColName + " IS NULL THEN A." + textColName + " ELSE B." + textColName + " END " + textColName);
			// Parameter 1 selects the default-language rows (A), and parameter 2 selects the
			// requested language (B). Every default ID is returned, using B's text when it exists
			// and A's text otherwise. IDs that exist only in the requested language are not
			// returned. Codes are compared in lower case, as the table may hold them in any case.
			query.appendln("FROM   (SELECT " + idColName + ", " + textColName + " FROM " + tableName + " WHERE LOWER(" + langColName + ") = ?) A");
			query.appendln("LEFT   OUTER JOIN (SELECT " + idColName + ", " + textColName + " FROM " + tableName + " WHERE LOWER(" + langColName + ") = ?) B");
			query.appendln("       ON A." + idColName + " = B." + idColName);
			query.appendln("ORDER BY " + idColName);
			pstmt = nsr.getConnection(connectionName).prepareStatement(query.toString());
			// 디폴트 언어코드
			pstmt.setString(1, NConfig.getString("/anyworks/default-lang-code").toLowerCase());
			// 언어코드
			pstmt.setString(2, langCode);
			rs = pstmt.executeQuery();
			// 언어코드로 Map을 가져온다. 없으면 만든다.
			LinkedHashMap map = null;
			if(messageMap.containsKey(langCode)) {
				map = (LinkedHashMap) messageMap.get(langCode);
			} else {
				map = new LinkedHashMap();
			}
			// 메시지 데이터셋에 넣어준다.
			while(rs.next()) {
				map.put(rs.getString(idColName), rs.getString(textColName));
			}
			// 맵에 넣어준다.
			messageMap.put(langCode, map);
		} catch(Exception e) {
			throw new NException(e);
		} finally {
			nsr.close(rs);
			nsr.close(pstmt);
		}
	}
	
	//---------------------------------------------------------------------------
	// 언어코드와 메시지 ID를 기초로 메시지를 리턴한다
	//---------------------------------------------------------------------------
	public static synchronized String get(String langCode, String messageId) {
		newInstance();
		// Returns null for an unknown language or ID. NMessage handles the fallback.
		if(!messageMap.containsKey(langCode)) return null;
		if(!((LinkedHashMap) messageMap.get(langCode)).containsKey(messageId)) return null;
		return (String) ((LinkedHashMap) messageMap.get(langCode)).get(messageId);
	}
	
	//---------------------------------------------------------------------------
	// 언어코드에 대한 데이터들을 JSON 문서로 리턴
	//---------------------------------------------------------------------------
	public static String toJSON(String langCode) {
		// Builds a flat JSON object whose keys and values are escaped with NTextUtil.toJS. Pairs
		// are separated by a newline and a comma. A missing language falls back to the default,
		// and if neither exists the result is "{}".
		String key;
		boolean isFirst = true;
		StringBuffer sb = new StringBuffer();
		LinkedHashMap map = getMessageMap(langCode);
		// 해당 언어코드의 메시지가 없으면 디폴트 코드의 데이터를 불러온다
		if(map == null) map = getMessageMap(NConfig.getString("/anyworks/default-lang-code").toLowerCase());
		// 그래도 없으면 공 객체 데이터를 만들어서 리턴한다
		if(map == null) return "{}";
		Iterator iterator = map.keySet().iterator();
		while(iterator.hasNext()) {
			key = (String) iterator.next();
			sb.append((isFirst ? "" : "\n,") + "\"" + NTextUtil.toJS(key) + "\":\"" + NTextUtil.toJS((String) map.get(key)) + "\"");
			isFirst = false;
		}
		return "{" + sb.toString() + "}";
	}
	
}
