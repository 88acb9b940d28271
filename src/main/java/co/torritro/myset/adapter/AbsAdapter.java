/*
 * Backs a list view with an in-memory list that callers fill through getDataList(). Each newly
 * inflated row gets a ViewHolder stored in its view tag, so recycled rows skip inflation and view
 * lookup.
 */
package co.torritro.myset.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A list adapter over getDataList(): each row is inflated from the given layout and bound by the
 * ViewHolder that getHolder() makes for it.
 */
public abstract class AbsAdapter<T> extends BaseAdapter {
	protected Activity context;
	private final int layoutResourceId;
	private final List<T> dataList = new ArrayList<T>();

	/**
	 * initViews runs once per newly inflated row; updateData and then doOthers run on every bind,
	 * in that order.
	 */
	public interface ViewHolder<T> {
		void initViews(View v, int position);

		void updateData(T item, int position);

		void doOthers(T item, int position);
	}

	public AbsAdapter(Activity context, int layoutResourceId) {
		this.context = context;
		this.layoutResourceId = layoutResourceId;
	}

	/**
	 * Returns the live list, not a copy; call notifyDataSetChanged after changing it so the list
	 * view refreshes.
	 */
	public List<T> getDataList() {
		return dataList;
	}

	public abstract ViewHolder<T> getHolder();

	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public T getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so an item's id changes when items before it are added or
		// removed.
		return position;
	}

	@SuppressWarnings("unchecked")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder<T> holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(layoutResourceId, parent, false);
			holder = getHolder();
			holder.initViews(convertView, position);
			// Storing the holder in the tag is what lets the else branch reuse it for recycled
			// rows.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder<T>) convertView.getTag();
		}
		T item = dataList.get(position);
		holder.updateData(item, position);
		holder.doOthers(item, position);
		return convertView;
	}
}
