/*
 * Shows a swipeable preview of local image files whose paths arrive in the launching intent, with
 * a "current/total" counter. initView reads the path list, the starting page and an index from the
 * intent, then builds one image view per path into a ViewPager. A page listener keeps the counter
 * text and the index field in step with the visible page. Delete returns that index to the caller
 * with RESULT_OK, while back just closes the screen.
 */
package cn.sh.ideal.activity.appealsubmit;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sh.ideal.activity.R;
import cn.sh.ideal.adapter.GuideAdapter;
import cn.sh.ideal.comm.EasyBaseAct;
import cn.sh.ideal.util.GSImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片预览界面
 */
public class DisplayActivity extends EasyBaseAct {


    private TextView mtvIndex;
    private ImageView mBack, mDelete;
    private GSImageView mPhoto;
    /**
     * Replaced by the intent's list in initView; the empty list is only the value before that.
     */
    private List<String> picPath = new ArrayList<String>();

    private List<View> Views;
    private ViewPager viewPager;
    private Intent intent;
    //view对应
    private int position, index;


    @Override
    public int bindLayout() {
        return R.layout.display_image;
    }

    @Override
    public void initView(View view) {

        /**
         * 上一个界面传过来的参数
         */
        try {
            intent = getIntent();
            picPath = intent.getStringArrayListExtra("picPath");
            position = intent.getIntExtra("position", 0);
            // Defaults to 0 when absent. Until a page is selected, this is the value Delete
            // returns, because onPageSelected is the only other place that sets it.
            index = intent.getIntExtra("index", 0);
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }


        /**
         * 显示图片个数，当前索引
         */
        mtvIndex = (TextView) findViewById(R.id.display_index);
        // position is zero-based, so position 2 of 5 pictures shows "3/5".
        mtvIndex.setText(position + 1 + "/" + picPath.size());

        /**
         * 返回
         */
        mBack = (ImageView) findViewById(R.id.btn_display_image_back);
        mBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        /**
         * 删除
         */
        mDelete = (ImageView) findViewById(R.id.btn_display_image_delete);
        mDelete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                //设置回传值并返回
                intent.putExtra("index", index);
                // The launching intent itself is reused as the result, so it carries its original
                // extras plus the updated index.
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });


        /**
         * 将要显示的图片加入容器中，并加入适配器中
         */
        Views = new ArrayList<View>();
        // Views are created in picPath order, so page i of the pager shows picPath[i].
        for (String str : picPath) {
            mPhoto = new GSImageView(this);
            mPhoto.displayLargeImage("file://" + str);
            Views.add(mPhoto);
        }

        viewPager = (ViewPager) findViewById(R.id.display_vp);
        viewPager.setAdapter(new GuideAdapter(picPath.size(), Views));
        viewPager.setCurrentItem(position);
        viewPager.setOnPageChangeListener(new MainPageChangeListener());

    }

    /**
     * 给ViewPager 加事件
     */
    private class MainPageChangeListener implements ViewPager.OnPageChangeListener {
        // 页面滑动时触发
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        // 页面选择发生改变时触发
        public void onPageSelected(int arg0) {
            // The index is one-based here: page 0 gives 1.
            index = arg0 + 1;
            mtvIndex.setText(index + "/" + picPath.size());

            // special changes only the index sent back, not the counter text already set above.
            // With special 1, page 0 gives index 1 and any other page gives 3. With special 2,
            // page 0 gives 2 and any other page gives 3. Any other value keeps the one-based page
            // number.
            int special = intent.getIntExtra("special", 0);

            if (special == 1) {//只能位于位置1或者3
                 if (arg0 == 0) {
                    index = 1;
                } else {
                    index = 3;
                }

            } else if (special == 2) {//只能位于位置2或者3
                if (arg0 == 0) {
                    index = 2;
                }else {
                    index = 3;
                }
            }

        }

        // 当滑动状态改变时触发
        public void onPageScrollStateChanged(int arg0) {
        }
    }

}
