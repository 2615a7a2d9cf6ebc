/*
 * Shows paused tasks, one row each with task number, dispatch site, vote count and piece count,
 * and lets the user pick a single row with its checkbox. The chosen position lives in selectIndex,
 * which callers read through getSelectIndex, and -1 means nothing is chosen. Clicking a checkbox
 * unchecks the previously chosen row through the ListView given at construction. That ListView
 * must therefore be the one the adapter is attached to.
 */
package com.pelvaro.pda.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvaro.pda.R;
import com.pelvaro.pda.entiy.PauseDataBean;
import com.pelvaro.pda.interf.AneBaseAdapterInterf;
import com.pelvaro.pda.utils.ReleaseResUtil;

import java.util.List;

/**
 * 暂存任务信息适配器
 * 
 */
public class PauseDataAdapter extends BaseAdapter implements AneBaseAdapterInterf{

    private List<PauseDataBean> data;
    private Context mContext;
    private ViewHolder holder;
    /**选中*/
    private Integer selectIndex=-1;
    private ListView mListView;
    
    public PauseDataAdapter(Context context,ListView listView) {
        mContext = context;
        mListView=listView;
    }

    public void setData(List<PauseDataBean> data) {
        this.data = data;
        this.notifyDataSetChanged();
    }
    
    public Integer getSelectIndex(){
    	return selectIndex;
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        // No tag is ever set on the rows built here, so this test always passes and each call
        // inflates and binds a fresh row. That is why the binding sits inside this branch, and why
        // null or empty data leaves the new row blank.
        if (convertView == null || convertView.getTag() == null) {
            holder = new ViewHolder();
            convertView = LinearLayout.inflate(mContext, R.layout.list_temp_data_adapter, null);
            holder.table_tv = new TextView[4];
            int index=0;
            holder.table_tv[index++] = (TextView) convertView.findViewById(R.id.task_code);
            holder.table_tv[index++] = (TextView) convertView.findViewById(R.id.station);
            holder.table_tv[index++] = (TextView) convertView.findViewById(R.id.votes);
            holder.table_tv[index++] = (TextView) convertView.findViewById(R.id.pieces);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.item_cb_section);
    		
            if (data != null && data.size() > 0) {
                int index1=0;
                PauseDataBean info = data.get(position);
                holder.table_tv[index1++].setText(info.getTaskNo());
                holder.table_tv[index1++].setText(info.getDispatchSiteName());
                holder.table_tv[index1++].setText(info.getTotalNum() + "");
                holder.table_tv[index1++].setText(info.getTotalPiece() + "");
                // Rebuilt rows take their checked state from selectIndex when they scroll back
                // into view.
                holder.checkBox.setChecked(selectIndex == position);
                holder.checkBox.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// A CheckBox toggles itself before its listener runs, so clicking the
						// selected row would uncheck it; it is checked again here. A click on
						// another row leaves that row checked by its own toggle. Example: with
						// selectIndex 3 and first visible position 2, clicking row 5 unchecks
						// child 1 and sets selectIndex to 5.
						if(selectIndex==position){
							CheckBox box=(CheckBox) v;
							box.setChecked(true);
						}else{
							// getChildAt counts visible children, so selectIndex is converted to a
							// child index; a null child is skipped and nothing is unchecked.
							if(selectIndex!=-1){
								View view=mListView.getChildAt(selectIndex - mListView.getFirstVisiblePosition());
								if (view != null) {
									CheckBox box=(CheckBox) view.findViewById(R.id.item_cb_section);
									box.setChecked(false);
								}
							}
						}
						selectIndex=position;
					}
				});
            }
        }

        return convertView;
    }

    private class ViewHolder {
        TextView[] table_tv;
        CheckBox checkBox;
    }
    
    @Override
    public void release() {
    	// Clears the selection to null, then hands the data, the list view and the last bound
    	// row's views to ReleaseResUtil.
    	selectIndex=null;
        ReleaseResUtil.releaseList(data);
        ReleaseResUtil.releaseView(mListView);
        if(holder!=null){
        	ReleaseResUtil.releaseView(holder.checkBox);
        	for (int i = 0; i < holder.table_tv.length; i++) {
				ReleaseResUtil.releaseView(holder.table_tv[i]);
			}
        	holder=null;
        }
    }
}
