package jp.co.draratro.agent.client.dialog.api.listener;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.CountDownLatch;

/**
 * Runs the dialog tasks and their listener callbacks one after another on the main thread.
 */
public final class DialogTaskExecutor {

    private static final Handler sHandler = new Handler(Looper.getMainLooper());

    private DialogTaskExecutor() {
    }

    /**
     * Queues the task on the main thread and returns at once.
     *
     * @param task the task to run
     */
    public static void execute(final Runnable task) {
        sHandler.post(task);
    }

    /**
     * Runs the task on the main thread and waits until it has run. Called on the main thread, the
     * task runs at once.
     *
     * @param task the task to run
     * @throws InterruptedException when the wait is interrupted
     */
    public static void runAndWait(final Runnable task) throws InterruptedException {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
            return;
        }
        final CountDownLatch done = new CountDownLatch(1);
        sHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    task.run();
                } finally {
                    done.countDown();
                }
            }
        });
        done.await();
    }
}
