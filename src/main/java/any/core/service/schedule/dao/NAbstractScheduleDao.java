/*
 * Base schedule data-access class that keeps the given NServiceResource in a public final field.
 */
package any.core.service.schedule.dao;

import any.core.service.common.NServiceResource;

public class NAbstractScheduleDao {
	public final NServiceResource nsr;

	public NAbstractScheduleDao(NServiceResource nsr) {
		this.nsr = nsr;
	}
}
