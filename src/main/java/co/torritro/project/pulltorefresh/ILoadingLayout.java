package co.torritro.project.pulltorefresh;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

/**
 * Setters for the text, icon and font of a loading layout; each implementation decides how these
 * show.
 */
public interface ILoadingLayout {
    public abstract void setLastUpdatedLabel(CharSequence label);

    public abstract void setLoadingDrawable(Drawable d);

    public abstract void setPullLabel(CharSequence label);

    public abstract void setRefreshingLabel(CharSequence label);

    public abstract void setReleaseLabel(CharSequence label);

    public abstract void setTextTypeface(Typeface tf);
}
