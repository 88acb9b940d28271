/*
 * Shows one member's profile from its intent extras: name as the title and nickname, an avatar,
 * and a role label. onCreate binds the views through initView first, then uses the passed image
 * bytes when there are any, or else downloads the avatar by member id.
 */
package co.torritro.app;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;

import co.torritro.async_http_util.APPAsyncHttpClient;
import co.torritro.client.R;

import com.loopj.android.http.BinaryHttpResponseHandler;

import org.apache.http.Header;

public class PersonActivity extends TitleActivity {

    private ImageView avatar;
    private TextView nickName;
    private TextView title;
    private TextView email;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_person);
        initTitleView();
        Intent intent= getIntent();
        final String name=intent.getStringExtra("name");
        String id=intent.getStringExtra("id");
        byte[] image=intent.getByteArrayExtra("bitmap");
        String role = intent.getStringExtra("role");
        setTitle(name);
        // initView has to run before either branch, since both write to avatar and nickName.
        initView();
        if(image!= null && image.length > 0){
            Bitmap bitmap = BitmapFactory.decodeByteArray(image, 0, image.length);
            avatar.setImageBitmap(bitmap);
            nickName.setText(name);

            // The role label is set only in this branch; role must be non-null here, and codes 21
            // to 24 and 30 get labels while any other code leaves the view unchanged.
            if(role.equals("21")){
                title.setText("程序员");
            }else if(role.equals("22")){
                title.setText("UI设计师");
            }else if(role.equals("23")){
                title.setText("产品经理");
            }else if(role.equals("24")){
                title.setText("技术负责人");
            }else if(role.equals("30")){
                title.setText("项目主");
            }
        }else{
            // Without bytes the avatar is fetched from the same URL scheme as the member list, and
            // only the avatar and nickname are set; the role label stays as the layout left it.
            APPAsyncHttpClient.getInstance(getApplication()).get(System.getProperty("torritro.avatars", "https://bucket.example")+"/avatar/"+id+".jpg", new BinaryHttpResponseHandler() {
                @Override
                public void onSuccess(int i, Header[] headers, final byte[] responseBody) {
                    Log.e("tst", "开启方法下载图片"+responseBody.toString());
                    final Bitmap bitmap = BitmapFactory.decodeByteArray(responseBody, 0, responseBody.length);
                    avatar.setImageBitmap(bitmap);
                    nickName.setText(name);


                }
                @Override
                public void onFailure(int i, Header[] headers, byte[] responseBody, Throwable throwable) {
                    Log.e("tst", "开启方法下载图失败片"+i+throwable);

                }
            });
        }
    }
    private void initView() {
        avatar = findView(R.id.fragment_person_avatar);
        nickName = findView(R.id.fragment_person_nickname);
        title = findView(R.id.fragment_person_title);
        email = findView(R.id.fragment_person_email);
    }
}
