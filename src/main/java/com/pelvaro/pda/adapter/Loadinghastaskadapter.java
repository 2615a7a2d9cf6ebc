/*
 * Lists waybill entries for a loading task, each with its bill number, a product-type label, two
 * piece counts and a difference. Level-100 entries show only the bill number on white. Other
 * entries take tmp as the size of the attached hewb list and color the row by comparing it with
 * outPiece: white if outPiece is 0, yellow if outPiece exceeds tmp, green if they are equal and
 * red if it is less. setData replaces the list, refreshes and logs the time, and release frees the
 * list and the last bound row's views.
 */
package com.pelvaro.pda.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvaro.pda.R;
import com.pelvaro.pda.entiy.PdaEwbInfoEntity;
import com.pelvaro.pda.interf.AneBaseAdapterInterf;
import com.pelvaro.pda.utils.Log;
import com.pelvaro.pda.utils.ProductType;
import com.pelvaro.pda.utils.ReleaseResUtil;
import com.pelvaro.pda.utils.TimeUtils;

import java.util.List;

/**
 * 装车有任务适配器
 * 
 */
public class Loadinghastaskadapter extends BaseAdapter implements AneBaseAdapterInterf {


	private List<PdaEwbInfoEntity> list;
	private ViewHolder holder;
	private Context mContext;

	public Loadinghastaskadapter(Context context) {
		this.mContext = context;

	}

	public void setData(List<PdaEwbInfoEntity> data) {
		list = data;
		notifyDataSetChanged();
		Log.i("KJ", "适配器刷新结束：" +  TimeUtils.getCurrentTimeWithMiles());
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
		return position;// 获取当前点击项的id
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A tagless recycled view is inflated afresh, since the holder can only come from the tag.
		if (convertView != null && convertView.getTag() != null) {
			holder = (ViewHolder) convertView.getTag();
		} else {
			convertView = View.inflate(mContext,R.layout.list_no_task_information_adapter, null);
			holder = new ViewHolder();
			holder.main_code = (TextView) convertView.findViewById(R.id.main_code); // 主单号
			holder.type = (TextView) convertView.findViewById(R.id.type); // 品类
			holder.scanning_count = (TextView) convertView.findViewById(R.id.scanning_count); // 已扫件数
			holder.open_code_count = (TextView) convertView.findViewById(R.id.open_code_count); // 开单件数
			holder.difference_count = (TextView) convertView.findViewById(R.id.difference_count); // 差异数
			holder.linearLayout = (LinearLayout) convertView.findViewById(R.id.list_adapter); //修改列表颜色
			convertView.setTag(holder);
		}
		PdaEwbInfoEntity entity = list.get(position);
		// Starts at 0, so a null or empty hewb list counts as no sub-bills.
		int tmp=0;
		String type = "";
		if (entity.getLevel() == 100) {
			holder.main_code.setText(entity.getEwbNo());
			holder.type.setText("");
			holder.open_code_count.setText(""); // 开单数
			holder.scanning_count.setText(""); // 已扫件数
			holder.difference_count.setText(""); // 差异数
			// Level-100 rows clear every count and reset the color, because the row may be
			// recycled from a colored entry.
			holder.linearLayout.setBackgroundColor(mContext.getResources().getColor(R.color.white));
		} else {
			if(entity.getHewbList()!=null&&entity.getHewbList().size()>0){
				tmp=entity.getHewbList().size();
			}
			if (entity.getOutPiece() == 0) {
				holder.linearLayout.setBackgroundColor(mContext.getResources().getColor(R.color.white));
			}else {
				// For example, outPiece 5 with 3 sub-bills gives 2 (yellow), with 5 gives 0
				// (green) and with 7 gives -2 (red).
				int status = entity.getOutPiece() - tmp;
				if (status > 0) {
					holder.linearLayout.setBackgroundColor(mContext.getResources().getColor(R.color.yellow));
				} else if (status == 0) {
					holder.linearLayout.setBackgroundColor(mContext.getResources().getColor(R.color.green));
				}else {
					holder.linearLayout.setBackgroundColor(mContext.getResources().getColor(R.color.red));
				}
			}
			// ProductType maps the services type to the label shown in the type column.
			String types = ProductType.showProductType(entity.getServicesType());
			holder.type.setText(types);
			Log.e("productType.....................................", String.valueOf(types));
			// The stock value is unboxed with intValue, so it must be non-null here; for example,
			// stock 10 with outPiece 4 gives 6, and stock 3 with outPiece 4 gives -1.
			int diff = entity.getEwbstock().intValue()-entity.getOutPiece(); //差异数
			holder.main_code.setText(entity.getEwbNo()); // 主单号
			// The column commented as the opened count shows tmp, the number of attached
			// sub-bills, and the scanned column shows outPiece.
			holder.open_code_count.setText(""+tmp); // 开单数
			holder.scanning_count.setText(""+entity.getOutPiece()); // 已扫件数
			// A negative difference displays as 0, so scanning more pieces than are in stock shows
			// no shortfall.
			holder.difference_count.setText(diff > 0 ? "" + (diff) : "0"); // 差异数
		}
		return convertView;
	}

	static class ViewHolder {
		TextView main_code, type, open_code_count, scanning_count,
		difference_count;
		LinearLayout linearLayout;
	}

	@Override
	public void release() {
		ReleaseResUtil.releaseList(list);
		// Frees the list, then the views of the holder bound last, including its colored layout.
		if(holder!=null){
			ReleaseResUtil.releaseView(
					holder.difference_count,
					holder.linearLayout,
					holder.main_code,
					holder.open_code_count,
					holder.scanning_count,
					holder.type
				); 
		}
		
		holder = null;
	}

}
