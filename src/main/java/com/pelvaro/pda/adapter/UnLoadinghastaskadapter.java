/*
 * Fills a six-column table from PdaEwbInfoEntity rows and colors each row by comparing its counts.
 * Rows with level 100 show only the waybill number on white. Other rows show the number, product
 * type text, hewb list size, out-stock piece count, out piece count and a difference, on a white,
 * yellow, green or red background. The bNoJob flag, fixed at construction, decides whether the
 * difference subtracts the out-stock count or the hewb list size from the out piece count.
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
import com.pelvaro.pda.utils.ProductType;
import com.pelvaro.pda.utils.ReleaseResUtil;

import java.util.List;

public class UnLoadinghastaskadapter extends BaseAdapter implements AneBaseAdapterInterf {
	private List<PdaEwbInfoEntity> list;
	private Context mContext;
	private ViewHolder holder;
	/**
	 * Product type text of the row bound last; rewritten in each getView.
	 */
	private String type = "";
	private boolean bNoJob;

	public UnLoadinghastaskadapter(Context mContext, boolean b) {
		this.mContext = mContext;
		this.bNoJob = b;
	}

	public void setData(List<PdaEwbInfoEntity> list) {
		this.list = list;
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

		// Only views that carry a ViewHolder tag are reused; any other view is replaced by a new
		// inflation.
		if (convertView != null && convertView.getTag() != null) {
			holder = (ViewHolder) convertView.getTag();
		} else {
			convertView = View.inflate(mContext, R.layout.list_information_adapter, null);
			holder = new ViewHolder();
			// Column views in display order; k fills slots 0 to 5.
			holder.table_tv = new TextView[6];
			int k = 0;
			holder.table_tv[k++] = (TextView) convertView.findViewById(R.id.main_code);
			holder.table_tv[k++] = (TextView) convertView.findViewById(R.id.busiType);
			holder.table_tv[k++] = (TextView) convertView.findViewById(R.id.open_code_count);
			holder.table_tv[k++] = (TextView) convertView.findViewById(R.id.library_count);
			holder.table_tv[k++] = (TextView) convertView.findViewById(R.id.scanning_count);
			holder.table_tv[k++] = (TextView) convertView.findViewById(R.id.difference_count);
			holder.linearLayout = (LinearLayout) convertView.findViewById(R.id.list_adapter);
			convertView.setTag(holder);
		}

		PdaEwbInfoEntity ewbInfo = list.get(position);
		// Level 100 rows blank columns two to six and skip every count.
		if (ewbInfo.getLevel() == 100) {
			int k = 0;
			holder.table_tv[k++].setText(ewbInfo.getEwbNo());
			holder.table_tv[k++].setText("");
			holder.table_tv[k++].setText("");
			holder.table_tv[k++].setText("");
			holder.table_tv[k++].setText("");
			holder.table_tv[k++].setText("");
			holder.linearLayout.setBackgroundColor(mContext.getResources().getColor(R.color.white));

		} else {
			int int3 = 0;

			// A null or empty hewb list counts as 0.
			if (ewbInfo.getHewbList() != null && ewbInfo.getHewbList().size() > 0) {
				int3 = ewbInfo.getHewbList().size();
			}

			// Example: with bNoJob false, out piece 10 and out-stock piece 7 give 3; with bNoJob
			// true, out piece 5 and 6 hewb entries give -1.
			int 差量 = 0;
			if (!bNoJob) {
				差量 = ewbInfo.getOutPiece() - ewbInfo.getOutStockPiece();
			} else {
				差量 = ewbInfo.getOutPiece() - int3;
			}

			// Zero out pieces is white regardless of the difference. Otherwise, when out-stock
			// pieces exist or bNoJob is set, a positive difference is yellow, zero is green and a
			// negative one is red; in the remaining case the row is yellow. The examples above
			// give yellow and red.
			if (ewbInfo.getOutPiece() == 0) {
				holder.linearLayout.setBackgroundColor(mContext.getResources().getColor(R.color.white));
			} else if (ewbInfo.getOutStockPiece() > 0 || bNoJob == true) {
				if (差量 > 0) {
					holder.linearLayout.setBackgroundColor(mContext.getResources().getColor(R.color.yellow));
				} else if (差量 == 0) {
					holder.linearLayout.setBackgroundColor(mContext.getResources().getColor(R.color.green));
				} else {
					holder.linearLayout.setBackgroundColor(mContext.getResources().getColor(R.color.red));
				}
			} else {
				holder.linearLayout.setBackgroundColor(mContext.getResources().getColor(R.color.yellow));
			}

			type = ProductType.showProductType(ewbInfo.getServicesType());

			int i = 0;
			holder.table_tv[i++].setText(ewbInfo.getEwbNo());
			holder.table_tv[i++].setText(type);
			// The last four columns take hewb count, out-stock pieces, out pieces and difference,
			// in that order.
			holder.table_tv[i++].setText("" + int3);
			holder.table_tv[i++].setText("" + ewbInfo.getOutStockPiece());
			holder.table_tv[i++].setText("" + ewbInfo.getOutPiece());
			holder.table_tv[i++].setText("" + 差量);
		}

		return convertView;
	}

	@Override
	public void release() {

		ReleaseResUtil.releaseList(list);

		// Releases the layout and all six column views of the holder bound last.
		if (holder != null) {
			ReleaseResUtil.releaseView(holder.linearLayout);
			for (int i = 0; i < holder.table_tv.length; i++) {
				ReleaseResUtil.releaseView(holder.table_tv[i]);
			}
		}
		holder = null;
	}

	static class ViewHolder {
		TextView[] table_tv;
		LinearLayout linearLayout;
	}
}
