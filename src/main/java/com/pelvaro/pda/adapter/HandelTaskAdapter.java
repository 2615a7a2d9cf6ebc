/*
 * Binds a list of TaskRecord rows to a ListView layout that shows the list number, a site name and
 * the car number. Each row has a checkbox, and the checkboxes act as a single selection. The
 * checked row is held in selectIndex. Each checkbox gets its row position as its view id, so a new
 * check can find the previously checked box through the hosting Activity and uncheck it. setData
 * replaces the list and refreshes the view, and release hands the list and the last bound row's
 * views to ReleaseResUtil.
 */
package com.pelvaro.pda.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvaro.pda.R;
import com.pelvaro.pda.entiy.TaskRecord;
import com.pelvaro.pda.interf.AneBaseAdapterInterf;
import com.pelvaro.pda.utils.ReleaseResUtil;

import java.util.List;

/**
 * 待办任务适配器
 * 
 */
public class HandelTaskAdapter extends BaseAdapter implements AneBaseAdapterInterf {
 
	private List<TaskRecord> list;
	private Context mContext;
	
	/**
	 * Holds the row most recently bound in getView, so release reaches only that one row's views.
	 */
	private ViewHolder holder;
	
	/**
	 * Position of the checked row, or -1 when none; it is compared with checkbox ids, which equal
	 * row positions.
	 */
	private Integer selectIndex = -1;
	
	OnTestListening mOnTestListening = null;

	/**
	 * The ListView argument is not stored; mContext must be an Activity, because the checkbox
	 * listener casts it to look up views.
	 */
	public HandelTaskAdapter(Context mContext,ListView mListView) {
		super();
		this.mContext = mContext;
		
	}

	public void setData(List<TaskRecord> data) {
		list = data;
		notifyDataSetChanged();
	}

	public Integer getSelectIndex() {
		return selectIndex;
	}

	public void setSelectIndex(int index) {
		selectIndex = index;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null || convertView.getTag() == null) {
			convertView = View.inflate(mContext, R.layout.list_temp_data_adapter2, null);
			holder = new ViewHolder();
			holder.task_code = (TextView) convertView.findViewById(R.id.task_code);
			holder.station = (TextView) convertView.findViewById(R.id.station);
			holder.votes = (TextView) convertView.findViewById(R.id.votes);
			holder.item_cb_section = (CheckBox) convertView.findViewById(R.id.item_cb_section);
			holder.handel_lly = (LinearLayout) convertView.findViewById(R.id.handel_lly);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		TaskRecord taskRecord = list.get(position);
		holder.task_code.setText(taskRecord.getEwbsListNo());
		// A task of type "装车" shows the next site and every other type shows the current site.
		if ("装车".equals(taskRecord.getTaskType())) {
			holder.station.setText(taskRecord.getNextSiteName());
		} else {
			holder.station.setText(taskRecord.getSiteName());
		}
		holder.votes.setText(taskRecord.getCarNo());
		// The view id doubles as the row position. The listener uses it to tell which row changed
		// and to find that box again later.
		holder.item_cb_section.setId(position);
		holder.item_cb_section.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

				// 当选中状态改变时，判断是否需要改变上一个点列表项的单选按钮状态
				if (isChecked) {
					// 如果有上次的选中点
					if (selectIndex != -1) {
						// The lookup goes through the Activity's whole view tree by id; if no box
						// with that id is found, the uncheck is skipped, and a box bound again
						// later takes its state from selectIndex.
						CheckBox ch = (CheckBox) ((Activity) mContext).findViewById(selectIndex);
						if(ch != null) {
							ch.setChecked(false);
						}
					}

					// 保存当前选中的站点索引
					selectIndex = buttonView.getId();

				} else {
					// 如果单选按钮改变后编程没有选中状态，且当前选中的是同一项，那么需要将其清空
					if (selectIndex == buttonView.getId()) {
						selectIndex = -1;
					}
				}
			}
		});
		// Runs after setId and the listener are in place, so unchecking a recycled box reports its
		// new position. For example, a box moved from row 3 to row 10 reports id 10 and cannot
		// clear a selectIndex of 3.
		holder.item_cb_section.setChecked(selectIndex == position);
		return convertView;
	}
	
	@Override
	public void release() {
		// Clears the teardown state: the list, the selection and the views of the last bound row.
		ReleaseResUtil.releaseList(list);
		selectIndex = null;
		if(holder != null) {
			ReleaseResUtil.releaseView(
					holder.handel_lly,
					holder.item_cb_section,
					holder.station,
					holder.task_code,
					holder.votes
					);
		}
		holder = null;
	}
	class ViewHolder {
		TextView task_code, station, votes;
		CheckBox item_cb_section;
		LinearLayout handel_lly;

	}
	public void setOnTestListening(OnTestListening e){
		mOnTestListening = e;
	}
	public interface OnTestListening{
		void viewOnClick();
	}
}
