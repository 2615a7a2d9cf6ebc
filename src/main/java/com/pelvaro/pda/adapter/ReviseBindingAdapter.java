/*
 * Lists tray binding items with bill code, next site, product type and two further columns whose
 * content depends on displayType. That mode is chosen at construction or through setData. Mode 0
 * shows out pieces and pallet count, mode 1 shows pallet count and a coloured area code, and mode
 * 2 shows pieces and the plain area code. Rows are reused through a ViewHolder stored in the view
 * tag. Data must be non-null, since getCount and getView read it directly.
 */
package com.pelvaro.pda.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelvaro.pda.R;
import com.pelvaro.pda.entiy.FocusTrayEntity;
import com.pelvaro.pda.interf.AneBaseAdapterInterf;
import com.pelvaro.pda.utils.ProductType;
import com.pelvaro.pda.utils.ReleaseResUtil;
import com.pelvaro.pda.utils.StringUtils;

import java.util.ArrayList;

public class ReviseBindingAdapter extends BaseAdapter implements AneBaseAdapterInterf {
	private Context ctx;
	private LayoutInflater inflater;
	private ArrayList<FocusTrayEntity> data;
	/**
	 * Holds the most recently bound row, so release frees only that row's views.
	 */
	private ViewHolder holder = null;
	/**
	 * Selects which values fill columns four and five; the two-argument constructor leaves it at
	 * 0.
	 */
	private int displayType = 0;
	
	public ReviseBindingAdapter(Context c , ArrayList<FocusTrayEntity> data){
		this.ctx = c;
		this.data = data;
		inflater = LayoutInflater.from(ctx);
	}
	
	public ReviseBindingAdapter(Context c , ArrayList<FocusTrayEntity> data,int displayType){
		this.ctx = c;
		this.data = data;
		inflater = LayoutInflater.from(ctx);
		this.displayType = displayType;
	}
	
	public void setData(ArrayList<FocusTrayEntity> data){
		this.data = data;
		notifyDataSetChanged();
	}
	public void setData(ArrayList<FocusTrayEntity> data,int displayType){
		this.displayType = displayType;
		this.data = data;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		// A null item leaves the row's text views as they were, which on a recycled row means the
		// previous item's values.
		FocusTrayEntity item = data.get(position);
		// Views are recycled, so a field set under a condition (columns three and five) is cleared
		// when the condition fails.
		if (view == null) {
			holder = new ViewHolder();
			view = inflater.inflate(R.layout.adapter_revise_binding_item, null);
			holder.tv_field_one = (TextView) view.findViewById(R.id.tv_field_one);
			holder.tv_field_two = (TextView) view.findViewById(R.id.tv_field_two);
			holder.tv_field_three = (TextView) view.findViewById(R.id.tv_field_three);
			holder.tv_field_four = (TextView) view.findViewById(R.id.tv_field_four);
			holder.tv_field_five = (TextView) view.findViewById(R.id.tv_field_five);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		if (item != null) {
			holder.tv_field_one.setText(item.getBillCode());
			holder.tv_field_two.setText(item.getNextSiteName());
			// Product type text is set when the service type is non-empty and cleared otherwise.
			if(!StringUtils.isEmpty(item.getServicesType())){
				String typeStr = ProductType.showProductType(item.getServicesType()); 
				holder.tv_field_three.setText(typeStr);
			}else{
				holder.tv_field_three.setText("");
			}
			// Any displayType other than 0, 1 or 2 sets neither column four nor column five.
			switch (displayType) {
			case 0:
				holder.tv_field_four.setText(String.valueOf(item.getOutPiece()));
				holder.tv_field_five.setText(String.valueOf(item.getPalletCount()));
				break;
			case 1:
				holder.tv_field_four.setText(String.valueOf(item.getPalletCount()));
				String tempStr = item.getAreaCode();
				if(!StringUtils.isEmpty(tempStr)){
					SpannableString richArea = new SpannableString(tempStr);
					ForegroundColorSpan span;
					// Mode 1 colours the area code red when advantageGoods is 1 and black for any
					// other value.
					if(item.getAdvantageGoods()==1){
						span = new ForegroundColorSpan(ctx.getResources().getColor(R.color.red));
					}else{
						span = new ForegroundColorSpan(ctx.getResources().getColor(R.color.black));
					} 
		            // The span runs from 0 to the string length, so the whole area code takes the
		            // colour.
		            richArea.setSpan(span, 0, tempStr.length(),
		                            Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
					holder.tv_field_five.setText(richArea);
				}else{
					holder.tv_field_five.setText("");
				}
				break;
			case 2:
				holder.tv_field_four.setText(String.valueOf(item.getPiece()));
				if(!StringUtils.isEmpty(item.getAreaCode())){
					holder.tv_field_five.setText(item.getAreaCode());
				}else{
					holder.tv_field_five.setText("");
				}
				break;
			default:
				break;
			}
		}
		return view;
	}
	
	@Override
	public void release() {
		// Release acts only once a row has been bound, since holder is set only in getView. It
		// then frees the data and that row's views and drops the inflater.
		if(holder!=null){
			ReleaseResUtil.releaseList(data);
			ReleaseResUtil.releaseView(holder.tv_field_one,holder.tv_field_two,holder.tv_field_three,
					holder.tv_field_four,holder.tv_field_five);
			holder=null;
			inflater=null;
		} 
	}
	class ViewHolder{
		TextView tv_field_one;
		TextView tv_field_two;
		TextView tv_field_three;
		TextView tv_field_four;
		TextView tv_field_five;
	}
}
