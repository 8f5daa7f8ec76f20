/*
 * Shows any list whose elements implement Item as rows of title, content and creation time,
 * inflating item_ideal only when no recycled row is given. setData only replaces the list
 * reference, so the view redraws once notifyDataSetChanged is called.
 */
package cn.sh.ideal.activity.ideal;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.sh.ideal.activity.R;

import java.util.List;

public class IdealAdapter extends BaseAdapter {
    /** A row: what the adapter shows of IdealModel and of caseselect.CaseModel. */
    public interface Item {
        String getRelTitle();

        String getContent();

        String getCreateTime();
    }

    private LayoutInflater mInflater = null;
    /**
     * Kept as given and not copied, so later changes to the caller's list show after the next
     * refresh.
     */
    private List<? extends Item> data;

    public IdealAdapter(Context context, List<? extends Item> data) {
        mInflater = LayoutInflater.from(context);
        this.data = data;
    }

    public void setData(List<? extends Item> data) {
        this.data = data;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the position, not the element; callers that need the item read it from their own
        // list.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;//声明一个ViewHolder
        // The three TextViews are cached in a ViewHolder tag, so a reused row skips the
        // findViewById lookups.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_ideal, null);//填充布局
            holder.title = (TextView) convertView.findViewById(R.id.tv_title);
            holder.info = (TextView) convertView.findViewById(R.id.tv_info);
            holder.time = (TextView) convertView.findViewById(R.id.tv_time);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.title.setText(data.get(position).getRelTitle());
        holder.info.setText(data.get(position).getContent());
        holder.time.setText(data.get(position).getCreateTime());
        return convertView;
    }


    static class ViewHolder {
        public TextView title;
        public TextView info;
        public TextView time;
    }


}
