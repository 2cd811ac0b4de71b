package com.bellevo.diskoverer.core.monitor;

import static org.junit.Assert.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class FileMonitorServiceTest {

	/** The task runs at once. */
	@Test
	public void runsTaskAtOnce() throws Exception {
		final CountDownLatch ran = new CountDownLatch(1);
		FileMonitorService.start(ran::countDown);
		assertTrue(ran.await(10, TimeUnit.SECONDS));
	}
}
