/*
 * Runtime listener that ties ExecutorServiceCache to the runtime's lifecycle: start calls init and
 * stop calls destory.
 */
package com.peldelia.ext.common.asyn.startup;

import com.allavan.runtime.core.IRuntimeListener;
import com.allavan.runtime.core.RuntimeEvent;
import com.peldelia.common.asyn.impl.ExecutorServiceCache;

public class AppAsynStartupRuntimeListener implements IRuntimeListener {

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.allavan.runtime.core.IRuntimeListener#start(com.allavan.runtime.core.RuntimeEvent)
	 */
	public void start(RuntimeEvent envent) {
		ExecutorServiceCache.init();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.allavan.runtime.core.IRuntimeListener#stop(com.allavan.runtime.core.RuntimeEvent)
	 */
	public void stop(RuntimeEvent envent) {
		// Runs on every stop event, whether or not the matching start ran before it.
		ExecutorServiceCache.destory();

	}

}
