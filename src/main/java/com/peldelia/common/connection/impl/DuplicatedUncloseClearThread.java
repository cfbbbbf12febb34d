/*
 * Runs as a background daemon loop that, on each pass, walks every data source name from CacheUtil
 * and prunes connection, statement and result set entries whose recorded stack trace equals an
 * earlier entry's, keeping the first of each group. CacheUtil starts one instance from its static
 * initializer; stopThis clears the shared flag so the loop ends after its current pass.
 */
package com.peldelia.common.connection.impl;

import com.allavan.common.connection.mbean.CacheConstants;
import com.allavan.common.connection.mbean.IStackTrackBean;
import com.allavan.runtime.core.TraceLoggerFactory;
import com.allavan.system.logging.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * thread to clear all same unclose sql statement from cache.
 */
public class DuplicatedUncloseClearThread extends Thread implements Runnable {
	private final static Logger logger = TraceLoggerFactory.getLogger(DuplicatedUncloseClearThread.class);

	public static long interval = 2000; // 2s

	/**
	 * Volatile so the write in stopThis is seen by the running loop.
	 */
	private static volatile boolean flag = true;

	public DuplicatedUncloseClearThread() {
		this.setName("Connection-Cache-Duplicated-Unclose-Clear-Thread");
		// Daemon so this thread does not keep the JVM running.
		this.setDaemon(true);
	}

	public void run() {
		while (flag) {
			try {

				String[] dsNames = CacheUtil.getDSNames();
				for (String dsName : dsNames) {
					// clear connection cache
					clearDuplicatedUnclose(dsName, CacheConstants.CONNECTION_CACHE_NAME);
					// clear statement cache
					clearDuplicatedUnclose(dsName, CacheConstants.STATEMENT_CACHE_NAME);
					// clear result set cache
					clearDuplicatedUnclose(dsName, CacheConstants.RESULTSET_CACHE_NAME);
				}
				
			
				// The sleep is inside the try, so a pass that throws is logged and the next pass
				// starts without waiting; since Throwable is caught, an interrupt does not end the
				// loop, only the flag does.
				Thread.sleep(interval);
			} catch (Throwable e) {
				logger.error(e);
			}
		}

	}

	/**
	 * 停止线程
	 */
	public static void stopThis() {
		flag = false;
	}
	
	/**
	 * 去除重复对象
	 * @param dsName
	 * @param cacheName
	 */
	private void clearDuplicatedUnclose(String dsName, String cacheName){
		Object[] values = CacheUtil.getCacheValues(dsName, cacheName);
		List<String> beRmKeys =  new ArrayList<String>();
		// Pairwise scan over values in key-set order; only the later index j is collected, so the
		// first bean with a given stack survives. With stacks A, B, A, A, the last two are added
		// at i=0 and the last again at i=2; removing an id twice just returns null.
		for(int i=0; i<values.length-1; i++){
			IStackTrackBean bean = (IStackTrackBean)values[i];
            if(null == bean) continue;
			String stack = bean.getStackTrack();
            if(stack == null) continue;
			for(int j=i+1; j<values.length; j++){
                IStackTrackBean comparedBean = (IStackTrackBean)values[j];
                String comparedStack = comparedBean.getStackTrack();
                if(comparedStack == null) continue;

				if(stack.equals(comparedStack)){
					beRmKeys.add(comparedBean.getId());
				}
			}
		}
		
		// cacheName is the bare suffix constant, which selects the remove method that prefixes it
		// with dsName again.
		if(CacheConstants.CONNECTION_CACHE_NAME.equals(cacheName)){
			for(String id: beRmKeys){
				CacheUtil.removeConnection(dsName, id);
			}
		} else if(CacheConstants.STATEMENT_CACHE_NAME.equals(cacheName)){
			for(String id: beRmKeys){
				CacheUtil.removeStatement(dsName, id);
			}
		} else if(CacheConstants.RESULTSET_CACHE_NAME.equals(cacheName)){
			for(String id: beRmKeys){
				CacheUtil.removeResultSet(dsName, id);
			}
		}
		
	}
}
