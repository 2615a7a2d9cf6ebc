/*
 * Binds a list of Site items to one-line rows that show the site code and name. getItem returns
 * the Site itself. release drops the list and frees the views of the last bound row.
 */
package com.pelvaro.pda.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelvaro.pda.R;
import com.pelvaro.pda.entiy.Site;
import com.pelvaro.pda.interf.AneBaseAdapterInterf;
import com.pelvaro.pda.utils.ReleaseResUtil;

import java.util.List;

/**
 * 部门(网点)列表：每行显示网点编码和名称，getItem返回Site
 */
public class DepartmentAdapter extends BaseAdapter implements AneBaseAdapterInterf {
	private Context context;
	private List<Site> list;
	/**
	 * Refers only to the row most recently bound in getView, which is all release frees.
	 */
	private ViewHolder holder;

	public DepartmentAdapter(Context context, List<Site> list) {
		this.context = context;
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
		if (convertView == null || convertView.getTag() == null) {
			convertView = View.inflate(context, R.layout.array_adapter_item, null);
			holder = new ViewHolder();
			holder.name_tv = (TextView) convertView.findViewById(R.id.name_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Site site = list.get(position);
		// Code and name are joined by two spaces, so code 021 and name Hub show as "021  Hub".
		holder.name_tv.setText(site.getSiteCode() + "  " + site.getSiteName());
		return convertView;
	}

	static class ViewHolder {
		TextView name_tv;
	}

	@Override
	public void release() {
		// With list null, getCount reports 0, so an adapter still attached shows no rows after
		// release.
		list = null;
		if (holder != null) {
			ReleaseResUtil.releaseView(holder.name_tv);
		}
		holder = null;
	}
}
