/*
 * Lists local scan records in four columns: main bill number, sub-bill number, scan time and scan
 * type. The row views are kept in a fixed array in the ViewHolder. They are stored and written in
 * the same order, so the running index ties each field to its column. setData replaces the list
 * and refreshes the view, and release frees the list and each text view of the last bound row.
 */
package com.pelvaro.pda.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelvaro.pda.R;
import com.pelvaro.pda.entiy.LocalQueryBean;
import com.pelvaro.pda.interf.AneBaseAdapterInterf;
import com.pelvaro.pda.utils.ReleaseResUtil;

import java.util.List;

public class LocalQureyAdapter extends BaseAdapter implements AneBaseAdapterInterf{

	private List<LocalQueryBean> list;
	private Context mContext;
	private ViewHolder holder;
	public LocalQureyAdapter(Context context) {
		this.mContext =context;
	}
	
	public void setData(List<LocalQueryBean> list2) {
		this.list = list2;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list == null? 0 : list.size();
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
		if (convertView != null && convertView.getTag() !=null) {
			holder = (ViewHolder) convertView.getTag();
		}else{
			convertView = View.inflate(mContext, R.layout.local_oper_adapter, null);
			holder = new ViewHolder();
			int i=0;
			// Size 4 matches the four lookups below; adding a column means growing this array and
			// both index sequences together.
			holder.table_tv=new TextView[4];
			holder.table_tv[i++]=(TextView) convertView.findViewById(R.id.tv_main_code);
			holder.table_tv[i++]=(TextView) convertView.findViewById(R.id.tv_subcode);
			holder.table_tv[i++]=(TextView) convertView.findViewById(R.id.tv_time);
			holder.table_tv[i++]=(TextView) convertView.findViewById(R.id.tv_type);
			convertView.setTag(holder);
		}
		LocalQueryBean queryBean =list.get(position);
		// The index restarts at 0 so the fields are written in the order the views were stored:
		// main bill, sub-bill, time, type.
		int i = 0;
		holder.table_tv[i++].setText(queryBean.getEwbNo());
		holder.table_tv[i++].setText(queryBean.getHewbNo());
		holder.table_tv[i++].setText(queryBean.getScanTime());
		holder.table_tv[i++].setText(queryBean.getScanType());
		return convertView;
	}
	static class ViewHolder{
		TextView [] table_tv;
	}
	@Override
	public void release() {
		ReleaseResUtil.releaseList(list);
		if (holder != null) {
			// Each array slot is released one by one; only the holder of the last bound row is
			// reached.
			for (int i = 0; i < holder.table_tv.length; i++) {
				ReleaseResUtil.releaseView(holder.table_tv[i]);
			}
			holder = null;
		}
	}
}
