/*
 * Work unit that NApplicationService.execute runs, then commits or rolls back.
 */
package any.core.service.application.act;

import any.core.service.common.NServiceResource;

public interface NAbstractApplicationAct {

	public void	execute(NServiceResource nsr) throws Exception;
}
