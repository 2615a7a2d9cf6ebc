/*
 * Adapts a list of AddressEntity items for a drop-down, one name per row. getItem returns the name
 * string rather than the entity, so a caller reading the selection gets text, not an id.
 */
package com.pelvaro.pda.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelvaro.pda.R;
import com.pelvaro.pda.entiy.AddressEntity;

import java.util.List;

/**
 * DropEditText的下拉列表：每行显示AddressEntity的名称。
 * getItem返回名称，DropEditText选中后把它填入输入框。
 */
public class AddressApadter extends BaseAdapter {
	private Context context;
	private List<AddressEntity> list;

	public AddressApadter(Context context, List<AddressEntity> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the name, not the AddressEntity, so the address id cannot be reached through
		// getItem.
		return list.get(position).getAddressName();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A reused view with no tag is re-inflated, because the holder is read from the tag.
		if (convertView == null || convertView.getTag() == null) {
			convertView = View.inflate(context, R.layout.array_adapter_item, null);
			holder = new ViewHolder();
			holder.name_tv = (TextView) convertView.findViewById(R.id.name_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.name_tv.setText(list.get(position).getAddressName());
		return convertView;
	}

	static class ViewHolder {
		TextView name_tv;
	}
}
