/*
 * Shows one image at full size; its bytes arrive through a binder stored as "bigdata" in the
 * "bundle" Intent extra and are loaded with Glide. The back button closes the activity.
 */
package cn.sh.ideal.activity.appealsearch;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import cn.sh.ideal.activity.R;
import cn.sh.ideal.comm.EasyBaseAct;
import cn.sh.ideal.util.BigBindler;

import com.bumptech.glide.Glide;

public class LargeImageActivity extends EasyBaseAct {
    private ImageView imageViewLarge;
    private ImageView mBack;

    @Override
    public void initView(View view) {

        imageViewLarge = (ImageView)findViewById(R.id.imageViewLarge);
        mBack = (ImageView)findViewById(R.id.btn_appeal_item_detail_list_back);

        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LargeImageActivity.this.finish();
            }
        });

        Bundle bundle = getIntent().getBundleExtra("bundle");
        // Bundle.getBinder exists only from API level 18, so on older devices the image is never
        // loaded.
        if (Build.VERSION.SDK_INT >= 18) {

            BigBindler bigBinder = (BigBindler) bundle.getBinder("bigdata");
            Glide.with(this).load(bigBinder.getLargeImageBytes()).into(imageViewLarge);
        }
    }

    @Override
    public int bindLayout() {
        return R.layout.activity_large_image;
    }
}
