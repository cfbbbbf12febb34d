/*
 * Holds scheduler configuration as a map from a string key to a SchedulerItem. Each item carries a
 * nullable start flag, a job-store data source name and a Properties bag of extra settings.
 */
package com.allavan.common.schedule.mbean;

import com.allavan.common.config.mbean.IConfigModel;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class ScheduleConfigModel implements IConfigModel {
	private static final long serialVersionUID = 8546153858096626820L;

	/**
	 * Starts empty. setSchedulerMap replaces the reference without copying, so later changes to
	 * the caller's map show up here, and passing null leaves the field null.
	 */
	private Map<String, SchedulerItem> schedulerMap = new HashMap<String, SchedulerItem>();

	public Map<String, SchedulerItem> getSchedulerMap() {
		return schedulerMap;
	}

	public void setSchedulerMap(Map<String, SchedulerItem> schedulerMap) {
		this.schedulerMap = schedulerMap;
	}

	public static class SchedulerItem implements Serializable {

		private static final long serialVersionUID = 1L;
		/**
		 * Boxed Boolean, so an unset flag stays null rather than false.
		 */
		private Boolean schedulerStartFlag;
		private String jobStoreDataSourceName;
		private Properties extProperty = new Properties();

		public Boolean getSchedulerStartFlag() {
			return schedulerStartFlag;
		}

		public void setSchedulerStartFlag(Boolean schedulerStartFlag) {
			this.schedulerStartFlag = schedulerStartFlag;
		}

		public String getJobStoreDataSourceName() {
			return jobStoreDataSourceName;
		}

		public void setJobStoreDataSourceName(String jobStoreDataSourceName) {
			this.jobStoreDataSourceName = jobStoreDataSourceName;
		}

		public Properties getExtProperty() {
			return extProperty;
		}

		/**
		 * Merges instead of replacing: incoming entries overwrite matching keys and the other keys
		 * stay. For example, {a=1} merged with {a=2, b=3} gives {a=2, b=3}. A null argument is
		 * ignored, so the field is never null.
		 */
		public void setExtProperty(Properties extProperty) {
			if (extProperty != null) {
				this.extProperty.putAll(extProperty);
			}
		}
	}

}
