/*
 * Shows the data report entry screen, where the back image closes the activity and the report row
 * opens DataReportDetailActivity. initView looks up both views by id, so they must exist in the
 * data_report layout that bindLayout names.
 */
package cn.sh.ideal.activity.datareport;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.sh.ideal.activity.R;
import cn.sh.ideal.comm.EasyBaseAct;

public class DataReportActivity extends EasyBaseAct {

    private ImageView mBack;

    private RelativeLayout mrlDataReport;

    @Override
    public void initView(View view) {
        mBack = (ImageView) findViewById(R.id.btn_data_report_back);
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        mrlDataReport = (RelativeLayout) findViewById(R.id.btn_data_report);
        mrlDataReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // No extras are attached, because the detail screen loads its fixed report address
                // by itself.
                Intent intentCheck = new Intent(DataReportActivity.this, DataReportDetailActivity.class);
                startActivity(intentCheck);
            }
        });
    }


    @Override
    public int bindLayout() {
        return R.layout.data_report;
    }

}
