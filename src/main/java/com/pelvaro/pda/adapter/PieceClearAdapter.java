/*
 * Lists cleanup tasks per waybill, showing its product type, number of sub-bills, stock pieces,
 * cleared pieces and the difference between them. Each row is coloured by how cleared pieces
 * compare with stock. Rows are reused through a ViewHolder kept in the view tag, and setData
 * replaces the list and refreshes; null data shows no rows.
 */
package com.pelvaro.pda.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvaro.pda.R;
import com.pelvaro.pda.entiy.CleanTaskEntity;
import com.pelvaro.pda.interf.AneBaseAdapterInterf;
import com.pelvaro.pda.utils.ProductType;
import com.pelvaro.pda.utils.ReleaseResUtil;

import java.util.List;

public class PieceClearAdapter extends BaseAdapter implements AneBaseAdapterInterf{

	private List<CleanTaskEntity> data;
	private Context mContext;
	private String type="";
	/**
	 * Holds the row bound last, so release frees only this row's views.
	 */
	private ViewHolder holder;

	public PieceClearAdapter(Context context) {
		mContext = context;
	}

	public void setData(List<CleanTaskEntity> data) {
		this.data = data;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return data == null ? 0 : data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null || convertView.getTag() == null) {
			holder = new ViewHolder();
			convertView = LinearLayout.inflate(mContext, R.layout.list_information_adapter,null);
			holder.table_tv=new TextView[6];
			int index=0;
			holder.table_tv[index++]=(TextView) convertView.findViewById(R.id.main_code);
			holder.table_tv[index++]=(TextView) convertView.findViewById(R.id.busiType);
			holder.table_tv[index++]=(TextView) convertView.findViewById(R.id.open_code_count);
			holder.table_tv[index++]=(TextView) convertView.findViewById(R.id.library_count);
			holder.table_tv[index++]=(TextView) convertView.findViewById(R.id.scanning_count);
			holder.table_tv[index++]=(TextView) convertView.findViewById(R.id.difference_count);
			holder.linearLayout=(LinearLayout) convertView.findViewById(R.id.list_adapter);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}

		if (data != null && data.size() > 0) {
			CleanTaskEntity info = data.get(position);
			// This is the sub-bill count column; a null or empty sub-bill list shows 0.
			int size=0;
			if(info.getHewbList()!=null&&info.getHewbList().size()>0){
				size=info.getHewbList().size();
			}
			// Nothing cleared gives white. Otherwise flag is cleared minus stock: above zero is
			// yellow, zero is green and below zero is red. Example: stock 5 and cleared 3 give
			// flag -2, a red row, and -2 in the last column; stock 5 and cleared 7 give a yellow
			// row and 2.
			if (0==info.getClearPiece()) {
				holder.linearLayout.setBackgroundColor(mContext.getResources().
						getColor(R.color.white));
			}else{
				int flag=info.getClearPiece()-info.getStockPiece();
				if (flag>0) {
					holder.linearLayout.setBackgroundColor(mContext.getResources().
							getColor(R.color.yellow));
				}else if (0==flag) {
					holder.linearLayout.setBackgroundColor(mContext.getResources().
							getColor(R.color.green));
				}else {
					holder.linearLayout.setBackgroundColor(mContext.getResources().
							getColor(R.color.red));
				}
			}
			/**产品类型代码*/
			String type=ProductType.showProductType(info.getServiceType());
			// The index order must match the order in which the text views were stored in the
			// holder above.
			int index=0;
			holder.table_tv[index++].setText(info.getEwbNo());
			holder.table_tv[index++].setText(type);
			holder.table_tv[index++].setText(size+"");
			holder.table_tv[index++].setText(info.getStockPiece()+"");
			holder.table_tv[index++].setText(info.getClearPiece()+"");
			holder.table_tv[index++].setText((info.getClearPiece()
					-info.getStockPiece())+"");
		}

		return convertView;
	}

	private class ViewHolder {
		TextView[] table_tv;
		LinearLayout linearLayout;
	}
	
	@Override
	public void release() {
		ReleaseResUtil.releaseList(data);
		if (holder != null){
			ReleaseResUtil.releaseView(holder.linearLayout);
			for (int i = 0; i < holder.table_tv.length; i++) {
				ReleaseResUtil.releaseView(holder.table_tv[i]);
			}
			holder = null;
		}
	}
}
