/*
 * Writes data sets to the servlet response as objects that each hold an id, a header array of
 * column ids and a data array of rows. The object remembers whether anything has been written yet.
 * Each later flush then starts with a comma line, so successive calls form a comma-separated list,
 * and no enclosing brackets are written. Single rows are wrapped as one-row sets, and flushAll
 * writes every data set held under the keys of a container.
 */
package any.util.ajax;

import any.core.config.NConfig;
import any.core.dataset.NDataProtocol;
import any.core.dataset.NMultiData;
import any.core.dataset.NSingleData;
import any.util.etc.NTextUtil;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletResponse;

public abstract class NAbstractAjaxResponse
{
    protected HttpServletResponse res;
    /**
     * Set after the first write; from then on each flush starts with a comma line.
     */
    private   boolean             isDataFlushed;


    public NAbstractAjaxResponse(HttpServletResponse res)
    {
        this.res = res;
        // Defaults to text/html in the configured charset; a later setContentType call replaces
        // it.
        this.setContentType("text/html; charset=" + NConfig.getCharset());
    }


    public void setContentType(String contentType)
    {
        res.setContentType(contentType);
    }


    public void flush(String text) throws Exception
    {
        // Null or empty text writes nothing and leaves the comma flag unchanged.
        if (text == null ||  text.equals("")) return;

        if (isDataFlushed) res.getWriter().println(",");

        res.getWriter().println(text);
        isDataFlushed = true;
    }


    public void flush(NSingleData data) throws Exception
    {
        this.flush(data, null);
    }


    public void flush(NSingleData data, String id) throws Exception
    {   
        // The row is wrapped in a one-row set with the same id; a null or empty row gives a set
        // with no rows.
        NMultiData multiData = new NMultiData((data == null) ? "" : data.getId());

        if (data != null && !data.isEmpty())
        {
            multiData.addSingleData(data);
        }
        
        this.flush(multiData, id);
    }


    public void flush(NMultiData data) throws Exception
    {
        this.flush(data, null);
    }


    public void flush(NMultiData data, String id) throws Exception
    {
        PrintWriter writer = res.getWriter();

        if (isDataFlushed) writer.println(",");
        if (data == null) data = new NMultiData();
        
        // The use-null setting is forced on while values are read and restored at the end.
        boolean orgUseNull = data.isUseNull();
        data.setUseNull(true);
        
        String keyDelimiter = null;
        String key          = null;
        
        // An explicit id wins over the set's own id; the id line is left out only when both are
        // null.
        if (id == null) id  = data.getId(); 
        
        writer.println("{");

        if (id != null) 
            writer.println("\"id\":\"" + id + "\",");
        
        writer.println("\"header\":[");
        
        for (int c = 0, cc = data.getKeySize(); c < cc; c++)
        {
            if (c > 0) writer.print(",");
            writer.print("{\"id\":\"" + data.getKey(c) + "\"}");
        }
        
        writer.println();
        writer.println("],");
        writer.println("\"data\":["); 

        for (int r = 0, rr = data.getRowSize(); r < rr; r++)
        {
            if (r > 0) writer.println(",");
            
            writer.print("{\"data\":{");
            keyDelimiter = "";
            
            for (int c = 0, cc = data.getKeySize(); c < cc; c++)
            {
                key = data.getKey(c);
                // Keys are written unchanged, while each value passes through NTextUtil.toJS.
                writer.print(keyDelimiter + "\"" + key + "\":\"" + NTextUtil.toJS(data.getString(r, key)) + "\"");
                keyDelimiter = ",";
        
            }
            
            writer.print("}}");
        }
        
        writer.println();
        writer.print("]}");
        
        data.setUseNull(orgUseNull);
        isDataFlushed = true;
    }


    public void flush(NDataProtocol data, String id) throws Exception
    {
        if (data == null) return;

        // Only exact classes match, so subclass instances and other types write nothing.
        if (data.getClass() == NSingleData.class)
        {
            this.flush((NSingleData)data, id);
        }
        else if (data.getClass() == NMultiData.class)
        {
            this.flush((NMultiData)data, id);
        }
    }
    
    
    /**
     * Each value is flushed with its key as id, so keys list and detail give two comma-separated
     * objects with ids list and detail. Every value must be an NDataProtocol.
     */
    public void flushAll(NSingleData data) throws Exception
    {   
        for (int i=0, ii = data.getKeySize(); i < ii; i++) 
        {
            this.flush((NDataProtocol)data.get(data.getKey(i)), data.getKey(i));    
        }
    }
}
