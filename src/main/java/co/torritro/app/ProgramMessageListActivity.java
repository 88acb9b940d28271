/*
 * A fragment that inflates the program message list layout, shows the back button of its embedded
 * title fragment, and reflects network state from local broadcasts. While its view exists,
 * networkReceiver shows an offline banner on the unInternet action and hides it on hasInternet.
 * Tapping the banner, when NetworkUtil reports a network, shows the loading dialog and broadcasts
 * com.torritro.add_groups.
 */
package co.torritro.app;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import co.torritro.app.fragments.TitleFragment;
import co.torritro.async_http_util.NetworkUtil;
import co.torritro.client.R;
import co.torritro.rongyun.views.LoaDingDialog;

public class ProgramMessageListActivity extends Fragment {
    /**
     * Last inflated root, kept across onCreateView calls so a stale copy can be detached from its
     * old parent.
     */
    View view;
    private LinearLayout offlineBanner;
    private LocalBroadcastManager broadcastManager;

    @Override
    public void onAttach(Activity activity){
        super.onAttach(activity);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //接收网络没有的广播
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.torritro.unInternet");
        intentFilter.addAction("com.torritro.hasInternet");
        // Registration happens on every onCreateView call and is undone in onDestroyView; both
        // actions go to networkReceiver.
        broadcastManager = LocalBroadcastManager.getInstance(getActivity());
        broadcastManager.registerReceiver(networkReceiver,intentFilter);
        Log.e("tst", "已经注册好了吗");

        // If an earlier view still sits in a parent, it is taken out of that parent before
        // inflating again.
        if (view != null)  {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null)  {
                parent.removeView(view);
            }
        }
        // Only InflateException is caught: on that failure view keeps its earlier value, possibly
        // null, and is returned as is, with the banner not rebound.
        try  {
            view = inflater.inflate(R.layout.activity_program_message_list, container, false);
            offlineBanner = (LinearLayout) view.findViewById(R.id.un_interNet);
            // The title fragment is looked up in the child manager by its id in this layout; if it
            // is absent, tf is null and the next line throws, which the catch does not cover.
            TitleFragment tf = (TitleFragment) getChildFragmentManager().findFragmentById(R.id.id_activity_task_details_fragment_titlems);
            tf.getBackBtn().setVisibility(View.VISIBLE);
        }  catch (InflateException e)  {
        }
        return view;
    }

    /**
     * Unregistering here pairs with the registration in onCreateView, so each view lifetime holds
     * one registration.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        broadcastManager.unregisterReceiver(networkReceiver);
    }
    /**
     * Created with the fragment, so it exists before onCreateView registers it.
     */
    private BroadcastReceiver networkReceiver = new BroadcastReceiver()  {
        @Override
        public void onReceive(Context context, Intent intent)  {
            // offlineBanner stays null until the view is inflated, so broadcasts arriving
            // earlier change nothing.
            if(intent.getAction().equals("com.torritro.unInternet")){
                if(offlineBanner != null){
                    offlineBanner.setVisibility(View.VISIBLE);
                    // Each offline broadcast sets a new click listener, replacing the one from any
                    // earlier broadcast.
                    offlineBanner.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            //如果网络可用  那么就发广播去重连
                            if(NetworkUtil.isNetworkAvailable(getActivity())){
                                LoaDingDialog.showProcess(getActivity());
                                Intent intents = new Intent();
                                intents.setAction("com.torritro.add_groups");
                                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intents);
                            }
                        }
                    });
                }
            }else if (intent.getAction().equals("com.torritro.hasInternet")){
                if(offlineBanner != null){
                    offlineBanner.setVisibility(View.GONE);
                }
            }
        }
    };
}
