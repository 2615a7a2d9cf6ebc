/*
 * Lists the sub-bills of one root waybill and colours each row by whether its number appears in a
 * separately supplied scanned list. The constructor stamps a scan flag onto every sub-bill of the
 * root waybill, and getView later reads only that flag. Because of that, swapping the scanned list
 * through setL or editing it after construction does not recolour any row. Count, items and ids
 * all come from the root waybill's sub-bill list, with the row position used as id.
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
import com.pelvaro.pda.entiy.PdaEwbInfo;
import com.pelvaro.pda.interf.AneBaseAdapterInterf;
import com.pelvaro.pda.utils.ReleaseResUtil;

import java.util.ArrayList;
import java.util.List;

public class OffEwbDataAdapter extends BaseAdapter implements AneBaseAdapterInterf{
	//根运单信息
	private PdaEwbInfo pei;
	/**
	 * Already scanned sub-bills; these are matched to the root's sub-bills by sub-bill number, and
	 * that matching is read only in the constructor.
	 */
	private List<HewbList> scannedList;
	private Context context;
	
	public PdaEwbInfo getPei() {
		return pei;
	}

	public void setPei(PdaEwbInfo pei) {
		this.pei = pei;
	}

	public List<HewbList> getL() {
		return scannedList;
	}

	public void setL(List<HewbList> scannedList) {
		this.scannedList = scannedList;
	}

	@Override
	public int getCount() {
		return pei.getHewbList().size();
	}

	@Override
	public Object getItem(int position) {
		return pei.getHewbList().get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
    
	/**
	 * Holds the most recently bound row only, so release passes just that row's views to
	 * ReleaseResUtil.
	 */
	private ViewHolder holder;
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null || convertView.getTag() == null) {
		     holder = new ViewHolder();
		     convertView = LinearLayout.inflate(context, R.layout.unload_task_info_adapter,null);
		     holder.table_tv=(TextView) convertView.findViewById(R.id.sub_code);
		     holder.static_tv=(TextView) convertView.findViewById(R.id.state);
		     holder.linearLayout=(LinearLayout) convertView.findViewById(R.id.list_adapter);
		     convertView.setTag(holder);
		     
		}else {
		     holder = (ViewHolder) convertView.getTag();
		}

		HewbList hewb = pei.getHewbList().get(position);
		holder.table_tv.setText(hewb.getHewbNo());
		if (!hewb.isbScan()) {
			holder.linearLayout.setBackgroundColor(context.getResources().
					getColor(R.color.red));
			holder.static_tv.setText("未扫描");
		}else {
			holder.linearLayout.setBackgroundColor(context.getResources().
					getColor(R.color.green));
			holder.static_tv.setText("已扫描");
		}

		return convertView;
	}

	/**
	 * Resets and then sets the scan flag on each root sub-bill. Example: root sub-bills A, B and C
	 * with scanned list B give flags false, true and false, so B is drawn green and A and C red.
	 */
	public OffEwbDataAdapter(Context context, PdaEwbInfo pei, List<HewbList> scannedList) {
		super();
		this.context = context;
		this.pei = pei;
		this.scannedList = scannedList;
		
		List<HewbList> dupInv = new ArrayList<HewbList>();
		List<String> bodyList = new ArrayList<String>();
		
		//标记已扫描
		for (HewbList hewb1 : pei.getHewbList()) {
			// The flag is reset first so that a flag left on the shared entity by an earlier
			// adapter does not survive; a number that appears twice in the scanned list still just
			// sets true.
			hewb1.setbScan(false);
			for (HewbList hewb2 : scannedList) {
				if (hewb1.getHewbNo().equals(hewb2.getHewbNo())) {
					hewb1.setbScan(true);
				}
			}
		}
	}

	private class ViewHolder {
		 TextView table_tv;
		 TextView static_tv;
		 LinearLayout linearLayout;
	}
	
	@Override
	public void release() {
		this.pei = null;
		ReleaseResUtil.releaseList(scannedList);
		if (holder != null){
			ReleaseResUtil.releaseView(holder.linearLayout,holder.static_tv,holder.
					table_tv);
		}
		holder = null;
	}
}
