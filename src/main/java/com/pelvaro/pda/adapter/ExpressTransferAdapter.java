/*
 * Lists express transfer records, one per ExpressTransferEntity. Each row shows a bill-code or
 * package-code label, the code, the display transfer time and a green tick for uploaded records.
 * Rows are recycled through a ViewHolder tag. release frees the data list and the last bound
 * holder's views, and it only works after at least one row has been drawn.
 */
package com.pelvaro.pda.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvaro.pda.R;
import com.pelvaro.pda.entiy.ExpressTransferEntity;
import com.pelvaro.pda.interf.AneBaseAdapterInterf;
import com.pelvaro.pda.utils.ReleaseResUtil;

import java.util.ArrayList;

public class ExpressTransferAdapter extends BaseAdapter implements AneBaseAdapterInterf
{
    private Context ctx;
    private LayoutInflater inflater;
    /**
     * Must be non-null; getCount calls size() without a check.
     */
    private ArrayList<ExpressTransferEntity> data;
    /**
     * Points to the holder of the row bound last, which is the only one release frees.
     */
    private ViewHolder holder = null;

    public ExpressTransferAdapter(Context ctx, ArrayList<ExpressTransferEntity> data)
    {
        this.ctx = ctx;
        this.data = data;
        inflater = LayoutInflater.from(ctx);
    }

    public void setData(ArrayList<ExpressTransferEntity> data)
    {
        this.data = data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount()
    {
        return data.size();
    }

    @Override
    public Object getItem(int i)
    {
        return data.get(i);
    }

    @Override
    public long getItemId(int i)
    {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup)
    {
        ExpressTransferEntity entity = data.get(i);
        if (view == null)
        {
            holder = new ViewHolder();
            view = inflater.inflate(R.layout.express_transfer_item, null);

            holder.tv_one = (TextView) view.findViewById(R.id.tv_one);
            holder.tv_code = (TextView) view.findViewById(R.id.tv_code);
            holder.tv_transfer_time = (TextView) view.findViewById(R.id.tv_transfer_time);
            holder.iv_right_green = (ImageView) view.findViewById(R.id.iv_right_green);

            view.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) view.getTag();
        }

        // Hidden up front so a null entity, or a recycled row, shows no tick.
        holder.iv_right_green.setVisibility(View.INVISIBLE);
        if (entity != null)
        {
            // billCode（0）pieceCode（1）
            if (entity.getType() == 0)
            {
                // Type 0 gets the bill code label; any other value, not only 1, gets the package
                // code label.
                holder.tv_one.setText(ctx.getResources().getString(R.string.bill_code));
            }
            else
            {
                holder.tv_one.setText(ctx.getResources().getString(R.string.package_code));
            }

            // Only an uploadStatus of 1 shows the tick.
            if (entity.getUploadStatus() == 1)
            {
                holder.iv_right_green.setVisibility(View.VISIBLE);
            }
            else
            {
                holder.iv_right_green.setVisibility(View.INVISIBLE);
            }

            holder.tv_code.setText(entity.getBillNo());
            holder.tv_transfer_time.setText(entity.getTransferTime4Display());
        }
        return view;
    }

    @Override
    public void release()
    {
        // If getView never ran, holder is null and nothing is released, including data.
        if (holder != null)
        {
            ReleaseResUtil.releaseList(data);
            ReleaseResUtil.releaseView(holder.tv_one, holder.tv_code, holder.tv_transfer_time, holder.iv_right_green);

            holder = null;
            // After release, getView with no recycled view would need the inflater, so it must not
            // run.
            inflater = null;
        }
    }

    class ViewHolder
    {
        TextView tv_one, tv_code, tv_transfer_time;
        ImageView iv_right_green;
    }
}
