/*
 * Lists PdaEwbInfoEntity rows, each with a bill number and two counts. Entries at level 100 show
 * only the bill number, with both count columns blank. Other entries show outPiece plus deleteNum
 * in the second column and deleteNum in the third. setData replaces the list and refreshes the
 * view, and release frees the list and the views of the last bound row.
 */
package com.pelvaro.pda.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelvaro.pda.R;
import com.pelvaro.pda.entiy.PdaEwbInfoEntity;
import com.pelvaro.pda.interf.AneBaseAdapterInterf;
import com.pelvaro.pda.utils.ReleaseResUtil;

import java.util.List;

public class LcadandcarlaycodeAdapter extends BaseAdapter implements AneBaseAdapterInterf{

	private Context context;
	private List<PdaEwbInfoEntity> list;
	private ViewHorde horde;
	
	public LcadandcarlaycodeAdapter(Context context){
		this.context=context;
	}
	
	@Override
	public int getCount() {
		return list==null ? 0 : list.size();
	}

	public void setData(List<PdaEwbInfoEntity> data) {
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
		// A recycled view without a tag cannot yield a holder, so it is treated as new and
		// inflated.
		if (convertView!=null&&convertView.getTag()!=null) {
			horde=(ViewHorde) convertView.getTag();
		}else {
			convertView=View.inflate(context, R.layout.code_information_adapter, null);
			horde=new ViewHorde();
			horde.child_code=(TextView)convertView.findViewById(R.id.child_code);
			horde.childe_code=(TextView)convertView.findViewById(R.id.childe_code);
			horde.send_status=(TextView)convertView.findViewById(R.id.send_status);
			convertView.setTag(horde);
		}
		PdaEwbInfoEntity pdaEwbInfoEntity= list.get(position);
		if (pdaEwbInfoEntity.getLevel() == 100) {
			horde.child_code.setText(pdaEwbInfoEntity.getEwbNo());
			// Both count columns are blanked because the row may be recycled from a non-level-100
			// entry and still hold its numbers.
			horde.childe_code.setText("");
			horde.send_status.setText("");
		}else {
			
			horde.child_code.setText(pdaEwbInfoEntity.getEwbNo());
			// String concatenation turns the sum into text; for example, outPiece 5 and deleteNum
			// 2 show 7 here and 2 in send_status.
			horde.childe_code.setText(""+(pdaEwbInfoEntity.getOutPiece()+pdaEwbInfoEntity.getDeleteNum()));
			horde.send_status.setText(""+pdaEwbInfoEntity.getDeleteNum());
			
		}
		
		return convertView;
	}

	class ViewHorde{
		TextView child_code,childe_code,send_status;
	}

	@Override
	public void release() {
		// Frees the list, then the views of the holder bound last; views of other rows are not
		// reached.
		ReleaseResUtil.releaseList(list);
		if (horde != null) {
			ReleaseResUtil.releaseView(
					horde.child_code,
					horde.childe_code,
					horde.send_status
					);
		}
		horde = null;
	}
	
}
