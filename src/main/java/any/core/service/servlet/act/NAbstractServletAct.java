/*
 * Contract for a servlet action: one method that handles a request and response with the
 * per-request service resource.
 */
package any.core.service.servlet.act;

import any.core.service.common.NServiceResource;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public interface NAbstractServletAct {

	public void execute( HttpServletRequest req, HttpServletResponse res, NServiceResource nsr ) throws Exception;
}
