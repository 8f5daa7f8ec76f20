/*
 * Stand-in for the support library's RecyclerView (android.support.v7.widget, not served): a
 * vertical layout that makes and binds one holder per item of its adapter, again on each
 * notifyDataSetChanged(). Only the members the app calls.
 */
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public class RecyclerView extends LinearLayout {

	private Adapter<?> adapter;

	public RecyclerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public void setLayoutManager(LayoutManager layout) {
	}

	public void setAdapter(Adapter<?> adapter) {
		this.adapter = adapter;
		adapter.view = this;
		bindItems();
	}

	@SuppressWarnings({"rawtypes", "unchecked"})
	private void bindItems() {
		removeAllViews();
		// Every item is bound at once, unlike the support library, which binds only items on
		// screen.
		for (int i = 0; i < adapter.getItemCount(); i++) {
			ViewHolder holder = adapter.onCreateViewHolder(this, 0);
			((Adapter) adapter).onBindViewHolder(holder, i);
			addView(holder.itemView);
		}
	}

	public abstract static class Adapter<VH extends ViewHolder> {
		private RecyclerView view;

		public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

		public abstract void onBindViewHolder(VH holder, int position);

		public abstract int getItemCount();

		public final void notifyDataSetChanged() {
			if (view != null) {
				view.bindItems();
			}
		}
	}

	public abstract static class ViewHolder {
		public final View itemView;

		public ViewHolder(View itemView) {
			this.itemView = itemView;
		}
	}

	public abstract static class LayoutManager {
	}
}
