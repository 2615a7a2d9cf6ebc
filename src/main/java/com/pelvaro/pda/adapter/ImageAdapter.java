/*
 * Shows a grid of attachment images, loading each entry's local file path through Picasso into an
 * ImageView resized to the img_w by img_h dimensions. Rows are recycled through a ViewHolder kept
 * in the view tag. When the parent is a NoScrollGridView that is measuring, the row is returned
 * without any load. setData swaps the list without notifying the view, and release frees the last
 * bound image view.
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
import com.pelvaro.pda.entiy.GlobalAttachmentEntity;
import com.pelvaro.pda.interf.AneBaseAdapterInterf;
import com.pelvaro.pda.utils.ReleaseResUtil;
import com.pelvaro.pda.view.NoScrollGridView;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

/**
 * 图片列表适配器
 *
 */
public class ImageAdapter extends BaseAdapter implements AneBaseAdapterInterf {

	private Context ctx = null;

	private LayoutInflater inflater = null;
	private ArrayList<GlobalAttachmentEntity> data;
	/**
	 * Only the most recently bound row's holder is kept, so release reaches just that one
	 * ImageView.
	 */
	private ViewHolder holder = null;

	public ImageAdapter(
			Context ctx, 
			ArrayList<GlobalAttachmentEntity> data) {

		this.ctx = ctx;
		this.data = data;
		inflater = LayoutInflater.from(ctx);
	}

	/**
	 * Does not call notifyDataSetChanged, so the caller must refresh the grid to see the new list.
	 */
	public void setData(ArrayList<GlobalAttachmentEntity> data) {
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
	public View getView(
			int position, 
			View convertView, 
			ViewGroup parent) {

		String path = data.get(position).getLocalPath();

		if (convertView == null) {
			convertView = inflater.inflate(
					R.layout.adapter_img_item, 
					parent,
					false);
			holder = new ViewHolder();
			holder.img_item = (ImageView) convertView.findViewById(R.id.img_item);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		/****
		 * 因为GridView有延迟，会先加载适配器，在设置适配器，这时屏幕会跳动
		 * 根据这种情况，做了这个改变
		 */
		if ((!(parent instanceof NoScrollGridView)) || 
				(!((NoScrollGridView) parent).isOnMeasure())) { 
			// Loads only when the parent is not a NoScrollGridView or is not measuring, so
			// measure-time getView calls start no image loads. A null or empty path clears
			// whatever image the recycled row held.
			if (path != null && !path.equals("")) {
				Log.e("KJ", "path:" + path);
				// Tagging the request with the path groups loads under that value, so Picasso can
				// pause or cancel them by tag.
				Picasso.with(ctx)
				.load(new File(path))
				.resizeDimen(R.dimen.img_w, R.dimen.img_h)
				.tag(path)  //取消加载 
				.into(holder.img_item);
			} else {
				// Cancelling first stops a load still pending for the recycled row from landing on
				// the view just cleared.
				Picasso.with(ctx).cancelRequest(holder.img_item);
				holder.img_item.setImageDrawable(null);
			}

		} 
		return convertView;
	}

	static class ViewHolder {
		ImageView img_item;
	}

	@Override
	public void release() {
		// Nothing is freed unless at least one row was bound, because the holder is the only
		// reference to an image view.
		if(holder != null) {
			ReleaseResUtil.releaseImageView(holder.img_item);
			holder = null;
			inflater = null;
		}
	}
}
