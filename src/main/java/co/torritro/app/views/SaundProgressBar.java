package co.torritro.app.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * A horizontal progress bar with an indicator drawable above it that moves with the progress and
 * shows the percentage.
 */
public class SaundProgressBar extends ProgressBar {
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Drawable indicator;

	public SaundProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs, android.R.attr.progressBarStyleHorizontal);
		textPaint.setColor(Color.WHITE);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
	}

	/**
	 * The indicator needs bounds; the bar is padded so that it fits above and at both ends.
	 */
	public void setProgressIndicator(Drawable indicator) {
		this.indicator = indicator;
		int half = indicator.getBounds().width() / 2;
		setPadding(half, indicator.getBounds().height(), half, getPaddingBottom());
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (indicator == null) {
			return;
		}
		int barWidth = getWidth() - getPaddingLeft() - getPaddingRight();
		int x = barWidth * getProgress() / Math.max(1, getMax());
		canvas.save();
		canvas.translate(x, 0);
		indicator.draw(canvas);
		canvas.drawText(getProgress() + "%", indicator.getBounds().exactCenterX(),
				indicator.getBounds().exactCenterY() - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
		canvas.restore();
	}
}
