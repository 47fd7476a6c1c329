/*
 * Servlet-side business base class that only passes the service resource on to the common business
 * base constructor.
 */
package any.core.service.servlet.biz;

import any.core.service.common.NCommonAbstractBiz;
import any.core.service.common.NServiceResource;

public class NAbstractServletBiz extends NCommonAbstractBiz {

	public NAbstractServletBiz( NServiceResource nsr ) {
		super( nsr );
	}
}
