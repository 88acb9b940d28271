/*
 * Title bar fragment: its back area finishes the hosting activity, and callers set the title text
 * or reach the back and right-hand views to change them.
 */
package co.torritro.app.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.torritro.client.R;

/**
 * 标题栏
 */
public class TitleFragment extends Fragment
{
	/** 返回按钮 **/
	private LinearLayout backBtn;
	/**文字标题 **/
	private TextView titleTextView;
	/** 右边按钮 **/
	private LinearLayout rightBtn;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.fragment_title, container, false);
		initView(view);
		return view;
	}

	private void initView(View view)
	{
		backBtn = (LinearLayout) view.findViewById(R.id.id_fragment_title_back);
		titleTextView = (TextView) view.findViewById(R.id.id_fragment_title_text_title);
		rightBtn = (LinearLayout) view.findViewById(R.id.id_fragment_title_right_btn);

		backBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// finish ends the whole hosting activity, not just a fragment back-stack entry.
				getActivity().finish();
			}
		});
	}

	/**
	 * 设置文字标题
	 */
	public void setTitle(CharSequence title){
		// Both setTitle variants need onCreateView to have run, because the text view is null
		// before it.
		titleTextView.setText(title);
	}

	/**
	 * 设置文字标题
	 * @param resourceID   string.xml里的资源ID
	 */
	public void setTitle(int resourceID) {
		// The int is read as a string resource ID, not as a number to show.
		titleTextView.setText(resourceID);
	}

	/**
	 * 获得返回按键
	 */
	public LinearLayout getBackBtn() {
		return backBtn;
	}

	/**
	 * 获得标题中间文字
	 */
	public TextView getTitleTextView() {
		return titleTextView;
	}

	/**
	 * 获取右边按钮
	 */
	public LinearLayout getRightBtn() {
		// No listener is set on this view here, so callers attach their own.
		return rightBtn;
	}
}
