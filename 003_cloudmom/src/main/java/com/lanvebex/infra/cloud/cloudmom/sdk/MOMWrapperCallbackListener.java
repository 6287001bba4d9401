/*
 * Callback that the scale wrappers call with each task notification they accept.
 */
package com.lanvebex.infra.cloud.cloudmom.sdk;

import com.lanvebex.infra.cloud.cloudmom.MOMException;
import com.lanvebex.infra.cloud.cloudmom.MomMapMessage;

public interface MOMWrapperCallbackListener {
	
	
	public void execute(MomMapMessage message) throws MOMException;
	
}
