/*
 * Shows a list of sub-bill codes, one row each, with a 1-based serial number and an empty
 * main-number column. The list is shared with the owning screen: setList swaps it without a
 * refresh, and release drops the references when the screen is done.
 */
package com.pelvaro.pda.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelvaro.pda.R;
import com.pelvaro.pda.interf.AneBaseAdapterInterf;
import com.pelvaro.pda.utils.ReleaseResUtil;

import java.util.List;

/**
 * 手工添加/删除的子单号列表：序号 + 子单号（没有主单号，主单号一栏为空）
 */
public class AddAdapter extends BaseAdapter implements AneBaseAdapterInterf {
	private Context context;
	private List<String> list;
	/**
	 * Holds only the holder of the row most recently bound in getView, so release frees just those
	 * views.
	 */
	private ViewHolder holder;

	public AddAdapter(List<String> list, Context context) {
		this.list = list;
		this.context = context;
	}

	/**
	 * 不刷新，调用者随后调用notifyDataSetChanged
	 */
	public void setList(List<String> list) {
		this.list = list;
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
		// A reused view without a tag is treated as new and re-inflated, because the holder is
		// read from the tag.
		if (convertView == null || convertView.getTag() == null) {
			convertView = View.inflate(context, R.layout.send_hand_adapter, null);
			holder = new ViewHolder();
			holder.serialnumber = (TextView) convertView.findViewById(R.id.serialnumber);
			holder.mainnumber = (TextView) convertView.findViewById(R.id.mainnumber);
			holder.tv_hand_add_piece = (TextView) convertView.findViewById(R.id.tv_hand_add_piece);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Serial numbers start at 1, so position 0 shows "1".
		holder.serialnumber.setText((position + 1) + ""); //序号
		// This column is always blank for hand-entered codes.
		holder.mainnumber.setText("");
		holder.tv_hand_add_piece.setText(list.get(position)); //子单号
		return convertView;
	}

	static class ViewHolder {
		TextView serialnumber, mainnumber, tv_hand_add_piece;
	}

	@Override
	public void release() {
		// 列表是界面自己的（可能已作为结果返回），只放开引用，不清空
		list = null;
		// After release the list is null, so getCount reports 0 rows.
		if (holder != null) {
			ReleaseResUtil.releaseView(holder.serialnumber, holder.mainnumber, holder.tv_hand_add_piece);
		}
		holder = null;
	}
}
