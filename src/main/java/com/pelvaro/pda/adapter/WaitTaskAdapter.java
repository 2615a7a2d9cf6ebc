/*
 * Binds a list of TaskRecord objects to rows of list_information_adapter, one row per record, and
 * highlights at most one selected row. setData and setSelectIndex replace the adapter's state and
 * ask the list to redraw. getView inflates a row or reuses one, caches its six TextViews in a
 * ViewHolder stored as the row's tag, fills them from the record and sets the row background.
 * release frees the list and the views of the holder field, which always holds the holder most
 * recently used by getView.
 */
package com.pelvaro.pda.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelvaro.pda.R;
import com.pelvaro.pda.entiy.TaskRecord;
import com.pelvaro.pda.interf.AneBaseAdapterInterf;
import com.pelvaro.pda.utils.ReleaseResUtil;
import com.pelvaro.pda.utils.TimeUtils;

import java.util.List;

/**
 * 待接单列表
 * 
 */
public class WaitTaskAdapter extends BaseAdapter implements AneBaseAdapterInterf {
	private List<TaskRecord> list;
	private Context mContext;
	private ViewHolder holder;
	/**
	 * -1 matches no position, so no row is highlighted until setSelectIndex is called.
	 */
	private Integer selectIndex = -1;

	public WaitTaskAdapter(Context context) {
		this.mContext = context;
	}

	public void setData(List<TaskRecord> datas) {
		this.list = datas;
		notifyDataSetChanged();
	}

	public void setSelectIndex(int i) {
		selectIndex = i;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list, as before the first setData, shows an empty list instead of throwing.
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
		// A recycled view without a tag is treated like a new one and inflated again, so every row
		// used below has a holder.
		if (convertView == null || convertView.getTag() == null) {
			convertView = View.inflate(mContext, R.layout.list_information_adapter, null);
			holder = new ViewHolder();
			// Slots are filled in this order and written in the same order below, so each view id
			// is paired with a record field by index; for example slot 2 (open_code_count) shows
			// getCarNo and slot 5 (difference_count) shows the arrival date.
			holder.table_tv = new TextView[6];
			int i = 0;
			holder.table_tv[i] = convertView.findViewById(R.id.main_code);
			i++;
			holder.table_tv[i] = convertView.findViewById(R.id.busiType);
			i++;
			holder.table_tv[i] = convertView.findViewById(R.id.open_code_count);
			i++;
			holder.table_tv[i] = convertView.findViewById(R.id.library_count);
			i++;
			holder.table_tv[i] = convertView.findViewById(R.id.scanning_count);
			i++;
			holder.table_tv[i] = convertView.findViewById(R.id.difference_count);
			i++;
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// A null record leaves a reused row's earlier texts in place; only the background is
		// updated for it.
		TaskRecord record = list.get(position);
		if (record != null) {
			int i = 0;
			holder.table_tv[i].setText(record.getEwbsListNo());
			i++;
			holder.table_tv[i].setText(record.getSiteName());
			i++;
			holder.table_tv[i].setText(record.getCarNo());
			i++;
			holder.table_tv[i].setText(record.getExecuteUser());
			i++;
			// A null vote count clears the cell instead of letting string concatenation show
			// "null".
			if (record.getEwbsVotes() != null) {
				holder.table_tv[i].setText(record.getEwbsVotes() + "");
			} else {
				holder.table_tv[i].setText("");
			}
			i++;
			if (record.getArrivalTime() != null) {
				String time = TimeUtils.DATE_FORMAT_DATE.format(record.getArrivalTime());
				holder.table_tv[i].setText(time);
			} else {
				holder.table_tv[i].setText("");
			}
			i++;
		}
		// Both branches are needed because rows are recycled; without resetting to 0
		// (transparent), a reused view would keep an earlier highlight.
		if (selectIndex == position) {
			convertView.setBackgroundColor(mContext.getResources().getColor(R.color.list_item_select));
		} else {
			convertView.setBackgroundColor(0);
		}
		return convertView;
	}

	@Override
	public void release() {
		ReleaseResUtil.releaseList(list);
		if (holder != null) {
			ReleaseResUtil.releaseView(holder.table_tv[0], holder.table_tv[1], holder.table_tv[2], holder.table_tv[3], holder.table_tv[4], holder.table_tv[5]);
			holder.table_tv = null;
			holder = null;
		}
	}

	class ViewHolder {
		TextView[] table_tv;
	}
}
