/*
 * Runtime listener that, when the runtime starts, hands the user configuration's "Dict" module to
 * DictManager to set up its dictionary factory; stopping does nothing.
 */
package com.peldelia.web.startup;

import com.allavan.infra.config.Configuration;
import com.allavan.runtime.core.IRuntimeListener;
import com.allavan.runtime.core.RuntimeEvent;
import com.allavan.server.dict.DictManager;

public class WebUIStartUpListener implements IRuntimeListener {

	public void start(RuntimeEvent event) {
		// The module is looked up by the exact name "Dict" and passed on as-is.
		Configuration.Module dictModule = event.getUserConfiguration().getModule("Dict");
		DictManager.initDictFactory(dictModule);
	}

	public void stop(RuntimeEvent event) {
	}
}
