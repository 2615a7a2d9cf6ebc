/*
 * Lists pallet binding exceptions, one row per PalletDataEntity. Each row shows the bill code,
 * next site, pallet pieces, area code, actual pieces and a product label from ProductType. Views
 * are reused through a ViewHolder stored as the row's tag.
 */
package com.pelvaro.pda.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelvaro.pda.R;
import com.pelvaro.pda.entiy.PalletDataEntity;
import com.pelvaro.pda.utils.ProductType;

import java.util.List;

/**
 * 绑定异常adapter
 */
public class BindErrorAdapter extends BaseAdapter
{
    /**
     * Reassigned on every getView call, so it only holds the holder of the row bound last.
     */
    private ViewHolder holder;
    private Context ctx;
    private LayoutInflater inflater;
    /**
     * Public and replaceable through setData; getView reads it directly.
     */
    public List<PalletDataEntity> data;

    public BindErrorAdapter(Context ctx, List<PalletDataEntity> data)
    {
        this.ctx = ctx;
        this.data = data;
        inflater = LayoutInflater.from(ctx);
    }

    /**
     * Swaps the backing list and asks the list view to redraw.
     */
    public void setData(List<PalletDataEntity> data)
    {
        this.data = data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount()
    {
        // A null list shows zero rows instead of throwing.
        return data == null ? 0 : data.size();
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
    public View getView(int position, View view, ViewGroup viewGroup)
    {

        if (view == null)
        {
            holder = new ViewHolder();
            view = inflater.inflate(R.layout.bind_error_item, null);

            holder.tv_billcode = (TextView) view.findViewById(R.id.tv_billcode);
            holder.tv_nextsite = (TextView) view.findViewById(R.id.tv_nextsite);
            holder.tv_pallet = (TextView) view.findViewById(R.id.tv_pallet);
            holder.tv_cargo = (TextView) view.findViewById(R.id.tv_cargo);
            holder.tv_product = (TextView) view.findViewById(R.id.tv_product);
            holder.tv_true_count = (TextView) view.findViewById(R.id.tv_true_count);

            // The tag lets a recycled row skip the findViewById lookups.
            view.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) view.getTag();
        }

        holder.tv_billcode.setText(data.get(position).getBillCode());
        holder.tv_nextsite.setText(data.get(position).getNextSiteName());
        // The pallet piece count is turned into text so setText does not read it as a resource id.
        holder.tv_pallet.setText(data.get(position).getPalletPiece() + "");
        holder.tv_cargo.setText(data.get(position).getAreaCode());
        // A null actual piece count shows as blank instead of "null".
        holder.tv_true_count.setText(data.get(position).getActualPiece() == null ? "" : data.get(position).getActualPiece() + "");

        // Turns the raw service type into a display label.
        String type = ProductType.showProductType(data.get(position).getServicesType());
        holder.tv_product.setText(type);

        return view;
    }

    private class ViewHolder
    {
        TextView tv_billcode, tv_nextsite, tv_pallet, tv_cargo, tv_true_count, tv_product;

    }

}
