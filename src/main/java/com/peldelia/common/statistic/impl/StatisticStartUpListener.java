/*
 * Runtime listener that switches statistics on at startup when any group in the user
 * configuration's Statistic module has Status "open". It switches them off again at stop.
 */
package com.peldelia.common.statistic.impl;

import com.allavan.infra.config.Configuration;
import com.allavan.runtime.core.IRuntimeListener;
import com.allavan.runtime.core.RuntimeEvent;
import com.allavan.runtime.core.TraceLoggerFactory;
import com.allavan.system.logging.Logger;
import com.peldelia.ext.common.statistic.StatisticControl2;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class StatisticStartUpListener implements IRuntimeListener {
	private static final Logger logger = TraceLoggerFactory.getLogger(StatisticStartUpListener.class);
	
	public void start(RuntimeEvent envent) {
		logger.trace("StatisticStartUpListener.start() begine.");
		boolean isOpenStatistic = false;
		Configuration userconfig = envent.getUserConfiguration();
		Configuration.Module module = userconfig.getModule("Statistic");
		// Without a Statistic module, the flag stays false and statistics are never opened.
		if (module != null) {
			Map<String, Configuration.Group> groups = module.getGroups();
			Set<String> keys = groups.keySet();
			Iterator<String> it = keys.iterator();
			while(it.hasNext()) {
				String key = it.next();
				Configuration.Group  group = groups.get(key);
				String status = group.getConfigValue("Status");
				// The comparison is case-sensitive and tolerates null, so a group with no Status,
				// or with "Open", doesn't count.
				if("open".equals(status)) {
					isOpenStatistic = true;
				}
				// The first open group ends the scan, and the remaining groups are not read.
				if(isOpenStatistic){
					break;
				}
			}
		}
		if(isOpenStatistic) {
			StatisticControl2.openStatistic();
		}	
		
		logger.trace("StatisticStartUpListener.start() end.");
	}

	public void stop(RuntimeEvent envent) {
		logger.trace("StatisticStartUpListener.stop() begine.");
		// Closes unconditionally, even when start found no open group.
		StatisticControl2.closeStatistic();
	
		logger.trace("StatisticStartUpListener.stop() end.");
	}
}
