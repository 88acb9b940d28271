package co.torritro.project.util;

import android.content.Context;

public class ImageUtils {
    /** dp to pixels at the screen's density. */
    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
