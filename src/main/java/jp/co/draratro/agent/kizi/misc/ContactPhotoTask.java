/*
 * Loads one contact's photo from the Contacts provider off the main thread, crops it into a circle
 * with a white rim and shows it in an ImageView. onPreExecute puts the default avatar on the view,
 * doInBackground runs loadContactPhoto, and onPostExecute hands the bitmap to showPhoto. A result
 * is applied only if the view still carries the tag it had at construction, so a view reused for
 * another row keeps its new content. Whether it completes or is cancelled, the task reports itself
 * to its Listener through removeTask.
 */
package jp.co.draratro.agent.kizi.misc;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.ContactsContract;
import android.widget.ImageView;

import com.draratro.csx.sagent.recipe.common.api.contact.ContactItem;

import java.io.ByteArrayInputStream;

import jp.co.draratro.agent.client.AppResource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Raw AsyncTask, so parameters arrive as Object[] and the result as Object, and the overrides cast
 * them.
 */
public class ContactPhotoTask extends AsyncTask {

    private final Logger mLogger;
    private final ImageView imageView;
    private final Listener callback;
    /**
     * Captured at construction and compared in showPhoto; it must be non-null because equals is
     * called on it.
     */
    private final Object tag;
    private final Context mContext;
    /**
     * Set during the background load and read in showPhoto; it stays 0 when the item is null.
     */
    private long mContactId=0;

    /**
     * A callback interface that the owner of this task must
     * implement to get access the data.
     */
    public static interface Listener {
        public void putImage(long contactId, Bitmap bytes);
        /**
         *    Remove Task of List
         */
        public void removeTask(ContactPhotoTask task);
    }

    /**
     * Constructor of <code>ContactPhotoTask</code>.
     *
     * @param imageView  the image view on which the profile picture should be
     *                   shown
     * @param listener   the caller of this task who process the result
     */
    public ContactPhotoTask(ImageView imageView, Context mContext, Listener listener) {

        this.mLogger = LoggerFactory.getLogger(ContactPhotoTask.class);

        this.imageView = imageView;
        this.mContext = mContext;
        this.callback = listener;
        this.tag = this.imageView.getTag();

    }

    /**
     * Returns a new ARGB_8888 bitmap of the same size: a white disc is drawn, the photo is drawn
     * over it so only pixels inside the disc remain, then a 5-pixel white ring is stroked on the
     * edge. The radius is half the width, so a 96x96 photo gives a circle centred at 48,48 with
     * radius 48.
     */
    private static Bitmap makeCircular(Bitmap bitmap) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
                bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());

        paint.setAntiAlias(true);
        // Starts fully transparent so everything outside the circle stays see-through.
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(Color.WHITE);
        canvas.drawCircle(bitmap.getWidth() / 2, bitmap.getHeight() / 2,
                bitmap.getWidth() / 2, paint);
        // SRC_IN keeps source pixels only where the destination already has alpha, that is, inside
        // the disc.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);

        //Outline Color = White
        paint.setColor(Color.WHITE);
        //Stroke Style = Stroke
        paint.setStyle(Paint.Style.STROKE );
        paint.setStrokeWidth(5);
        //Draw circle
        canvas.drawCircle(bitmap.getWidth()/2, bitmap.getWidth()/2, bitmap.getWidth()/2, paint);
        return output;
    }

    /**
     * Load the profile picture. {@code params[0]} is the
     * {@code ContactItem} whose contact id is used for getting the profile picture.
     *
     * @param params {@code ContactItem} whose profile picture is to
     *               be shown
     * @return the circular profile picture, or null
     */
    protected Bitmap loadContactPhoto(ContactItem... params) {
        mLogger.debug("[Sync]doInBackground run call enter");

        Bitmap result = null;
        // A task cancelled before its background step starts returns null without querying the
        // provider.
        if (isCancelled()) {
            mLogger.debug("[Sync]doInBackground run call canceled");
            return result;
        } else {
            ContactItem Contact = params[0];
            if (Contact != null) {
                mContactId = Contact.getContactId();
                // Builds the contact's URI and appends the photo sub-directory, whose PHOTO column
                // holds the image bytes as a blob.
                Uri photoUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, mContactId);
                Uri photoURI = Uri.withAppendedPath(photoUri,
                        ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);
                Cursor photoCursor = mContext.getContentResolver().query(
                        photoURI,
                        new String[] {ContactsContract.Contacts.Photo.PHOTO},
                        null,
                        null,
                        null
                );
                // No cursor, no row or a null blob all leave the result null, so showPhoto leaves
                // the default avatar in place.
                if (photoCursor != null) {
                    try {
                        if (photoCursor.moveToFirst()) {
                            byte[] data = photoCursor.getBlob(0);
                            if (data != null) {
                                Bitmap photo = BitmapFactory.decodeStream(new ByteArrayInputStream(data));
                                // 画像を円形に切り抜く
                                result = makeCircular(photo);
                            }
                        }
                    } finally {
                        // Closed in finally so a failure while decoding or cropping does not leave
                        // the cursor open.
                        photoCursor.close();
                    }
                }

            }
            mLogger.debug("[Sync]doInBackground run call leave");
            return result;
        }

    }

    /**
     * Show profile picture. The result is the
     * loaded {@code Bitmap}.
     *
     * @param result the loaded image
     */
    protected void showPhoto(Bitmap result) {
        super.onPostExecute(result);
        mLogger.debug("[Sync]onPostExecute run call enter");

        mLogger.debug("[Sync]onPostExecute Tag({}) == getTag({})", this.tag, this.imageView.getTag());

        // All three must hold: the view still has the original tag, a bitmap was produced, and the
        // task was not cancelled meanwhile; only then is the photo shown and offered to the cache.
        if (this.tag.equals(this.imageView.getTag()) && null != result && !isCancelled()) {
            mLogger.debug("[Sync]imageViewIcon.setImageBitmap");
            this.imageView.setImageBitmap(result);
            this.callback.putImage(mContactId, result);
        }



        // Called unconditionally so the owner's task list shrinks even when nothing was shown.
        this.callback.removeTask(this);
        mLogger.debug("[Sync]onPostExecute run call leave");
    }

    @Override
    protected Object doInBackground(Object[] params) {
        // The cast works because the caller passes a ContactItem[] as the whole varargs array
        // rather than wrapping it.
        return loadContactPhoto((ContactItem[]) params);
    }

    @Override
    protected void onCancelled() {
        mLogger.debug("[Sync]onCancelled");
        // onPostExecute is not called for a cancelled task, so the removal has to happen here as
        // well.
        this.callback.removeTask(this);
        super.onCancelled();
    }

    @Override
    protected void onPostExecute(Object result) {
        showPhoto((Bitmap) result);
    }

    @Override
    protected void onPreExecute() {
        mLogger.debug("[Sync]onPreExecute run call enter");
        // Clears any photo a reused view still shows while the real one loads.
        this.imageView.setImageResource(AppResource.DrawableRes.sagent_ic_default_avatar);
        mLogger.debug("[Sync]onPreExecute run call leave");
    }
}
