// Stand-in for the RongCloud IM SDK: a voice message, a recorded file and its length in seconds.
package io.rong.message;

import android.net.Uri;
import android.util.Base64;

import io.rong.imlib.model.MessageContent;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class VoiceMessage extends MessageContent {

    private final Uri uri;
    private final int duration;

    public VoiceMessage(Uri uri, int duration) {
        this.uri = uri;
        this.duration = duration;
    }

    public Uri getUri() {
        return uri;
    }

    public int getDuration() {
        return duration;
    }

    /** The recording's bytes in Base64, or null when the file can't be read. */
    public String getBase64() {
        File file = new File(uri.getPath());
        byte[] buffer = new byte[(int) file.length()];
        try (FileInputStream in = new FileInputStream(file)) {
            int read = 0;
            while (read < buffer.length) {
                int n = in.read(buffer, read, buffer.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
        } catch (IOException e) {
            return null;
        }
        return Base64.encodeToString(buffer, Base64.NO_WRAP);
    }

    @Override
    public byte[] encode() {
        return json("uri", uri, "duration", duration);
    }
}
