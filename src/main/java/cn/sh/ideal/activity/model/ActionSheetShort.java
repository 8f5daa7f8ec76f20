/*
 * Bottom action sheet built as a Fragment without a layout. onCreateView builds a dimmed
 * full-screen frame with a button panel and adds it straight to the activity's decor view;
 * onDestroyView removes it and reports onDismiss. Builder puts the titles and the outside-touch
 * flag in the arguments and hands the listener over directly. show and dismiss add and remove the
 * fragment, and mDismissed stops either from running twice.
 */
package cn.sh.ideal.activity.model;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

/**
 * 底部弹出的选项表：若干选项按钮与一个取消按钮，盖在界面上；点选项回调其序号，随后关闭
 */
public class ActionSheetShort extends Fragment implements View.OnClickListener {

	public interface ActionSheetShortListener {
		void onDismiss(ActionSheetShort actionSheet, boolean isCancel);

		void onOtherButtonClick(ActionSheetShort actionSheet, int index);
	}

	private static final String ARG_CANCEL_TITLE = "cancel_title";
	private static final String ARG_OTHER_TITLES = "other_titles";
	private static final String ARG_CANCELABLE_ONTOUCHOUTSIDE = "cancelable_ontouchoutside";
	/**
	 * Id of the cancel button; option i gets id 101 + i, so its index is recovered by subtracting
	 * 101.
	 */
	private static final int CANCEL_BUTTON_ID = 100;
	/**
	 * Id of the dim background, which tells an outside tap apart from a button tap.
	 */
	private static final int BG_VIEW_ID = 10;

	private ActionSheetShortListener mListener;
	private ViewGroup mGroup;
	private View mView;
	/**
	 * Starts true so that the first show passes its check.
	 */
	private boolean mDismissed = true;
	/**
	 * Stays true unless an option button was pressed, so both cancel and outside taps report a
	 * cancel.
	 */
	private boolean isCancel = true;

	public static Builder createBuilder(Context context, FragmentManager fragmentManager) {
		return new Builder(context, fragmentManager);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Context context = getActivity();
		// 8 dp of padding, so a density of 2 gives 16 px.
		float density = context.getResources().getDisplayMetrics().density;
		int pad = (int) (8 * density);
		FrameLayout bg = new FrameLayout(context);
		bg.setId(BG_VIEW_ID);
		// 0x88000000 is half-transparent black, which dims the screen behind.
		bg.setBackgroundColor(0x88000000);
		bg.setOnClickListener(this);
		LinearLayout panel = new LinearLayout(context);
		panel.setOrientation(LinearLayout.VERTICAL);
		panel.setPadding(pad, pad, pad, pad);
		String[] titles = getArguments().getStringArray(ARG_OTHER_TITLES);
		// A null title array gives no option buttons, only cancel.
		for (int i = 0; titles != null && i < titles.length; i++) {
			panel.addView(button(context, titles[i], CANCEL_BUTTON_ID + i + 1, 0xff1e6fd9));
		}
		LinearLayout.LayoutParams gap = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		gap.topMargin = pad;
		// Cancel sits last, with a top margin that separates it from the options.
		panel.addView(button(context, getArguments().getString(ARG_CANCEL_TITLE), CANCEL_BUTTON_ID, 0xffd93a1e), gap);
		bg.addView(panel, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
		mView = bg;
		// Attaching to the decor view puts the sheet above all content without a container; the
		// fragment itself returns the default view.
		mGroup = (ViewGroup) getActivity().getWindow().getDecorView();
		mGroup.addView(mView);
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	private Button button(Context context, String title, int id, int color) {
		Button button = new Button(context);
		button.setId(id);
		button.setText(title);
		button.setTextColor(color);
		button.setBackgroundColor(0xffffffff);
		button.setOnClickListener(this);
		return button;
	}

	@Override
	public void onClick(View v) {
		// An outside tap does nothing unless the sheet was built cancelable on touch outside.
		if (v.getId() == BG_VIEW_ID && !getArguments().getBoolean(ARG_CANCELABLE_ONTOUCHOUTSIDE)) {
			return;
		}
		if (v.getId() != CANCEL_BUTTON_ID && v.getId() != BG_VIEW_ID) {
			if (mListener != null) {
				// Example: the third option has id 103 and reports index 2.
				mListener.onOtherButtonClick(this, v.getId() - CANCEL_BUTTON_ID - 1);
			}
			isCancel = false;
		}
		// Every accepted click closes the sheet, option clicks included.
		dismiss();
	}

	private void show(FragmentManager manager, String tag) {
		if (!mDismissed) {
			return;
		}
		mDismissed = false;
		// The fragment is added without a container, so only onCreateView puts anything on screen.
		manager.beginTransaction().add(this, tag).commit();
	}

	public void dismiss() {
		// Repeated calls do nothing once dismissal has started.
		if (mDismissed) {
			return;
		}
		mDismissed = true;
		getFragmentManager().beginTransaction().remove(this).commit();
	}

	@Override
	public void onDestroyView() {
		if (mGroup != null) {
			// Takes the overlay off the decor view before telling the listener.
			mGroup.removeView(mView);
		}
		if (mListener != null) {
			// isCancel tells whether an option was chosen.
			mListener.onDismiss(this, isCancel);
		}
		super.onDestroyView();
	}

	/**
	 * Collects settings; nothing is shown until show() is called.
	 */
	public static class Builder {
		private final FragmentManager mFragmentManager;
		private String mCancelButtonTitle;
		private String[] mOtherButtonTitles;
		private boolean mCancelableOnTouchOutside;
		private ActionSheetShortListener mListener;

		public Builder(Context context, FragmentManager fragmentManager) {
			mFragmentManager = fragmentManager;
		}

		public Builder setCancelButtonTitle(String title) {
			mCancelButtonTitle = title;
			return this;
		}

		public Builder setOtherButtonTitles(String... titles) {
			mOtherButtonTitles = titles;
			return this;
		}

		public Builder setCancelableOnTouchOutside(boolean cancelable) {
			mCancelableOnTouchOutside = cancelable;
			return this;
		}

		public Builder setListener(ActionSheetShortListener listener) {
			mListener = listener;
			return this;
		}

		/**
		 * The titles and the outside-touch flag go into the arguments, while the listener is set
		 * on the field directly.
		 */
		public ActionSheetShort show() {
			Bundle bundle = new Bundle();
			bundle.putString(ARG_CANCEL_TITLE, mCancelButtonTitle);
			bundle.putStringArray(ARG_OTHER_TITLES, mOtherButtonTitles);
			bundle.putBoolean(ARG_CANCELABLE_ONTOUCHOUTSIDE, mCancelableOnTouchOutside);
			ActionSheetShort actionSheet = new ActionSheetShort();
			actionSheet.setArguments(bundle);
			actionSheet.mListener = mListener;
			// Returns the sheet so that the caller can dismiss it later.
			actionSheet.show(mFragmentManager, "actionSheet");
			return actionSheet;
		}
	}
}
