/*
 * Base business class for schedule work; it passes its NServiceResource straight to
 * NCommonAbstractBiz.
 */
package any.core.service.schedule.biz;

import any.core.service.common.NCommonAbstractBiz;
import any.core.service.common.NServiceResource;

public class NAbstractScheduleBiz extends NCommonAbstractBiz {
	public NAbstractScheduleBiz(NServiceResource nsr) {
		super(nsr);
	}
}
