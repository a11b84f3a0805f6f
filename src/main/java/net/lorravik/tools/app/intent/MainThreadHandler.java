/*
 * Keeps a single lazily created Handler bound to the main Looper, so that any thread can queue
 * Runnables to run on the UI thread. getInstance builds the one instance on first call, and post
 * and postDelayed hand tasks to its handler. Failures are logged and reported as false or null
 * rather than thrown.
 */
package net.lorravik.tools.app.intent;

import android.os.Handler;
import android.os.Looper;

import net.lorravik.tools.core.util.log.Logger;

/**
 * 主线程Handler<br>
 * 提供在主线程执行的方法
 */
public class MainThreadHandler {

	private static MainThreadHandler instance = null;
	private Handler handler;

	/**
	 * 获取实例<br>
	 */
	public static synchronized MainThreadHandler getInstance() {
		try {
			// If the constructor throws, the catch leaves instance null, so this call returns null
			// and the next call tries again.
			if (instance == null) {
				instance = new MainThreadHandler();
			}
		} catch (Throwable e) {
			Logger.logException("util_", MainThreadHandler.class, e);
		}
		return instance;
	}

    private MainThreadHandler() {
        handler = new Handler(Looper.getMainLooper());
    }

    /**
	 * 判断当前线程是否为主线程
	 * @return true 当前为主线程
	 */
	public static boolean isMainThread(){
		try {
			// Only the main thread's own Looper equals the main Looper.
			return Looper.myLooper() == Looper.getMainLooper();
		} catch (Throwable e) {
			Logger.logException("util_", MainThreadHandler.class, e);
		}
		return false;
	}
    /**
     * 在主线程执行任务
     *
     * @param runnable 任务
     */
    public boolean post(Runnable runnable) {
        // A null task is never queued and yields false.
        if (runnable != null) {
        	try {
        		return handler.post(runnable);
			} catch (Throwable e) {
				Logger.logException("util_", MainThreadHandler.class, e);
			}
        }
        return false;
    }

    /**
     * 延迟在主线程执行任务
     *
     * @param runnable    任务
     * @param delayMillis 延迟时间
     */
    public boolean postDelayed(Runnable runnable, long delayMillis) {
        if (runnable != null) {
        	try {
        		return handler.postDelayed(runnable, delayMillis);
			} catch (Throwable e) {
				Logger.logException("util_", MainThreadHandler.class, e);
			}
        }
        return false;
    }
    
    
}
