package cn.sh.ideal.activity;

import android.content.Intent;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import cn.sh.ideal.activity.appealsearch.AppealSearchListActivity;
import cn.sh.ideal.activity.appealsearch.TransactQueryActivity;
import cn.sh.ideal.activity.news.NewsListActivity;
import cn.sh.ideal.adapter.GuideAdapter;
import cn.sh.ideal.application.HotlineApplication;
import cn.sh.ideal.comm.EasyBaseAct;
import cn.sh.ideal.util.ImageUrls;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 主界面：轮播图与各功能入口
 */
public class MainActivity extends EasyBaseAct {

	// 轮播间隔
	private static final int CAROUSEL_DELAY = 3000;
	private ViewPager mBanner;
	private Handler handler = new Handler();

	@Override
	public void initView(View view) {
		mBanner = (ViewPager) findViewById(R.id.main_banner);
		List<View> views = new ArrayList<View>();
		if (ImageUrls.imgurls != null) {
			for (String url : ImageUrls.imgurls) {
				ImageView image = new ImageView(this);
				image.setScaleType(ImageView.ScaleType.CENTER_CROP);
				ImageLoader.getInstance().displayImage(url, image);
				views.add(image);
			}
		}
		mBanner.setAdapter(new GuideAdapter(views.size(), views));
		handler.postDelayed(carousel, CAROUSEL_DELAY);
		findViewById(R.id.main_news).setOnClickListener(this);
		findViewById(R.id.main_appeal_search).setOnClickListener(this);
		findViewById(R.id.main_transact_query).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.main_news:
			startActivity(new Intent(this, NewsListActivity.class));
			break;
		case R.id.main_appeal_search:
			startActivity(new Intent(this, AppealSearchListActivity.class));
			break;
		case R.id.main_transact_query:
			// 需登录：未登录时由登录界面按 intentfrom 2 登录后打开
			HotlineApplication app = (HotlineApplication) getApplication();
			app.setIntentfrom(2);
			if (app.getLoginstatus()) {
				startActivity(new Intent(this, TransactQueryActivity.class));
			}
			break;
		}
	}

	private Runnable carousel = new Runnable() {
		@Override
		public void run() {
			int count = mBanner.getAdapter().getCount();
			if (count > 1) {
				mBanner.setCurrentItem((mBanner.getCurrentItem() + 1) % count);
			}
			handler.postDelayed(this, CAROUSEL_DELAY);
		}
	};

	@Override
	protected void onDestroy() {
		handler.removeCallbacks(carousel);
		super.onDestroy();
	}

	@Override
	public int bindLayout() {
		return R.layout.main;
	}
}
