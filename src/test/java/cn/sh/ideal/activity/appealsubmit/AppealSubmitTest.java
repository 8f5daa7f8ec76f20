/*
 * Robolectric tests cover appeal submission against a fresh local HotlineServer, with
 * ShadowEncrypt.sent cleared before each test. Step one fills its form from user fields on the
 * application, sends checkRpinfoCount, checks its fields in a fixed order, and starts step two for
 * a result, passing the form as extras. Step two asks for login when no user id is set, checks its
 * own fields in order, keeps drafts on the application when backed out, and handles photo slots
 * through SelectPhotoActivity and the DisplayActivity preview before sending saveRpinfo and a
 * multipart upload. Further tests cover the photo picker, paging in the preview, and the H5
 * submission page's file chooser and back handling. Shared helpers from LoginTest, RegisterTest
 * and PickerTest type into fields, tap buttons, pick list items and read what the server was sent.
 */
package cn.sh.ideal.activity.appealsubmit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import static cn.sh.ideal.activity.loginregister.LoginTest.quiet;
import static cn.sh.ideal.activity.loginregister.LoginTest.reached;
import static cn.sh.ideal.activity.loginregister.RegisterTest.sent;
import static cn.sh.ideal.activity.loginregister.RegisterTest.tap;
import static cn.sh.ideal.activity.loginregister.RegisterTest.type;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sh.ideal.ShadowEncrypt;
import cn.sh.ideal.Wait;
import cn.sh.ideal.activity.R;
import cn.sh.ideal.activity.loginregister.LoginActivity;
import cn.sh.ideal.activity.model.NewSelectListItemActivity;
import cn.sh.ideal.activity.model.PickerTest;
import cn.sh.ideal.activity.model.SelectListItemActivity;
import cn.sh.ideal.activity.model.SelectPhotoActivity;
import cn.sh.ideal.application.HotlineApplication;
import cn.sh.ideal.posthttp.HttpUrl;
import cn.sh.ideal.util.GetSDPath;
import cn.sh.ideal.view.MyLoading;

import com.nostra13.universalimageloader.core.ImageLoader;

import hotline.server.HotlineServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

/** Appeal submission: its two steps, the photo picker, the photo preview and the submission page. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowEncrypt.class)
public class AppealSubmitTest {

	private final HotlineApplication app = (HotlineApplication) RuntimeEnvironment.getApplication();
	private HotlineServer server;

	@Before
	public void setUp() throws Exception {
		// ShadowEncrypt.sent is static, so it is cleared before each test.
		ShadowEncrypt.sent.clear();
		server = HotlineServer.start();
	}

	@After
	public void tearDown() throws Exception {
		quiet(server);
		// The loading dialog comes from a static getter keyed on the application, so it is
		// dismissed after each test.
		MyLoading.getLoadingDialog(app).dismiss();
		ImageLoader.getInstance().destroy();
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/**
	 * Returns the resource id the ImageView's drawable was made from, which shows which selection
	 * circle or placeholder is displayed.
	 */
	private static int shownRes(Activity screen, int id) {
		return shadowOf(((ImageView) screen.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void stepOnePrefillsFromTheUserAndAsksWhetherAnAppealMayBeSent() throws Exception {
		// User fields are set before the activity is built so that its creation reads them into
		// the form.
		app.setUserid("u7");
		app.setRegion("1139");
		app.setMobile("13812345678");
		app.setRealname("张三");
		app.setAddress("世纪大道1号");
		app.setEmail("null");
		app.setGender("0");
		AppealSubmitFirstActivity first = Robolectric.buildActivity(AppealSubmitFirstActivity.class).setup().get();
		assertEquals("黄浦区", text(first, R.id.appeal_submit_region));
		assertEquals("13812345678", text(first, R.id.appeal_submit_mobile));
		assertEquals("张三", text(first, R.id.appeal_submit_realname));
		assertEquals("世纪大道1号", text(first, R.id.appeal_submit_address));
		// The stored email is the text "null", and the field shows it as empty.
		assertEquals("", text(first, R.id.appeal_submit_email));
		// Gender "0" shows the man circle as selected.
		assertEquals(R.drawable.select_circle_able, shownRes(first, R.id.appeal_submit_gender_man));
		// Opening step one sends checkRpinfoCount carrying the stored user id.
		assertEquals("u7", sent(server, "checkRpinfoCount").getString("userid"));
		reached(server, "rpinfo");
	}

	@Test
	public void stepOneChecksInOrderThenHandsTheFormToStepTwo() throws Exception {
		AppealSubmitFirstActivity first = Robolectric.buildActivity(AppealSubmitFirstActivity.class).setup().get();
		int next = R.id.btn_appeal_next;
		// Each tap reports only the first missing field, in this order: name, phone, region,
		// address; tap's result is compared with that message.
		assertEquals(first.getString(R.string.xingmingNull), tap(first, next));
		type(first, R.id.appeal_submit_realname, "张三");
		assertEquals(first.getString(R.string.phoneNull), tap(first, next));
		type(first, R.id.appeal_submit_mobile, "13812345678");
		assertEquals(first.getString(R.string.areaNull), tap(first, next));
		PickerTest.pickInto(first, R.id.appeal_submit_region, NewSelectListItemActivity.class, "1", R.string.selectArea, 2, 2);
		assertEquals(first.getString(R.string.addressnotNull), tap(first, next));
		type(first, R.id.appeal_submit_address, "世纪大道1号");
		// These toggles show up in the extras: known gives isHidden 1, noreply gives isNeedreply
		// 0, and man gives sex 0.
		first.findViewById(R.id.appeal_known).performClick();
		first.findViewById(R.id.submit_noreply).performClick();
		first.findViewById(R.id.appeal_submit_man).performClick();
		assertEquals(R.drawable.select_circle_able, shownRes(first, R.id.appeal_submit_known));
		assertEquals(R.drawable.select_circle_disable, shownRes(first, R.id.appeal_submit_reply));

		// A null result means no message was shown, and step two was started for a result with
		// request code 1.
		assertEquals(null, tap(first, next));
		ShadowActivity.IntentForResult step = shadowOf(first).getNextStartedActivityForResult();
		assertEquals(AppealSubmitSecondActivity.class.getName(), step.intent.getComponent().getClassName());
		assertEquals(1, step.requestCode);
		Bundle form = step.intent.getExtras();
		assertEquals("张三", form.getString("realname"));
		// The region picked through the list arrives in the extras as code 1142.
		assertEquals("1142", form.getString("region"));
		assertEquals("13812345678", form.getString("relPhone"));
		assertEquals("世纪大道1号", form.getString("address"));
		assertEquals("", form.getString("email"));
		assertEquals(1, form.getInt("isHidden"));
		assertEquals(0, form.getInt("isNeedreply"));
		assertEquals(0, form.getInt("sex"));
		// the sent appeal closes step 1 too
		shadowOf(first).receiveResult(step.intent, Activity.RESULT_OK, null);
		assertTrue(first.isFinishing());
	}

	/**
	 * Builds step two from extras like step one's output, with isNeedreply 1 and no email,
	 * isHidden or sex.
	 */
	private static AppealSubmitSecondActivity stepTwo() {
		Bundle form = new Bundle();
		form.putString("realname", "张三");
		form.putString("region", "1142");
		form.putString("relPhone", "13812345678");
		form.putString("address", "世纪大道1号");
		form.putInt("isNeedreply", 1);
		Intent open = new Intent(RuntimeEnvironment.getApplication(), AppealSubmitSecondActivity.class).putExtras(form);
		return Robolectric.buildActivity(AppealSubmitSecondActivity.class, open).setup().get();
	}

	@Test
	public void stepTwoAsksForTheLoginThenChecksInOrderAndKeepsDraftsOnBack() throws Exception {
		AppealSubmitSecondActivity second = stepTwo();
		int submit = R.id.btn_appeal_submit;
		// With no user id set, submit shows the logOut message, starts LoginActivity for result 8,
		// and sets intentfrom to 10.
		assertEquals(second.getString(R.string.logOut), tap(second, submit));
		ShadowActivity.IntentForResult login = shadowOf(second).getNextStartedActivityForResult();
		assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
		assertEquals(8, login.requestCode);
		assertEquals(10, app.getIntentfrom());

		app.setUserid("u7");
		// Once a user id is set, the checks run in this order: title, region, event address,
		// content.
		assertEquals(second.getString(R.string.nameNull), tap(second, submit));
		type(second, R.id.appeal_title, "路灯不亮");
		assertEquals(second.getString(R.string.contentNull), tap(second, submit));
		PickerTest.pickInto(second, R.id.appeal_submit_event_region, SelectListItemActivity.class, "2", R.string.selectAddress, 2, 5);
		assertEquals("徐汇区", text(second, R.id.appeal_submit_event_region));
		assertEquals(second.getString(R.string.addressNull), tap(second, submit));
		type(second, R.id.appeal_submit_event_address, "漕溪北路");
		assertEquals(second.getString(R.string.thingNull), tap(second, submit));
		type(second, R.id.appeal_content, "夜间路灯全部不亮");
		// The counter shows the length of the typed content: 8 characters.
		assertEquals("8", text(second, R.id.tv_input_count));

		// Going back finishes step two and stores the title, content, event address and area on
		// the application; a freshly built step two shows the stored title again.
		second.findViewById(R.id.btn_appeal_submit_second_back).performClick();
		assertTrue(second.isFinishing());
		assertEquals("路灯不亮", app.getAppealtitle());
		assertEquals("夜间路灯全部不亮", app.getAppealcontent());
		assertEquals("漕溪北路", app.getEventaddress());
		assertEquals("徐汇区", app.getEnventarea());
		assertEquals("路灯不亮", text(stepTwo(), R.id.appeal_title));
	}

	/** Picks a real JPEG for the slot through the photo picker's result. */
	private static void pickPhoto(Activity form, int slot, int requestCode, File jpeg) {
		// Tapping an empty slot starts SelectPhotoActivity for a result with this request code;
		// the given file is then returned as photo_path.
		form.findViewById(slot).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(form).getNextStartedActivityForResult();
		assertEquals(SelectPhotoActivity.class.getName(), pick.intent.getComponent().getClassName());
		assertEquals(requestCode, pick.requestCode);
		shadowOf(form).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("photo_path", jpeg.getPath()));
	}

	@Test
	public void stepTwoPhotoIsShownSavedPreviewedDeletedAndSentWithTheAppeal() throws Exception {
		File jpeg = File.createTempFile("shot", ".jpg");
		// A real 40×30 JPEG is written so that image decoding succeeds.
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
		// The directory under the SD path is created so the copy of slot 1 can be saved as
		// picture1.jpg.
		new File(GetSDPath.getSDPath(), "Android/data").mkdirs();
		File saved = new File(GetSDPath.getSDPath(), "Android/data/com.app.12345CityHotLine/picture1.jpg");
		app.setUserid("u7");
		final AppealSubmitSecondActivity second = stepTwo();
		pickPhoto(second, R.id.appeal_photo1, 1, jpeg);
		assertTrue(saved.isFile());
		// The slot's image is replaced off the main flow, so the test polls for up to 5000 ms
		// until it no longer shows add_photo.
		assertTrue(Wait.until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return shownRes(second, R.id.appeal_photo1) != R.drawable.add_photo;
			}
		}, 5000));

		// Tapping a filled slot opens the preview with the one path and index 1.
		second.findViewById(R.id.appeal_photo1).performClick();
		ShadowActivity.IntentForResult preview = shadowOf(second).getNextStartedActivityForResult();
		assertEquals(DisplayActivity.class.getName(), preview.intent.getComponent().getClassName());
		assertEquals(Arrays.asList(jpeg.getPath()), preview.intent.getStringArrayListExtra("picPath"));
		assertEquals(1, preview.intent.getIntExtra("index", 0));
		// A preview result with index 1 resets slot 1 to add_photo and deletes its saved copy.
		shadowOf(second).receiveResult(preview.intent, Activity.RESULT_OK, new Intent().putExtra("index", 1));
		assertEquals(R.drawable.add_photo, shownRes(second, R.id.appeal_photo1));
		assertFalse(saved.exists());
		// The photo is picked again so that the submission below has one to upload.
		pickPhoto(second, R.id.appeal_photo1, 1, jpeg);

		type(second, R.id.appeal_title, "路灯不亮");
		PickerTest.pickInto(second, R.id.appeal_submit_event_region, SelectListItemActivity.class, "2", R.string.selectAddress, 2, 5);
		type(second, R.id.appeal_submit_event_address, "漕溪北路");
		type(second, R.id.appeal_content, "夜间路灯全部不亮");
		// Tapping appeal_public gives isSecret 1 in the saveRpinfo request.
		second.findViewById(R.id.appeal_public).performClick();
		assertEquals(null, tap(second, R.id.btn_appeal_submit));
		JSONObject appeal = sent(server, "saveRpinfo");
		// relArea and realName come from the region and realname extras given to step two.
		assertEquals("1142", appeal.getString("relArea"));
		assertEquals("张三", appeal.getString("realName"));
		assertEquals(1, appeal.getInt("isSecret"));
		// The upload body is decoded as ISO-8859-1, which maps each byte to one character, so the
		// JPEG bytes cannot break the search for the part names; the test polls until the body
		// names picture1.jpg.
		assertTrue(Wait.until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				byte[] body = server.unservedBody("rpinfo");
				return body != null && new String(body, StandardCharsets.ISO_8859_1).contains("filename=\"picture1.jpg\"");
			}
		}, 5000));
		assertTrue(new String(server.unservedBody("rpinfo"), "ISO-8859-1").contains("name=\"sign\""));
	}

	@Test
	public void photoPickerReturnsTheGalleryPictureAsAFileAndCancelReturnsCanceled() throws Exception {
		SelectPhotoActivity picker = Robolectric.buildActivity(SelectPhotoActivity.class).setup().get();
		// The album button starts an ACTION_PICK intent.
		picker.findViewById(R.id.select_photo_album).performClick();
		ShadowActivity shadow = shadowOf(picker);
		Intent pick = shadow.getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		Uri uri = Uri.parse("content://media/external/images/media/7");
		// The content resolver is given a stream for the URI so the picker can read the chosen
		// picture.
		shadowOf(picker.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream("jpeg bytes".getBytes()));
		shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
		assertTrue(picker.isFinishing());
		assertEquals(Activity.RESULT_OK, shadow.getResultCode());
		File photo = new File(shadow.getResultIntent().getStringExtra("photo_path"));
		// The picker finishes with RESULT_OK and a photo_path file holding the same bytes as the
		// stream.
		assertEquals("jpeg bytes", new String(Files.readAllBytes(photo.toPath())));

		SelectPhotoActivity cancelled = Robolectric.buildActivity(SelectPhotoActivity.class).setup().get();
		cancelled.findViewById(R.id.select_photo_cancel).performClick();
		assertTrue(cancelled.isFinishing());
		// Cancel finishes with RESULT_CANCELED.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(cancelled).getResultCode());
	}

	@Test
	public void previewPagesThroughThePhotosAndDeleteReturnsTheSlotShown() {
		// photo 2 is missing, so the pages are slots 1 and 3
		Intent open = new Intent().putStringArrayListExtra("picPath", new ArrayList<String>(Arrays.asList("/p/1.jpg", "/p/3.jpg")))
				.putExtra("position", 0).putExtra("index", 1).putExtra("special", 1);
		DisplayActivity display = Robolectric.buildActivity(DisplayActivity.class, open).setup().get();
		TextView index = (TextView) display.findViewById(R.id.display_index);
		// The counter reads position+1 over the page count, so it changes from 1/2 to 2/2 after
		// paging.
		assertEquals("1/2", index.getText().toString());
		((ViewPager) display.findViewById(R.id.display_vp)).setCurrentItem(1);
		assertEquals("2/2", index.getText().toString());
		display.findViewById(R.id.btn_display_image_delete).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(display).getResultCode());
		// Deleting on page 2 returns index 3, the slot that page shows, not the page number.
		assertEquals(3, shadowOf(display).getResultIntent().getIntExtra("index", 0));
	}

	@Test
	public void submissionPageLoadsTheH5PageHandsOverChosenFilesAndGoesBackThroughItsHistory() {
		AppealSubmitNewsActivity page = Robolectric.buildActivity(AppealSubmitNewsActivity.class).setup().get();
		// The WebView is the first child of flContent.
		WebView web = (WebView) ((FrameLayout) page.findViewById(R.id.flContent)).getChildAt(0);
		// the sign is the encrypted user id, null with the blank keys
		assertEquals(HttpUrl.SERVER + "complainH5?source=android&sign=null", shadowOf(web).getLastLoadedUrl());
		assertTrue(web.getSettings().getJavaScriptEnabled());

		// The chooser callback runs in an anonymous class, so the chosen URIs are captured through
		// an AtomicReference.
		final AtomicReference<Uri[]> chosen = new AtomicReference<Uri[]>();
		shadowOf(web).getWebChromeClient().onShowFileChooser(web, new ValueCallback<Uri[]>() {
			@Override
			public void onReceiveValue(Uri[] value) {
				chosen.set(value);
			}
		}, new WebChromeClient.FileChooserParams() {
			public int getMode() {
				return MODE_OPEN;
			}

			public String[] getAcceptTypes() {
				return new String[] {"image/*"};
			}

			public boolean isCaptureEnabled() {
				return false;
			}

			public CharSequence getTitle() {
				return null;
			}

			public String getFilenameHint() {
				return null;
			}

			public Intent createIntent() {
				return null;
			}
		});
		Intent chooser = shadowOf(page).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals("image/*", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
		Uri file = Uri.parse("content://media/external/images/media/3");
		shadowOf(page).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(file));
		// Delivering the chooser result passes the picked URI to the web callback as a one-element
		// array.
		assertArrayEquals(new Uri[] {file}, chosen.get());

		// With history available, back moves the WebView back once and keeps the page; with none,
		// back finishes it.
		shadowOf(web).setCanGoBack(true);
		page.onBackPressed();
		assertEquals(1, shadowOf(web).getGoBackInvocations());
		assertFalse(page.isFinishing());
		shadowOf(web).setCanGoBack(false);
		page.onBackPressed();
		assertTrue(page.isFinishing());
	}
}
