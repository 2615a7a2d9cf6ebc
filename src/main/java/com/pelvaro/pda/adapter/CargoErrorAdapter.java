/*
 * Lists unloading exceptions as checkable rows, one per PalletDataEntity. Checkbox state lives in
 * a static map keyed by row position, not in the entities. The constructor creates a new map and
 * clears every row through initDate. initDate and initDate2 set all rows to unchecked or checked.
 * getView draws each row's state from the map, and outside code can read or swap the map through
 * the static accessors.
 */
package com.pelvaro.pda.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.pelvaro.pda.R;
import com.pelvaro.pda.entiy.PalletDataEntity;

import java.util.HashMap;
import java.util.List;

/**
 * 卸货异常adapter
 */
public class CargoErrorAdapter extends BaseAdapter
{
    private ViewHolder holder;
    private Context ctx;
    private LayoutInflater inflater;
    public List<PalletDataEntity> data;

    /**
     * Static, so every instance shares one map, and the newest constructor replaces it; keys are
     * positions 0..size-1.
     */
    public static HashMap<Integer, Boolean> isSelected;

    public CargoErrorAdapter(Context ctx, List<PalletDataEntity> data)
    {
        this.ctx = ctx;
        this.data = data;
        isSelected = new HashMap<Integer, Boolean>();
        inflater = LayoutInflater.from(ctx);
        // Needs a non-null data list, because initDate loops over data.size().
        initDate();

    }

    /**
     * Leaves isSelected unchanged. If the new list is longer, the extra positions have no entry
     * until initDate or initDate2 runs again.
     */
    public void setData(List<PalletDataEntity> data)
    {
        this.data = data;
        notifyDataSetChanged();
    }

    public void initDate()
    {
        // For example, 4 rows give the entries 0..3, all false.
        for (int i = 0; i < data.size(); i++)
        {
            getIsSelected().put(i, false);
        }
        notifyDataSetChanged();
    }

    /**
     * Checks every row, as a "select all" step.
     */
    public void initDate2()
    {
        for (int i = 0; i < data.size(); i++)
        {
            getIsSelected().put(i, true);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount()
    {
        // A null list gives zero rows here, but initDate would already have failed on it.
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
            view = inflater.inflate(R.layout.cargo_error_item, null);

            holder.tv_billcode = (TextView) view.findViewById(R.id.tv_billcode);
            holder.tv_nextsite = (TextView) view.findViewById(R.id.tv_nextsite);
            holder.tv_pallet = (TextView) view.findViewById(R.id.tv_pallet);
            holder.tv_cargo = (TextView) view.findViewById(R.id.tv_cargo);
            holder.tv_cb = (CheckBox) view.findViewById(R.id.tv_cb);
            holder.tv_current_position = (TextView) view.findViewById(R.id.tv_current_position);
            holder.tv_current_count = (TextView) view.findViewById(R.id.tv_current_count);
            view.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) view.getTag();
        }

        holder.tv_billcode.setText(data.get(position).getBillCode());
        holder.tv_nextsite.setText(data.get(position).getNextSiteName());
        holder.tv_pallet.setText(data.get(position).getPalletPiece() + "");
        holder.tv_cargo.setText(data.get(position).getAreaCode());
        holder.tv_current_position.setText(data.get(position).getCurrentAreaCode());
        holder.tv_current_count.setText(data.get(position).getActualPiece() == null ? "" : data.get(position).getActualPiece() + "");
        // Unboxes the map value, so this position must have an entry; a missing key gives null and
        // throws.
        holder.tv_cb.setChecked(getIsSelected().get(position));

        return view;
    }

    private class ViewHolder
    {
        TextView tv_billcode, tv_nextsite, tv_pallet, tv_cargo, tv_current_position, tv_current_count;
        CheckBox tv_cb;

    }

    /**
     * Returns the live shared map, not a copy, so changes made through it show on the next redraw.
     */
    public static HashMap<Integer, Boolean> getIsSelected()
    {
        return isSelected;
    }

    public static void setIsSelected(HashMap<Integer, Boolean> isSelected)
    {
        CargoErrorAdapter.isSelected = isSelected;
    }

}
