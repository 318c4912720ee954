/*
 * Holds process-wide executors: a single thread for IO, a pool of three for network work, and one
 * that posts to the main Looper.
 */
package com.welrovan.smart.android.theme.api

import android.os.Handler
import android.os.Looper
import java.util.concurrent.Executor
import java.util.concurrent.Executors

object AppExecutors {
    /**
     * A single thread, so tasks given to executeOnIoThread run one at a time in submission order.
     */
    private val diskIO: Executor = Executors.newSingleThreadExecutor()
    private val networkIO: Executor = Executors.newFixedThreadPool(3)
    private val mainThread: Executor = MainThreadExecutor()

    fun executeOnIoThread(runnable: Runnable) {
        diskIO.execute(runnable)
    }

    fun executeOnNetworkThread(runnable: Runnable) {
        networkIO.execute(runnable)
    }

    fun executeOnMainThread(runnable: Runnable) {
        // Already on the main thread, the task runs inline before this returns; otherwise it is
        // queued.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run()
        } else {
            mainThread.execute(runnable)
        }
    }

    fun networkIO(): Executor {
        return networkIO
    }

    private class MainThreadExecutor : Executor {
        private val mainThreadHandler = Handler(Looper.getMainLooper())
        override fun execute(command: Runnable) {
            mainThreadHandler.post(command)
        }
    }
}
