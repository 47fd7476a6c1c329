/*
 * Base for application DAOs, holding the caller's NServiceResource in a final public field.
 */
package any.core.service.application.dao;

import any.core.service.common.NServiceResource;

public class NAbstractApplicationDao {

	public final NServiceResource nsr;

	public NAbstractApplicationDao(NServiceResource nsr) {
		this.nsr = nsr;
	}
}
