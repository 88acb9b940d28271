// Stand-in for the RongCloud IM SDK: shows one photo of a conversation, from a file on this device.
package io.rong.imkit.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class PhotoFragment extends Fragment {

    public interface PhotoDownloadListener {
        /** The photo is shown; uri is where it was read from. */
        void onDownloaded(Uri uri);

        void onDownloadError();
    }

    private ImageView image;
    private Uri photo;
    private Uri thumbnail;
    private PhotoDownloadListener listener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        image = new ImageView(inflater.getContext());
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        if (photo != null) {
            show();
        }
        return image;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        image = null;
    }

    public void initPhoto(Uri photo, Uri thumbnail, PhotoDownloadListener listener) {
        this.photo = photo;
        this.thumbnail = thumbnail;
        this.listener = listener;
        if (image != null) {
            show();
        }
    }

    /** Shows the photo, or the thumbnail when the photo can't be read. */
    private void show() {
        DisplayMetrics metrics = image.getResources().getDisplayMetrics();
        int maxSide = Math.max(metrics.widthPixels, metrics.heightPixels);
        Bitmap bitmap = decode(image.getContext(), photo, maxSide);
        if (bitmap != null) {
            image.setImageBitmap(bitmap);
        } else {
            image.setImageBitmap(decode(image.getContext(), thumbnail, maxSide));
        }
        if (listener != null) {
            if (bitmap != null) {
                listener.onDownloaded(photo);
            } else {
                listener.onDownloadError();
            }
        }
    }

    /**
     * Reads an image from a file:, content: or android.resource: Uri, scaled down by powers of two
     * until its longer side is under twice maxSide; null if it can't be read. Nothing is fetched
     * from a network.
     */
    public static Bitmap decode(Context context, Uri uri, int maxSide) {
        if (uri == null) {
            return null;
        }
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            read(context, uri, options);
            options.inSampleSize = 1;
            while (Math.max(options.outWidth, options.outHeight) / (options.inSampleSize * 2) >= maxSide) {
                options.inSampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            return read(context, uri, options);
        } catch (IOException | SecurityException e) {
            return null;
        }
    }

    private static Bitmap read(Context context, Uri uri, BitmapFactory.Options options) throws IOException {
        String scheme = uri.getScheme();
        if (!"file".equals(scheme) && !"content".equals(scheme) && !"android.resource".equals(scheme)) {
            throw new FileNotFoundException("not on this device: " + uri);
        }
        try (InputStream in = "file".equals(scheme) ? new FileInputStream(uri.getPath())
                : context.getContentResolver().openInputStream(uri)) {
            return in == null ? null : BitmapFactory.decodeStream(in, null, options);
        }
    }
}
