package co.torritro.project.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class myRLayout extends RelativeLayout {
	  private float downY;
	  private float currentY;
	  private float move;
	  public getMove moveListener;
	public myRLayout(Context context, AttributeSet attrs, int defStyleAttr,
			int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	public myRLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public myRLayout(Context context) {
		super(context);
	}

	public myRLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public void setMoveListener(getMove moveListener){
		this.moveListener = moveListener;
	}
	 
	/**
	 * Parent dispatch runs before any child sees the event, so the listener gets the offset even
	 * when a child consumes the gesture.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			// Setting currentY equal to downY makes the offset zero right after a press, so no drag
			// from an earlier gesture carries over.
			currentY = downY;
			Log.e("tst", "当前为按下事件"+downY);
			break;
		case MotionEvent.ACTION_MOVE:

			currentY = ev.getY();
			Log.e("tst", "当前为移动的事件？？？？？？？按下事件"+currentY);
			break;
		case MotionEvent.ACTION_UP:
			float y = ev.getY();
			Log.e("tst", "当前为抬起事件------------------事件"+y);
			break;
		default:
			break;
		}
		
		// 按下点到当前点的纵向位移，交给监听者处理
	    move = currentY-downY;
		// Called for every action, including UP and CANCEL, which leave currentY as it was; e.g.
		// down at 100 and move to 40 gives -60.
		moveListener.onMove(move);
		return super.dispatchTouchEvent(ev);
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return super.onInterceptTouchEvent(ev);
	}
	

	
}
