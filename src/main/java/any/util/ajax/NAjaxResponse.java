/*
 * Concrete response that uses the base class writing unchanged.
 */
package any.util.ajax;

import javax.servlet.http.HttpServletResponse;

public class NAjaxResponse extends NAbstractAjaxResponse
{

    public NAjaxResponse(HttpServletResponse res)
    {
        super(res);
    }
}
