/*
 * Screen that shows a fixed status layout titled 状态; its view, listener and data hooks are empty,
 * so it supplies only that layout and title.
 */
package cn.sh.ideal.activity.appealsearch;

import android.os.Bundle;
import android.view.View;

import cn.sh.ideal.activity.R;
import cn.sh.ideal.comm.BaseAct;

/**
 * 状态
 */
public class WorkOrderStatusActivity extends BaseAct {



    @Override
    public int getContentView() {
        return R.layout.activity_workorder_status;
    }

    @Override
    public void initView(View view, Bundle savedInstanceState) {

    }

    @Override
    public void setListener() {

    }

    @Override
    public void getData(boolean isLoading) {

    }

    @Override
    public Object getTitles() {
        return "状态";
    }
}
