/*
 * Gives each business object the caller's NServiceResource and a new NCommonDao built over that
 * same resource.
 */
package any.core.service.common;

import any.util.dao.common.NCommonDao;

public abstract class NCommonAbstractBiz {

	public final NServiceResource	nsr;
	public final NCommonDao			dao;

	public NCommonAbstractBiz(NServiceResource nsr) {
		this.nsr	= nsr;
		this.dao	= new NCommonDao(nsr);
	}
}
