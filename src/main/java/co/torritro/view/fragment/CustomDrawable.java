/*
 * Draws a seek-bar track: a nine-patch line image, a nine-patch dot at each ComboSeekBar.Dot's x
 * position, and each dot's text above it. The constructor measures the text height and converts dp
 * sizes to pixels with the slider's display metrics. draw decodes the two nine-patch bitmaps on
 * its first call and lays out the text, line and dots from getIntrinsicHeight and the current
 * bounds. Bounds are forwarded to the wrapped base drawable, and every state change invalidates
 * this drawable.
 */
package co.torritro.view.fragment;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;

import co.torritro.client.R;

import java.util.List;

public class CustomDrawable extends Drawable {

	private final Drawable myBase;
	private final ComboSeekBar mySlider;
	/**
	 * The caller's list is kept, not copied, so changes to it show on the next draw.
	 */
	private List<ComboSeekBar.Dot> mDots;
	private Paint textSelected;
	private float mTextMargin;
	private int mTextHeight;
	private float mThumbRadius;
	private float mDotRadius;
	private float mSeekBarLineHeight;
	private NinePatch np_seekBarLine;
	private Bitmap seekBarLine;
	private NinePatch np_seekBarDot;
	private Bitmap seekBarDot;

	public CustomDrawable(Drawable base, ComboSeekBar slider,
			float thumbRadius, List<ComboSeekBar.Dot> dots, int textColor, int textSize) {
		super();
		mySlider = slider;
		myBase = base;
		mDots = dots;

		textSelected = new Paint(Paint.ANTI_ALIAS_FLAG);
		textSelected.setTypeface(Typeface.DEFAULT_BOLD);
		textSelected.setColor(textColor);
		textSelected.setAlpha(255);
		textSelected.setTextSize(textSize);

		// mySlider must already be set here, since toPix reads its context.
		mTextMargin = toPix(1);
		Rect textBounds = new Rect();
		// The height of "M" is measured at double the text size, and the size is then restored.
		// With textSize 12, mTextHeight is the height of "M" at 24, so the reserved text band is
		// taller than the drawn text.
		textSelected.setTextSize(textSize * 2);
		textSelected.getTextBounds("M", 0, 1, textBounds);
		textSelected.setTextSize(textSize);
		mTextHeight = textBounds.height();

		mThumbRadius = thumbRadius;
		mDotRadius = toPix(10);
		mSeekBarLineHeight = toPix(6);
	}

	/**
	 * Converts dp to pixels for the slider's screen; at density 2.0, toPix(10) gives 20.
	 */
	private float toPix(int dip) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip,
				mySlider.getContext().getResources().getDisplayMetrics());
	}

	@Override
	protected final void onBoundsChange(Rect bounds) {
		// Only the wrapped drawable is resized here; this drawable's own bounds are already
		// updated by setBounds.
		myBase.setBounds(bounds);
	}
    

	@Override
	protected final boolean onStateChange(int[] state) {
		invalidateSelf();
		// Reports no visual change to the caller, although it has already asked to be redrawn.
		return false;
	}

	@Override
	public final boolean isStateful() {
		return true;
	}

	@Override
	public final void draw(Canvas canvas) {
		// The bitmaps are decoded once, on the first draw, and reused afterwards.
		if (np_seekBarLine == null) {
			seekBarLine = BitmapFactory.decodeResource(mySlider.getContext().getResources(),
					R.drawable.home_seekbar_line);
			np_seekBarLine = new NinePatch(seekBarLine,
					seekBarLine.getNinePatchChunk(), null);
		}
		if (np_seekBarDot == null) {
			seekBarDot = BitmapFactory.decodeResource(mySlider.getContext().getResources(),
					R.drawable.home_seekbar_dot);
			np_seekBarDot = new NinePatch(seekBarDot,
					seekBarDot.getNinePatchChunk(), null);
		}
		
		// Integer division: with an intrinsic height of 45, startY is 22.
		float startY = this.getIntrinsicHeight() / 2;

		// Since the intrinsic height is 2*thumbRadius + margin + textHeight, this comes to
		// thumbRadius + margin + textHeight. With radius 20, margin 2 and text 18, the line top is
		// at 40, below the text band.
		float lineStartY = (this.getIntrinsicHeight() - mTextMargin - mTextHeight)/2 + mTextMargin + mTextHeight;
		// The track runs from half a thumb radius in from the left to one thumb radius short of
		// the right bound.
		RectF rect = new RectF(0f + mThumbRadius / 2, lineStartY,
				this.getBounds().right - mThumbRadius, lineStartY + mSeekBarLineHeight);
		np_seekBarLine.draw(canvas, rect);

		float dotPadding = mThumbRadius / 2;
		// Places the top of the dot box so that the dot's diameter is centred on the line's
		// middle.
		float dotStartY = lineStartY + mSeekBarLineHeight/2 - mDotRadius;
		int index = 0;
		for (ComboSeekBar.Dot point : mDots) {
			
			float[] textRect = drawText(canvas, point, point.mX, startY);
			
			// The first dot's box starts half a thumb radius left of its x; every other dot's box
			// starts a quarter radius left of it.
			if (index == 0) {
				RectF rect2 = new RectF(point.mX - dotPadding,
						dotStartY,
						(point.mX - dotPadding) + 2 * mDotRadius ,
						dotStartY + 2 * mDotRadius);
				np_seekBarDot.draw(canvas, rect2);
			} else if (index == mDots.size() - 1) {
				RectF rect2 = new RectF(point.mX - dotPadding / 2,
						dotStartY,
						point.mX - dotPadding / 2 + 2 * mDotRadius ,
						dotStartY + 2 * mDotRadius);
				np_seekBarDot.draw(canvas, rect2);
			} else {
				float textLeft = point.mX - textRect[1]/2;
				RectF rect2 = new RectF(point.mX - dotPadding / 2,
						dotStartY,
						point.mX - dotPadding / 2 + 2 * mDotRadius ,
						dotStartY + 2 * mDotRadius);
				np_seekBarDot.draw(canvas, rect2);
			}
			index++;
		}

	}

	// draw text and return text position
	private float[] drawText(Canvas canvas, ComboSeekBar.Dot point, float x, float y) {
		Rect textBounds = new Rect();
		textSelected.getTextBounds(point.text, 0, point.text.length(),
				textBounds);

		float xres;
		// Text position depends on point.id, not on the list index. The last id is right-aligned
		// to the bounds width, id 0 starts a quarter thumb radius from the left, and the others
		// are centred. For example, x 100 and text width 30 give 85.
		if (point.id == mDots.size() - 1) {
			xres = this.getBounds().width() - textBounds.width();
		} else if (point.id == 0) {
			xres = mThumbRadius / 4;
		} else {
			xres = x - textBounds.width() / 2;
		}

		// The baseline is the vertical centre minus one dot diameter plus the text margin.
		float yres = y - mDotRadius * 2 + mTextMargin;

		canvas.drawText(point.text, xres, yres, textSelected);
		// Returns the left edge and the width of the drawn text.
		return new float[] { xres, textBounds.width() };
	}

	@Override
	public void setAlpha(int alpha) {
		// Not used.
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
		// Not used.
	}

	@Override
	public final int getOpacity() {
		// Reported as translucent, so callers cannot assume it covers its bounds.
		return PixelFormat.TRANSLUCENT;
	}

	@Override
	public final int getIntrinsicHeight() {
		// Thumb diameter plus margin plus text height, truncated to int. draw derives all of its
		// vertical positions from this value.
		return (int)(mThumbRadius * 2 + mTextMargin + mTextHeight);
	}
}
