/*
 * Swaps the ListView that ListFragment creates for a PullToRefreshListView once the activity
 * exists, keeping its slot and layout params in the parent, then routes the list calls through the
 * new view. The adapter is kept in mAdapter rather than handed to the superclass, so
 * getListAdapter, setListAdapter and the selection methods all work on the inner refreshable
 * ListView. An adapter set before onActivityCreated is applied at the end of the swap. Item clicks
 * are forwarded to onListItemClick, so subclasses handle them as with a plain ListFragment.
 */
package co.torritro.app.fragments;

import android.app.ListFragment;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import co.torritro.client.R;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

/**
 * 带下拉刷新功能的的基础ListFragment类
 * Base listFragment type of pull-down refresh
 * @see android.app.ListFragment
 */
public class BaseRefreshListFragment extends ListFragment
{
    /** 将ListFragment中的ListView替换成 PullToRefreshListView Replace the ListView for PullToRefreshListView **/
    private PullToRefreshListView pullToRefreshListView;

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);


        // Goes to the superclass so the ListFragment's own ListView is found, whatever the
        // override below would return.
        ListView lv = super.getListView();
        ViewGroup parent = (ViewGroup) lv.getParent();
        // The index is kept so the replacement takes the same slot among the parent's children.
        int lvIndex = parent.indexOfChild(lv);

        // remove listView from parent
        parent.removeViewAt(lvIndex);

        pullToRefreshListView = new PullToRefreshListView(lv.getContext());
        // Header dividers are off and footer dividers are on, with a 1-pixel divider from the
        // dividers colour, so the footer added below is set apart by a line.
        pullToRefreshListView.getRefreshableView().setHeaderDividersEnabled(false);
        pullToRefreshListView.getRefreshableView().setFooterDividersEnabled(true);
        pullToRefreshListView.getRefreshableView().setDivider(getResources().getDrawable(R.color.dividers));
        pullToRefreshListView.getRefreshableView().setDividerHeight(1);

        // Inflated with a null root, so layout params declared on the root of last_layout are not
        // applied.
        LinearLayout ll= (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.last_layout,null);


        // The footer goes in before any adapter is set on this list, which is the order older
        // ListView versions require for footers.
        pullToRefreshListView.getRefreshableView().addFooterView(ll);

        // add PullToRefreshListView to parent in same place with same layout params
        parent.addView(pullToRefreshListView, lvIndex, lv.getLayoutParams());

        // An adapter given before the view existed is only stored; it is applied and shown here.
        // Later calls to setListAdapter apply it directly.
        if (mAdapter != null) {
            pullToRefreshListView.setAdapter(getListAdapter());
            setListShown(true);
        }

        pullToRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onListItemClick(pullToRefreshListView.getRefreshableView(), view, position, id);
            }
        });

    }

    @Override
    public ListView getListView()
    {
        // Before onActivityCreated the field is null and the superclass view is returned. After
        // it, callers get the refreshable inner ListView.
        return pullToRefreshListView == null ? super.getListView() : pullToRefreshListView.getRefreshableView();
    }

    private ListAdapter mAdapter;

    @Override
    public void setListAdapter(ListAdapter adapter)
    {

        // super.setListAdapter is not called. The adapter lives only in this field, and
        // getListAdapter reads it back from here.
        mAdapter = adapter;
        if (pullToRefreshListView != null) {
            pullToRefreshListView.setAdapter(adapter);
            setListShown(true);
        }
    }

    @Override
    public void setSelection(int position)
    {
        // This and the two selection getters below go through getListView, so after the swap they
        // act on the refreshable list.
        getListView().setSelection(position);
    }

    @Override
    public int getSelectedItemPosition()
    {
        return getListView().getSelectedItemPosition();
    }

    @Override
    public long getSelectedItemId()
    {
        return getListView().getSelectedItemId();
    }

    @Override
    public ListAdapter getListAdapter()
    {
        return mAdapter;

    }

    /** 获取这个用来下拉刷新的 ListView **/
    public PullToRefreshListView getPullToRefreshListView()
    {
        // Null until onActivityCreated has run.
        return pullToRefreshListView;
    }
}
