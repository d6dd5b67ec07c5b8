/*
 * Runs Runnables on a process-wide fixed pool of 10 threads and posts them to the main looper. The
 * pool is static and is created when the class loads. The main Handler is made in the private
 * constructor, so instance methods reached through getInstance always have it. CPU_COUNT is only
 * logged.
 */
package app.util;

import android.os.Handler;
import android.os.Looper;

import com.alvetec.control.utils.LogUtils;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * 线程管理（全局）
 */
public class ThreadManager {
    private static final String TAG = "ThreadManager";
    private static volatile ThreadManager sInstance = null;
    //获取CPU的核心数
    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
    //线程池大小
    private static final int POOL_SIZE = 10;
    //自定义线程池
    private static Executor executor = Executors.newFixedThreadPool(POOL_SIZE);
    //主线程Handler
    private static Handler mainHandler;



    //构造方法
    private ThreadManager(){
        LogUtils.d("ThreadManager  :  "+ CPU_COUNT + "   =   " + POOL_SIZE);
        mainHandler = new Handler(Looper.getMainLooper());
    }

    //单例获取
    public static ThreadManager getInstance(){
        // Double-checked locking: sInstance is volatile, so a second thread never sees a partly
        // built instance.
        if (null == sInstance) {
            synchronized (ThreadManager.class) {
                if (null == sInstance) {
                    sInstance = new ThreadManager();
                }

            }
        }
        return sInstance;
    }

    /**
     * 只要提交任务,自动分配线程池的子线程去处理
     */
    public void execute(Runnable r) {
        executor.execute(r);
    }

    /**
     * 往主线程发消息
     */
    public void postToMain(Runnable r) {
        mainHandler.post(r);
    }

    /**
     * 判断是否是主线程
     */
    public boolean isMainThread() {
        return Looper.getMainLooper().getThread() == Thread.currentThread();
    }
}
