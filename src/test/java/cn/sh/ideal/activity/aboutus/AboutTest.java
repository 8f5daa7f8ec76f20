/*
 * Drives the about-us area: the hotline video screen, the share board, the Weibo response screen,
 * the version check, and the rows and call button of the about list. The video test feeds a frame
 * to Robolectric's media retriever shadow. The share tests read the intent each board button
 * starts. The Weibo and version tests hand intents or messages straight to the screens. A test
 * whose screen starts a timer stores that screen in timerHolder; tearDown cancels its timer by
 * reflection, stops any server, dismisses the MyLoading dialog and clears the retriever's frames,
 * so no state reaches the next test.
 */
package cn.sh.ideal.activity.aboutus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.VideoView;

import cn.sh.ideal.Wait;
import cn.sh.ideal.activity.R;
import cn.sh.ideal.activity.WBShareActivity;
import cn.sh.ideal.view.MyLoading;

import hotline.server.HotlineServer;

import java.lang.reflect.Field;
import java.util.Timer;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The about rows, the hotline video, share (board and Weibo response) and version screens. */
@RunWith(RobolectricTestRunner.class)
public class AboutTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private HotlineServer server;
	/**
	 * Set only by a test whose screen owns a timer field. Null means there is nothing to cancel.
	 */
	private Object timerHolder;

	@After
	public void tearDown() throws Exception {
		if (timerHolder != null) {
			Field timer = timerHolder.getClass().getDeclaredField("timer");
			timer.setAccessible(true);
			((Timer) timer.get(timerHolder)).cancel();
		}
		if (server != null) {
			server.stop();
		}
		// The loading dialog that MyLoading hands out for the application is dismissed after every
		// test, whether or not a test showed it.
		MyLoading.getLoadingDialog(app).dismiss();
		ShadowMediaMetadataRetriever.reset();
	}

	private static void touch(View view) {
		// Sends a single ACTION_DOWN at (10, 10) with no matching up event. The player reacts to
		// this down event alone.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
	}

	@Test
	public void hotlineVideoShowsItsFrameAndATouchPlaysAndPauses() throws Exception {
		Uri video = Uri.parse("android.resource://" + app.getPackageName() + "/" + R.raw.spectrial);
		Bitmap frame = Bitmap.createBitmap(7, 5, Bitmap.Config.ARGB_8888);
		// Registers the frame for the video's resource URI at 1,000,000 µs, one second in, so the
		// retriever returns this bitmap for a request at that time.
		ShadowMediaMetadataRetriever.addFrame(app, video, 1000000, frame);
		HotlineInfoActivity screen = Robolectric.buildActivity(HotlineInfoActivity.class).setup().get();
		final ImageView preview = (ImageView) screen.findViewById(R.id.videopic);
		View control = screen.findViewById(R.id.playercontrol);
		VideoView player = (VideoView) screen.findViewById(R.id.video_view);
		assertTrue(frame.sameAs(((BitmapDrawable) preview.getDrawable()).getBitmap()));
		assertEquals(video.toString(), shadowOf(player).getVideoURIString());

		touch(player);
		// The first touch starts playback and hides the control overlay. The second touch, below,
		// pauses and shows the overlay again.
		assertTrue(player.isPlaying());
		assertEquals(View.GONE, control.getVisibility());
		// the preview goes a second after playing starts
		assertTrue(Wait.until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return preview.getVisibility() == View.GONE;
			}
		}, 5000));
		touch(player);
		assertFalse(player.isPlaying());
		assertEquals(View.VISIBLE, control.getVisibility());
	}

	private PopupWindow openBoard(ShareActivity share) {
		share.findViewById(R.id.btn_share).performClick();
		// The most recent popup is the board this click has just shown.
		PopupWindow board = shadowOf(app).getLatestPopupWindow();
		assertTrue(board.isShowing());
		return board;
	}

	private Intent tap(PopupWindow board, int id) {
		board.getContentView().findViewById(id).performClick();
		return shadowOf(app).getNextStartedActivity();
	}

	@Test
	public void shareBoardHandsTheTextToWeChatYixinAndMessages() {
		ShareActivity share = Robolectric.buildActivity(ShareActivity.class).setup().get();
		Intent chat = tap(openBoard(share), R.id.wechat);
		assertEquals("com.tencent.mm", chat.getPackage());
		assertTrue(chat.getStringExtra(Intent.EXTRA_TEXT).startsWith("市民至上，倾心服务"));
		assertEquals(0, chat.getIntExtra("scene", -1));
		assertEquals(1, tap(openBoard(share), R.id.wechat_circle).getIntExtra("scene", -1));
		Intent yixin = tap(openBoard(share), R.id.yixin_pengyou);
		assertEquals("im.yixin", yixin.getPackage());
		assertEquals(1, yixin.getIntExtra("scene", -1));
		PopupWindow board = openBoard(share);
		Intent sms = tap(board, R.id.sms);
		assertEquals("vnd.android-dir/mms-sms", sms.getType());
		assertTrue(sms.getStringExtra("sms_body").startsWith("上海12345市民服务热线客户端"));
		assertFalse(board.isShowing());

		// without a network: a toast, nothing sent, the board stays
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		board = openBoard(share);
		assertNull(tap(board, R.id.yixin));
		assertEquals(app.getString(R.string.check_net), ShadowToast.getTextOfLatestToast());
		assertTrue(board.isShowing());
		tap(board, R.id.btn_cancel);
		assertFalse(board.isShowing());

		// no messaging app: a toast, no crash
		shadowOf(app).checkActivities(true);
		// With checkActivities on, starting an intent that no activity resolves throws, so the
		// board has to catch that and show its toast instead.
		assertNull(tap(openBoard(share), R.id.sms));
		assertEquals("未找到短信应用", ShadowToast.getTextOfLatestToast());
	}

	private WBShareActivity respond(Integer errCode) {
		// setup() runs first, so the later newIntent reaches a screen that is already running.
		ActivityController<WBShareActivity> controller = Robolectric.buildActivity(WBShareActivity.class).setup();
		Intent response = new Intent();
		// Passing null builds a response with no code and no text. Any other value also sets the
		// error text that the toast quotes.
		if (errCode != null) {
			response.putExtra("_weibo_resp_errcode", errCode).putExtra("_weibo_resp_errstr", "denied");
		}
		// Delivered as a new intent to the screen that is already created.
		return controller.newIntent(response).get();
	}

	@Test
	public void weiboResponseCodes() {
		assertTrue(respond(0).isFinishing());
		assertTrue(respond(null).isFinishing());
		// Code 2 both finishes the screen and shows a toast with the error text taken from the
		// response.
		assertTrue(respond(2).isFinishing());
		assertEquals("Error Message: denied", ShadowToast.getTextOfLatestToast());

		// a cancel asks first; going back closes the share screen as well
		WBShareActivity cancelled = respond(1);
		assertFalse(cancelled.isFinishing());
		AlertDialog query = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.back_query), shadowOf(query).getMessage());
		query.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idles the main looper so any work the button posted runs before the finish check.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(cancelled.isFinishing());
		Intent back = shadowOf(app).getNextStartedActivity();
		// The intent started on confirmation builds a share screen that finishes as soon as it is
		// set up.
		assertTrue(Robolectric.buildActivity(ShareActivity.class, back).setup().get().isFinishing());
	}

	@Test
	public void versionShowsTheNameAndCheckAsksTheServer() throws Exception {
		server = HotlineServer.start();
		VersionInfoActivity version = Robolectric.buildActivity(VersionInfoActivity.class).setup().get();
		// Kept so that tearDown cancels this screen's timer.
		timerHolder = version;
		assertEquals("1.0", ((TextView) version.findViewById(R.id.version_id)).getText().toString());
		version.findViewById(R.id.check_new_version).performClick();
		// The check shows a waiting dialog and sends a request that the server logs under system.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertTrue(Wait.until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return server.received().contains("system");
			}
		}, 5000));

		// a check reply without a version object (as a read reply would give it): up to date
		Handler handler = ReflectionHelpers.getField(version, "handler");
		Message reply = handler.obtainMessage(0);
		reply.getData().putString("returnValue", version.getString(R.string.check_ok));
		reply.getData().putString("VersionId", "");
		handler.dispatchMessage(reply);
		assertEquals(version.getString(R.string.thisNew), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aboutRowsOpenTheirScreensAndCallNeedsThePermission() {
		cn.sh.ideal.activity.MainActivity main = Robolectric.buildActivity(cn.sh.ideal.activity.MainActivity.class).setup().get();
		main.findViewById(R.id.main_about).performClick();
		AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
		// rows and screens pair up by index, so both arrays must keep the same order and length.
		int[] rows = {R.id.hotline_info, R.id.rl_share, R.id.help_feedback, R.id.version_info, R.id.service_info};
		Class<?>[] screens = {HotlineInfoActivity.class, ShareActivity.class, HelpFeedbackActivity.class,
				VersionInfoActivity.class, ServiceInfoActivity.class};
		for (int i = 0; i < rows.length; i++) {
			about.findViewById(rows[i]).performClick();
			assertEquals(screens[i].getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		}
		// With CALL_PHONE denied, confirming the dialog starts nothing.
		shadowOf(app).denyPermissions(android.Manifest.permission.CALL_PHONE);
		about.findViewById(R.id.call12345).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok_tv).performClick();
		assertNull(shadowOf(app).getNextStartedActivity());
		shadowOf(app).grantPermissions(android.Manifest.permission.CALL_PHONE);
		about.findViewById(R.id.call12345).performClick();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		// Once the permission is granted, the same confirmation starts an ACTION_CALL intent to
		// the hotline's tel: URI.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok_tv).performClick();
		Intent call = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:02112345", call.getDataString());
	}
}
