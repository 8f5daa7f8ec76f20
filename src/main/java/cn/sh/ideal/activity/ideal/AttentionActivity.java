/*
 * Displays a scrollable notice before posting an idea. The confirm button opens
 * ColumnPostIdealActivity with the received channel id and closes this screen. The first time the
 * user scrolls to the bottom, a ten-second countdown disables the button and shows the remaining
 * seconds, then enables it again. hasScrollToBottom keeps the countdown from starting more than
 * once, and onDestroy cancels a timer that is still running.
 */
package cn.sh.ideal.activity.ideal;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;

import cn.sh.ideal.activity.R;
import cn.sh.ideal.comm.BaseAct;

public class AttentionActivity extends BaseAct {
    private ScrollView scrollView;
    private Button btnSure;
    private String channelId;
    /**
     * Set when the bottom is first reached and never reset, so later scrolls to the bottom do not
     * start a second timer.
     */
    private boolean hasScrollToBottom;
    private CountDownTimer countDownTimer;
    @Override
    public int getContentView() {
        return R.layout.activity_attention;
    }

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
        try {
            // A missing extra gives null rather than reaching the catch, so channelId may be null.
            channelId = getIntent().getStringExtra("CHANNEL_ID");
        } catch (Exception e) {
            channelId = "";
        }
        btnSure = (Button) findViewById(R.id.btn_sure);
        scrollView = (ScrollView) findViewById(R.id.scrollView);
        // View.OnScrollChangeListener exists only from API level 23.
        scrollView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {

                int scrollViewMeasuredHeight = v.getMeasuredHeight();
                //如果 内容高度==ScrollView测量的高度+ScrollView拉动的高度，那么说明到底了
                if (scrollView.getChildAt(0).getMeasuredHeight() == scrollViewMeasuredHeight + scrollView.getScrollY()) {

                    if (!hasScrollToBottom) {
                        countDown();
                    }
                    hasScrollToBottom = true;

                }

            }
        });
        btnSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(AttentionActivity.this, ColumnPostIdealActivity.class);
                intent.putExtra("title", "金点子");
                // channelId is passed on unchanged, even when it is null or empty.
                intent.putExtra("CHANNEL_ID", channelId);
                startActivity(intent);
                // Finishing here removes the notice from the back stack, so Back from the posting
                // screen does not return to it.
                finish();


            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops any ticks that are still pending, so they cannot update the button
        // after the activity is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    @Override
    public void setListener() {

    }

    private void countDown() {
        // Runs for 10000 ms in total, with a tick roughly every 1000 ms.
        countDownTimer = new CountDownTimer(10000, 1000) {
            @Override
            public void onTick(long tick) {

                btnSure.setEnabled(false);
                btnSure.setTextColor(0xFF888888);
                // Adding one rounds the seconds up. With 9990 ms left the label shows 10, and with
                // 500 ms left it shows 1.
                btnSure.setText("确定(" + (tick/1000+1) + ")");

            }

            @Override
            public void onFinish() {
                // Restores the enabled state, white text and plain label once the full ten seconds
                // have passed.
                btnSure.setEnabled(true);
                btnSure.setTextColor(0xFFFFFFFF);
                btnSure.setText("确定");


            }
        };

        countDownTimer.start();
    }
}
