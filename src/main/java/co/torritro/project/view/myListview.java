package co.torritro.project.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * A list that measures to the height of all its rows, so that it shows them all inside the
 * pages' scroll view instead of scrolling itself.
 */
public class myListview extends ListView {

	public myListview(Context context) {
		super(context);
	}

	public myListview(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec,
				MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
