// Stand-in for the RongCloud IM SDK: the + panel entry that takes a photo and sends it.
package io.rong.imkit.widget.provider;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import io.rong.imkit.RongContext;
import io.rong.imlib.model.MessageContent;
import io.rong.message.ImageMessage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class CameraInputProvider extends InputProvider.ExtendProvider {

    public CameraInputProvider(RongContext context) {
        super(context);
    }

    @Override
    public String getTitle() {
        return "拍照";
    }

    @Override
    public Intent createIntent(Context context) {
        return new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
    }

    /** The camera answers the photo as the bitmap "data"; it is saved as a JPEG file. */
    @Override
    public MessageContent onActivityResult(Context context, Intent data) {
        Object photo = data == null ? null : data.getParcelableExtra("data");
        if (!(photo instanceof Bitmap)) {
            return null;
        }
        File file = newImageFile(context);
        try (OutputStream out = new FileOutputStream(file)) {
            ((Bitmap) photo).compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            file.delete();
            return null;
        }
        Uri uri = Uri.fromFile(file);
        return new ImageMessage(uri, uri, null);
    }
}
