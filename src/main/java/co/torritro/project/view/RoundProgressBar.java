/*
 * Draws everything in onDraw from the view's current size: a ring fitted to the shorter side, an
 * arc from twelve o'clock sweeping clockwise in proportion to progress, an optional thinner inner
 * ring, and centred percentage text. Each setter stores its value and calls invalidate, so the
 * next draw shows it.
 */
package co.torritro.project.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A progress ring: a grey track, an arc of progress (0..100) in the progress colour, optionally
 * an inner ring, and the percentage in the middle.
 */
public class RoundProgressBar extends View {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();
	private int cricleProgressColor = Color.GREEN;
	private int textColor = Color.GREEN;
	private boolean percentVisiable = true;
	private boolean interRoundVisiable = true;
	private int progress;

	public RoundProgressBar(Context context) {
		super(context);
	}

	public RoundProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setCricleProgressColor(int cricleProgressColor) {
		this.cricleProgressColor = cricleProgressColor;
		invalidate();
	}

	public void setTextColor(int textColor) {
		this.textColor = textColor;
		invalidate();
	}

	public void setPercentVisiable(boolean percentVisiable) {
		this.percentVisiable = percentVisiable;
		invalidate();
	}

	public void setInterRoundVisiable(boolean interRoundVisiable) {
		this.interRoundVisiable = interRoundVisiable;
		invalidate();
	}

	public void setProgress(int progress) {
		this.progress = progress;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Stroke and radius are chosen so the ring's outer edge touches the shorter side; for a
		// 200x100 view, stroke 10 and radius 45 put the outer edge at 45 + 5 = 50.
		float size = Math.min(getWidth(), getHeight());
		float stroke = size / 10;
		float radius = (size - stroke) / 2;
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		// The paint is shared by every shape, so style, width and colour are set again on each
		// draw.
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(stroke);
		paint.setColor(Color.LTGRAY);
		canvas.drawCircle(cx, cy, radius, paint);
		paint.setColor(cricleProgressColor);
		oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
		// -90 starts the arc at the top; progress 25 gives a 90-degree sweep. Progress is not
		// clamped here.
		canvas.drawArc(oval, -90, 360f * progress / 100, false, paint);
		if (interRoundVisiable) {
			// The inner ring keeps the progress colour at a third of the stroke width, one full
			// stroke inside the outer ring's radius.
			paint.setStrokeWidth(stroke / 3);
			canvas.drawCircle(cx, cy, radius - stroke, paint);
		}
		if (percentVisiable) {
			// Fill style makes the text solid instead of outlined.
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(textColor);
			paint.setTextSize(size / 4);
			paint.setTextAlign(Paint.Align.CENTER);
			// Subtracting half of descent plus ascent centres the text vertically on cy; with a
			// text size of a quarter of the shorter side, the label grows with the ring.
			canvas.drawText(progress + "%", cx, cy - (paint.descent() + paint.ascent()) / 2, paint);
		}
	}
}
