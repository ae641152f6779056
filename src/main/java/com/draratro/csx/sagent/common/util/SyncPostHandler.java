/*
 * Posts a Runnable to this handler's Looper thread and, on request, blocks the caller until it has
 * run. When the caller is already on that thread, the Runnable runs inline instead, so the caller
 * never waits on its own queue.
 */
package com.draratro.csx.sagent.common.util;

import android.os.Handler;

import java.util.concurrent.CountDownLatch;

public final class SyncPostHandler extends Handler {


    /**
     * Runnableをpostする。<br>
     * Looperスレッドから呼ばれた場合は直接実行し、それ以外でwaitがtrueならrunの完了を待つ。
     *
     * @param wait runの完了を待つか
     * @param runnable 実行するRunnable
     * @return postに成功したか
     */
    public boolean postMaybeWait(boolean wait, Runnable runnable) {
        // Compares thread IDs to decide whether the caller is the Looper thread.
        if (this.getLooper().getThread().getId() != Thread.currentThread().getId()) {
            if (wait) {
                // Looperスレッドから実行される場合以外はrunの完了を待つ
                final CountDownLatch latch = new CountDownLatch(1);
                boolean successToPost = super.post(new Runnable() {
                    @Override
                    public void run() {
                        runnable.run();
                        latch.countDown();
                    }
                });
                // A failed post, for example when the Looper is quitting, means the latch would
                // never count down. Returning here avoids waiting forever.
                if (!successToPost) {
                    return false;
                }
                try {
                    latch.await();
                }
                catch (InterruptedException e) {
                    // Restores the interrupt flag so callers can still see it. The method then
                    // returns true because the post succeeded, even though the Runnable may not
                    // have run yet.
                    Thread.currentThread().interrupt();
                }
                return successToPost;
            } else {
                return super.post(runnable);
            }
        }
        else {
            // On the Looper thread the Runnable runs right away, ahead of any queued messages,
            // whatever the value of wait.
            runnable.run();
            return true;
        }
    }

}
