package com.bellevo.diskoverer.core.monitor;

import com.bellevo.diskoverer.core.common.ResourceReader;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class FileMonitorService {

	/**
	 * Runs the given task now and then every 60 seconds after each run ends
	 * @param r task to run
	 */
	public static void start(Runnable r){
		ResourceReader.getInstance().getValue("sourceDir");
		ScheduledExecutorService ses=Executors.newSingleThreadScheduledExecutor();
		ses.scheduleWithFixedDelay(r,0,60,TimeUnit.SECONDS);
	}	
}
