/*
 * Holds code lists in three static maps keyed by a path: XML code lists and query strings parsed
 * from each entry of the "codedata" environment map, and group lists read from a database query
 * when configuration turns that on. A lazily created singleton runs the first load, and refresh
 * rebuilds all three maps while holding the class lock. The static getters lock the same class,
 * make sure the singleton exists, then look up one key. getCodeDataType reports which map holds a
 * key, and the typed getters return its value or throw NSysException when it is absent.
 */
package any.util.codedata;

import any.core.config.NConfig;
import any.core.dataset.NMultiData;
import any.core.exception.NException;
import any.core.exception.NSysException;
import any.core.service.common.NServiceResource;
import any.util.envmap.NEnvMapUtil;
import any.util.etc.NCommonUtil;
import any.util.etc.NTextUtil;
import any.util.etc.NXmlUtil;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.LinkedHashMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class NCodeData {

    /**
     * Volatile so that a thread passing the unlocked check in getInstance sees a fully constructed
     * instance.
     */
    private static volatile NCodeData singleton;

    /**
     * Key is the source key joined directly to a codeData name; the value holds one row per
     * element child.
     */
    private static LinkedHashMap codeDataXmlMap = new LinkedHashMap();
    /**
     * Key is the source key joined directly to a query name; the value is the text taken from the
     * query element's children.
     */
    private static LinkedHashMap codeDataQryMap = new LinkedHashMap();
    /**
     * Key is the group value wrapped in braces, such as "{G1}"; the value holds one row per CODE.
     */
    private static LinkedHashMap codeDataGrpMap = new LinkedHashMap();

    public static final short TYPE_UNKNOWN = -1;
    public static final short TYPE_XML     = 0;
    public static final short TYPE_GROUP   = 1;
    public static final short TYPE_QUERY   = 2;

    /**
     * Loading happens here, so if the first load throws, no singleton is assigned and the next
     * getInstance call tries again.
     */
    private NCodeData() throws NException {
        refresh();
    }

    public static NCodeData getInstance() throws NException {

        // The outer check skips locking once loaded; the inner check keeps two waiting threads
        // from both constructing.
        if(null == singleton) {
            synchronized(NCodeData.class) {
                if(null == singleton) {
                    singleton =  new NCodeData();
                }
            }
        }
        return singleton;
    }

    /**
     * Clears the maps before reloading. A source that no longer defines an entry therefore
     * disappears instead of lingering. The getters lock the class as this does, so they never see
     * the maps half filled, and a failed reload puts the previous maps back.
     */
    public void refresh() throws NException {
        synchronized (NCodeData.class) {
            LinkedHashMap[] previous = { codeDataXmlMap, codeDataQryMap, codeDataGrpMap };
            codeDataXmlMap = new LinkedHashMap();
            codeDataQryMap = new LinkedHashMap();
            codeDataGrpMap = new LinkedHashMap();
            try {
                // Each environment entry is XML text, and its key prefixes every name defined in
                // it.
                setCodeDataMap(NEnvMapUtil.getEnvMap("codedata"));
                setCodeDataGrpMap();
            } catch (NException e) {
                codeDataXmlMap = previous[0];
                codeDataQryMap = previous[1];
                codeDataGrpMap = previous[2];
                throw e;
            }
        }
    }

    private static void setCodeDataMap(LinkedHashMap p) throws NException {

        Document      xmlDoc;
        Element       docRoot;

        String key;

        Iterator iterator = p.keySet().iterator();
        while(iterator.hasNext()) {
            key = (String) iterator.next();

            xmlDoc = NXmlUtil.parse((String) p.get(key));
            docRoot = xmlDoc.getDocumentElement();

            // getElementsByTagName matches at any depth under the root, so nested query and
            // codeData elements are picked up too.
            setCodeDataQryMap(key, docRoot.getElementsByTagName("query"));
            setCodeDataXmlMap(key, docRoot.getElementsByTagName("codeData"));
        }
    }

    private static void setCodeDataQryMap(String path, NodeList eList) {

        Node node;
        String name;
        int    nodeLength;
        int    i;

        nodeLength = eList.getLength();

        for(i = 0; i < nodeLength; i++) {

            node = eList.item(i);
            // A query element needs a name attribute, because getNamedItem returns null without
            // one. With source key "sys/" and name "gender" the key is "sys/gender". A repeated
            // name replaces the earlier text.
            name = node.getAttributes().getNamedItem("name").getNodeValue();

            codeDataQryMap.put(path + name, NXmlUtil.getCDataNodesValue(node.getChildNodes()));
        }
    }

    private static void setCodeDataXmlMap(String path, NodeList nodes) {

        NMultiData codeList = null;
        NamedNodeMap attributes;
        int row = -1;
        String name = null;
        NodeList rows;
        int nodesLength,rowsLength;
        int nodesi,rowsj;

        nodesLength = nodes.getLength();

        for(nodesi = 0; nodesi < nodesLength; nodesi++) {

            // As for queries, the name attribute is required, and a later codeData with the same
            // full key replaces the earlier list.
            name = nodes.item(nodesi).getAttributes().getNamedItem("name").getNodeValue();

            rows = nodes.item(nodesi).getChildNodes();
            codeList = new NMultiData();
            rowsLength = rows.getLength();


            for(rowsj = 0; rowsj < rowsLength; rowsj++){
                // Whitespace text and comments between child
                // elements are skipped, so they never add empty rows.
                if( rows.item(rowsj).getNodeType() == Node.ELEMENT_NODE){
                    // Every attribute of the child element becomes a column of its own name, so
                    // <code CODE="M" NAME="Male"/> gives a row with CODE=M and NAME=Male.
                    row = codeList.addRow();
                    attributes = rows.item(rowsj).getAttributes();

                    for(int k=0,kk=attributes.getLength();k<kk;k++){
                        codeList.setString(row, attributes.item(k).getNodeName(), attributes.item(k).getNodeValue());
                    }
                }
            }
            // A codeData element with no element children is stored as a list with no rows.
            codeDataXmlMap.put(path + name, codeList);
        }
    }

    private static void setCodeDataGrpMap() throws NException {

        // When the feature is off, the group map stays empty and every group lookup throws.
        if(!NConfig.getBoolean("/anyworks/codedata-group/use"))
            return;

        NServiceResource nsr = null;

        String defaultLangCode = NConfig.getString("/anyworks/default-lang-code");
        String connectionName  = NConfig.getString("/anyworks/codedata-group/db-spec/connection-name", "default");

        String groupColumnName = NConfig.getString("/anyworks/codedata-group/db-spec/group-column-name");
        String langColumnName  = NConfig.getString("/anyworks/codedata-group/db-spec/lang-column-name");

        try {
            nsr = new NServiceResource();
            nsr.openConnection(connectionName);

            PreparedStatement pstmt = null;
            ResultSet rs = null;

            try {
                pstmt = nsr.getConnection(connectionName).prepareStatement(NConfig.getString("/anyworks/codedata-group/db-spec/query-string"));

                rs = pstmt.executeQuery();

                int i, columnCount;
                ResultSetMetaData rsmd = rs.getMetaData();
                columnCount = rsmd.getColumnCount();

                NMultiData codeList = null;
                int row = -1;

                while(rs.next()) {

                    if(codeDataGrpMap.get("{" + rs.getString(groupColumnName) + "}") == null) {
                        codeList = new NMultiData();
                        codeDataGrpMap.put("{" + rs.getString(groupColumnName) + "}", codeList);
                    }

                    // A new row starts whenever CODE differs from the current row's CODE, so the
                    // query must return each code's rows next to each other. With default language
                    // KO, rows (G1,A,KO,n1) and (G1,A,EN,n2) give one row CODE=A, NAME=n1,
                    // NAME_KO=n1, NAME_EN=n2.
                    if(row == -1 || codeList.getRowSize() == 0 || !codeList.getString(row, "CODE").equals(rs.getString("CODE"))) {
                        row = codeList.addRow();
                        codeList.setString(row, "CODE", rs.getString("CODE"));
                    }

                    if(defaultLangCode.equalsIgnoreCase(rs.getString(langColumnName)))
                        codeList.setString(row, "NAME", rs.getString("NAME"));

                    // The language value is upper-cased for the column suffix, so "en" and "EN"
                    // both fill NAME_EN.
                    codeList.setString(row, "NAME_" + rs.getString(langColumnName).toUpperCase(), rs.getString("NAME"));

                    // Column names are compared case-sensitively with the configured names. Other
                    // columns are copied with null as "", and a later language row for the same
                    // code overwrites them.
                    for(i = 1; i <= columnCount; i++) {
                        if(groupColumnName.equals(rsmd.getColumnName(i))               ||
                           langColumnName.equals(rsmd.getColumnName(i))                ||
                           "CODE".equals(rsmd.getColumnName(i)) || "NAME".equals(rsmd.getColumnName(i)))
                            continue;
                        else
                            codeList.setString(row, rsmd.getColumnName(i), NTextUtil.nvl(rs.getString(i), ""));
                    }
                }
            }
            catch(SQLException e) {
                // This NSysException, like anything else thrown here, reaches the outer catch and
                // leaves wrapped in an NException.
                throw new NSysException(new StringBuffer().append("SQLException in NCodeData Group Query!").append(NCommonUtil.getLineSeparator()).append(e).toString());
            }
            catch(Exception e) {
                throw new NException(e);
            }
            finally {
                nsr.close(rs);
                nsr.close(pstmt);
            }
        }
        catch(Exception e) {
            throw new NException(e);
        }
        finally {
            try{
                // A close failure is only printed, so it cannot replace an exception already on
                // its way out.
                nsr.closeConnection();
            }catch(Exception e){
                e.printStackTrace();
            }
            nsr = null;
        }
    }

    public static synchronized short getCodeDataType(String codeDataPath) throws NException {

        NCodeData.getInstance();

        // Only the text before the first comma is looked up, so "sys/gender,ALL" checks
        // "sys/gender". A key found in several maps reports the first match in the order XML,
        // query, group.
        codeDataPath = codeDataPath.split(",")[0];

        if(codeDataXmlMap.containsKey(codeDataPath))
            return TYPE_XML;
        else if(codeDataQryMap.containsKey(codeDataPath))
            return TYPE_QUERY;
        else if(codeDataGrpMap.containsKey(codeDataPath))
            return TYPE_GROUP;
        else
            return TYPE_UNKNOWN;
    }

    public static synchronized NMultiData getCodeDataXmlRows(String codeDataPath) throws NException {

        NCodeData.getInstance();
        // The cached list object itself is returned, so changes a caller makes to it show up in
        // later lookups until the next refresh.
        NMultiData codeList = (NMultiData) codeDataXmlMap.get(codeDataPath);

        if(codeList == null)
            throw new NSysException(new StringBuffer().append("CodeData XML Read Fail => ").append(codeDataPath).toString());

        return codeList;
    }

    public static synchronized String getCodeDataQuery(String codeDataPath) throws NException {

        NCodeData.getInstance();
        String queryString = (String) codeDataQryMap.get(codeDataPath);

        if(queryString == null) {
            throw new NSysException(new StringBuffer().append("CodeData Query Statement Read Fail => ").append(codeDataPath).toString());
        }
        // Surrounding whitespace from the CDATA layout is trimmed on each call, and the stored
        // text keeps it.
        return queryString.trim();
    }

    public static synchronized NMultiData getCodeDataGrpRows(String groupName) throws NException {

        NCodeData.getInstance();
        // The caller must include the braces used as keys, e.g. "{G1}" rather than "G1".
        NMultiData codeList = (NMultiData) codeDataGrpMap.get(groupName);

        if(codeList == null)
            throw new NSysException(new StringBuffer().append("CodeData Group Read Fail => ").append(groupName).toString());

        return codeList;
    }
}
