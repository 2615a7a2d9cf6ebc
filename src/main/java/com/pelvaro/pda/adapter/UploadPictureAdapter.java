/*
 * Shows one image per AttachmentEntity, loaded by Picasso from the local file path in its attach
 * URL and resized to the img_w by img_h dimensions. For rows with a null or empty path, any
 * pending load for that ImageView is cancelled and its drawable is cleared, so a recycled view
 * does not show an earlier picture.
 */
package com.pelvaro.pda.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.pelvaro.pda.R;
import com.pelvaro.pda.entiy.AttachmentEntity;
import com.pelvaro.pda.interf.AneBaseAdapterInterf;
import com.pelvaro.pda.utils.ReleaseResUtil;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

public class UploadPictureAdapter extends BaseAdapter implements AneBaseAdapterInterf  {

    private Context ctx;
    private ArrayList<AttachmentEntity> data;
    private LayoutInflater inflater;
    private ViewHolder holder = null;

    public UploadPictureAdapter(Context ctx, ArrayList<AttachmentEntity> data){
        this.ctx = ctx;
        this.data = data;

        inflater = LayoutInflater.from(ctx);
    }

    /**
     * Swaps the list without calling notifyDataSetChanged, so the caller has to trigger the
     * redraw.
     */
    public void setData(ArrayList<AttachmentEntity> data){
        this.data = data;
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
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        String path = data.get(i).getAttachUrl();
        if (view == null){
            // Inflating against the parent with attachToRoot false applies the parent's layout
            // params without adding the view twice.
            view = inflater.inflate(R.layout.adapter_img_item,viewGroup,false);
            holder = new ViewHolder();
            holder.img_item = (ImageView) view.findViewById(R.id.img_item);
            view.setTag(holder);
        }else {
            holder = (ViewHolder)view.getTag();
        }

        if (path != null && !path.equals("")) {
            Log.e("KJ","path:"+path);

            // Each request is tagged with its path, so Picasso can pause or cancel requests by
            // that tag.
            Picasso.with(ctx)
                    .load(new File(path))
                    .resizeDimen(R.dimen.img_w, R.dimen.img_h)
                    .tag(path)
                    .into(holder.img_item);
        } else {
            Picasso.with(ctx).cancelRequest(holder.img_item);
            holder.img_item.setImageDrawable(null);
        }

        return view;
    }

    @Override
    public void release() {

        // Only the image view of the holder bound last is released.
        if (holder != null){
            ReleaseResUtil.releaseImageView(holder.img_item);
            holder = null;
            inflater = null;
        }
    }

    class ViewHolder{
        ImageView img_item;
    }
}
