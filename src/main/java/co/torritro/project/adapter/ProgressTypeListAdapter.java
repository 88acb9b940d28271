/*
 * Backs a list of ProgressType entries, showing each entry's name and highlighting the single row
 * chosen with setSelected. getView reuses recycled rows through a ViewHolder stored as the view
 * tag. It resets both background and text color on every bind, because a recycled row may still
 * carry highlight colors.
 */
package co.torritro.project.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import co.torritro.client.R;
import co.torritro.project.bean.ProgressType;

import java.util.List;

public class ProgressTypeListAdapter extends BaseAdapter{
	private List<ProgressType> typeList;
	private Context mContext;
	/**
	 * Index of the highlighted row, defaulting to the first item. An index outside the list leaves
	 * every row unhighlighted.
	 */
	private int selected=0;
	
	/**
	 * This constructor leaves typeList and mContext unset, so getCount and getView need the
	 * two-argument constructor to have been used.
	 */
	public ProgressTypeListAdapter(){
		
	}
	
	public ProgressTypeListAdapter(Context ctx,List<ProgressType> typeList){
		this.mContext=ctx;
		this.typeList=typeList;
		
	}

	public int getCount() {
		return typeList.size();
	}
	public void setSelected(int pos){
		selected=pos;
		// notifyDataSetChanged makes the visible rows rebind, which clears the old highlight and
		// draws the new one.
		notifyDataSetChanged();
	}
	public Object getItem(int position) {
		return typeList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder=null;
		if(convertView==null){
			convertView=LayoutInflater.from(mContext).inflate(R.layout.popup_task_progress_type_listitem, null);
			viewHolder=new ViewHolder();
			viewHolder.progressTypeNameTv=(TextView)convertView.findViewById(R.id.progressTypeNameTv);
			convertView.setTag(viewHolder);
		}else{
			viewHolder=(ViewHolder)convertView.getTag();
		}
		viewHolder.progressTypeNameTv.setText(typeList.get(position).name);
		if(selected==position){
			convertView.setBackgroundColor(mContext.getResources().getColor(R.color.progress_type_select_bg));
			viewHolder.progressTypeNameTv.setTextColor(mContext.getResources().getColor(R.color.progress_type_select_text));
		}else{
			convertView.setBackgroundColor(mContext.getResources().getColor(R.color.transparent));
			viewHolder.progressTypeNameTv.setTextColor(mContext.getResources().getColor(R.color.progress_type_text));
		}
		return convertView;
	}
	private class ViewHolder{
		TextView progressTypeNameTv;
	}
}
