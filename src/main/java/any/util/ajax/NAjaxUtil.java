/*
 * Builds the same id, header and data structure that NAbstractAjaxResponse writes, but returns it
 * as a string instead of writing to a response. It never adds a leading comma between objects.
 */
package any.util.ajax;

import any.core.dataset.NMultiData;
import any.core.dataset.NSingleData;
import any.util.etc.NTextUtil;

public class NAjaxUtil
{
    /**
     * Name of the request parameter that carries the posted data-set XML; NAbstractAjaxRequest
     * uses the same literal.
     */
    protected static final String DATASET_XML_ID = "_DATA_SET_XML_";
    
    /**
     * All members are static, and the private constructor prevents instances.
     */
    private NAjaxUtil()
    {
    }

    public static String getJsonDataString(NSingleData data)
    {
        return getJsonDataString(data,null);
    }

    public static String getJsonDataString(NMultiData data)
    {
        return getJsonDataString(data,null);
    }

    /**
     * A null or empty row yields a set with no rows; the id is the row's own id, or an empty id
     * for null.
     */
    public static String getJsonDataString(NSingleData data, String id)
    {   
        NMultiData multiData = new NMultiData((data == null) ? "" : data.getId());

        if(data != null && !data.isEmpty())
        {
            multiData.addSingleData(data);
        } 
        
        return getJsonDataString(multiData,id);
    }
    
    public static String getJsonDataString(NMultiData data, String id)
    {
        if(data == null) data = new NMultiData();
        
        boolean orgUseNull = data.isUseNull();
        data.setUseNull(true);

        StringBuffer sb = new StringBuffer();
        
        String keyDelimiter = null;
        String key          = null;
        
        // Without an id argument the set's own id is used, and only if that is null too is the id
        // line left out. A set with keys a and b and one row gives a header of
        // {"id":"a"},{"id":"b"} and one data entry {"data":{"a":"…","b":"…"}}.
        if(id == null) id  = data.getId(); 
        
        sb.append("{\n"); 
        if(id != null) 
        {
            sb.append("\"id\":\"" + id + "\",\n");
        }
        sb.append("\"header\":[\n");  
        for(int c = 0, cc = data.getKeySize(); c < cc; c++)
        {   
            if(c > 0) sb.append(",");
            sb.append("{\"id\":\"" + data.getKey(c) + "\"}");
        }
        
        sb.append("\n],\n"); 
        sb.append("\"data\":[\n"); 


        for(int r = 0, rr = data.getRowSize(); r < rr; r++)
        {
            if(r > 0) sb.append(",\n");
            
            sb.append("{\"data\":{");

            keyDelimiter = "";
            
            for(int c = 0, cc = data.getKeySize(); c < cc; c++)
            {   
                key = data.getKey(c);
                
                sb.append(keyDelimiter + "\"" + key + "\":\"" + NTextUtil.toJS(data.getString(r,key)) + "\"");
                keyDelimiter = ",";
            }
            sb.append("}}");
        }

        sb.append("\n]}");
        
        // Restores the caller's use-null setting, which was forced on for the value reads above.
        data.setUseNull(orgUseNull);

        return sb.toString();
    }
}
