/*
 * Shows one photo in a PhotoFragment. onCreate sets the layout, initView takes the first fragment
 * the support fragment manager holds, and initData passes the "photo" and "thumbnail" Uri extras
 * to that fragment with a download listener. Any touch that reaches the activity itself is
 * consumed.
 */
package co.torritro.rongyun.views;

import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.Toast;

import co.torritro.client.R;

import io.rong.imkit.tools.PhotoFragment;

public class PhotoActivity extends BaseActionBarActivity{

    PhotoFragment mPhotoFragment;
    Uri mUri, mDownloaded;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.de_ac_photo);

        // initView must run first, because initData calls initPhoto on mPhotoFragment.
        initView();
        initData();
    }

    protected void initView() {
        // This needs the layout to have added at least one fragment, with a PhotoFragment first.
        // Otherwise get(0) or the cast throws.
        mPhotoFragment = (PhotoFragment) getSupportFragmentManager().getFragments().get(0);
    }

    protected void initData() {
        Uri photo = getIntent().getParcelableExtra("photo");
        Uri thumbnail = getIntent().getParcelableExtra("thumbnail");
        Log.e("tst","-------------++++++++++--------------"+photo);
        Log.e("tst","---------------------------"+thumbnail);
        mUri = photo;

        // Without a "photo" extra the fragment is never initialised, even when a thumbnail was
        // passed.
        if (mUri != null) {
            mPhotoFragment.initPhoto(photo,thumbnail, new PhotoFragment.PhotoDownloadListener() {
                @Override
                public void onDownloaded(Uri object) {
                    mDownloaded = object;
                    Log.e("tst", object+"");
                }

                @Override
                public void onDownloadError() {

                }
            });
        }
    }
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // One toast a touch, on its down event, not one for each move.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            Toast.makeText(this, "触摸监听是否有效果", Toast.LENGTH_LONG).show();
        }
        // Returning true consumes every touch, so the later events of a gesture keep arriving
        // here.
        return true;
    }
}
