/*
 * Binds a list of FocusTrayEntity rows into list items with three text fields, a selection
 * highlight and a clickable sub-area. getView builds the first two fields from the entity's
 * direction product type (0, 1 or 2) and its three-character areaMaintainStatus, coloring some
 * parts red with a span. Selection flags in map are reset by the constructor and setData, flipped
 * by setSelect, and read by getView to choose the row background. Clicks on rl_son_two reach the
 * registered AdapterCallback with the position that getView stored in that view's tag. The holder
 * field is shared state: it refers to the row bound most recently, or is null after release, and
 * setClickPosition, setListeners and release all act on it.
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
import com.pelvaro.pda.utils.ReleaseResUtil;
import com.pelvaro.pda.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class ReviseBindingAdapterV2 extends BaseAdapter implements AneBaseAdapterInterf {

    private Context ctx;
    private ArrayList<FocusTrayEntity> data;
    private LayoutInflater inflater;
    /**
     * Reassigned on every getView call, so it only refers to the row being bound while getView is
     * running.
     */
    private ViewHolder holder = null;

    /**
     * One listener instance is shared by every row; rows are told apart by the tag on the clicked
     * view.
     */
    protected MyClickListener mOnClickListener;
    /**
     * While this is null, row clicks do nothing.
     */
    private AdapterCallback callback;
    /**
     * Selection flag per position, keyed 0 to size-1; getView reads map.get(i) for every bound
     * position, so each position needs an entry.
     */
    private HashMap<Integer,Boolean> map;
    /**
     * Chooses green or yellow indicator styling for all rows; only the two-argument setData
     * changes it.
     */
    private boolean isNormal = false;

    public ReviseBindingAdapterV2(Context ctx, ArrayList<FocusTrayEntity> data){
        this.ctx = ctx;
        this.data = data;
        inflater = LayoutInflater.from(ctx);
        mOnClickListener = new MyClickListener();

        map = new HashMap<Integer, Boolean>();
        // Every row starts unselected.
        for (int i = 0; i <data.size(); i++){
            map.put(i,false);
        }
    }

    public void setOnAdapterViewClickListener(AdapterCallback callBack){
        this.callback = callBack;
    }

    /**
     * Attaches the shared listener to the current holder's rl_son_two; getView calls this after
     * setClickPosition.
     */
    protected void setListeners() {
        if (holder != null) {
            holder.rl_son_two.setOnClickListener(mOnClickListener);
        }
    }

    /**
     * Stores the position as the Integer tag that MyClickListener reads back; it must run while
     * holder is still the row being bound.
     */
    protected void setClickPosition(int position) {
        if (holder != null) {
            holder.rl_son_two.setTag(position);
        }
    }

    /**
     * Replaces the list and marks positions 0 to size-1 unselected before redrawing; isNormal
     * keeps its previous value.
     */
    public void setData(ArrayList<FocusTrayEntity> data){
        this.data = data;
        for (int i = 0; i <data.size(); i++){
            map.put(i,false);
        }
        notifyDataSetChanged();
    }

    /**
     * Same as setData(data), but also switches the green or yellow styling used for all rows.
     */
    public void setData(ArrayList<FocusTrayEntity> data,boolean isNormal){
        this.data = data;
        this.isNormal = isNormal;
        for (int i = 0; i <data.size(); i++){
            map.put(i,false);
        }
        notifyDataSetChanged();
    }

    /**
     * The position must already have an entry in map.
     */
    public void setSelect(Integer position){
        //每点击一次都都将值取反
        map.put(position,!map.get(position));
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int i) {
        return data.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the item id.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        FocusTrayEntity entity = data.get(i);

        // Child views are looked up only for a newly inflated row; a recycled row already carries
        // its ViewHolder in its tag.
        if (view == null){
            holder = new ViewHolder();
            view = inflater.inflate(R.layout.adapter_revise_binding_item_v2,null);
            holder.ll_one = view.findViewById(R.id.ll_one);
            holder.tv_field_one = (TextView)view.findViewById(R.id.tv_field_one);
            holder.tv_field_two = (TextView)view.findViewById(R.id.tv_field_two);
            holder.tv_field_three = (TextView)view.findViewById(R.id.tv_field_three);
            holder.view_indicate = view.findViewById(R.id.view_indicate);
            holder.rl_son_two = view.findViewById(R.id.rl_son_two);
            view.setTag(holder);
        }else {
            holder = (ViewHolder)view.getTag();
        }

        // The indicator and sub-area backgrounds depend only on isNormal, not on the entity.
        if (isNormal){
            holder.view_indicate.setBackgroundResource(R.color.light_green);
            holder.rl_son_two.setBackgroundResource(R.drawable.son_item_shap_green);
        }else {
            holder.view_indicate.setBackgroundResource(R.color.yellow);
            holder.rl_son_two.setBackgroundResource(R.drawable.son_item_shap_yellow);
        }

        // The row background shows the toggled selection state for this position.
        if (map.get(i)) {
            holder.ll_one.setBackgroundResource(R.drawable.lv_item_shap_clicked);
        }else {
            holder.ll_one.setBackgroundResource(R.drawable.lv_item_shap);
        }

        if (entity != null) {
            // One red span per bound row, reused by the setSpan calls below to highlight the part
            // after a slash or a whole value.
            ForegroundColorSpan span = new ForegroundColorSpan(ctx.getResources().getColor(R.color.red));

            // The three-character status is read in the order given by the comment below: the
            // priority flag first, then the whole-area flag, then the non-priority flag.
            switch (entity.getDirectionProductType()) {
                case 0: {//正向
                    String tempStr;
                    SpannableString ss;
                    //areaMaintainStatus，优先区域维护存在否标志     全区域维护存在否标志    非优先区域维护存在否标志
                    if ("111".equals(entity.getAreaMaintainStatus())) {//全部维护   非优先区域/优先区域
                        // Example: non-priority code A1 and priority code B2 give "A1/优B2"; the
                        // span runs from index 3, just past the slash, to 6, so "优B2" is red.
                        tempStr = entity.getNonAdvantageAreaCode() + "/优" + entity.getAdvantageAreaCode();
                        // A result of exactly "/优" clears the field.
                        if (!"/优".equals(tempStr)) {
                            ss = new SpannableString(tempStr);
                            // Any exception while measuring or applying the span is ignored, and
                            // the text is still shown without color.
                            try {
                                ss.setSpan(span, entity.getNonAdvantageAreaCode().length() + 1, tempStr.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                            }catch (Exception e){}
                            holder.tv_field_one.setText(ss);
                        } else {
                            holder.tv_field_one.setText("");
                        }
                    }else if ("110".equals(entity.getAreaMaintainStatus())) {//只有优先区域和全区域被维护
                        // Same layout, with the whole-area code before the slash; the span starts
                        // one past that code's length.
                        tempStr = entity.getAllAreaCode() + "/优" + entity.getAdvantageAreaCode();
                        if (!"/优".equals(tempStr)) {
                            ss = new SpannableString(tempStr);
                            try {
                                ss.setSpan(span, entity.getAllAreaCode().length() + 1, tempStr.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                            }catch (Exception e){}
                            holder.tv_field_one.setText(ss);
                        } else {
                            holder.tv_field_one.setText("");
                        }
                    }else if ("101".equals(entity.getAreaMaintainStatus())) {//只有非优先区域和优先区域被维护
                        // Same text and span as the 111 branch.
                        tempStr = entity.getNonAdvantageAreaCode() + "/优" + entity.getAdvantageAreaCode();
                        if (!"/优".equals(tempStr)) {
                            ss = new SpannableString(tempStr);
                            try {
                                ss.setSpan(span, entity.getNonAdvantageAreaCode().length() + 1, tempStr.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                            }catch (Exception e){}
                            holder.tv_field_one.setText(ss);
                        } else {
                            holder.tv_field_one.setText("");
                        }
                    }else if ("011".equals(entity.getAreaMaintainStatus())) {//只有非优先区域和全区域被维护
                        // No priority marker here: A1 and C3 give "A1/C3", with "C3" red from
                        // index 3.
                        tempStr = entity.getNonAdvantageAreaCode() + "/" + entity.getAllAreaCode();
                        if (!"/".equals(tempStr)) {
                            ss = new SpannableString(tempStr);
                            try {
                                ss.setSpan(span, entity.getNonAdvantageAreaCode().length() + 1, tempStr.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                            }catch (Exception e){}
                            holder.tv_field_one.setText(ss);
                        } else {
                            holder.tv_field_one.setText("");
                        }
                    }else if ("001".equals(entity.getAreaMaintainStatus())) {//只有非优先区域被维护
                        // Single codes are shown without any span.
                        holder.tv_field_one.setText(entity.getNonAdvantageAreaCode());
                    }else if ("010".equals(entity.getAreaMaintainStatus())) {//只有全区域被维护
                        holder.tv_field_one.setText(entity.getAllAreaCode());
                    }else if ("100".equals(entity.getAreaMaintainStatus())) {//只有优先区域被维护
                        // The marker and the priority code are both red, from index 0 to the end.
                        tempStr = "优" + entity.getAdvantageAreaCode();
                        if (!StringUtils.isEmpty(tempStr)) {
                            ss = new SpannableString(tempStr);
                            ss.setSpan(span, 0, tempStr.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                            holder.tv_field_one.setText(ss);
                        }
                    }else {
                        // Any status outside the seven patterns falls back to the entity's plain
                        // area code.
                        holder.tv_field_one.setText(entity.getAreaCode());
                    }

                    // Example: pallet count 12 and advantage count 5 give "12/5"; the span starts
                    // at the length of "12" plus one, so only "5" is red.
                    tempStr = entity.getPalletCount() + "/" + entity.getAdvantageCount();
                    ss = new SpannableString(tempStr);
                    ss.setSpan(span, String.valueOf(entity.getPalletCount()).length() + 1, tempStr.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    holder.tv_field_two.setText(ss);
                    break;
                }
                case 1: {//逆向
                    //逆向根据areaMaintainStatus判断显示哪个区域
                    if ("111".equals(entity.getAreaMaintainStatus()) || "110".equals(entity.getAreaMaintainStatus()) || "101".equals(entity.getAreaMaintainStatus()) || "100".equals(entity.getAreaMaintainStatus())) {
                        //全部被存维护或者优先被存维护的时候显示优先
                        String tempStr = "优" + entity.getAdvantageAreaCode();
                        // "优" alone means the priority code added nothing, so the field is cleared.
                        if (!"优".equals(tempStr)) {
                            SpannableString ss = new SpannableString(tempStr);
                            ss.setSpan(span, 0, tempStr.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                            holder.tv_field_one.setText(ss);
                        } else {
                            holder.tv_field_one.setText("");
                        }

                        // The advantage count is red in exactly the statuses where the priority
                        // code is shown.
                        tempStr = String.valueOf(entity.getAdvantageCount());
                        SpannableString ss = new SpannableString(tempStr);
                        ss.setSpan(span, 0, tempStr.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                        holder.tv_field_two.setText(ss);
                    }else if ("011".equals(entity.getAreaMaintainStatus()) || "010".equals(entity.getAreaMaintainStatus())) {
                        //只有全区域和非优先区域被维护时显示全区域
                        holder.tv_field_one.setText(entity.getAllAreaCode());
                        // In these branches the advantage count is shown without color.
                        holder.tv_field_two.setText(String.valueOf(entity.getAdvantageCount()));
                    }else if ("001".equals(entity.getAreaMaintainStatus())) {
                        //只存在非优先区域维护
                        holder.tv_field_one.setText(entity.getNonAdvantageAreaCode());
                        holder.tv_field_two.setText(String.valueOf(entity.getAdvantageCount()));
                    }else {
                        holder.tv_field_one.setText(entity.getAreaCode());
                        holder.tv_field_two.setText(String.valueOf(entity.getAdvantageCount()));
                    }
                    break;
                }
                case 2: {//危禁
                    //危禁，根据areaMaintainStatus判断显示哪个区域
                    if ("111".equals(entity.getAreaMaintainStatus()) || "101".equals(entity.getAreaMaintainStatus()) || "011".equals(entity.getAreaMaintainStatus()) || "001".equals(entity.getAreaMaintainStatus())) {
                        // Every status whose last flag is 1 shows the non-priority code, whatever
                        // the other flags are.
                        holder.tv_field_one.setText(entity.getNonAdvantageAreaCode());
                    }else if ("110".equals(entity.getAreaMaintainStatus()) || "010".equals(entity.getAreaMaintainStatus())){
                        holder.tv_field_one.setText(entity.getAllAreaCode());
                    }else if ("100".equals(entity.getAreaMaintainStatus())){
                        holder.tv_field_one.setText(entity.getAdvantageAreaCode());
                    }else {
                        holder.tv_field_one.setText(entity.getAreaCode());
                    }

                    // This type shows the pallet count, uncolored, where types 0 and 1 show the
                    // advantage count.
                    holder.tv_field_two.setText(String.valueOf(entity.getPalletCount()));
                    break;
                }
            }

            // Field three is set for every non-null entity, whatever its direction type.
            holder.tv_field_three.setText(entity.getNextSiteName());
        }

        // Both helpers act on the holder field, which at this point is this row's holder; this is
        // why they run at the end of getView.
        setClickPosition(i);
        setListeners();

        return view;
    }

    @Override
    public void release() {
        // The text views released are those of the holder bound last; the list and the selection
        // map are released too.
        if (holder != null){
            ReleaseResUtil.releaseList(data);
            ReleaseResUtil.releaseView(holder.tv_field_one, holder.tv_field_two, holder.tv_field_three);
            ReleaseResUtil.releaseMap(map);
            holder = null;
            inflater = null;
        }
    }

    /**
     * Cached child views of one row, stored in that row view's tag.
     */
    class ViewHolder{
        View rl_son_two;
        View view_indicate;
        TextView tv_field_one;
        TextView tv_field_two;
        TextView tv_field_three;
        View ll_one;
    }

    protected class MyClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // The Integer tag is the position set by setClickPosition during getView.
            if(callback != null) {
                callback.onCustomerClick(v
                        ,(Integer)v.getTag());
            }
        }
    }

    /**
     * The screen implements this to react to clicks on a row's rl_son_two area.
     */
    public interface AdapterCallback {
        void onCustomerClick(View v, int position);
    }
}
