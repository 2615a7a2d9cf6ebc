/*
 * Supplies a grid of eight fixed settings labels, with each cell showing one label. Every call to
 * getView inflates a new cell, and the position indexes straight into the label array.
 */
package com.pelvaro.pda.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelvaro.pda.R;
import com.pelvaro.pda.interf.AneBaseAdapterInterf;

public class GridviewAdapter extends BaseAdapter implements AneBaseAdapterInterf
{

    private LayoutInflater inflater;
    /**
     * The position maps to a label, so position 0 is the first label and 7 is the last.
     */
    private String[] mThumbIds = { "1.Wi-Fi设置", "2.部门选择", "3.服务地址", "4.团队管理", "5.数据下载", "6.软件升级", "7.注销", "8.修改密码" };

    private Context context;

    /**
     * construct
     */
    public GridviewAdapter(Context context)
    {
        inflater = LayoutInflater.from(context);
    }

    public int getCount()
    {
        return mThumbIds.length;
    }

    public Object getItem(int position)
    {
        return mThumbIds[position];
    }

    public long getItemId(int position)
    {
        // Every cell has the id 0, so ids do not tell cells apart.
        return 0;
    }

    public View getView(int position, View convertView, ViewGroup parent)
    {
        View GridView;
        TextView item_btn;
        if (convertView == null)
        {
            GridView = inflater.inflate(R.layout.gridview_sole_adapter, null);
            item_btn = (TextView) GridView.findViewById(R.id.item_btn);
            // Tags the cell with the whole label array, which this adapter never reads back.
            GridView.setTag(mThumbIds);
        }
        else
        {
            // A recycled view is ignored and a new cell is inflated anyway.
            GridView = inflater.inflate(R.layout.gridview_sole_adapter, null);
            item_btn = (TextView) GridView.findViewById(R.id.item_btn);
        }
        item_btn.setText(mThumbIds[position]);
        return GridView;
    }

    @Override
    public void release()
    {

        // After release the labels are null, so getCount would throw if the grid drew again.
        inflater = null;
        mThumbIds = null;
    }

}
