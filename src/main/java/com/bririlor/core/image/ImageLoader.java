/*
 * Loads images through Glide, either straight into a view or as compressed bytes, and skips any
 * request whose activity is already destroyed. The view path hands the model to Glide as it is.
 * The byte path starts a background task that fetches the bitmap through Glide with a timeout and
 * falls back to the placeholder resource on failure. The task then crops the image to a 90-pixel
 * square and compresses it toward 32 kilobytes before giving the bytes to a listener on the main
 * thread. The public crop and compression helpers recycle bitmaps along the way.
 */
package com.bririlor.core.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.app.FragmentActivity;
import android.widget.ImageView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.FutureTarget;
import com.bririlor.core.base.BaseApplication;
import com.bririlor.core.image.glide.GlideApp;
import com.bririlor.core.utils.ViewUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.lang.ref.WeakReference;
import java.util.concurrent.TimeUnit;

public class ImageLoader {

    public static void load(Object model, ImageView imageView) {
        load(model, imageView, 0);
    }

    public static void load(Object model, ImageView imageView, int placeHolder) {
        final Context context = imageView.getContext();
        if (context == null)
            return;

        // Activity.isDestroyed exists only from API 17, so older devices skip this check, and
        // Glide refuses to start a load for a destroyed activity.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            if (context instanceof FragmentActivity) {
                if (((FragmentActivity) context).isDestroyed()) return;
            }
        }

        // The activity from ViewUtil is checked on its own because the view's context need not
        // itself be a FragmentActivity. A null result ends the call without loading.
        FragmentActivity activity = ViewUtil.getActivity(imageView);
        if (activity == null) return;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            if (activity.isDestroyed()) return;
        }

        GlideApp.with(context)
                .load(model)
                .placeholder(placeHolder)
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .into(imageView);
    }

    /**
     * Returns the started task so the caller can keep or cancel it. It returns null when no
     * request was made because the activity is missing or destroyed, and the listener is then
     * never called.
     */
    public static AsyncTask<String, Void, byte[]> getImage(FragmentActivity activity, String url, int placeHolder, OnGetImageCompletedListener listener) {
        if (activity == null)
            return null;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            if (activity.isDestroyed()) return null;
        }

        return new GetImageCacheTask(activity, listener, placeHolder).execute(url);
    }

    /**
     * Scales the bitmap so its shorter side equals edgeLength, then crops the centred square. For
     * 400x200 and 90, longerEdge = 90*400/200 = 180, so it scales to 180x90 and crops from x = 45,
     * y = 0. If either side is not larger than edgeLength, the input itself is returned. Failures
     * return null.
     */
    public static Bitmap centerSquareScaleBitmap(Bitmap bitmap, int edgeLength) {
        if (null == bitmap || edgeLength <= 0) {
            return null;
        }

        Bitmap result = bitmap;
        int widthOrg = bitmap.getWidth();
        int heightOrg = bitmap.getHeight();

        if (widthOrg > edgeLength && heightOrg > edgeLength) {
            int longerEdge = edgeLength * Math.max(widthOrg, heightOrg) / Math.min(widthOrg, heightOrg);
            int scaledWidth = widthOrg > heightOrg ? longerEdge : edgeLength;
            int scaledHeight = widthOrg > heightOrg ? edgeLength : longerEdge;
            Bitmap scaledBitmap;

            try {
                scaledBitmap = Bitmap.createScaledBitmap(bitmap, scaledWidth, scaledHeight, true);
            } catch (Exception e) {
                return null;
            }

            int xTopLeft = (scaledWidth - edgeLength) / 2;
            int yTopLeft = (scaledHeight - edgeLength) / 2;

            try {
                result = Bitmap.createBitmap(scaledBitmap, xTopLeft, yTopLeft, edgeLength, edgeLength);
                // The scaled intermediate is recycled once the crop exists, and the caller's input
                // is left as it is.
                scaledBitmap.recycle();
            } catch (Exception e) {
                return null;
            }
        }

        return result;
    }

    /**
     * Recycles the input image through compressImageByQualityToByte and returns a newly decoded
     * bitmap of the compressed bytes.
     */
    public static Bitmap compressImageByQuality(Bitmap image, int maxKb) {
        byte[] bytes = compressImageByQualityToByte(image, maxKb);
        ByteArrayInputStream isBm = new ByteArrayInputStream(bytes);// 把压缩后的数据baos存放到ByteArrayInputStream中
        return BitmapFactory.decodeStream(isBm, null, null);// 把ByteArrayInputStream数据生成图片
    }

    /**
     * maxKb is compared against whole kilobytes. The first pass is PNG; the passes
     * above the limit are JPEG, whose size falls with the quality value.
     */
    public static byte[] compressImageByQualityToByte(Bitmap image, int maxKb) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.PNG, 100, baos);// 质量压缩方法，把压缩后的数据存放到baos中(100表示不压缩，0表示压缩到最小)
        int quality = 100;
        // With maxKb 32, 33791 bytes divides to 32 and stops the loop. Quality steps through 100,
        // 95, ... 0, so at most 21 JPEG passes run, and the last result is kept even if it is
        // still too large.
        while (baos.size() / 1024 > maxKb && quality >= 0) { // 循环判断如果压缩后图片是否大于maxKb,大于继续压缩
            baos.reset();// 重置baos即清空baos
            image.compress(Bitmap.CompressFormat.JPEG, quality, baos);// 这里压缩quality%，把压缩后的数据存放到baos中
            quality -= 5;// 每次都减少5
        }
        byte[] bytes = baos.toByteArray();
        // The input is recycled here, so callers must not use it afterwards.
        image.recycle();
        return bytes;
    }

    /**
     * onStart arrives on the main thread before the fetch, and complete arrives with the
     * compressed bytes after it. Both are skipped if the activity has been collected by then.
     */
    public interface OnGetImageCompletedListener {
        void onStart();

        void complete(byte[] bytes);
    }

    public static class GetImageCacheTask extends AsyncTask<String, Void, byte[]> {
        /**
         * Held weakly so a pending task does not keep the activity from being collected.
         */
        WeakReference<FragmentActivity> activityRef;
        OnGetImageCompletedListener listener;
        int placeHolder;

        public GetImageCacheTask(FragmentActivity activity, OnGetImageCompletedListener listener, int placeHolder) {
            activityRef = new WeakReference<FragmentActivity>(activity);
            this.placeHolder = placeHolder;
            this.listener = listener;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            FragmentActivity activity = activityRef.get();
            if (activity == null) return;

            if (listener != null)
                listener.onStart();
        }

        @Override
        protected byte[] doInBackground(String... params) {
            Bitmap bitmap = null;

            try {
                // A collected activity yields a null context, which getBitmapFromURL answers with
                // null, sending the task to the placeholder path.
                bitmap = getBitmapFromURL(activityRef.get(), params[0]);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (bitmap == null) {
                // The placeholder resource is decoded from the application resources and scaled to
                // the same 90x90 size as a fetched image.
                bitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(BaseApplication.Companion.getINSTANCE().getResources(), placeHolder), 90, 90, true);
            } else {
                Bitmap square = centerSquareScaleBitmap(bitmap, 90);
                // A small image comes back unchanged and still belongs to Glide's cache, so it is
                // copied before the compression below recycles it.
                bitmap = square == bitmap ? bitmap.copy(bitmap.getConfig(), false) : square;
            }

            // Produces the bytes handed to complete, aiming at 32 kilobytes, and recycles the
            // bitmap.
            return compressImageByQualityToByte(bitmap, 32);
        }

        @Override
        protected void onPostExecute(byte[] bytes) {
            FragmentActivity activity = activityRef.get();
            super.onPostExecute(bytes);

            if (activity == null) return;

            if (listener != null)
                listener.complete(bytes);
        }
    }

    /**
     * Blocks the calling thread for up to 10 seconds while waiting for Glide, so it must run off
     * the main thread, as doInBackground does. Timeouts, load failures and interruptions are
     * printed and yield null.
     */
    public static Bitmap getBitmapFromURL(Context context, String src) {
        if (context == null) return null;
        Bitmap bitmap = null;
        try {
            FutureTarget<Bitmap> futureTarget = GlideApp.with(context)
                    .asBitmap()
                    .load(src)
                    .submit();

            bitmap = futureTarget.get(10, TimeUnit.SECONDS);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return bitmap;
    }
}
