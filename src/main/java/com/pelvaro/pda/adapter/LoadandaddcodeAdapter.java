/*
 * Lists HewbList entries with a 1-based serial number, the main bill number and the sub-bill
 * number. setData swaps the list and refreshes the view. getView recycles rows through a ViewHorde
 * kept in the tag, and release frees the list and the views of the last bound row.
 */
package com.pelvaro.pda.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelvaro.pda.R;
import com.pelvaro.pda.entiy.HewbList;
import com.pelvaro.pda.interf.AneBaseAdapterInterf;
import com.pelvaro.pda.utils.ReleaseResUtil;
import com.pelvaro.pda.utils.StringUtils;

import java.util.List;

public class LoadandaddcodeAdapter extends BaseAdapter implements AneBaseAdapterInterf{
	private Context context;
	private List<HewbList> list;
	private ViewHorde horde;
	
	public LoadandaddcodeAdapter(Context context) {
		this.context=context;
	}
	
	@Override
	public int getCount() {
		return list==null?0:list.size();
	}

	public void setData(List<HewbList> data){
		list=data;
		notifyDataSetChanged();
	}
	
	@Override
	public Object getItem(int position) {
		 return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;//获取当前点击项的id
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled view is cast straight from its tag, which every row inflated here sets below.
		if (convertView==null) {
			convertView=View.inflate(context, R.layout.send_hand_adapter, null);
			horde=new ViewHorde();
			horde.serialnumber=(TextView)convertView.findViewById(R.id.serialnumber);
			horde.mainnumber=(TextView)convertView.findViewById(R.id.mainnumber);
			horde.tv_hand_add_piece=(TextView)convertView.findViewById(R.id.tv_hand_add_piece);
			
			convertView.setTag(horde);
		}else {
			horde=(ViewHorde) convertView.getTag();
		}
		HewbList scanDataEntity= list.get(position);
		// The serial number comes from position, so position 0 shows 1 and numbering follows list
		// order, not any field of the entry.
		horde.serialnumber.setText((position+1)+"");  //序号
		// When StringUtils.isEmpty reports the main number as empty, the column is cleared
		// explicitly so a recycled row does not keep the previous entry's number.
		if (StringUtils.isEmpty(scanDataEntity.getEwbNo())) { //主单号
			horde.mainnumber.setText("");
		}else {
			horde.mainnumber.setText(scanDataEntity.getEwbNo());
		}
		horde.tv_hand_add_piece.setText(scanDataEntity.getHewbNo()); //子单号
		return convertView;
	}

	static class ViewHorde{
		TextView serialnumber,mainnumber,tv_hand_add_piece;

	}

	@Override
	public void release() {
		// The list is freed whether or not a row was bound; the view release covers only the
		// holder bound last.
		ReleaseResUtil.releaseList(list);
		if (horde != null) {
			ReleaseResUtil.releaseView(
					horde.mainnumber,
					horde.serialnumber,
					horde.tv_hand_add_piece
					);
		}
		horde = null;
	}
	
}
