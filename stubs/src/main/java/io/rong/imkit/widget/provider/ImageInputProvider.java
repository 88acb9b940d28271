// Stand-in for the RongCloud IM SDK: the + panel entry that sends an image picked from the gallery.
package io.rong.imkit.widget.provider;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import io.rong.imkit.RongContext;
import io.rong.imlib.model.MessageContent;
import io.rong.message.ImageMessage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ImageInputProvider extends InputProvider.ExtendProvider {

    public ImageInputProvider(RongContext context) {
        super(context);
    }

    @Override
    public String getTitle() {
        return "图片";
    }

    @Override
    public Intent createIntent(Context context) {
        return new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
    }

    /** Copies the picked image into a file, whose file: Uri the message carries. */
    @Override
    public MessageContent onActivityResult(Context context, Intent data) {
        if (data == null || data.getData() == null) {
            return null;
        }
        File file = newImageFile(context);
        try (InputStream in = context.getContentResolver().openInputStream(data.getData());
                OutputStream out = new FileOutputStream(file)) {
            if (in == null) {
                throw new IOException("no stream for " + data.getData());
            }
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            file.delete();
            return null;
        }
        Uri uri = Uri.fromFile(file);
        return new ImageMessage(uri, uri, null);
    }
}
