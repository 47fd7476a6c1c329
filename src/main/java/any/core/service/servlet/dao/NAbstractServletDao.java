/*
 * Servlet-side data-access base class that keeps the given service resource in a public final
 * field.
 */
package any.core.service.servlet.dao;

import any.core.service.common.NServiceResource;

public class NAbstractServletDao {

	public final NServiceResource nsr;

	public NAbstractServletDao( NServiceResource nsr ) {
		this.nsr = nsr;
	}
}
