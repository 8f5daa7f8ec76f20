/*
 * Generic adapter for ListView or GridView rows, keeping its items in mDatas. For each row,
 * getView gets a holder from ViewHolder.get with the item layout id and the row position, looks up
 * the item, and passes all three to the subclass's convert. Every add, replace, remove and clear
 * changes mDatas and then calls notifyDataSetChanged so the bound view redraws. The constructors
 * that take an AbsListView bind this adapter to it as adapter and click listener, and keep the
 * view so setEmptyView can use it.
 */
package cn.sh.ideal.comm;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 对ListView、GridView的自定义通用简易适配器
 *
 * @param <T> 数据类型
 */
@SuppressWarnings("unchecked")
public abstract class CommonAdapter<T> extends BaseAdapter implements
        AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
    /**
     * Starts as an empty ArrayList, so constructors without data count zero. Constructors that
     * take a list keep the caller's list object itself, and a null list makes getCount return 0.
     */
    protected List<T> mDatas = new ArrayList<T>();
    public Context context;
    public Intent intent;
    protected Bundle bundle;
    /**
     * Set only when a constructor gets a non-null AbsListView; setEmptyView(View) does nothing
     * while it is null.
     */
    private AbsListView absListView;
    /**
     * Layout resource passed to ViewHolder.get for every row.
     */
    protected final int mItemLayoutId;

    public CommonAdapter(Context context, T[] t, int itemLayoutId) {
        this.context = context;
        // Arrays.asList gives a fixed-size list backed by the array, so replace works on it but
        // add and remove calls throw UnsupportedOperationException.
        this.mDatas = Arrays.asList(t);
        this.mItemLayoutId = itemLayoutId;
    }

    public CommonAdapter(Context context, List<T> mDatas, int itemLayoutId) {
        this.context = context;
        this.mDatas = mDatas;
        this.mItemLayoutId = itemLayoutId;
    }

    public CommonAdapter(Context context, int itemLayoutId) {
        this.context = context;
        this.mItemLayoutId = itemLayoutId;
    }

    /**
     * Data is assigned before setAdapter so the list view sees the right count when it binds. The
     * adapter also becomes the view's click and long-click listener.
     */
    public CommonAdapter(Context context, AbsListView absListView, List<T> mDatas, int itemLayoutId) {
        this.mDatas = mDatas;
        this.context = context;
        this.mItemLayoutId = itemLayoutId;
        if (absListView != null) {
            absListView.setAdapter(this);
            this.absListView = absListView;
            absListView.setOnItemClickListener(this);
            absListView.setOnItemLongClickListener(this);
        }
    }

    public CommonAdapter(Context context, AbsListView absListView, int itemLayoutId) {
        this.context = context;
        this.mItemLayoutId = itemLayoutId;
        if (absListView != null) {
            absListView.setAdapter(this);
            this.absListView = absListView;
            absListView.setOnItemClickListener(this);
            absListView.setOnItemLongClickListener(this);
        }
    }

    @Override
    public boolean isEmpty() {
        // Goes through getCount, so a null list also counts as empty.
        return getCount() == 0 ? true : false;
    }

    public void setEmptyView() {
        setEmptyView("");
    }

    public void setEmptyView(CharSequence info) {
    }

    public void setEmptyView(View emptyView) {
        // Attaches only when a list view is bound, the view is non-null, the adapter has no rows
        // right now and no empty view was set before; repeated calls add nothing.
        if (absListView != null && emptyView != null && isEmpty()) {
            if (absListView.getEmptyView() == null) {
                ((ViewGroup) absListView.getParent()).addView(emptyView);
                absListView.setEmptyView(emptyView);
            }
        }
    }

    public void addData(int location, T t) {
        // Null items are ignored. location must lie in 0..size, or the list throws
        // IndexOutOfBoundsException.
        if (t != null) {
            mDatas.add(location, t);
            notifyDataSetChanged();
        }
    }

    public void addData(T t) {
        addData(mDatas.size(), t);
    }

    public void addData(T[] t) {
        // Goes through addData(List), so the array's contents replace the current data instead of
        // being appended.
        addData(Arrays.asList(t));
    }

    public void addData(List<T> mDatas) {
        // Passes isDelete true, so this replaces the whole data set; use addData(list, false) to
        // append.
        addData(mDatas, true);
    }

    public void addData(int location, List<T> mDatas) {
        if (mDatas != null) {
            this.mDatas.addAll(location, mDatas);
            notifyDataSetChanged();
        }
    }

    /**
     * 更新数据
     *
     * @param mDatas     要更新的数据
     * @param isDelete 是否清空原来的数据
     */
    public void addData(List<T> mDatas, boolean isDelete) {
        // A null list becomes an empty one, so isDelete true clears the data and false appends
        // nothing.
        if (mDatas == null) {
            mDatas = new ArrayList<T>();
        }
        if (isDelete) {
            // Keeps the caller's list object, so later changes the caller makes to it show up here
            // after the next notify.
            this.mDatas = mDatas;
        } else {
            this.mDatas.addAll(mDatas);
        }
        notifyDataSetChanged();
    }

    public List<T> getDatas() {
        return mDatas;
    }

    public void adapterNotify() {
        notifyDataSetChanged();
    }

    /**
     * 替换对应位置元素
     *
     * @param position
     * @param t
     */
    public void replace(int position, T t) {
        // position must be inside 0..size-1, or set throws.
        this.mDatas.set(position, t);
        notifyDataSetChanged();
    }

    public void clearDates() {
        if (mDatas != null) {
            mDatas.clear();
        }
        notifyDataSetChanged();
    }

    public boolean isLayoutScale() {
        return false;
    }

    public void remove(T t) {
        if (mDatas != null) {
            // Redraws only when an equal element was actually found and removed.
            if (mDatas.remove(t)) {
                notifyDataSetChanged();
            }
        }
    }

    public void remove(int position) {
        if (mDatas != null) {
            // Removes by index. For an adapter over Integer, remove(5) resolves to this overload,
            // not remove(T).
            mDatas.remove(position);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return mDatas != null && !mDatas.isEmpty() ? mDatas.size() : 0;
    }

    @Override
    public T getItem(int position) {
        // With the base getCount the first branch is always taken. The middle branch serves a
        // subclass whose getCount adds a loading row: with 10 items and a count of 11, moreConut
        // is 1 and loadingPosotion is 10, so position 10 gives null.
        if (mDatas.size() == this.getCount()) {
            return mDatas.get(position);
        } else if (mDatas.size() < this.getCount()) {
            // 当有加载更多时的数据处理
            int moreConut = this.getCount() - mDatas.size();
            int loadingPosotion = this.getCount() - moreConut;
            if (position == loadingPosotion) {
                return null;
            } else {
                return mDatas.get(position);
            }
        } else {
            return mDatas.get(position);
        }
    }

    @Override
    public long getItemId(int postion) {
        // The row position doubles as the item id.
        return postion;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder = getViewHolder(position, convertView, parent);
        T t = null;
        // Any exception from getItem, such as an index past the list, leaves item null, so convert
        // still runs for that row.
        try {
            t = getItem(position);
        } catch (Exception e) {
        }
        convert(holder, position, t);
        return holder.getConvertView();
    }

    private ViewHolder getViewHolder(int position, View convertView, ViewGroup parent) {
        // isLayoutScale, false unless a subclass overrides it, is passed through with the recycled
        // view and the item layout id.
        return ViewHolder
                .get(context, isLayoutScale(), convertView, parent, mItemLayoutId, position);
    }

    public abstract void convert(ViewHolder helper, int position, T item);

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Returning true marks every long click as handled, so no further long-click handling
        // follows.
        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }
}
