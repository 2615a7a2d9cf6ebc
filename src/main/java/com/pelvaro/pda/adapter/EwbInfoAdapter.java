/*
 * Lists waybill rows for an offload screen. Each row is a PdaEwbInfo drawn with a background color
 * chosen by its colorType. setHewbList and addHewbList wrap each HewbList that is neither synced
 * nor already scanned in its own PdaEwbInfo and mark it scanned. removeHewbList rebuilds all rows
 * from the given items. None of these methods calls notifyDataSetChanged, so the caller must
 * refresh. release clears the list and the last holder's views.
 */
package com.pelvaro.pda.adapter;

import android.annotation.SuppressLint;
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
import com.pelvaro.pda.utils.ProductType;
import com.pelvaro.pda.utils.ReleaseResUtil;

import java.util.ArrayList;
import java.util.List;

public class EwbInfoAdapter extends BaseAdapter implements AneBaseAdapterInterf
{

    /**
     * Holds the same list object the caller passed in, so adding rows here also changes the
     * caller's list.
     */
    private List<PdaEwbInfo> list;
    private Holder holder;
    private Context context;

    public List<PdaEwbInfo> getL()
    {
        return list;
    }

    /**
     * Replaces the list without redrawing.
     */
    public void setL(List<PdaEwbInfo> list)
    {
        this.list = list;
    }

    /**
     * Appends and never clears. For example, given three items where one is synced and one was
     * already scanned, it adds exactly one row.
     */
    public void setHewbList(List<HewbList> hewbList)
    {
        for (HewbList h : hewbList)
        {
            if (!h.getbSync() && !h.isbScan())
            {
                // Setting bScan before adding means a later call with the same HewbList skips it,
                // which prevents duplicate rows.
                h.setbScan(true);
                PdaEwbInfo pdaEwbInfo = new PdaEwbInfo();
                List<HewbList> list = new ArrayList<HewbList>();
                list.add(h);
                pdaEwbInfo.setHewbList(list);
                this.list.add(pdaEwbInfo);
            }
        }
    }

    /**
     * Same filtering and appending as setHewbList.
     */
    public void addHewbList(List<HewbList> hewbList)
    {
        for (HewbList h : hewbList)
        {
            if (!h.getbSync() && !h.isbScan())
            {
                h.setbScan(true);
                PdaEwbInfo pdaEwbInfo = new PdaEwbInfo();
                List<HewbList> list = new ArrayList<HewbList>();
                list.add(h);
                pdaEwbInfo.setHewbList(list);
                this.list.add(pdaEwbInfo);
            }
        }
    }

    public void removeHewbList(List<HewbList> hewbList)
    {
        // Clears first, then adds one row per item without checking the sync or scan flags.
        this.list.clear();
        for (HewbList h : hewbList)
        {
            PdaEwbInfo pdaEwbInfo = new PdaEwbInfo();
            List<HewbList> list = new ArrayList<HewbList>();
            list.add(h);
            pdaEwbInfo.setHewbList(list);
            this.list.add(pdaEwbInfo);
        }
    }

    public int getCount()
    {
        // The list must be non-null.
        return list.size();
    }

    public Object getItem(int position)
    {
        return list.get(position);
    }

    public long getItemId(int position)
    {
        return position;
    }

    @SuppressLint({ "ResourceAsColor" })
    public View getView(int position, View convertView, ViewGroup parent)

    {

        PdaEwbInfo pdaEwbInfo = list.get(position);
        List<HewbList> hewbList = pdaEwbInfo.getHewbList();
        if (convertView == null)
        {
            // Uses the context from the constructor for inflating and for color lookups.
            convertView = View.inflate(context, R.layout.off_info_item, null);
            holder = new Holder();

            holder.ll_bg = (LinearLayout) convertView.findViewById(R.id.ll_bg);
            holder.num = (TextView) convertView.findViewById(R.id.num);
            holder.cp = (TextView) convertView.findViewById(R.id.cp);
            holder.kd = (TextView) convertView.findViewById(R.id.kd);
            holder.sm = (TextView) convertView.findViewById(R.id.sm);
            holder.kc = (TextView) convertView.findViewById(R.id.kc);

            convertView.setTag(holder);

        }
        else
        {
            holder = (Holder) convertView.getTag();
        }

        // Clears every field so a reused row does not keep the last row's text.
        holder.num.setText("");
        holder.cp.setText("");
        holder.kd.setText("");
        holder.sm.setText("");
        holder.kc.setText("");

        // Product, hewb count, scanned pieces and stock are filled only when there is a waybill
        // number; otherwise they stay blank.
        if (pdaEwbInfo.getEwbNo() != null)
        {
            String cp = ProductType.showProductType(pdaEwbInfo.getServicesType());

            holder.cp.setText(cp);
            holder.kd.setText(pdaEwbInfo.getHewbList().size() + "");
            holder.sm.setText(pdaEwbInfo.getOutPiece() + "");
            holder.kc.setText(pdaEwbInfo.getEwbstock() + "");
        }

        // Type 0 (white) shows the first hewb number and needs at least one HewbList. Types 1
        // (red) and 2 (green) show the waybill number. Any other value leaves num blank and keeps
        // the reused view's old background.
        if (pdaEwbInfo.getColorType() == 0)
        {
            holder.ll_bg.setBackgroundColor(context.getResources().getColor(R.color.white));
            holder.num.setText(pdaEwbInfo.getHewbList().get(0).getHewbNo());

        }
        else if (pdaEwbInfo.getColorType() == 1)
        {
            holder.ll_bg.setBackgroundColor(context.getResources().getColor(R.color.red));
            holder.num.setText(pdaEwbInfo.getEwbNo());

        }
        else if (pdaEwbInfo.getColorType() == 2)
        {
            holder.ll_bg.setBackgroundColor(context.getResources().getColor(R.color.green));
            holder.num.setText(pdaEwbInfo.getEwbNo());

        }

        return convertView;
    }

    @Override
    public void release()
    {
        // The holder refers only to the row bound last, so only its views are released.
        ReleaseResUtil.releaseList(list);
        if (holder != null)
        {
            ReleaseResUtil.releaseView(holder.cp, holder.kc, holder.kd, holder.ll_bg, holder.num, holder.sm);
        }
        holder = null;
    }

    /**
     * Both arguments are needed before getView runs.
     */
    public EwbInfoAdapter(List<PdaEwbInfo> list, Context context)
    {
        this.list = list;
        this.context = context;
    }

    class Holder
    {
        TextView kc, cp, num, kd, sm;
        LinearLayout ll_bg;
    }

}
