/*
 * Builds the message input bar: a text field that hands its text to a SendMsgListener on Enter,
 * and an add button that shows or hides a sub-menu with gallery and camera actions. The sub-menu
 * and the soft keyboard take turns. Opening the sub-menu clears the text field's focus, which
 * fires the focus listener that hides the keyboard, and touching the field hides the sub-menu
 * again. The gallery and camera actions start other activities, each under its own request code.
 */
package co.torritro.app.fragments;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import co.torritro.client.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 发送消息的Bar栏
 *
 */
public class SendMessageBarFragment extends Fragment implements View.OnClickListener
{
    private Button voice;
    private Button add;
    private RelativeLayout subLayout;
    private Button chooseImage;
    private Button takePic;


    private EditText editText;


    /**
     * Request codes for startActivityForResult, telling the gallery result (300) apart from the
     * camera result (400).
     */
    private static final int CODE_GALLERY_REQUEST = 300;
    private static final int CODE_CAMERA_REQUEST = 400;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_send_msg_bar, container, false);
        // hideSubMenu and every listener read the fields set in initView, so they need
        // onCreateView to have run.
        initView(view);
        return view;
    }

    private void initView(View view)
    {
        voice = (Button) view.findViewById(R.id.fragment_send_msg_bar_voice);
        add = (Button) view.findViewById(R.id.fragment_send_msg_bar_add);

        subLayout = (RelativeLayout) view.findViewById(R.id.fragment_send_msg_bar_sub_menu);
        chooseImage = (Button) view.findViewById(R.id.fragment_send_msg_bar_choose_image);
        takePic = (Button) view.findViewById(R.id.fragment_send_msg_bar_take_pic);

        editText=(EditText)view.findViewById(R.id.fragment_send_msg_bar_txt_msg);
        // These three buttons route their clicks to onClick.
        add.setOnClickListener(this);
        chooseImage.setOnClickListener(this);
        takePic.setOnClickListener(this);

        editText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // The text is cleared only when a listener is set, otherwise it stays in the
                // field. Only the key's down event sends.
                if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (listener != null) {
                        listener.onSendMsg(editText.getText().toString());
                        editText.setText("");
                    }
                }

                // Returning false leaves the key event unconsumed, so the EditText's own key
                // handling still runs after a send.
                return false;
            }
        });
        editText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Touching the field hides the sub-menu if it is showing. Returning false lets the
                // touch go on to the EditText, so it still takes focus and places the cursor.
                int visibility = subLayout.getVisibility();
                if (visibility == View.VISIBLE){
                    subLayout.setVisibility(View.GONE);
                }
                return false;
            }
        });
        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                // Losing focus hides the soft keyboard, and toggleSubMenu relies on this when it
                // clears the field's focus. The sub-layout's window token serves because it shares
                // the window with the field.
                if(!hasFocus){
                    InputMethodManager imm = (InputMethodManager)getActivity()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(subLayout.getWindowToken(), 0);
                }

            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId()) {
            case R.id.fragment_send_msg_bar_sub_menu:

                toggleSubMenu();
                break;
            case R.id.fragment_send_msg_bar_choose_image:

                chooseImage();
                break;
            case R.id.fragment_send_msg_bar_take_pic:

                takePic();
                break;
        }

        // The add button is matched here, outside the switch, and toggles the sub-menu.
        if (v.getId() == R.id.fragment_send_msg_bar_add)
        {
            toggleSubMenu();
        }

    }

    private void toggleSubMenu()
    {
        // GONE means closed. Clearing focus first hides the keyboard through the focus listener,
        // and then the sub-menu is shown in its place. A sub-menu in any other state, visible or
        // INVISIBLE, is hidden.
        if (subLayout.getVisibility() == View.GONE)
        {
            editText.clearFocus();
            subLayout.setVisibility(View.VISIBLE);
        } else
        {
            hideSubMenu();
        }
    }

    /**
     * Public so the host can close the sub-menu. It does not touch focus or the keyboard.
     */
    public void hideSubMenu(){
        subLayout.setVisibility(View.GONE);
    }
    private void chooseImage(){
        // Asks an app that can return image content to pick one, and the result comes back under
        // CODE_GALLERY_REQUEST.
        Intent intentFromGallery = new Intent();
        intentFromGallery.setType("image/*"); // 设置文件类型
        intentFromGallery
                .setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(intentFromGallery,
                CODE_GALLERY_REQUEST);
    }

    private void takePic(){
        Intent intentFromCapture = new Intent(
                MediaStore.ACTION_IMAGE_CAPTURE);
        // 判断存储卡是否可以用，可用进行存储
        if (hasSdcard()) {

            Date date =new Date();
            // The name is the date and time in digits (yyyyMMddHHmmss), with no extension, so
            // storage takes it in any locale. It changes at most once per second.
            String filename = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(date);
            // The photo target is a file of that name at the top of external storage. Without
            // mounted storage, no output location is put in the intent.
            intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(),
                    filename)));
        }

        startActivityForResult(intentFromCapture, CODE_CAMERA_REQUEST);
    }

    /**
     * Receives the text typed when Enter is pressed. It may be empty, since nothing checks it
     * first.
     */
    public interface SendMsgListener{
        public void onSendMsg(String s);

    }
    private SendMsgListener listener;

    public SendMsgListener getListener() {
        return listener;
    }

    public void setListener(SendMsgListener listener) {
        this.listener = listener;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
    private static boolean hasSdcard() {
        String state = Environment.getExternalStorageState();
        // Only MEDIA_MOUNTED counts. A read-only mount reports a different state and so gives
        // false.
        if (state.equals(Environment.MEDIA_MOUNTED)) {

            return true;
        } else {
            return false;
        }
    }
}
