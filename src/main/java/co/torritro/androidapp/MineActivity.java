/*
 * Lets the user replace a head photo and see a changed nickname, hosting MineFragment as its
 * content. takePhoto starts the gallery picker or the camera. onActivityResult passes the picked
 * or captured image to FileUtils.startPhotoZoom for cropping. The cropped bitmap is then shown in
 * the fragment's ivHeadImg, written to headFile and uploaded with KMHttpLib.sendPicture. Request
 * codes from Constants chain these steps, and a result code of 10 carries a nickName extra into
 * tvNickname.
 */
package co.torritro.androidapp;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import co.torritro.async_http_util.KMHttpLib;
import co.torritro.async_http_util.KMHttpLibResponseHandler;
import co.torritro.client.R;
import co.torritro.myset.activity.MineFragment;
import co.torritro.myset.util.Constants;
import co.torritro.myset.util.FileUtils;
import co.torritro.myset.view.PromptDialog;

import java.io.File;
import java.io.IOException;

import org.json.JSONObject;

/**
 * 我的界面
 */
public class MineActivity extends FragmentActivity {

	/**
	 * Added in onCreate; later callbacks reach its widgets through getView(), so they need the
	 * fragment's view to exist.
	 */
	private MineFragment mineFragment;

	private Bitmap bitmap;
	/**
	 * Fixed when the activity is built, so every save and upload in this instance uses the same
	 * path.
	 */
	private String headFile = Constants.PATH_HEADPHOTO_IMG
			+ FileUtils.getPhotoFileName() + ".png";

	/**
	 * 提示对话框
	 */
	private PromptDialog promptDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_layout_for_all_tomain);

		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		mineFragment = new MineFragment();
		ft.add(R.id.for_all, mineFragment);
		ft.commit();

	}

	/**
	 * Sends the file at headFile, not the bitmap argument, so saveMyBitmap must have written it
	 * first; the bitmap only goes to the image view on a success reply.
	 */
	private void upload(final Bitmap bitmap) {
		KMHttpLib.sendPicture(getApplication(), headFile,
				new KMHttpLibResponseHandler() {

					private boolean success;

					@Override
					public void onSuccess(JSONObject response) {
						if (response != null) {
							// optBoolean yields false when the key is absent, so a reply without
							// success, or a null reply, changes nothing.
							success = response.optBoolean("success");
							String message = response.optString("message");

							if (response.optJSONObject("errors") != null) {
								String password = response.optJSONObject(
										"errors").optString("password");
							}
						}

						if (success) {

							if (mineFragment != null) {

								Bundle bd = new Bundle();
								bd.putParcelable("bitmap", bitmap);
								ImageView iv = (ImageView) mineFragment.getView()
										.findViewById(R.id.ivHeadImg);
								iv.setImageBitmap(bitmap);
							}
						}

					}

					@Override
					public void onStart() {
					}

					@Override
					public void onFailure(JSONObject errorResponse) {
					}
				});
	}

	public void takePhoto(int whichType) {
		// Both choices need mounted external storage; without it, or for a whichType other than 0
		// or 1, nothing starts and no message is shown.
		Boolean isSdcardExist = Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
		switch (whichType) {
		case 0:
			if (isSdcardExist) {//选择照片
				Intent intent = new Intent(Intent.ACTION_PICK, null);
				intent.setDataAndType(
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
				Log.e("tst", "选择照片"+MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				startActivityForResult(intent, Constants.USERINFO_IAMGELIB_REQUEST);
			}
			break;
		case 1:
			if (isSdcardExist) {//拍照
				startCamera();
			}
			break;
		default:
			break;
		}
	}

	// 拍照获取图片
	private void startCamera() {
		// EXTRA_OUTPUT makes the camera write to that file, so its result carries no image and the
		// crop step reopens the same file.
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(FileUtils
				.getFileHeadPoto()));
		startActivityForResult(intent, Constants.USERINFO_CAMERA_REQUEST);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled results skip all steps; the first two steps start the crop with
		// USERINFO_CLIP_REQUEST, which comes back here for the third.
		if (resultCode == RESULT_OK) { // 如果返回数据
			switch (requestCode) {
			case Constants.USERINFO_IAMGELIB_REQUEST: // 从相册选择后裁剪
				Uri originalUri = data.getData(); // 获得图片的uri
				FileUtils.startPhotoZoom(originalUri, Constants.USERINFO_CLIP_REQUEST, this);
				break;
			case Constants.USERINFO_CAMERA_REQUEST: // 拍照后裁剪
				FileUtils.startPhotoZoom(
						Uri.fromFile(FileUtils.getFileHeadPoto()), Constants.USERINFO_CLIP_REQUEST, this);
				break;
			case Constants.USERINFO_CLIP_REQUEST: // 裁剪结果
				if (data != null) {
					Bundle extras = data.getExtras();
					if (extras != null) {
						bitmap = extras.getParcelable("data");
						Log.e("tst", String.valueOf(bitmap));
						if (bitmap != null) {

							 System.out.println("图片路径:" + headFile);
							 
							 Log.e("tst", "拍照的图片路径"+headFile);
							String path = File.separator + headFile;

							if (mineFragment != null) {

								Bundle bd = new Bundle();
								bd.putParcelable("bitmap", bitmap);
								// Shown before saving, so the new image stays on screen even if
								// saving or upload fails.
								ImageView iv = (ImageView) mineFragment.getView()
										.findViewById(R.id.ivHeadImg);
								iv.setImageBitmap(bitmap);
							}

							// Saving must come first because upload sends the file at headFile. If
							// saving throws, the upload is skipped and the user is told so.
							try {
								FileUtils.saveMyBitmap(headFile, bitmap);
								upload(bitmap);

							} catch (IOException e) {
								e.printStackTrace();
								Toast.makeText(this, "头像保存失败", Toast.LENGTH_SHORT).show();
							}
							if ((bitmap != null) && (!bitmap.isRecycled())) {
								bitmap.isRecycled();
							}

						}
					}
				}
				break;
			default:
				break;
			}
		}
		// Checked apart from requestCode, so any activity started from here that returns code 10
		// sets the nickname from its nickName extra.
		if (resultCode == 10) {
			String stringExtra = data.getStringExtra("nickName");
			TextView nickname = (TextView) mineFragment.getView().findViewById(
					R.id.tvNickname);
			nickname.setText(stringExtra);

		}
	}
}
