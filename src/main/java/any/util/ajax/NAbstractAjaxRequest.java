/*
 * Turns an HTTP request into the data sets a handler reads. Plain parameters go into a multi-row
 * parameter list, and the XML posted in the _DATA_SET_XML_ parameter becomes named multi-row data
 * sets. Two further holders carry system values and values set by callers. The constructor fills
 * these in a fixed order and then builds paging info from the first parameter row. Lookups on a
 * missing key or row return null or an empty string instead of throwing.
 */
package any.util.ajax;

import any.core.dataset.NJobTypeEnum;
import any.core.dataset.NMultiData;
import any.core.dataset.NSingleData;
import any.core.exception.NException;
import any.util.dao.paging.NPagingInfo;
import any.util.etc.NStringBuffer;
import any.util.etc.NXmlUtil;

import java.util.Enumeration;

import javax.servlet.http.HttpServletRequest;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public abstract class NAbstractAjaxRequest
{
    protected HttpServletRequest req;
    protected NSingleData        systemData;
    protected NMultiData         paramList;
    protected NSingleData        requestData;
    protected NSingleData        userData;
    
    /**
     * Built once in the constructor from the first parameter row, or from a new empty row when
     * there are no parameters.
     */
    public final NPagingInfo pagingInfo;


    /**
     * With a null request each holder stays empty, because every init method returns early when
     * req is null; getServerURL, getContextURL and getParamValues read req directly and so need a
     * non-null request.
     */
    public NAbstractAjaxRequest() throws NException
    {
        this(null);
    }


    public NAbstractAjaxRequest(HttpServletRequest req) throws NException
    {
        this.req = req;
        // appendSystemData runs inside this call, before the parameter list and request data
        // exist, so subclass code there cannot read them.
        this.initSystemData();
        this.initParamList();
        this.initRequestData();
        this.initUserData();
        
        // Must come after initParamList, since the paging settings are read from the first
        // parameter row.
        this.pagingInfo = new NPagingInfo(this.getParamToSingleData());
    }


    public String getServerURL()
    {
        return new StringBuffer().append(req.getScheme())
                                 .append("://")
                                 .append(req.getServerName())
                                 .append(":")
                                 .append(req.getServerPort()).toString();
    }


    public String getContextURL()
    {
        return new StringBuffer().append(this.getServerURL())
                                 .append(req.getContextPath()).toString();
    }


    public NSingleData getSystemData()
    {
        return systemData;
    }


    public String getParam(String key)
    {
        return this.getParam(0, key);
    }


    /**
     * A row past the end yields an empty string instead of failing; row 0 holds the first value of
     * each parameter.
     */
    public String getParam(int row, String key)
    {
        if (paramList.getRowSize() <= row)
            return "";
        return paramList.getString(row,key) ;
    }


    public void setParam(String key, String value)
    {
        this.setParam(0, key, value);
    }


    /**
     * A write to a row that does not exist is dropped, so this cannot add rows.
     */
    public void setParam(int row, String key, String value)
    {
        if (paramList.getRowSize() <= row) return;
        paramList.setString(row, key, value);
    }


    /**
     * Reads the servlet request directly, so it also returns parameters that initParamList
     * skipped, including _DATA_SET_XML_.
     */
    public String[] getParamValues(String key)
    {
        return req.getParameterValues(key);
    }


    /**
     * With no parameters a new empty row is returned that is not part of the parameter list.
     */
    public NSingleData getParamToSingleData()
    {
        if (paramList.getRowSize() == 0)
            return new NSingleData();
        return paramList.getSingleData(0);
    }


    public NMultiData getParamToMultiData()
    {
        return paramList;
    }


    public NSingleData getData()
    {
        return requestData;
    }


    /**
     * Returns row 0 of the data set stored under key, or null when no data set with that id was
     * posted.
     */
    public NSingleData getSingleData(String key)
    {
        if (requestData.getKeyIndex(key) == -1)
        {
            return null;
        }

        return this.getMultiData(key).getSingleData(0);
    }


    public NMultiData getMultiData(String key)
    {
        if (requestData.getKeyIndex(key) == -1)
        {
            return null;
        }

        return (NMultiData) requestData.get(key);
    }


    /**
     * A null jobType returns the stored data set itself; otherwise a new set is built holding only
     * the rows whose job type matches, so UPDATE keeps just the rows posted as updates.
     */
    public NMultiData getMultiData(String key, NJobTypeEnum jobType)
    {
        if (requestData.getKeyIndex(key) == -1)
        {
            return null;
        }

        NMultiData reqData = (NMultiData) requestData.get(key);

        if (jobType == null)
        {
            return reqData;
        }

        NMultiData result = new NMultiData();
        
        for (int i = 0, ii = reqData.getRowSize(); i < ii; i++)
        {
            if (reqData.getJobType(i) == jobType)
            {
                result.addSingleData(reqData.getSingleData(i));
            }
        }

        return result;
    }


    /**
     * Rows marked NORMAL, CREATE or UPDATE are copied into a new set, and the stored set is left
     * unchanged.
     */
    public NMultiData getMultiDataWithoutDeleteRow(String key)
    {
        if (requestData.getKeyIndex(key) == -1)
        {
            return null;
        }

        NMultiData reqData = (NMultiData) requestData.get(key);
        NMultiData result = new NMultiData();
        
        for (int i = 0, ii = reqData.getRowSize(); i < ii; i++)
        {
            if (reqData.getJobType(i) != NJobTypeEnum.DELETE)
            {
                result.addSingleData(reqData.getSingleData(i));
            }
        }

        return result;
    }


    /**
     * User data is never filled from the request; it starts empty and holds what callers put here.
     */
    public void setUserData(String key, Object value)
    {
        userData.set(key, value);
    }


    public NSingleData getUserData()
    {
        return userData;
    }


    public Object getUserData(String key)
    {
        if (userData.getKeyIndex(key) == -1)
        {
            return null;
        }

        return userData.get(key);
    }


    public synchronized String toString()
    {
        NStringBuffer sb = new NStringBuffer();

        sb.appendln("NAjaxRequest={");
        sb.appendln(systemData.toString());
        sb.appendln(paramList.toString());
        sb.appendln(requestData.toString());
        sb.appendln(userData.toString());
        sb.append("}");

        return sb.toString();
    }


    protected void initSystemData()
    {
        systemData = new NSingleData("SYSTEM_DATA");
        this.appendSystemData();
    }


    abstract protected void appendSystemData();


    protected void initParamList()
    {
        paramList = new NMultiData("PARAM_LIST");

        if (req == null)
            return;

        String queryString = req.getQueryString();
        String key = null;
        String[] values = null;

        // Values are spread over rows by position, so value i goes to row i and rows are added as
        // needed. For a=1&a=2&b=3, row 0 gets a=1 and b=3 and row 1 gets only a=2.
        for (Enumeration enumeration = req.getParameterNames(); enumeration.hasMoreElements();)
        {
            key = (String) enumeration.nextElement();

            // Left out here because initRequestData parses this parameter into data sets.
            if (key.equals("_DATA_SET_XML_"))  continue;

            // parameters that occur in the query string without a "key=" assignment are skipped
            if ((queryString == null) || (queryString.indexOf(key) == -1) ||
                    (queryString.indexOf(key + "=") != -1))
            {
                values = req.getParameterValues(key);

                for (int i = 0, ii = values.length; i < ii; i++)
                {
                    if (i > paramList.getRowSize() - 1)
                    {
                        paramList.addRow();
                    }

                    paramList.setString(i, key, values[i]);
                }
            }
        }
    }


    protected void initRequestData() throws NException
    {
        requestData = new NSingleData("REQUEST_DATA");
        
        if (req == null) return;
        if (req.getParameter("_DATA_SET_XML_") == null) return;
        if (req.getParameter("_DATA_SET_XML_").equals("")) return;

        // The XML holds dataset elements, each with an id attribute and header and data children.
        // Element children of header give column ids in order, element children of data are rows
        // with an optional jobType attribute, and each row's element children are its cells.
        Element rootElem = NXmlUtil.parse(req.getParameter("_DATA_SET_XML_")).getDocumentElement();
        Node nodeData = null;
        NodeList nodeList = rootElem.getElementsByTagName("dataset");

        for (int i = 0, ii = nodeList.getLength(); i < ii; i++)
        {
            NamedNodeMap nodeAttr = nodeList.item(i).getAttributes();
            String id = nodeAttr.getNamedItem("id").getNodeValue();
            nodeData = nodeList.item(i);

            if (nodeData == null)
                continue;

            NodeList headerNodes = null;
            NodeList dataNodes = null;

            for (int j = 0, jj = nodeData.getChildNodes().getLength(); j < jj; j++)
            {
                if (nodeData.getChildNodes().item(j).getNodeName().equals("header"))
                {
                    headerNodes = nodeData.getChildNodes().item(j).getChildNodes();
                }
                else if (nodeData.getChildNodes().item(j).getNodeName().equals("data"))
                {
                    dataNodes = nodeData.getChildNodes().item(j).getChildNodes();
                }
            }

            // A dataset lacking a header or data child is dropped and never stored in requestData.
            if (headerNodes == null)
            {
                continue;
            }

            if (dataNodes == null)
            {
                continue;
            }

            NMultiData reqData = new NMultiData(id);
            NodeList rowDatas = null;
            int row = -1;

            // Only element children count, so whitespace text between tags adds no columns; the
            // header order fixes the column index that cell names refer to.
            for (int c = 0, cc = headerNodes.getLength(); c < cc; c++)
            {
                if (headerNodes.item(c).getNodeType() == Node.ELEMENT_NODE)
                {
                    reqData.addKey(headerNodes.item(c).getAttributes().getNamedItem("id").getNodeValue());
                }
            }

            for (int r = 0, rr = dataNodes.getLength(); r < rr; r++)
            {
                if (dataNodes.item(r).getNodeType() == Node.ELEMENT_NODE)
                {
                    // Each element child of data adds one row, whose job type comes from its
                    // jobType attribute.
                    row = reqData.addRow();
                    rowDatas = dataNodes.item(r).getChildNodes();

                    reqData.setJobType(row, this.getJobType(dataNodes.item(r)));

                    // cell element names carry the column index after a three-character prefix
                    for (int c = 0, cc = rowDatas.getLength(); c < cc; c++)
                    {
                        if (rowDatas.item(c).getNodeType() == Node.ELEMENT_NODE)
                        {
                            // A cell named abc1 writes to the key at header index 1. An empty cell
                            // element stores an empty string; otherwise its CDATA content is read.
                            if (rowDatas.item(c).getChildNodes().getLength() == 0)
                            {
                                reqData.setString(row, reqData.getKey(Integer.parseInt(rowDatas.item(c).getNodeName().substring(3))), "");
                            }
                            else
                            {
                                reqData.setString(row, reqData.getKey(Integer.parseInt(rowDatas.item(c).getNodeName().substring(3))), NXmlUtil.getCDataNodesValue(rowDatas.item(c).getChildNodes()));
                            }
                        }
                    }
                }
            }

            // Stored under the dataset id, which getMultiData and getSingleData later look up.
            requestData.set(id, reqData);
        }
    }


    protected void initUserData()
    {
        userData = new NSingleData("USER_DATA");
    }


    /**
     * The attribute is compared with each constant's toString; a missing attribute, a node without
     * attributes or any other text gives NORMAL.
     */
    protected NJobTypeEnum getJobType(Node node)
    {
        NamedNodeMap rowAttrs = node.getAttributes();

        if (rowAttrs == null)
            return NJobTypeEnum.NORMAL;

        Node rowAttrItem = rowAttrs.getNamedItem("jobType");

        if (rowAttrItem == null)
            return NJobTypeEnum.NORMAL;

        String jobType = rowAttrItem.getNodeValue();

        if (jobType == null)
        {
            return NJobTypeEnum.NORMAL;
        }
        else if (jobType.equals(NJobTypeEnum.CREATE.toString()))
        {
            return NJobTypeEnum.CREATE;
        }
        else if (jobType.equals(NJobTypeEnum.UPDATE.toString()))
        {
            return NJobTypeEnum.UPDATE;
        }
        else if (jobType.equals(NJobTypeEnum.DELETE.toString()))
        {
            return NJobTypeEnum.DELETE;
        }

        return NJobTypeEnum.NORMAL;
    }
}
