/*
 * Builds the bar in code as one horizontal row of back arrow, left button, title, right image and
 * right button. Two fixed click listeners forward to whichever ButtonOnClick is set at click time,
 * so the listener setters may be called before or after the bar is shown. The string-keyed methods
 * reach a view through button().
 */
package co.torritro.myset.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The title bar of the profile and settings screens: a back arrow and the "left" button, the
 * title, and the "right" button and "right_img" image. The arrow and "left" call the left
 * listener; "right" and "right_img" call the right one. Buttons are named by those strings.
 */
public class TopBar extends LinearLayout {
	private final TextView titleView;
	private final TextView leftButton;
	private final TextView rightButton;
	private final ImageView rightImage;
	private ButtonOnClick leftClick;
	private ButtonOnClick rightClick;

	public interface ButtonOnClick {
		void onClick(View view);
	}

	public TopBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		setGravity(Gravity.CENTER_VERTICAL);
		// 12dp converted to pixels at the screen's density, used as padding on every button and
		// the image.
		int pad = (int) (12 * getResources().getDisplayMetrics().density);
		OnClickListener left = new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Until a left listener is set, clicks on the arrow and the left button do
				// nothing.
				if (leftClick != null) {
					leftClick.onClick(v);
				}
			}
		};
		OnClickListener right = new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (rightClick != null) {
					rightClick.onClick(v);
				}
			}
		};
		TextView back = newButton(context, "<", pad, left);
		leftButton = newButton(context, "返回", pad, left);
		titleView = new TextView(context);
		titleView.setGravity(Gravity.CENTER);
		titleView.setTextSize(18);
		// The right image has no drawable until setButtonImage gives it one.
		rightImage = new ImageView(context);
		rightImage.setPadding(pad, pad, pad, pad);
		rightImage.setOnClickListener(right);
		rightButton = newButton(context, "设置", pad, right);
		addView(back);
		addView(leftButton);
		// Zero width with weight 1 makes the title take all the space left between the side
		// buttons.
		addView(titleView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		addView(rightImage);
		addView(rightButton);
	}

	private static TextView newButton(Context context, String text, int pad, OnClickListener click) {
		TextView button = new TextView(context);
		button.setText(text);
		button.setTextSize(16);
		button.setPadding(pad, pad, pad, pad);
		button.setOnClickListener(click);
		return button;
	}

	private View button(String which) {
		if ("left".equals(which)) {
			return leftButton;
		}
		if ("right".equals(which)) {
			return rightButton;
		}
		// Any other name gives null, so callers must pass "left", "right" or "right_img".
		return "right_img".equals(which) ? rightImage : null;
	}

	public void setTitleText(String text) {
		titleView.setText(text);
	}

	public void setHiddenButton(String which) {
		button(which).setVisibility(View.GONE);
	}

	/**
	 * Only "left" and "right" name TextViews; "right_img" is an ImageView and cannot be cast here.
	 */
	public void setText(String which, String text) {
		((TextView) button(which)).setText(text);
	}

	/**
	 * Sets the image of "right_img" and shows it.
	 */
	public void setButtonImage(String which, int drawableRes) {
		// Only "right_img" names an ImageView; the other names are TextViews.
		ImageView image = (ImageView) button(which);
		image.setImageResource(drawableRes);
		image.setVisibility(View.VISIBLE);
	}

	public void setLeftButtonOnClickListener(ButtonOnClick click) {
		leftClick = click;
	}

	public void setRightButtonOnClickListener(ButtonOnClick click) {
		rightClick = click;
	}
}
