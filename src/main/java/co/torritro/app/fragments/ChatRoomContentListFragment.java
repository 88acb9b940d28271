/*
 * A chat content list with pull-to-refresh taken from BaseRefreshListFragment. It is a refresh
 * listener, but onRefresh has an empty body, so any refresh it receives does nothing.
 */
package co.torritro.app.fragments;

import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

/**
 * 聊天内容列表 Fragment
 */
public class ChatRoomContentListFragment extends BaseRefreshListFragment
        implements PullToRefreshBase.OnRefreshListener<ListView>
{


    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView)
    {

    }
}
