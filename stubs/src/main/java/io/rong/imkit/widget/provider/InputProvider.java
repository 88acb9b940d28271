// Stand-in for the RongCloud IM SDK: entries of the conversation's input bar.
package io.rong.imkit.widget.provider;

import android.content.Context;
import android.content.Intent;

import io.rong.imkit.RongContext;
import io.rong.imlib.model.MessageContent;

import java.io.File;

public abstract class InputProvider {

    /** The context may be null before RongIM.init; the conversation hands its own to each call. */
    protected InputProvider(RongContext context) {
    }

    /** An entry of the + panel: a button that starts another app and sends what it returns. */
    public abstract static class ExtendProvider extends InputProvider {

        protected ExtendProvider(RongContext context) {
            super(context);
        }

        public abstract String getTitle();

        /** The intent that the button starts for a result. */
        public abstract Intent createIntent(Context context);

        /** The content to send for a RESULT_OK answer, or null to send nothing. */
        public abstract MessageContent onActivityResult(Context context, Intent data);

        /** A new file for an image to send, under the app's cache. */
        protected static File newImageFile(Context context) {
            File dir = new File(context.getCacheDir(), "rong");
            dir.mkdirs();
            return new File(dir, "image_" + System.currentTimeMillis() + ".jpg");
        }
    }
}
