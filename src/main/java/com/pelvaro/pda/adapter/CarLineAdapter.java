/*
 * Lists task-number strings in one-line rows for a drop-down. The adapter starts empty and is
 * filled through setData, which replaces the list and refreshes the attached view.
 */
package com.pelvaro.pda.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelvaro.pda.R;

import java.util.List;

/**
 * 封车界面的车线任务号下拉框，getItem返回任务号(String)
 */
public class CarLineAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Stays null until setData is called; until then getCount reports 0 rows.
	 */
	private List<String> list;

	public CarLineAdapter(Context context) {
		this.context = context;
	}

	/**
	 * Keeps the caller's list itself, not a copy, so later edits to it show after the next
	 * refresh; passing null empties the drop-down.
	 */
	public void setData(List<String> data) {
		list = data;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null || convertView.getTag() == null) {
			convertView = View.inflate(context, R.layout.array_adapter_item, null);
			holder = new ViewHolder();
			holder.name_tv = (TextView) convertView.findViewById(R.id.name_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.name_tv.setText(list.get(position));
		return convertView;
	}

	static class ViewHolder {
		TextView name_tv;
	}
}
