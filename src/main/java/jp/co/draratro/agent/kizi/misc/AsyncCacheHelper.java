/*
 * Shows contact photos in ImageViews, serving them from a PhotoCache keyed by contact id and, on a
 * miss, starting a ContactPhotoTask on the shared AsyncTask thread pool. Each started task is
 * tracked in runningTasks and reports back through the Listener methods: putImage caches the
 * loaded bitmap and removeTask drops the finished or cancelled task from the list. cancelAllTasks
 * stops every tracked task, and clearImageCache empties the cache without touching tasks.
 */
package jp.co.draratro.agent.kizi.misc;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.draratro.csx.sagent.recipe.common.api.contact.ContactItem;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.RejectedExecutionException;

import jp.co.draratro.agent.client.activities.ClientActivity;
import jp.co.draratro.agent.client.model.ModelType;
import jp.co.draratro.agent.client.model.dialog.DialogModel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AsyncCacheHelper implements ContactPhotoTask.Listener {
    /**
     * Instance of the logger.
     */
    private final Logger mLogger = LoggerFactory.getLogger(PhotoCache.class);
    /**
     * Cache
     */
    private PhotoCache photoCache;

    /**
     * {@link Context} used for accessing resources.
     */
    private Context mContext;

    /**
     * Read on every putImage call to decide whether a loaded photo is kept; while it is null
     * nothing is cached.
     */
    DialogModel mDialogModel;

    private ContactPhotoTask currentTask;
    /**
     * Running setImageIcon task.
     */
    private final ArrayList<ContactPhotoTask> runningTasks = new ArrayList<>();

    /**
     * Constructor.
     */
    public AsyncCacheHelper(Context context, int maxSize) {
        mLogger.debug("[Cache]AsyncCacheHelper(Context)");
        mContext = context;
        // Class.cast throws ClassCastException unless the context is a ClientActivity, so this
        // helper can only be built from that activity.
        mDialogModel = (DialogModel) ClientActivity.class.cast(mContext).getModel(ModelType.DIALOG);
        photoCache = new PhotoCache(maxSize, context);
    }

    private void cacheBitmap(long key, Bitmap bitmap) {
        if (null != photoCache) {
            photoCache.putBitmap(key, bitmap);
        }
    }

    private Bitmap getCachedBitmap(long key) {
        mLogger.debug("[Cache]getCommunicationImage");

        if (null != photoCache) {
            return photoCache.getBitmap(key);
        }
        return null;
    }

    /**
     * Called when a task has loaded a contact photo.
     * Caches the image unless the dialog context is done.
     */
    @Override
    public void putImage(long contactId, Bitmap bitmap) {
        // The task has already put the bitmap on its view before calling here, so this guard only
        // decides whether it is kept for later setImage calls.
        if (mDialogModel != null && DialogModel.DialogContextState.DIALOG_CONTEXT_DONE != mDialogModel.getDialogContextState()) {
            mLogger.debug("[Cache]putCacheImage");
            cacheBitmap(contactId, bitmap);
        }
    }

    public void setImage(ImageView imageView, ContactItem contactItem) {
        // contactItem must not be null; its id is read directly as the cache key.
        Bitmap cachedBitmap = getCachedBitmap(contactItem.getContactId());
        if (null != cachedBitmap) {
            mLogger.debug("[Cache]setCacheImageBitmap");
            imageView.setImageBitmap(cachedBitmap);
        } else {
            mLogger.debug("[Cache]startAsyncTask RunningAsyncTasks.add({}) run call enter",
                    runningTasks.size());
            try {
                currentTask = new ContactPhotoTask(imageView, mContext, this);
                // The parallel pool lets several rows load at once instead of queueing on the
                // default serial executor; the array is passed as the whole varargs argument,
                // which the task reads as params[0].
                currentTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new ContactItem[]{contactItem});
                // Added only after a successful start, so a rejected task is never tracked and
                // nothing later tries to cancel it.
                runningTasks.add(currentTask);
            } catch (RejectedExecutionException e) {
                mLogger.error("startAsyncTask : RejectedExecutionException occurred!");
            }
            mLogger.debug("[Cache]startAsyncTask RunningAsyncTasks.add({}) run call leave",
                    runningTasks.size());
        }
    }

    @Override
    public void removeTask(ContactPhotoTask task){
        mLogger.debug("[Sync]deleteListAsyncTask run call enter");
        if (task != null) {
            mLogger.debug("[Sync]deleteListAsyncTask mRunningAsyncTasks.size={}",
                    runningTasks.size());
            for (int i = 0; i < runningTasks.size(); i++) {
                // ContactPhotoTask does not override equals, so this matches the same instance;
                // only the first match is removed, and a task not in the list is ignored.
                if (runningTasks.get(i).equals(task)) {
                    mLogger.debug("[Sync]mRunningAsyncTasks.get({}) == asyncPhotosAsyncTask({})",
                            runningTasks.get(i), task);
                    runningTasks.remove(i);
                    break;
                }
            }
        }
        mLogger.debug("[Sync]deleteListAsyncTask run call leave");
    }

    /**
     * Cancels and removes all running tasks.
     */
    public void cancelAllTasks() {
        final Iterator<ContactPhotoTask> iTask;
        mLogger.debug("[Cache]cancelAsyncTasks RunningAsyncTasks.remove({}) run call enter",
                runningTasks.size());
        for (iTask = runningTasks.iterator(); iTask.hasNext(); ) {
            mLogger.debug("[Sync]onDFW-Cancel");
            currentTask = iTask.next();
            // When the cancel takes effect the task gets onCancelled instead of onPostExecute, and
            // its removeTask call then finds nothing because the entry is already gone.
            currentTask.cancel(true);
            // Removing through the iterator avoids ConcurrentModificationException while walking
            // the list.
            iTask.remove();
        }
        mLogger.debug("[Cache]cancelAsyncTasks RunningAsyncTasks.remove({}) run call leave",
                runningTasks.size());
    }
    /**
     * Clear list item cache.
     */
    public void clearImageCache() {
        mLogger.debug("[Cache]clearCommunicationImageCache");
        if (null != photoCache) {
            // Tasks still running may fill the cache again afterwards through putImage.
            photoCache.clearCache();
        }
    }
}
