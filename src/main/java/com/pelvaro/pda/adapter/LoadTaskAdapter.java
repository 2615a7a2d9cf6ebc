/*
 * Shows loading and unloading task records in five-column rows: list number, site, next site, car
 * number and executing user. One row can be highlighted. selectPosition holds its index,
 * setSelectPosition stores it and refreshes, and getView paints that row with list_item_select and
 * every other row transparent. setData replaces the list and refreshes, and release frees the list
 * and the last bound row's views.
 */
package com.pelvaro.pda.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelvaro.pda.R;
import com.pelvaro.pda.entiy.TaskRecord;
import com.pelvaro.pda.interf.AneBaseAdapterInterf;
import com.pelvaro.pda.utils.ReleaseResUtil;

import java.util.ArrayList;

/**
 * 装卸车信息适配器
 * 
 */
public class LoadTaskAdapter extends BaseAdapter implements AneBaseAdapterInterf {

	private LayoutInflater inflater = null;
	private ArrayList<TaskRecord> data;
	private ViewHolder holder = null;
	private Context ctx = null;
	/**
	 * -1 matches no row, so nothing is highlighted until setSelectPosition is called.
	 */
	private int selectPosition = -1;

	public LoadTaskAdapter(Context ctx, ArrayList<TaskRecord> data) {
		this.ctx = ctx;
		this.data = data;
		this.inflater = LayoutInflater.from(ctx);
	}

	public void setData(ArrayList<TaskRecord> data) {
		this.data = data;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return data == null ? 0 : data.size();
	}

	@Override
	public TaskRecord getItem(int position) {
		// Returns null when no list is set; with a list, an index outside it still throws from
		// get.
		return data == null ? null : data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(
			int position,
			View convertView, 
			ViewGroup parent) {

		// An entry may be null; such a row keeps whatever text its recycled view last showed,
		// though its background is still set.
		TaskRecord tdb = data.get(position);

		if (convertView == null) {
			holder = new ViewHolder();
			// Inflated with no parent, so the root's layout params are not resolved against the
			// ListView.
			convertView = inflater.inflate(R.layout.include_adapter_item_average_5, null);
			holder.tv_field_one = (TextView) convertView.findViewById(R.id.tv_field_one);
			holder.tv_field_two = (TextView) convertView.findViewById(R.id.tv_field_two);
			holder.tv_field_three = (TextView) convertView .findViewById(R.id.tv_field_three);
			holder.tv_field_four = (TextView) convertView .findViewById(R.id.tv_field_four);
			holder.tv_field_five = (TextView) convertView .findViewById(R.id.tv_field_five);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		/**
		 * 给TextView设置值
		 */
		if (tdb != null ) {
			holder.tv_field_one.setText(tdb.getEwbsListNo());
			holder.tv_field_two.setText(tdb.getSiteName());
			holder.tv_field_three.setText(tdb.getNextSiteName());
			holder.tv_field_four.setText(tdb.getCarNo());
			holder.tv_field_five.setText(tdb.getExecuteUser());
		}

		/**
		 * 设置所在行的背景颜色
		 */
		if (position == getSelectPosition()) {
			convertView.setBackgroundColor(ctx.getResources().getColor(R.color.list_item_select));
		} else {
			convertView.setBackgroundColor(ctx.getResources().getColor(R.color.transparent));
		}

		return convertView;
	}

	public int getSelectPosition() {
		return selectPosition;
	}

	public void setSelectPosition(int selectPosition) {
		this.selectPosition = selectPosition;
		// The refresh is needed so the old row loses its highlight and the new one gains it.
		notifyDataSetChanged();
	}

	static class ViewHolder {
		TextView tv_field_one, tv_field_two, tv_field_three, tv_field_four, tv_field_five;
	}

	@Override
	public void release() {
		// The list is freed only when a row was bound, since both steps sit inside this check.
		if (holder != null) {
			ReleaseResUtil.releaseList(data);
			ReleaseResUtil.releaseView(
					holder.tv_field_one,
					holder.tv_field_two,
					holder.tv_field_three,
					holder.tv_field_four,
					holder.tv_field_five
					);
			holder = null;
			inflater = null;
		}
	}
}
