/*
 * Shows a two-page first-run introduction in a ViewPager, with two dot indicators and a button
 * whose image follows the selected page. Pressing the button at any time closes this screen and
 * opens MainActivity. The page views are inflated here and handed to GuideAdapter together with
 * the count 2.
 */
package cn.sh.ideal.activity;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import cn.sh.ideal.adapter.GuideAdapter;
import cn.sh.ideal.comm.EasyBaseAct;

import java.util.ArrayList;
import java.util.List;

public class GuideActivity extends EasyBaseAct {
	private ViewPager viewPager;
	private List<View> Views;
	private ImageView dot1, dot2;
	private ImageView mbtnJump;

	@Override
	public void initView(View view) {

		initView();
	}

	private void initView() {
		mbtnJump = (ImageView) findViewById(R.id.guide_jump);
		mbtnJump.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				Intent intent = new Intent(GuideActivity.this, MainActivity.class);
				startActivity(intent);
			}
		});

		// List order fixes the page positions: view1 is position 0 and view2 position 1, which
		// onPageSelected relies on.
		Views = new ArrayList<View>();
		View view1 = View.inflate(this, R.layout.guide_view1, null);
		View view2 = View.inflate(this, R.layout.guide_view2, null);
		Views.add(view1);
		Views.add(view2);
		dot1 = (ImageView) findViewById(R.id.guide_dot1);
		dot2 = (ImageView) findViewById(R.id.guide_dot2);

		viewPager = (ViewPager) findViewById(R.id.vp);
		viewPager.setAdapter(new GuideAdapter(2, Views));
		viewPager.setOnPageChangeListener(new MainPageChangeListener());

	}
	@Override
	public int bindLayout() {
		return R.layout.guide;
	}
	private class MainPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {

		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int position) {

			// Any position other than 0 is treated as the second page. The button shows btn_tg on
			// the first page and btn_jr on the last, and the blue dot moves with the page.
			if (position == 0) {
				dot1.setImageResource(R.drawable.blue_dot);
				dot2.setImageResource(R.drawable.grey_dot);
				mbtnJump.setImageResource(R.drawable.btn_tg);
			} else {
				dot2.setImageResource(R.drawable.blue_dot);
				dot1.setImageResource(R.drawable.grey_dot);
				mbtnJump.setImageResource(R.drawable.btn_jr);
			}

		}

	}
}
