package co.torritro.project.pulltorefresh.internal;

import android.view.View;

public interface EmptyViewMethodAccessor {
    public abstract void setEmptyView(View emptyView);

    /**
     * Implementations define how this differs from the public setEmptyView.
     */
    public abstract void setEmptyViewInternal(View emptyView);
}
