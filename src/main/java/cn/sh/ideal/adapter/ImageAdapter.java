/*
 * Shows attachment images held as raw byte arrays, decoding each into its row with Glide; a click
 * opens LargeImageActivity for that image, and setData swaps the whole list and refreshes every
 * row.
 */
package cn.sh.ideal.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.sh.ideal.activity.R;
import cn.sh.ideal.activity.appealsearch.LargeImageActivity;
import cn.sh.ideal.util.BigBindler;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

/**
 * 附件图片列表：点击一张打开大图（字节经 BigBindler 传递）
 */
public class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.ImageHolder> {

	private List<byte[]> data = new ArrayList<byte[]>();

	public void setData(List<byte[]> data) {
		this.data = data;
		notifyDataSetChanged();
	}

	@Override
	public ImageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new ImageHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_image, parent, false));
	}

	@Override
	public void onBindViewHolder(ImageHolder holder, int position) {
		// The array is captured as final so the click listener opens the image this row showed
		// when it was bound; rebinding the row installs a new listener.
		final byte[] bytes = data.get(position);
		final Context context = holder.itemView.getContext();
		Glide.with(context).load(bytes).into(holder.image);
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				// Only a binder wrapping the array goes into the intent, under the key "bigdata"
				// inside the extra "bundle"; the receiving screen has to read both keys to get the
				// bytes back.
				bundle.putBinder("bigdata", new BigBindler(bytes));
				Intent intent = new Intent(context, LargeImageActivity.class);
				intent.putExtra("bundle", bundle);
				context.startActivity(intent);
			}
		});
	}

	@Override
	public int getItemCount() {
		return data.size();
	}

	static class ImageHolder extends RecyclerView.ViewHolder {
		ImageView image;

		ImageHolder(View itemView) {
			super(itemView);
			image = (ImageView) itemView.findViewById(R.id.iv_image);
		}
	}
}
