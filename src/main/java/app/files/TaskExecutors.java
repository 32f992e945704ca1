/*
 * Holds three shared executors: a fixed pool of ten threads for I/O, a fixed pool of three for
 * network work, and one that posts to the main thread's Looper. getInstance creates the
 * process-wide instance lazily with double-checked locking, while the public constructor lets
 * other executors be supplied, for example in tests.
 */
package app.files;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TaskExecutors {
    /**
     * Volatile so that a thread reading a non-null value also sees the fully constructed instance;
     * double-checked locking depends on this.
     */
    private static volatile TaskExecutors sInstance;

    private static final Object LOCK = new Object();
    private final ExecutorService ioExecutor;
    private final Executor mainExecutor;
    private final ExecutorService networkExecutor;

    private static class MainThreadExecutor implements Executor {
        private final Handler mainThreadHandler = new Handler(Looper.getMainLooper());

        @Override
        public void execute(@NonNull Runnable command) {
            // Always posts, so a command runs on a later Looper pass even when execute is called
            // from the main thread.
            mainThreadHandler.post(command);
        }
    }

    public static TaskExecutors getInstance() {
        if (sInstance == null) {
            synchronized (LOCK) {
                // The second check stops two threads that both saw null before locking from
                // building two instances.
                if (sInstance == null) {
                    // The argument order matches the constructor: the ten-thread pool becomes the
                    // I/O executor and the three-thread pool the network executor.
                    sInstance = new TaskExecutors(
                            Executors.newFixedThreadPool(10),
                            Executors.newFixedThreadPool(3),
                            new MainThreadExecutor());
                }
            }
        }
        return sInstance;
    }

    public ExecutorService getIoExecutor() {
        return ioExecutor;
    }

    public Executor getMainExecutor() {
        return mainExecutor;
    }

    public TaskExecutors(ExecutorService ioExecutor, ExecutorService networkExecutor, Executor mainThreadExecutor) {
        this.ioExecutor = ioExecutor;
        this.networkExecutor = networkExecutor;
        this.mainExecutor = mainThreadExecutor;
    }

}
