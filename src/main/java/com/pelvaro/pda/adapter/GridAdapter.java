/*
 * Drives an image grid whose first cell is a fixed add icon. The remaining cells load photo files
 * from mList through Picasso, resized to the img_w by img_h dimensions and centre-cropped. Grid
 * positions are offset by one from list indexes, so cell i shows mList item i-1. mList is public
 * and shared with callers; update redraws the grid after they change it.
 */
package com.pelvaro.pda.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.pelvaro.pda.R;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.List;

import cn.finalteam.galleryfinal.model.PhotoInfo;

/**
 * 内部上报的图片网格：第0格是"添加图片"，第i格(i>0)是mList的第i-1张图片
 */
public class GridAdapter extends BaseAdapter {

	/**
	 * Public and not copied, so callers can edit it directly, but the grid only redraws after
	 * update or deletInfo.
	 */
	public List<PhotoInfo> mList;
	private Context context;
	private LayoutInflater inflater;

	public GridAdapter(Context context, List<PhotoInfo> list) {
		this.context = context;
		this.mList = list;
		inflater = LayoutInflater.from(context);
	}

	/**
	 * 刷新网格
	 */
	public void update() {
		notifyDataSetChanged();
	}

	/**
	 * 删除第position张图片（mList的下标）
	 */
	public void deletInfo(int position) {
		// Takes a list index, not a grid position, so deleting grid cell 2 means passing 1;
		// out-of-range indexes are ignored.
		if (position >= 0 && position < mList.size()) {
			mList.remove(position);
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		// One more than the photo count, so a null or empty list still shows the add cell; 3
		// photos give 4 cells.
		return (mList == null ? 0 : mList.size()) + 1;
	}

	@Override
	public Object getItem(int position) {
		// The add cell has no backing item and returns null.
		return position == 0 ? null : mList.get(position - 1);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null || convertView.getTag() == null) {
			convertView = inflater.inflate(R.layout.adapter_img_item, parent, false);
			holder = new ViewHolder();
			holder.img_item = (ImageView) convertView.findViewById(R.id.img_item);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// 复用的格子可能还有未完成的加载，先取消
		Picasso.with(context).cancelRequest(holder.img_item);
		// Position 0 always gets the add icon, even on a reused cell that showed a photo before.
		if (position == 0) {
			holder.img_item.setImageResource(android.R.drawable.ic_input_add);
		} else {
			// Grid position 1 maps to mList index 0.
			String path = mList.get(position - 1).getPhotoPath();
			Picasso.with(context)
					.load(new File(path))
					.resizeDimen(R.dimen.img_w, R.dimen.img_h)
					.centerCrop()
					.into(holder.img_item);
		}
		return convertView;
	}

	static class ViewHolder {
		ImageView img_item;
	}
}
