package co.torritro.rongyun.views;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import co.torritro.project.view.LoadingDialog;

public class LoaDingDialog {
	private static Activity ac;
	private static LoadingDialog loadingDialog;
	static Context context;

	private LoaDingDialog(Context context) {
		LoaDingDialog.context = context;
	}
	
	/**
	 * The context is cast to Activity, so callers must pass an Activity. One dialog is shared; a
	 * later call from the same Activity re-shows it instead of creating another, and a call from
	 * another Activity replaces it with one on its own window.
	 */
	public static void showProcess(Context context) {
		if (loadingDialog != null && loadingDialog.getOwnerActivity() != context) {
			// The old window goes with its Activity; it is dismissed only while that one lives.
			if (!loadingDialog.getOwnerActivity().isDestroyed()) {
				loadingDialog.dismiss();
			}
			loadingDialog = null;
		}
		ac = (Activity) context;
		Log.e("tst", "当前的Activity" + ac);
		if (ac != null && !ac.isFinishing()) {
			Log.e("tst", "检测活动是否进行中" + ac + !ac.isFinishing());
			if (loadingDialog == null) {
				loadingDialog = new LoadingDialog(ac);
				loadingDialog.setOwnerActivity(ac);
				loadingDialog.setTitle("正在加载中请稍候......");
				loadingDialog.show();
			} else {
				loadingDialog.show();
			}
		}
	}
	/**
	 * Clearing the reference makes the next showProcess build a new dialog for whichever Activity
	 * calls it.
	 */
	public static void dismissProcess(){
		if(loadingDialog!=null){
			loadingDialog.dismiss();
			loadingDialog = null;
			Log.e("tst", "++++++++++++++++++++++++++======================================销毁进度条");
		}
	} 

}
