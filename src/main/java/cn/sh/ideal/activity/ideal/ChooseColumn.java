/*
 * Lets the user pick one of two hard-coded columns shown in a grid. Tapping an item opens
 * AttentionActivity titled "填写须知" with that column's channel value as CHANNEL_ID. initView finds
 * the grid, and initGridView builds the list, attaches a NewColumnAdapter and sets the click
 * handler. The result is passed forward through intent extras only.
 */
package cn.sh.ideal.activity.ideal;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.GridView;

import cn.sh.ideal.activity.R;
import cn.sh.ideal.adapter.NewColumnAdapter;
import cn.sh.ideal.bean.Column;
import cn.sh.ideal.comm.BaseAct;

import java.util.ArrayList;
import java.util.List;

public class ChooseColumn extends BaseAct {
    private GridView gridView;
    /**
     * The click position is used directly as an index into this list, which assumes the adapter
     * shows items in list order.
     */
    private List<Column> columnList;
    @Override
    public void getData(boolean isLoading) {

    }

    @Override
    public Object getTitles() {
        try {
            return getIntent().getStringExtra("title");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    @Override
    public void initView(View view, Bundle savedInstanceState) {
        gridView = (GridView) findViewById(R.id.grid_view);
        initGridView();
    }
    @Override
    public void setListener() {

    }

    private  void initGridView() {
        columnList = new ArrayList<>();
        // The value that getChannelld returns for each entry is the CHANNEL_ID that
        // AttentionActivity receives.
        columnList.add(new Column("43588", "促进消费", R.drawable.icon_xiaofei));
        columnList.add(new Column("43587", "优化营商环境", R.drawable.icon_column_majorization));
        NewColumnAdapter  columnAdapter = new NewColumnAdapter(this, columnList);
        gridView.setAdapter(columnAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // This screen is not finished, so Back from the notice returns to the grid.
                Intent intent = new Intent(ChooseColumn.this, AttentionActivity.class);
                intent.putExtra("title", "填写须知");
                // The position i is always within the list's two entries because the adapter is
                // built from this same list.
                intent.putExtra("CHANNEL_ID", columnList.get(i).getChannelld());
                startActivity(intent);
            }
        });
    }
    private void respSwitch(Intent i) {
        setResult(RESULT_OK, i);
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void handlerDispatcher() {


}

    @Override
    public int getContentView() {
        return R.layout.activity_choose_column;
    }
}
