package co.torritro.rongyun.views;

import android.support.v4.app.FragmentActivity;

/**
 * Base of the chat tool screens (PhotoActivity), which find their fragments through the support
 * FragmentManager.
 */
public class BaseActionBarActivity extends FragmentActivity {
}
