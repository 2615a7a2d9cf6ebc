/*
 * Lists sub bills with their scan state. Each row shows the sub-bill number and colours the whole
 * row green with 已扫描 when the sub bill is flagged scanned, and red with 未扫描 otherwise. The adapter
 * starts empty; setData replaces the list and refreshes, and release drops the list and frees the
 * views of the last bound row.
 */
package com.pelvaro.pda.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvaro.pda.R;
import com.pelvaro.pda.entiy.HewbList;
import com.pelvaro.pda.interf.AneBaseAdapterInterf;
import com.pelvaro.pda.utils.ReleaseResUtil;

import java.util.List;

/**
 * 子单扫描状态列表：每行显示子单号和是否已扫描（已扫描绿色，未扫描红色）
 */
public class ScanStaticAdapter extends BaseAdapter implements AneBaseAdapterInterf {
	private Context context;
	private List<HewbList> list;
	/**
	 * Points only at the holder of the most recently bound row, which is all release frees.
	 */
	private ViewHolder holder;

	public ScanStaticAdapter(Context context) {
		this.context = context;
	}

	/**
	 * Keeps the caller's list itself, so scan flags changed on its items show after the next
	 * notifyDataSetChanged.
	 */
	public void setData(List<HewbList> data) {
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
			// LinearLayout.inflate is the static View.inflate reached through a subclass, the same
			// call the other adapters make.
			convertView = LinearLayout.inflate(context, R.layout.unload_task_info_adapter, null);
			holder = new ViewHolder();
			holder.sub_code = (TextView) convertView.findViewById(R.id.sub_code);
			holder.state = (TextView) convertView.findViewById(R.id.state);
			holder.list_adapter = (LinearLayout) convertView.findViewById(R.id.list_adapter);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		HewbList hewb = list.get(position);
		holder.sub_code.setText(hewb.getHewbNo());
		// Both branches set colour and text, so a reused row never keeps the previous item's
		// state.
		if (hewb.isbScan()) {
			holder.list_adapter.setBackgroundColor(context.getResources().getColor(R.color.green));
			holder.state.setText("已扫描");
		} else {
			holder.list_adapter.setBackgroundColor(context.getResources().getColor(R.color.red));
			holder.state.setText("未扫描");
		}
		return convertView;
	}

	static class ViewHolder {
		TextView sub_code;
		TextView state;
		LinearLayout list_adapter;
	}

	@Override
	public void release() {
		// After release getCount reports 0 rows.
		list = null;
		if (holder != null) {
			ReleaseResUtil.releaseView(holder.list_adapter, holder.state, holder.sub_code);
		}
		holder = null;
	}
}
