/*
 * Runs TaskExecuteJob as a Quartz StatefulJob, which Quartz keeps from executing concurrently and
 * whose job data it persists between runs.
 */
package com.peldelia.common.schedule.impl;

import org.quartz.StatefulJob;

public class StatefulTaskExecuteJob extends TaskExecuteJob implements StatefulJob{  
    
    private static final long serialVersionUID = 893573226844705451L;


}
