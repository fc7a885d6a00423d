/*
 * Runs background work on one shared cached thread pool, which adds a thread when none is idle.
 */
package com.ixrorio.hsp.core;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HSPThreadPoolManager {
	private static final ExecutorService sPool = Executors.newCachedThreadPool();

	public static void execute(Runnable runnable) {
		sPool.execute(runnable);
	}
}
