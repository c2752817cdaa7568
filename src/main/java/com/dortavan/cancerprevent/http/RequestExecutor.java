/*
 * Runs Runnables, such as StudyHttpRequest tasks, on one static pool of five threads. Extra tasks
 * wait in the pool's queue until a thread frees up.
 */
package com.dortavan.cancerprevent.http;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 异步请求执行器
 */
public class RequestExecutor {

	private static final int THREAD_NUMBER = 5;
	private static ExecutorService threadPool = Executors
			.newFixedThreadPool(THREAD_NUMBER);

	/**
	 * 异步执行一个请求
	 * 
	 * @param request
	 *            , 请求任务
	 */
	public static void doAsync(Runnable request) {
		threadPool.execute(request);
	}

}
