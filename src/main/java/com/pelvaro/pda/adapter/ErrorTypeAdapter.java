/*
 * Binds ErrorType items to one-line rows showing each type's name. getItem returns the ErrorType
 * itself, so a caller can read its other fields. The list can be given at construction or replaced
 * through setData, which also refreshes; release drops it and frees the last bound row's view.
 */
package com.pelvaro.pda.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelvaro.pda.R;
import com.pelvaro.pda.entiy.ErrorType;
import com.pelvaro.pda.interf.AneBaseAdapterInterf;
import com.pelvaro.pda.utils.ReleaseResUtil;

import java.util.List;

/**
 * 问题件类型下拉框：每行显示类型名称，getItem返回ErrorType
 */
public class ErrorTypeAdapter extends BaseAdapter implements AneBaseAdapterInterf {
	private Context context;
	private List<ErrorType> list;
	/**
	 * Refers only to the row most recently bound in getView.
	 */
	private ViewHolder holder;

	public ErrorTypeAdapter(Context context, List<ErrorType> list) {
		this.context = context;
		this.list = list;
	}

	/**
	 * Stores the caller's list without copying; a null argument empties the display.
	 */
	public void setData(List<ErrorType> data) {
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
		if (convertView == null || convertView.getTag() == null) {
			convertView = View.inflate(context, R.layout.array_adapter_item, null);
			holder = new ViewHolder();
			holder.name_tv = (TextView) convertView.findViewById(R.id.name_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Only the name is shown; the rest of the ErrorType is reached through getItem.
		holder.name_tv.setText(list.get(position).getSlipTypeName());
		return convertView;
	}

	static class ViewHolder {
		TextView name_tv;
	}

	@Override
	public void release() {
		// getCount then returns 0, so an adapter still attached shows nothing.
		list = null;
		if (holder != null) {
			ReleaseResUtil.releaseView(holder.name_tv);
		}
		holder = null;
	}
}
