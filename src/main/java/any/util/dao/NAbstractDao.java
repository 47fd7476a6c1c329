/*
 * Builds executable SQL from named query templates and a map of bound values, and formats the
 * query log. The caller runs init, loads statements with setQuery or setCodeDataQuery, reshapes
 * them at {#target} marks with addQuery, replaceQuery or replaceText, supplies values with
 * addParam, addOutParam, bind and set, then calls getQuery for each statement index. getQuery
 * rewrites the template in ordered passes that turn {@name} placeholders into JDBC "?" marks and
 * fill bindParams in the same order, which subclasses pass to setStatement. setLog must follow
 * getQuery, since it uses the count check and bindParams that getQuery leaves behind.
 */
package any.util.dao;

import any.core.config.NConfig;
import any.core.connection.NConnectionInfo;
import any.core.dataset.NMultiData;
import any.core.dataset.NSingleData;
import any.core.exception.NException;
import any.core.exception.NSysException;
import any.core.log.NLog;
import any.core.service.common.NServiceResource;
import any.util.ajax.NAbstractAjaxRequest;
import any.util.codedata.NCodeData;
import any.util.dao.paging.NPagingInfo;
import any.util.etc.NCommonUtil;
import any.util.etc.NTextUtil;

import java.math.BigDecimal;
import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * DaoImpl에서 고유영역 처리를 하고, 그밖의 처리는 이 클래스에서 담당한다.
 */
abstract class NAbstractDao {
	
	/*========================================================*/
	/* fields */
	
	/**
	 * Service에 있는 정보를 사용하려면 이 파라미터로 접근가능하다.
	 */
	protected final NServiceResource nsr;
	
	/**
	 * Dao와 연관된 DB Connection Name이다.
	 */
	protected final String connectionName;
	
	/**
	 * 사용된 DB Connection Name이다.
	 */
	protected String executeConnectionName;
	
	/**
	 * Dao에서 사용하는 connection 정보
	 */
	protected NConnectionInfo connectionInfo;
	
	/**
	 * 해당 Dao가 수행된 결과 update Count를 setting한다.
	 */
	protected int totalUpdateCount = -1;
	
	/**
	 * 마지막 쿼리 수행 결과 update Count를 setting한다.
	 */
	protected int lastUpdateCount = -1;
	
	/**
	 * query 로그를 남기는 지 여부, true면 해당 Dao class에는 query log가 남지 않는다.
	 */
	private boolean disableQueryLog;
	
	/**
	 * error 로그를 남기는 지 여부, true면 해당 Dao class에는 error log가 남지 않는다.
	 */
	private boolean disableErrorLog;
	
	private boolean isParamAvailCheck;
	/**
	 * Relative names passed to addQuery and replaceQuery resolve under queryName, and queryPath
	 * prefixes each entry in queryPathLog.
	 */
	private String queryPath;
	private String queryName;
	/**
	 * One editable template per statement from setQuery; addQuery, replaceText and array binds
	 * rewrite every element, and getQuery(index) builds SQL from one of them.
	 */
	private StringBuffer[] queryBuffer;
	/**
	 * Working text of the getQuery passes, and afterwards the last built SQL, which getQuery()
	 * returns without rebuilding.
	 */
	private String queryString;
	/**
	 * One line per loaded query, in load order, copied to the head of every query log.
	 */
	private final StringBuffer queryPathLog;
	private final StringBuffer queryLog;
	/**
	 * Bound values by key, in insertion order; a key present with a null value still counts as
	 * bound, so later non-overwriting binds skip it.
	 */
	private final LinkedHashMap bindMap;
	/**
	 * Keys last bound while a request was being bound; replaceParams turns their {#key} marks into
	 * JDBC parameters instead of inlining the text.
	 */
	private final HashSet requestKeys;
	/**
	 * True only during bind(NAbstractAjaxRequest, boolean), so bind(String, String, boolean) can
	 * tell request values from others.
	 */
	private boolean isRequestBind;
	/**
	 * Values and output names from addParam and addOutParam, matched by position to the literal
	 * "?" marks in the template.
	 */
	private final ArrayList userParams;
	/**
	 * Final parameters of the last built statement, one per "?" in queryString, in order.
	 */
	private final ArrayList bindParams;
	/**
	 * Set by getQuery when the count of literal "?" marks equals the count of user params; setLog
	 * throws while it is false, including before any getQuery.
	 */
	private boolean isParamSizeValid;
	
	/*========================================================*/
	/* constructors */
	
	protected NAbstractDao(NServiceResource nsr, String connectionName) {
		// connectionInfo stays null here; init must run before any query is built or logged.
		this.nsr = nsr;
		this.connectionName = connectionName;
		this.queryPathLog = new StringBuffer();
		this.queryLog = new StringBuffer();
		this.bindMap = new LinkedHashMap();
		this.requestKeys = new HashSet();
		this.userParams = new ArrayList();
		this.bindParams = new ArrayList();
	}
	
	protected void init(String connectionName, boolean isParamAvailCheck) throws NException {
		// Resolves the connection for this run, which may differ from the connectionName field; an
		// unknown name throws NSysException before any state is reset.
		this.connectionInfo = this.nsr.getConnectionInfo(connectionName);
		if (this.connectionInfo == null) {
			throw new NSysException(new StringBuffer().append("DB Connection Info [").append(connectionName).append("] is not avail!").toString());
		}
		// Clears everything tied to the previous query so the DAO can be reused; totalUpdateCount
		// and the log flags are kept.
		this.lastUpdateCount = -1;
		this.isParamAvailCheck = isParamAvailCheck;
		this.queryPath = null;
		this.queryName = null;
		this.queryBuffer = null;
		this.queryString = null;
		this.queryPathLog.setLength(0);
		this.queryLog.setLength(0);
		this.bindMap.clear();
		this.requestKeys.clear();
		this.userParams.clear();
		this.bindParams.clear();
	}
	
	/*========================================================*/
	/* logging */
	
	/**
	 * disableQueryLog를 return한다. true면 query log가 disabled된 것이다.
	 * @return
	 */
	public boolean isDisableQueryLog() {
		return disableQueryLog;
	}
	
	/**
	 * disableErrorLog를 return한다. true면 error log가 disabled된 것이다.
	 * @return
	 */
	public boolean isDisableErrorLog() {
		return disableErrorLog;
	}
	
	/**
	 * query 로그, exception 로그를 남기는 지 여부를 set한다.
	 * @param disableQueryLog - true이면 query log가 disabled된다.
	 */
	public void setDisableLogging(boolean disableQueryLog) {
		// Keeps error logging on while choosing the query log setting.
		this.setDisableLogging(disableQueryLog, false);
	}
	
	/**
	 * query 로그, exception 로그를 남기는 지 여부를 set한다.
	 * @param disableQueryLog - true이면 query log가 disabled된다.
	 * @param disableErrorLog - true이면 error log가 disabled된다.
	 */
	public void setDisableLogging(boolean disableQueryLog, boolean disableErrorLog) {
		this.disableQueryLog = disableQueryLog;
		this.disableErrorLog = disableErrorLog;
	}
	
	/*========================================================*/
	/* operation */
	
	protected boolean isParamAvailCheck() {
		return this.isParamAvailCheck;
	}
	
	protected void setQuery(String queryPath, String queryName) throws NException {
		// queryName is stored before the lookup, so getFullQueryName resolves the name against
		// itself: "/a/list" is used as is, while "list" becomes "list/list".
		this.queryPath = queryPath;
		this.queryName = queryName;
		String[] queryStatements = this.getQueryStatement(queryPath, queryName);
		// Each statement gets its own buffer so later edits and binds apply to every statement of
		// the query.
		this.queryBuffer = new StringBuffer[queryStatements.length];
		for (int i=0, ii=queryStatements.length; i<ii; i++) {
			this.queryBuffer[i] = new StringBuffer(queryStatements[i]);
		}
	}
	
	/**
	 * codeDataXml 파일 수행
	 */
	protected void setCodeDataQuery(String queryPath) throws NException {
		this.queryPath = queryPath;
		this.queryBuffer = new StringBuffer[1];
		// A code data query has exactly one statement; queryName is left unchanged, so relative
		// names in later addQuery calls resolve against its earlier value.
		this.queryBuffer[0] = new StringBuffer(NCodeData.getCodeDataQuery(queryPath));
		// Logs only the path, since no query name is involved.
		addQueryPathLog(null);
	}
	
	public void addQuery(String queryName) throws NException {
		// The insertion point comes from the query's "target" attribute; an empty or missing
		// attribute appends at the end instead.
		this.addQuery(queryName, this.getQueryTarget(queryName));
	}
	
	public void addQuery(String queryName, String targetText) throws NException {
		// Only the first statement of the added query is used.
		String queryStatement = this.getQueryStatement(queryName)[0];
		// Without a target the fragment goes on a new line at the end of every statement.
		if (targetText == null || targetText.equals("")) {
			for (int i=0, ii=this.queryBuffer.length; i<ii; i++) {
				this.queryBuffer[i].append(
						new StringBuffer()
						.append(NCommonUtil.getLineSeparator())
						.append(queryStatement)
						.toString()
				);
			}
		} else {
			// The mark is kept after the fragment so the same target takes more fragments in call
			// order: "{#where}" becomes "AND A=1\n{#where}", then "AND A=1\nAND B=2\n{#where}".
			this.replaceText(targetText, 
					new StringBuffer()
					.append(queryStatement)
					.append(NCommonUtil.getLineSeparator())
					.toString(), true);
		}
	}
	
	/**
	 * 지정된 Query의 target text 위치로 Query를 교환한다.
	 * @param queryName -  target text명과 같은 Query명을 파라미터로 한다. targetText가 null("")이 아닌 경우는 사용할 수 없다.
	 * @throws NException - 지정된 queryName가 존재하지 않을 경우이다.
	 */
	public void replaceQuery(String queryName) throws NException {
		// Unlike addQuery, the target mark is removed, so a second replace at the same target
		// finds nothing.
		this.replaceQuery(this.getQueryTarget(queryName), queryName, false);
	}
	
	/**
	 * 지정된 Query의 target text 위치로 Query를 교환한다.
	 * @param targetText - 해당 텍스트가 있어야 한다.(주석단 target mark text)
	 * @param queryName - 주석단에 해당 쿼리명이 있어야 한다.
	 * @throws NException - 지정된 targetText나 queryName가 존재하지 않을 경우이다.
	 */
	public void replaceQuery(String targetText, String queryName) throws NException {
		this.replaceQuery(targetText, queryName, false);
	}
	
	/**
	 * 지정된 Query의 target text 위치로 Query를 교환한다.
	 * @param targetText - 해당 텍스트가 있어야 한다.(주석단 target mark text)
	 * @param queryName - 해당 쿼리명이 반드시 있어야 한다.
	 * @param appendTargetMark : mark를 살려둘 지의 여부를 지정
	 * @throws NException - 지정된 targetText나 queryName가 존재하지 않을 경우이다.
	 */
	public void replaceQuery(String targetText, String queryName, boolean appendTargetMark) throws NException {
		// Only the first statement of the named query is used; a missing mark leaves the buffers
		// unchanged.
		this.replaceText(targetText, this.getQueryStatement(queryName)[0], appendTargetMark);
	}
	
	private String[] getQueryStatement(String queryName) throws NException {
		return this.getQueryStatement(queryPath, queryName);
	}
	
	private String[] getQueryStatement(String queryPath, String queryName) throws NException {
		// Every lookup, including added fragments, is recorded in the path log.
		this.addQueryPathLog(this.getFullQueryName(queryName));
		return NQueryMap.getQuerys(queryPath, this.getFullQueryName(queryName));
	}
	
	private String getQueryTarget(String queryName) throws NException {
		// Reads the "target" attribute of the named query under the current queryPath.
		return NQueryMap.getAttribute(queryPath, this.getFullQueryName(queryName), "target");
	}
	
	private String getFullQueryName(String queryName) {
		// A leading slash marks an absolute name; otherwise the name nests under queryName, so
		// "where" under "/emp/list" becomes "/emp/list/where".
		if (queryName.startsWith("/")) return queryName;
		return new StringBuffer().append(this.queryName).append("/").append(queryName).toString();
	}
	
	private void addQueryPathLog(String queryName) {
		// Appends "path => name", or just the path when no name is given, one entry per line.
		this.queryPathLog.append(this.queryPath);
		if (queryName != null) {
			this.queryPathLog.append(new StringBuffer().append(" => ").append(queryName).toString());
		}
		this.queryPathLog.append(NCommonUtil.getLineSeparator());
	}
	
	/**
	 * 지정된 text를 교환한다.
	 * @param targetText - 해당 텍스트가 있어야 한다.(주석단 target mark text)
	 * @param replaceText - 교환할 텍스트이다.
	 */
	public void replaceText(String targetText, String replaceText) {
		this.replaceText(targetText, replaceText, false);
	}
	
	/**
	 * 지정된 text를 교환한다.
	 * @param targetText - 해당 텍스트가 있어야 한다.(주석단 target mark text)
	 * @param replaceText - 교환할 텍스트이다.
	 * @param appendTargetMark : mark를 살려둘 지의 여부를 지정
	 */
	public void replaceText(String targetText, String replaceText, boolean appendTargetMark) {
		for (int i=0, ii=this.queryBuffer.length; i<ii; i++) {
			// targetText sits inside a regular expression, so regex metacharacters in it act as
			// such; every occurrence in every buffer is replaced. The replacement passes through
			// replaceDollarMark because replaceAll treats "$" in it as a group reference.
			this.queryBuffer[i] = new StringBuffer(this.queryBuffer[i].toString().replaceAll(
						new StringBuffer()
						.append("\\{#")
						.append(targetText)
						.append("\\}")
						.toString(), 
						new StringBuffer()
						.append(NTextUtil.replaceDollarMark(replaceText))
						.append(appendTargetMark ? new StringBuffer().append("{#").append(targetText).append("}").toString() : "")
						.toString()));
		}
	}
	
	public void addParam(String value) {
		// Positional value for the next literal "?" in the template, in call order.
		this.addParam(value, NParamTypeEnum.STRING);
	}
	
	public void addParam(String value, NParamTypeEnum type) {
		NParamData param = new NParamData();
		param.setValue(value);
		param.setType(type);
		// Input params carry no name; parseParamsForBind names them by position.
		param.setOutput(false);
		this.userParams.add(param);
	}
	
	protected void addOutParam(String name) {
		this.addOutParam(name, NParamTypeEnum.STRING);
	}
	
	protected void addOutParam(String name, NParamTypeEnum type) {
		NParamData param = new NParamData();
		// Output params also take a "?" slot, and this name replaces the positional one, so the
		// log shows ":name".
		param.setName(name);
		param.setType(type);
		param.setOutput(true);
		this.userParams.add(param);
	}
	
	/**
	 * parameter binding for query String
	 * @param nsr
	 */
	public void bind(NServiceResource nsr) {
		// These binds do not overwrite, so values bound earlier under the same keys win.
		this.bind("$DEFAULT_LANG_CODE", NConfig.getString("/anyworks/default-lang-code"));
		this.bind("$LANG_CODE", nsr.langCode);
		this.bind("$DEFAULT_USER_ID", NConfig.getString("/anyworks/default-user-id"));
		this.bind("$USER_ID", nsr.userInfo == null ? null : nsr.userInfo.getUserId());
		
		// userInfo가 필요하면 사용하라...
		this.bind("$userInfo", nsr.userInfo);
	}
	
	/**
	 * binding for query String
	 * @param xReq
	 */
	public void bind(NAbstractAjaxRequest xReq) {
		this.bind(xReq, false);
	}
	
	/**
	 * binding for query String
	 * @param xReq
	 * @param isOverwrite
	 */
	public void bind(NAbstractAjaxRequest xReq, boolean isOverwrite) {
		if (xReq == null) return;
		// Every key bound in this call is marked request-bound for replaceParams until the flag is
		// reset. Sources bind in order, so without overwrite a key from user data beats the same
		// key in data, and with overwrite the getData value wins.
		this.isRequestBind = true;
		this.bind(xReq.getUserData(), isOverwrite);
		this.bind(xReq.getSystemData(), isOverwrite);
		this.bind(xReq.getParamToSingleData(), isOverwrite);
		this.bind(xReq.getData(), isOverwrite);		
		this.isRequestBind = false;
	}
	
	/**
	 * binding for query String
	 * @param data
	 */
	public void bind(NSingleData data) {
		this.bind(data, false);
	}
	
	/**
	 * binding for query String
	 * @param data
	 * @param isOverwrite 이미 바인딩된 정보가 있다면, 덮어쓸 지의 여부
	 */
	public void bind(NSingleData data, boolean isOverwrite) {
		// A null row binds nothing; otherwise each key is bound with its value in key order.
		if (data == null) return;
		for (int i=0, ii=data.getKeySize(); i<ii; i++) {
			String key = data.getKey(i);
			this.bind(key, data.get(key), isOverwrite);
		}
	}
	
	/**
	 * binding for query String
	 * @param key
	 * @param values
	 */
	public void bind(String key, String[] values) {
		this.bind(key, values, false);
	}
	
	/**
	 * binding for query String
	 * @param key
	 * @param values
	 * @param isOverwrite 이미 바인딩된 정보가 있다면, 덮어쓸 지의 여부
	 */
	public void bind(String key, String[] values, boolean isOverwrite) {
		// Turns one placeholder into a list: with key "ids" and values {"a","b"}, "{@ids}" becomes
		// "{@__ids__0__}, {@__ids__1__}", bound to "a" and "b". The key itself is not bound. A
		// null array binds nothing; an empty array turns the placeholder into empty text.
		if (values == null) return;
		StringBuffer stringParams = new StringBuffer();
		StringBuffer numberParams = new StringBuffer();
		for (int i=0, ii=values.length; i<ii; i++) {
			stringParams.append(
					new StringBuffer()
					.append((i == 0 ? "" : ", "))
					.append("{@__").append(key).append("__").append(i).append("__}")
					.toString()
			);
			// The numeric variant carries the NUMBER type name so each element is later set as a
			// BigDecimal.
			numberParams.append(
					new StringBuffer()
					.append((i == 0 ? "" : ", "))
					.append("{@__").append(key).append("__").append(i).append("__:").append(NParamTypeEnum.NUMBER.getName()).append("}")
					.toString()
			);
			this.bind(new StringBuffer().append("__").append(key).append("__").append(i).append("__").toString(), values[i], isOverwrite);
		}
		// Rewrites the buffers directly, so setQuery must have run first and only placeholders
		// already present are expanded; untyped, STRING-typed and NUMBER-typed forms are all
		// handled.
		for (int i=0, ii=this.queryBuffer.length; i<ii; i++) {
			this.queryBuffer[i] = new StringBuffer(
					this.queryBuffer[i].toString().replaceAll(
							new StringBuffer()
							.append("\\{@")
							.append(key)
							.append("\\}")
							.toString(), 
							stringParams.toString()
					)
			);
			this.queryBuffer[i] = new StringBuffer(
					this.queryBuffer[i].toString().replaceAll(
							new StringBuffer()
							.append("\\{@")
							.append(key)
							.append(":")
							.append(NParamTypeEnum.STRING.getName())
							.append("\\}")
							.toString(), 
							stringParams.toString()
					)
			);
			this.queryBuffer[i] = new StringBuffer(
					this.queryBuffer[i].toString().replaceAll(
							new StringBuffer()
							.append("\\{@")
							.append(key)
							.append(":")
							.append(NParamTypeEnum.NUMBER.getName())
							.append("\\}")
							.toString(), 
							numberParams.toString()
					)
			);
		}
	}
	
	/**
	 * key를 null로 하여 bind한다.
	 * 
	 * @param key
	 */
	public void bind(String key) {
		this.bind(key, false);
	}
	
	/**
	 * key를 null로 하여 bind한다.
	 * 
	 * @param key
	 * @param isOverwrite 이미 바인딩된 정보가 있다면, 덮어쓸 지의 여부
	 */	
	public void bind(String key, boolean isOverwrite) {
		// Binds null only when the key is absent, unless overwriting.
		if (!isOverwrite && this.bindMap.containsKey(key)) return;
		this.bindMap.put(key, null);
	}
	
	/**
	 * binding for query String
	 * @param key - {#바인드변수명} ,{@바인드변수명}, {@바인드변수명[:타입]}
	 * @param value
	 */
	public void bind(String key, String value) {
		this.bind(key, value, false);
	}
	
	/**
	 * binding for query String
	 * @param key - {#바인드변수명} ,{@바인드변수명}, {@바인드변수명[:타입]}
	 * @param value
	 * @param isOverwrite 이미 바인딩된 정보가 있다면, 덮어쓸 지의 여부
	 */
	public void bind(String key, String value, boolean isOverwrite) {
		if (!isOverwrite && this.bindMap.containsKey(key)) return;
		// A key bound outside a request loses its request mark, so overwriting a request value
		// with a plain bind makes it inline text again.
		if (this.isRequestBind) this.requestKeys.add(key);
		else this.requestKeys.remove(key);
		// null is stored as a value here, unlike bind(String, Object, boolean), which ignores
		// null.
		this.bindMap.put(key, value);
	}
	
	/**
	 * binding for query String
	 * @param key - {#바인드변수명} ,{@바인드변수명}, {@바인드변수명[:타입]}
	 * @param object
	 */
	public void bind(String key, Object object) {
		this.bind(key, object, false);
	}
	
	/**
	 * binding for query String
	 * @param key - {#바인드변수명} ,{@바인드변수명}, {@바인드변수명[:타입]}
	 * @param object
	 * @param isOverwrite 이미 바인딩된 정보가 있다면, 덮어쓸 지의 여부
	 */
	public void bind(String key, Object object, boolean isOverwrite) {
		if (!isOverwrite && this.bindMap.containsKey(key)) return;
		// A null object leaves the key unbound, so a later bind can still set it.
		if (object == null) return;
		// Exact class matches only; String, BigDecimal and boxed primitives become their toString
		// text.
		if (this.isToString(object.getClass())) {
			this.bind(key, object.toString(), isOverwrite);
		} else if (object instanceof NAbstractAjaxRequest) {
			this.bind((NAbstractAjaxRequest)object, isOverwrite);
		} else if (object.getClass() == NSingleData.class) {
			this.bind((NSingleData)object, isOverwrite);
		} else if (object.getClass() == NMultiData.class) {
			// Only the first row is bound; an empty set binds nothing.
			if (((NMultiData)object).getRowSize() == 0) return;
			this.bind(((NMultiData)object).getSingleData(0), isOverwrite);
		} else if (object.getClass() == String[].class) {
			this.bind(key, (String[])object, isOverwrite);
		} else {
			// Any other object, including subclasses of NSingleData or NMultiData, is stored as
			// is, without touching requestKeys.
			this.bindMap.put(key, object);
		}
	}
	
	/**
	 * binding for query String
	 * @param key
	 * @param object
	 */
	public void set(String key, Object object) {
		this.set(key, object, false);
	}
	
	/**
	 * binding for query String
	 * @param key
	 * @param object
	 * @param isOverwrite 이미 바인딩된 정보가 있다면, 덮어쓸 지의 여부
	 */
	public void set(String key, Object object, boolean isOverwrite) {
		if (!isOverwrite && this.bindMap.containsKey(key)) return;
		// Stores the object with no conversion or expansion and without changing whether the key
		// counts as request-bound.
		this.bindMap.put(key, object);
	}
	
	private boolean isToString(Class cls) {
		// Compares exact classes, so subclasses of BigDecimal return false.
		if (cls == String.class) {
			return true;
		}
		if (cls == BigDecimal.class) {
			return true;
		}
		if (cls == Boolean.class) {
			return true;
		}
		if (cls == Byte.class) {
			return true;
		}
		if (cls == Character.class) {
			return true;
		}
		if (cls == Short.class) {
			return true;
		}
		if (cls == Integer.class) {
			return true;
		}
		if (cls == Long.class) {
			return true;
		}
		if (cls == Float.class) {
			return true;
		}
		if (cls == Double.class) {
			return true;
		}
		return false;
	}
	
	protected int getQueryLength() {
		return this.queryBuffer.length;
	}
	
	protected String getQuery() throws NException {
		// Returns the last built SQL, whichever index built it, and builds statement 0 only when
		// nothing was built since init.
		if (this.queryString != null) return this.queryString;
		else return this.getQuery(0);
	}
	
	protected String getQuery(int index) throws NException {
		// Hands the template and bound values to NQueryEvaluator first; the passes below then run
		// on its result in a fixed order.
		this.queryString = NQueryEvaluator.getQuery(this.queryBuffer[index].toString(), this.bindMap);
		// Literal "?" marks become named placeholders before any bound text is inlined, so
		// question marks inside inlined values or code names are never taken as parameters.
		this.parseParamsForBind();
		// Array placeholders must expand before parseBindParams so each element gets its own "?".
		this.parseBindParamsForArray();
		// Request-bound {#key} marks become {@key} here, before parseBindParams, so request values
		// reach the database as parameters rather than text.
		this.replaceParams(true);
		this.parseBindParams();
		// Code data and plain {#key} text are inserted after all parameters are parsed, so "{@" or
		// "?" inside them stays literal.
		this.replaceCodeData();
		this.replaceParams(false);
		// Drops any {#...} mark still left, such as unused targets or unbound keys, with the line
		// breaks before it.
		this.queryString = this.queryString.replaceAll("\\r*\\n*\\{#\\S*\\}", "");
		// A line holding only spaces or tabs between two breaks collapses into one break; the next
		// two lines do the same for bare CR and LF.
		this.queryString = this.queryString.replaceAll("[\\r\\n]([ \\t]+)[\\r\\n]", "\r\n");
		this.queryString = this.queryString.replaceAll("[\\r]([ \\t]+)[\\r]", "\r");
		this.queryString = this.queryString.replaceAll("[\\n]([ \\t]+)[\\n]", "\n");
		// Line endings are normalized to "\n" and then to the platform separator.
		this.queryString = this.queryString.replaceAll("\r\n", "\n");
		this.queryString = this.queryString.replaceAll("\r", "\n");
		this.queryString = this.queryString.replaceAll("\n", NCommonUtil.getLineSeparator());
		this.queryString = NTextUtil.removeTrailingSpaces(this.queryString);
		this.queryString = NTextUtil.removeBlankLines(this.queryString);
		return this.queryString;
	}
	
	
	protected String getQueryForTotalCount() throws NException {
		// Reuses the cached SQL if one was built; the connection's paging generator wraps it into
		// a count query.
		this.queryString = this.getQuery();
		return this.connectionInfo.getPagingQueryGenerator()
			.getCountQuery(this.queryString).trim();
	}
	
	protected String getQueryForPaging(NPagingInfo pagingInfo) throws NException {
		// Sort, page size and page number come from pagingInfo.
		this.queryString = this.getQuery();
		return this.connectionInfo.getPagingQueryGenerator()
			.getPagingQuery(this.queryString, pagingInfo.sort, pagingInfo.size, pagingInfo.no).trim();
	}
	
	protected String getQueryForSorting(NPagingInfo pagingInfo) throws NException {
		// Only the sort order is applied, without paging.
		this.queryString = this.getQuery();
		return this.connectionInfo.getPagingQueryGenerator()
			.getSortingQuery(this.queryString, pagingInfo.sort).trim();
	}
	
	protected void setLog() throws NException {
		this.setLog(null);
	}
	
	protected void setLog(String query) throws NException {
		// Each call rebuilds the log from the path log, dropping earlier text and addLog entries.
		this.queryLog.setLength(0);
		this.queryLog.append(this.queryPathLog.toString());
		// On a mismatch the built SQL and the user param values are logged before NSysException is
		// thrown; two "?" marks with one addParam call fail here.
		if (!this.isParamSizeValid) {
			this.queryLog.append(new StringBuffer().append(this.queryString).append(NCommonUtil.getLineSeparator()).toString());
			this.queryLog.append("[");
			for (int i=0, ii=this.userParams.size(); i<ii; i++) {
				if (i > 0) this.queryLog.append(", ");
				this.queryLog.append(((NParamData)this.userParams.get(i)).getValue());
			}
			this.queryLog.append(new StringBuffer().append("]").append(NCommonUtil.getLineSeparator()).toString());
			throw new NSysException("Binding Parameter Count is not Matched.");
		}
		// With no query, only the path log is kept.
		if (query == null) return;
		Pattern p = Pattern.compile("\\?");
		Matcher m = p.matcher(query);
		StringBuffer sb = new StringBuffer();
		int paramIndex = 0;
		while (m.find()) {
			// Each "?" is replaced in order by a readable value; backslashes are doubled and "$"
			// passed through replaceDollarMark because appendReplacement treats both as special.
			m.appendReplacement(sb, NTextUtil.replaceDollarMark(this.getBindParamValue(paramIndex++).replaceAll("\\\\", "\\\\\\\\")));
		}
		m.appendTail(sb);
		this.queryLog.append(new StringBuffer().append(sb.toString()).append(NCommonUtil.getLineSeparator()).toString());
	}
	
	protected void addLog(String log) {
		// Entries added here are lost on the next setLog.
		this.queryLog.append(log);
	}
	
	protected String getLog() {
		return this.queryLog.toString();
	}
	
	protected void resetBindParams(NMultiData data, int row) {
		// Each bind param whose name is a column of data takes that row's value and is marked
		// available; params with no matching column keep their previous value.
		for (int i=0, ii=this.bindParams.size(); i<ii; i++) {
			NParamData param = (NParamData)this.bindParams.get(i);
			if (data.getKeyIndex(param.getName()) == -1) continue;
			param.setValue(data.getString(row, param.getName()));
			param.setAvail(true);
		}
	}
	
	protected void setStatement(PreparedStatement pstmt, int parameterIndex, NParamData param) throws SQLException {
		// NUMBER params go in as BigDecimal, with null or "" set as SQL NULL; text that is not a
		// number throws NumberFormatException. Other types are set as strings after the
		// connection's charset conversion.
		if (param.getType() == NParamTypeEnum.NUMBER) {
			if (param.getValue() == null || param.getValue().equals("")) pstmt.setBigDecimal(parameterIndex, null);
			else pstmt.setBigDecimal(parameterIndex, new BigDecimal(param.getValue()));
		} else {
			pstmt.setString(parameterIndex, this.connectionInfo.getCharsetConverter().encode(param.getValue()));
		}
	}
	
	protected void setStatement(CallableStatement cstmt, int parameterIndex, NParamData param) throws SQLException {
		// Same rule as the PreparedStatement version, for callable statements.
		if (param.getType() == NParamTypeEnum.NUMBER) {
			if (param.getValue() == null || param.getValue().equals("")) cstmt.setBigDecimal(parameterIndex, null);
			else cstmt.setBigDecimal(parameterIndex, new BigDecimal(param.getValue()));
		} else {
			cstmt.setString(parameterIndex, this.connectionInfo.getCharsetConverter().encode(param.getValue()));
		}
	}
	
	protected ArrayList getBindParams() {
		// Returns the live list, which the next getQuery clears and refills.
		return this.bindParams;
	}
	
	private void parseParamsForBind() {
		Pattern p = Pattern.compile("\\?");
		Matcher m = p.matcher(this.queryString);
		StringBuffer sb = new StringBuffer();
		int paramIndex = 0;
		while (m.find()) {
			// Positional name for the paramIndex-th "?", e.g. $$_PARAM_#0 for the first.
			String paramName = new StringBuffer().append("$$_PARAM_#").append(paramIndex).toString();
			String paramTypeValue = "";
			String paramDirection = "";
			// A "?" with no matching addParam is bound to null unless already bound, and
			// parseBindParams later types it as STRING.
			if (this.userParams.size() <= paramIndex) {
				this.bind(paramName);
			} else {
				NParamData param = (NParamData)this.userParams.get(paramIndex);
				if (param.getName() != null) paramName = param.getName();
				// Binds without overwrite, so an earlier value under the same name stays.
				this.bind(paramName, param.getValue());
				paramTypeValue = param.getType().getName();
				paramDirection = param.isOutput() ? "OUT" : "";
			}
			// Produces "{@name:type:OUT}" for output params and "{@name:type:}" for input params;
			// the generated name's "$" is escaped for appendReplacement.
			m.appendReplacement(sb, new StringBuffer().append("\\{@").append(NTextUtil.replaceDollarMark(paramName)).append(":").append(paramTypeValue).append(":").append(paramDirection).append("\\}").toString());
			paramIndex++;
		}
		// Counts only this statement's literal "?" marks; any extra or missing addParam makes
		// setLog throw.
		this.isParamSizeValid = this.userParams.size() == paramIndex ? true : false;
		m.appendTail(sb);
		this.queryString = sb.toString();
	}
	
	private void parseBindParamsForArray() {
		// Matches "{@key:type[sep]}", where the bracket holds a regular expression used to split
		// the bound value.
		Pattern p = Pattern.compile("\\{@([^\\t\\n\\r\\f\\v\\}]+:[^\\t\\n\\r\\f\\v\\}]+\\[[^\\t\\n\\r\\f\\v\\}]*\\])\\}");
		Matcher m = p.matcher(this.queryString);
		StringBuffer sb = new StringBuffer();
		StringBuffer re = new StringBuffer();
		String[] groupArray;
		String[] values;
		String key;
		String type;
		String regex;
		while (m.find()) {
			groupArray = m.group(1).split(":");
			// Skipped matches stay in the output unchanged, since the next appendReplacement or
			// appendTail copies them.
			if (groupArray.length < 2) continue;
			if (groupArray[1].indexOf("[") == -1) continue;
			if (!groupArray[1].trim().endsWith("]")) continue;
			key = groupArray[0].trim();
			type = groupArray[1].substring(0, groupArray[1].indexOf("[")).trim();
			regex = groupArray[1].substring(groupArray[1].indexOf("[")+1, groupArray[1].indexOf("]"));
			// An empty type falls back to the STRING type name.
			if (type.equals("")) type = NParamTypeEnum.STRING.getName();
			// An unbound or null key still yields one placeholder, "{@__key__0__:type}", bound to
			// null, so the SQL keeps one "?".
			if (this.bindMap.get(key) == null) {
				this.bind(new StringBuffer().append("__").append(key).append("__0__").toString());
				m.appendReplacement(sb, 
					new StringBuffer()
					.append("{@__")
					.append(key)
					.append("__0__:")
					.append(type)
					.append("}")
					.toString()
				);
				continue;
			}
			// The bound value must be a String. "10,20" with an empty separator gives
			// "{@__key__0__:type}, {@__key__1__:type}", bound to "10" and "20".
			values = ((String)this.bindMap.get(key)).split(regex.equals("") ? "," : regex);
			re.setLength(0);
			for (int i=0, ii=values.length; i<ii; i++) {
				re.append(
						new StringBuffer()
						.append(i == 0 ? "" : ", ")
						.append("{@__").append(key).append("__").append(i).append("__:").append(type).append("}")
						.toString()
				);
				// Element binds do not overwrite, so an element key bound earlier keeps its value.
				this.bind(new StringBuffer().append("__").append(key).append("__").append(i).append("__").toString(), values[i]);
			}
			m.appendReplacement(sb, re.toString());
		}
		m.appendTail(sb);
		this.queryString = sb.toString();
	}
	
	private void parseBindParams() throws NException {
		// Rebuilt on every call, so it reflects only the statement just built.
		this.bindParams.clear();
		Pattern p = Pattern.compile("\\{@([^\\t\\n\\r\\f\\v\\}]+)\\}");
		Matcher m = p.matcher(this.queryString);
		StringBuffer sb = new StringBuffer();
		while (m.find()) {
			// Placeholder form is "{@name[:type[:OUT]]}"; fields are split on ":" and trimmed.
			String[] groupArray = m.group(1).split(":");
			NParamData param = new NParamData();
			param.setName(groupArray[0].trim());
			// Type names are upper-cased and looked up in NParamTypeEnum, so an unknown type
			// throws IllegalArgumentException.
			if (groupArray.length >= 2 && !groupArray[1].trim().equals("")) param.setType(NParamTypeEnum.valueOf(groupArray[1].trim().toUpperCase()));
			else param.setType(NParamTypeEnum.STRING);
			if (groupArray.length >= 3 && !groupArray[2].trim().equals("")) param.setOutput(groupArray[2].trim().equalsIgnoreCase("OUT") ? true : false);
			else param.setOutput(false);
			// Output params need no value and count as available; input params are filled by
			// NQueryEvaluator.setParamValue from bindMap.
			if (param.isOutput()) {
				param.setAvail(true);
			} else {
				NQueryEvaluator.setParamValue(param, this.bindMap);
			}
			this.bindParams.add(param);
			// Each placeholder becomes one "?", in the same order as bindParams.
			m.appendReplacement(sb, "?");
		}
		m.appendTail(sb);
		this.queryString = sb.toString();
	}
	
	private void replaceCodeData() throws NException {
		// Matches "{#codeData:expr:codeKey[:else]}" with no spaces inside; it becomes "CASE expr
		// WHEN 'c1' THEN 'n1' ... ELSE else END".
		Pattern p = Pattern.compile("\\{#codeData:([^ \\t\\n\\r\\f\\v\\}]+)\\}");
		Matcher m = p.matcher(this.queryString);
		StringBuffer sb = new StringBuffer();
		StringBuffer re = new StringBuffer();
		String[] groupArray;
		NMultiData codeList;
		String code;
		String name;
		while (m.find()) {
			groupArray = m.group(1).split(":");
			// A mark without a code key is left as is and later dropped by the mark cleanup in
			// getQuery.
			if (groupArray.length < 2) continue;
			codeList = NCodeData.getCodeDataXmlRows(groupArray[1]);
			re.setLength(0);
			for (int i=0, ii=codeList.getRowSize(); i<ii; i++) {
				code = codeList.getString(i, "CODE");
				// The name comes from NAME_ plus the session language, then NAME_ plus the default
				// language, then NAME; a row with none of them is left out of the CASE.
				name = codeList.getString(i, new StringBuffer().append("NAME_").append(this.nsr.langCode.toUpperCase()).toString());
				if (name == null || name.equals("")) name = codeList.getString(i, new StringBuffer().append("NAME_").append(NConfig.getString("/anyworks/default-lang-code").toUpperCase()).toString());
				if (name == null || name.equals("")) name = codeList.getString(i, "NAME");
				if (name == null || name.equals("")) continue;
				re.append(" WHEN ");
				// Codes and names are quoted with single quotes doubled, so O'Neil becomes
				// 'O''Neil'.
				re.append(new StringBuffer().append("'").append(code.replaceAll("'", "''")).append("'").toString());
				re.append(" THEN ");
				re.append(new StringBuffer().append("'").append(name.replaceAll("'", "''")).append("'").toString());
			}
			// The third field is inserted as raw SQL for the ELSE branch.
			if (groupArray.length >= 3)	{
				re.append(" ELSE ");
				re.append(groupArray[2]);
			}
			m.appendReplacement(sb, 
				new StringBuffer()
				.append("CASE ")
				.append(groupArray[0])
				.append(re.toString())
				.append(" END")
				.toString()
			);
		}
		m.appendTail(sb);
		this.queryString = sb.toString();
	}
	
	/**
	 * {#key}를 bind된 값으로 바꾼다. request에서 bind된 값은 parameter({@key})로, 그밖의 값은 query text로 넣는다.
	 * @param isRequest request에서 bind된 key만 바꿀 지의 여부
	 */
	private void replaceParams(boolean isRequest) {
		Pattern p = Pattern.compile("\\{#([^\\t\\n\\r\\f\\v\\}]+)\\}");
		Matcher m = p.matcher(this.queryString);
		StringBuffer sb = new StringBuffer();
		while (m.find()) {
			// Replaced only when the value is non-null and the key's request mark matches
			// isRequest; other marks stay for a later pass or the final cleanup.
			if (this.bindMap.get(m.group(1)) != null && this.requestKeys.contains(m.group(1)) == isRequest) {
				// In the request pass the mark becomes {@key} so it is parsed as a parameter;
				// otherwise the value is inlined as literal text, quoted so "$" and "\" copy as
				// is. The inline branch casts, so such a value must be a String.
				m.appendReplacement(sb, isRequest ? new StringBuffer().append("\\{@").append(NTextUtil.replaceDollarMark(m.group(1))).append("\\}").toString() : Matcher.quoteReplacement((String)this.bindMap.get(m.group(1))));
			}
		}
		m.appendTail(sb);
		this.queryString = sb.toString();
	}
	
 	private String getBindParamValue(int paramIndex) {
		// Past the parsed params, the "?" stays as is in the log.
		if (this.bindParams.size() <= paramIndex) return "?";
		NParamData param = (NParamData)this.bindParams.get(paramIndex);
		// Output params appear as ":name".
		if (param.isOutput()) {
			return new StringBuffer().append(":").append(param.getName()).toString();
		} else {
			// With availability checking on, an input param without a resolved value shows as
			// {@name}.
			if (this.isParamAvailCheck() && !param.isAvail()) {
				return new StringBuffer().append("{@").append(param.getName()).append("}").toString();
			}
			String value = param.getValue();
			// A null value prints NULL, an empty NUMBER prints null, other numbers print unquoted,
			// and text is single-quoted with quotes doubled.
			if (value == null) return "NULL";
			if (param.getType() == NParamTypeEnum.NUMBER) {
				return value.equals("") ? "null" : value;
			} else {
				return new StringBuffer().append("'").append(value.replaceAll("'", "''")).append("'").toString();
			}
		}
	}
	
	/*========================================================*/
	/* log */
	
	public int getTotalUpdateCount() {
		return this.totalUpdateCount;
	}
	
	public int getLastUpdateCount() {
		return this.lastUpdateCount;
	}
	
	/**
	 * query log를 남긴다.
	 * @param isSuccess
	 */
	protected void writeLog(boolean isSuccess) {
		// Writes on every run unless query logging is off; with it off, only failures are written,
		// and only while error logging stays on.
		if (!this.disableQueryLog || (!this.disableErrorLog && !isSuccess)) {
			NLog.dbwrap.writeln(new StringBuffer()
					.append(this.nsr.servletPath)
					.append(NCommonUtil.getLineSeparator())
					.append(this.getLog())
					.toString(), true);
		}
	}
	
	protected String getLaptimeLogMessage(long startTime) {
		// Elapsed milliseconds over 1000, rounded half up to three places: started at 1000 and
		// ended at 2234 gives "Laptime : 1.234".
		return new StringBuffer().append("Laptime : ").append(new BigDecimal((System.currentTimeMillis() - startTime) / 1000.0).setScale(3, BigDecimal.ROUND_HALF_UP)).toString();
	}
}
