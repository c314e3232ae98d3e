/*
 * Lazily created singleton around one thread pool. The core size comes from LKUtils.getCoreSize
 * and the maximum is unbounded. A SynchronousQueue hands each task straight to a thread, so a new
 * thread starts whenever none is idle. Idle non-core threads end after 3 seconds. Threads are
 * named LK_Platform-1, LK_Platform-2 and so on. Rejected tasks are dropped without an error.
 */
package com.lk.oversea.ui;

import com.lk.oversea.utils.LKUtils;

import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class LKOverseaExecutor {

	private ThreadPoolExecutor threadPoolExecutor;
	/**
	 * The default of 3 is replaced by LKUtils.getCoreSize when the pool is built.
	 */
	private int corePoolSize = 3;
	private static LKOverseaExecutor _instance;

	private LKOverseaExecutor() {
		threadPoolExecutor = createThreadPool();
	}

	private ThreadPoolExecutor createThreadPool() {
		if (threadPoolExecutor == null) {
			corePoolSize=LKUtils.getCoreSize();
			threadPoolExecutor = new ThreadPoolExecutor(corePoolSize,
					Integer.MAX_VALUE, 3, TimeUnit.SECONDS,
					new SynchronousQueue<Runnable>(), new ThreadFactory() {
						private final String NAME = "LK_Platform-";
						private final AtomicInteger IDS = new AtomicInteger(1);

						public Thread newThread(Runnable r) {
							return new Thread(r, NAME + IDS.getAndIncrement());
						}
					}, new ThreadPoolExecutor.DiscardPolicy());
		}
		return threadPoolExecutor;
	}

	public static LKOverseaExecutor getInstance() {
		if (_instance == null)
			_instance = new LKOverseaExecutor();
		return _instance;
	}

	public void execute(Runnable work) {
		threadPoolExecutor.execute(work);
	}
}
