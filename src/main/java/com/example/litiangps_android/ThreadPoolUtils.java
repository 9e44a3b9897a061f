/*
 * Runs background work on one shared cached pool, which starts threads as needed and reuses idle
 * ones.
 */
package com.example.litiangps_android;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 后台线程池
 */
public class ThreadPoolUtils {
	private static final ExecutorService POOL = Executors.newCachedThreadPool();

	public static void execute(Runnable runnable) {
		POOL.execute(runnable);
	}
}
