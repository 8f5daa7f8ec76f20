/*
 * Home screen with a banner pager loaded from ImageUrls.imgurls that advances every 3 seconds,
 * plus entry buttons that are all routed through one onClick. Some entries open directly; others
 * go through loginFirst, which stores a number on HotlineApplication and opens either the target
 * or LoginActivity depending on login status. The carousel is posted in initView and removed in
 * onDestroy, so it stops with the activity.
 */
package cn.sh.ideal.activity;

import android.content.Intent;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import cn.sh.ideal.activity.aboutus.AboutUsActivity;
import cn.sh.ideal.activity.appealsearch.AppealSearchListActivity;
import cn.sh.ideal.activity.appealsearch.TransactQueryActivity;
import cn.sh.ideal.activity.appealsubmit.AppealSubmitFirstActivity;
import cn.sh.ideal.activity.appealsubmit.AppealSubmitNewsActivity;
import cn.sh.ideal.activity.appealsubmit.MapActivity;
import cn.sh.ideal.activity.appealsubmit.MapSearchActivity;
import cn.sh.ideal.activity.caseselect.CaseSelectActivity;
import cn.sh.ideal.activity.datareport.DataReportActivity;
import cn.sh.ideal.activity.ideal.ChooseColumn;
import cn.sh.ideal.activity.ideal.IdealAct;
import cn.sh.ideal.activity.loginregister.LoginActivity;
import cn.sh.ideal.activity.news.NewsListActivity;
import cn.sh.ideal.activity.personcenter.MyMsgInfoActivity;
import cn.sh.ideal.activity.personcenter.PersonCenterActivity;
import cn.sh.ideal.adapter.GuideAdapter;
import cn.sh.ideal.application.HotlineApplication;
import cn.sh.ideal.comm.EasyBaseAct;
import cn.sh.ideal.posthttp.HttpUrl;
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
	/**
	 * Created with the activity on the main thread, so carousel runs there.
	 */
	private Handler handler = new Handler();

	@Override
	public void initView(View view) {
		mBanner = (ViewPager) findViewById(R.id.main_banner);
		List<View> views = new ArrayList<View>();
		// With no URLs the banner has no pages and the carousel never moves it.
		if (ImageUrls.imgurls != null) {
			for (String url : ImageUrls.imgurls) {
				ImageView image = new ImageView(this);
				image.setScaleType(ImageView.ScaleType.CENTER_CROP);
				// The image loader fills each view asynchronously.
				ImageLoader.getInstance().displayImage(url, image);
				views.add(image);
			}
		}
		mBanner.setAdapter(new GuideAdapter(views.size(), views));
		// The first advance comes 3 seconds after setup, and carousel reschedules itself after
		// that.
		handler.postDelayed(carousel, CAROUSEL_DELAY);
		// Each entry needs this listener so that onClick receives its id.
		findViewById(R.id.main_news).setOnClickListener(this);
		findViewById(R.id.main_ddt).setOnClickListener(this);
		findViewById(R.id.main_case).setOnClickListener(this);
		findViewById(R.id.main_data_report).setOnClickListener(this);
		findViewById(R.id.main_more_set).setOnClickListener(this);
		findViewById(R.id.main_about).setOnClickListener(this);
		findViewById(R.id.main_appeal_search).setOnClickListener(this);
		findViewById(R.id.main_transact_query).setOnClickListener(this);
		for (int id : new int[] {R.id.main_appeal_submit, R.id.main_appeal_news, R.id.main_person_center, R.id.main_golden_idea,
				R.id.main_complain, R.id.main_column}) {
			findViewById(id).setOnClickListener(this);
		}
		findViewById(R.id.main_my_location).setOnClickListener(this);
		findViewById(R.id.main_map_search).setOnClickListener(this);
		findViewById(R.id.main_msg).setOnClickListener(this);
	}

	/** 需登录的入口：记下 intentfrom，已登录时打开 target，否则先登录（登录界面按 intentfrom 再打开它） */
	private void loginFirst(int intentfrom, Intent target) {
		// The number is stored before the login check, so it is set whether or not the user is
		// logged in.
		HotlineApplication app = (HotlineApplication) getApplication();
		app.setIntentfrom(intentfrom);
		// Example: a logged-out user tapping main_appeal_news gets LoginActivity, with intentfrom
		// 1 stored.
		startActivity(app.getLoginstatus() ? target : new Intent(this, LoginActivity.class));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.main_news:
			startActivity(new Intent(this, NewsListActivity.class));
			break;
		case R.id.main_ddt:
			startActivity(new Intent(this, DDTActivity.class).putExtra("url", HttpUrl.url_ddt));
			break;
		case R.id.main_case:
			startActivity(new Intent(this, CaseSelectActivity.class));
			break;
		case R.id.main_data_report:
			startActivity(new Intent(this, DataReportActivity.class));
			break;
		case R.id.main_more_set:
			startActivity(new Intent(this, MoreSetActivity.class));
			break;
		case R.id.main_about:
			startActivity(new Intent(this, AboutUsActivity.class));
			break;
		case R.id.main_appeal_search:
			startActivity(new Intent(this, AppealSearchListActivity.class));
			break;
		case R.id.main_transact_query:
			loginFirst(2, new Intent(this, TransactQueryActivity.class));
			break;
		case R.id.main_appeal_submit:
			startActivity(new Intent(this, AppealSubmitFirstActivity.class));
			break;
		case R.id.main_appeal_news:
			loginFirst(1, new Intent(this, AppealSubmitNewsActivity.class));
			break;
		case R.id.main_person_center:
			loginFirst(5, new Intent(this, PersonCenterActivity.class));
			break;
		case R.id.main_golden_idea:
			// IdealAct serves two lists; is_ideal true, with its own title and number 7, picks the
			// golden idea list.
			loginFirst(7, new Intent(this, IdealAct.class).putExtra("title", "金点子信息").putExtra("is_ideal", true));
			break;
		case R.id.main_complain:
			// The same screen with is_ideal false and number 8.
			loginFirst(8, new Intent(this, IdealAct.class).putExtra("title", "找茬吐槽信息").putExtra("is_ideal", false));
			break;
		case R.id.main_column:
			// The title comes from the main_column string resource.
			startActivity(new Intent(this, ChooseColumn.class).putExtra("title", getString(R.string.main_column)));
			break;
		case R.id.main_my_location:
			startActivity(new Intent(this, MapActivity.class));
			break;
		case R.id.main_map_search:
			startActivity(new Intent(this, MapSearchActivity.class));
			break;
		case R.id.main_msg:
			startActivity(new Intent(this, MyMsgInfoActivity.class));
			break;
		}
	}

	private Runnable carousel = new Runnable() {
		@Override
		public void run() {
			// The modulo wraps to the first page: with 3 pages, page 2 moves to page 0.
			int count = mBanner.getAdapter().getCount();
			// With one or zero pages the banner does not move, but the timer keeps running.
			if (count > 1) {
				mBanner.setCurrentItem((mBanner.getCurrentItem() + 1) % count);
			}
			// Reschedules itself, so the loop runs until the callback is removed.
			handler.postDelayed(this, CAROUSEL_DELAY);
		}
	};

	@Override
	protected void onDestroy() {
		// Removing the runnable ends the loop; otherwise the handler would keep posting it, and
		// through it holding the activity, after destroy.
		handler.removeCallbacks(carousel);
		super.onDestroy();
	}

	@Override
	public int bindLayout() {
		return R.layout.main;
	}
}
