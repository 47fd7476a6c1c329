/*
 * Adds nothing to NCommonAbstractBiz; the constructor forwards the resource, so each instance gets
 * its own NCommonDao.
 */
package any.core.service.application.biz;

import any.core.service.common.NCommonAbstractBiz;
import any.core.service.common.NServiceResource;

public class NAbstractApplicationBiz extends NCommonAbstractBiz {

	public NAbstractApplicationBiz(NServiceResource nsr) {
		super(nsr);
	}
}
