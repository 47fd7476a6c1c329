/*
 * Concrete request whose appendSystemData adds nothing, so the system data stays empty.
 */
package any.util.ajax;

import any.core.exception.NException;

import javax.servlet.http.HttpServletRequest;

public class NAjaxRequest extends NAbstractAjaxRequest
{
    public NAjaxRequest(HttpServletRequest req) throws NException
    {
        super(req);
    }


    protected void appendSystemData()
    {
    }
}
