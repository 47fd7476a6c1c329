package any.util.dao;

import any.core.exception.NException;
import any.core.exception.NSysException;
import any.util.envmap.NEnvMapUtil;
import any.util.etc.NTextUtil;
import any.util.etc.NXmlUtil;

import java.util.Iterator;
import java.util.LinkedHashMap;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * <pre>
 * 쿼리 Map 관리를 담당하는 클래스.
 * </pre>
 */
public class NQueryMap
{

	/**
	 * volatile so a thread passing the unlocked check in getInstance sees a fully built instance,
	 * not one still in its constructor.
	 */
	private static volatile NQueryMap singleton;

	/**
	 * Key is the query path; value is a LinkedHashMap holding the query name mapped to a String[]
	 * of statements, plus "queryName::attribute" String entries. Insertion order keeps dumps in
	 * load order.
	 */
	private static LinkedHashMap queryMap = new LinkedHashMap();



	/**
	 * Loads every query file. If this throws, singleton stays null, so the next getInstance call
	 * tries again.
	 */
	private NQueryMap() throws NException
	{
		refresh();
	}


	/**
	 * 인스턴스를 얻는다.
	 */
	public static NQueryMap getInstance() throws NException
	{
		// First check skips locking once built; the second check inside the lock lets only one
		// thread construct.
		if ( singleton == null )
		{
			synchronized ( NQueryMap.class )
			{
				if ( singleton == null )
				{
					singleton = new NQueryMap();
				}
			}
		}

		return singleton;
	}

	/**
	 * 전체 데이터를 삭제한뒤 새로 구축한다.
	 * The getters lock the class as this does, so they never see the map half built.
	 */
	public void refresh() throws NException
	{
		synchronized ( NQueryMap.class )
		{
			// Cleared first so a path dropped from the queryxml env map does not survive a reload.
			queryMap.clear();
			setQueryMap(NEnvMapUtil.getEnvMap("queryxml"));
		}
	}

	/**
	 * 로드된 Query 구성 정보를 출력한다.
	 */
	public static synchronized String getMapString() throws NException
	{
		StringBuffer sb = new StringBuffer();

		for ( Iterator queryPathItr = queryMap.keySet().iterator() ; queryPathItr.hasNext() ; )
		{
			String queryPath = (String) queryPathItr.next();

			sb.append(getQueryMapString(queryPath));
		}

		return sb.toString();
	}

	/**
	 * 로드된 Query 구성 정보를 출력한다.
	 */
	public static synchronized String getQueryMapString(String queryPath) throws NException
	{
		StringBuffer sb = new StringBuffer();

		// queryPath must be a loaded path; for an unknown one get returns null and keySet cannot
		// be called.
		for ( Iterator queryItr = (( LinkedHashMap ) queryMap.get(queryPath)).keySet().iterator() ; queryItr.hasNext() ; )
		{
			String queryName = (String) queryItr.next();

			// Skips the "name::attribute" String entries stored beside the statements.
			if ( queryName.indexOf("::") != -1 ) continue;
			sb.append("[" + queryPath + "] " + queryName + "\n" + getQuery(queryPath, queryName) + "\n");
		}

		return sb.toString();
	}

	/**
	 * Query Conf 내부에 퀘리 아이디별로 정의된 각각의 Query 가 존재하는지 여부를 확인한다.
	 *
	 * @param queryPath  jdbc/SampleQuery,
	 * @param queryName  testSql
	 */
	public static synchronized boolean getExists(String queryPath, String queryName)
	{
		// Load failures are swallowed here, so a failed load just makes every lookup answer false.
		try
		{
			getInstance();
		}
		catch ( NException exception )
		{
			// this method does not throw exceptions
		}

		if ( queryMap.containsKey(queryPath) == false )
		{
			return false;
		}
		else if ( queryMap.get(queryPath) == null )
		{
			return false;
		}
		else if ( !(( LinkedHashMap ) queryMap.get(queryPath)).containsKey(queryName) )
		{
			return false;
		}
		else
		{
			return true;
		}
	}


	/**
	 * Query Conf 파일 내부에 queryName 이름으로 정의된 Query 를 반환한다.
	 *
	 * @param queryPath  jdbc/SampleQuery,
	 * @param queryName    testSql
	 */
	public static String getQuery(String queryPath, String queryName) throws NException
	{
		// Only the first statement is returned. getQuerys throws on a missing or empty entry, so
		// index 0 always exists.
		return getQuerys(queryPath, queryName)[0];
	}


	/**
	 * Query Conf 파일 내부에 queryName 이름으로 정의된 Query 를 배열 형태로 반환한다.
	 *
	 * @param queryPath  jdbc/SampleQuery,
	 * @param queryName    testSql
	 */
	public static synchronized String[] getQuerys(String queryPath, String queryName) throws NException
	{
		getInstance();

		LinkedHashMap map = (LinkedHashMap) queryMap.get(queryPath);

		if ( map == null )
		{
			throw new NSysException("Query File Load Fail : " + queryPath);
		}

		String[] queryString = (String[]) map.get(queryName);

		// A query element with no child nodes yields a zero-length array and is reported as
		// missing.
		if ( queryString == null || queryString.length == 0 )
		{
			throw new NSysException("Query Statement Read Fail : " + queryPath + " => " + queryName);
		}

		return queryString;
	}


	public static String getAttribute(String queryPath, String queryName, String attributeName) throws NException
	{
		return getAttribute(queryPath, queryName, attributeName, null);
	}


	public static synchronized String getAttribute(String queryPath, String queryName, String attributeName, String defaultValue) throws NException
	{
		getInstance();

		LinkedHashMap map = (LinkedHashMap) queryMap.get(queryPath);

		if ( map == null )
		{
			throw new NSysException("Query File Load Fail : " + queryPath);
		}

		// Attributes share the statement map under a composite key, e.g. "testSql::connection".
		String key = queryName + "::" + attributeName;

		// setAttribute never stores null, so absence here means the attribute was neither on the
		// element nor defaulted.
		if ( map.containsKey(key) )
		{
			return (String) map.get(key);
		}

		return defaultValue;
	}


	/**
	 * Each env map entry pairs a query path with that file's XML text.
	 */
	private static void setQueryMap(LinkedHashMap files) throws NException
	{
		for ( Iterator keyItr = files.keySet().iterator() ; keyItr.hasNext() ; )
		{
			String key = (String) keyItr.next();
			setQueryMap(key, ( String )files.get(key));
		}
	}


	/**
	 * queryPath 에 해당하는 파일에 정의되어있는 Query Tag 정보를 Query Map 에 설정한다.
	 *
	 * Query Map 구성은 다음과 같다.
	 * [ '쿼리ID' => ['쿼리1','쿼리2'] ]
	 */
	private static void setQueryMap(String queryPath, String xmlString) throws NException
	{
		Element docRoot = NXmlUtil.parse(xmlString).getDocumentElement();

		NodeList nodeList = docRoot.getChildNodes();

		LinkedHashMap map = new LinkedHashMap();

		String rootConnection = docRoot.getAttribute("connection");

		// DOM returns "" for an absent attribute. Mapping it to null stores no connection default.
		if ( "".equals(rootConnection) )
		{
			rootConnection = null;
		}

		for ( int i = 0, ii = nodeList.getLength() ; i < ii ; i++ )
		{
			Node node = nodeList.item(i);

			// Skips whitespace text and comments between query elements.
			if ( node.getNodeType() != Node.ELEMENT_NODE ) continue;

			// Every element under the root must carry a name attribute; getNamedItem returns null
			// otherwise.
			String name = node.getAttributes().getNamedItem("name").getNodeValue();
			// TAG_NAME is always stored, connection falls back to the root value, and target is
			// stored only when present on the element.
			setAttribute(map, node, name, "TAG_NAME", node.getNodeName());
			setAttribute(map, node, name, "connection", rootConnection);
			setAttribute(map, node, name, "target", null);

			NodeList nodes = node.getChildNodes();

			// One statement per child node, so text, CDATA, text gives three entries.
			String[] querys = new String[nodes.getLength()];

			for ( int j = 0, jj = nodes.getLength() ; j < jj ; j++ )
			{
				querys[j] = NTextUtil.trimLineSeparator(nodes.item(j).getNodeValue());
			}

			// A later element with the same name replaces the earlier statements.
			map.put(name, querys);
		}

		// The whole map for a path is replaced, never merged.
		queryMap.put(queryPath, map);
	}

	private static void setAttribute(LinkedHashMap map, Node node, String queryName, String attributeName, String defaultValue)
	{
		if ( node.getAttributes().getNamedItem(attributeName) != null )
		{
			// The element's own value wins and is trimmed. A null default stores nothing, so
			// getAttribute falls back to the caller's default.
			map.put(queryName + "::" + attributeName, node.getAttributes().getNamedItem(attributeName).getNodeValue().trim());
		}
		else if ( defaultValue != null )
		{
			map.put(queryName + "::" + attributeName, defaultValue);
		}
	}
}
