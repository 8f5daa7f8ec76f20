/*
 * Drives the registration and password-reset screens under Robolectric against a HotlineServer
 * that is started in each setUp and stopped in each tearDown. ShadowEncrypt records every outgoing
 * request body, so a test can read what a screen sent. The static helpers tap, type and sent are
 * shared with PersonCenterTest, so changing how they behave changes both files. tap clicks a view
 * and returns the toast it raised, and type fills a field. sent blocks until a request with a
 * given callMethod has been recorded and has also reached the server.
 */
package cn.sh.ideal.activity.loginregister;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sh.ideal.ShadowEncrypt;
import cn.sh.ideal.Wait;
import cn.sh.ideal.activity.R;
import cn.sh.ideal.activity.model.NewSelectListItemActivity;
import cn.sh.ideal.activity.model.PickerTest;
import cn.sh.ideal.activity.model.SelectListItemActivity;
import cn.sh.ideal.util.AppUtil;
import cn.sh.ideal.view.MyLoading;

import hotline.server.HotlineServer;

import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Registration (phone and code, then the form and its agreement) and the password reset. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowEncrypt.class)
public class RegisterTest {

	/**
	 * A new server is created in every setUp, so no received request carries over from one test to
	 * the next.
	 */
	private HotlineServer server;

	@Before
	public void setUp() throws Exception {
		// ShadowEncrypt.sent is static and outlives a test. Clearing it first keeps sent() from
		// matching a body left by an earlier test, and keeps the size comparison in sent()
		// counting only this test's requests.
		ShadowEncrypt.sent.clear();
		server = HotlineServer.start();
	}

	@After
	public void tearDown() {
		server.stop();
		// Dismisses the loading dialog that MyLoading hands out for the application context, which
		// closes any loading dialog a screen opened while a request was under way.
		MyLoading.getLoadingDialog(RuntimeEnvironment.getApplication()).dismiss();
	}

	/** Taps the view and returns the toast it shows. */
	public static String tap(Activity screen, int id) {
		// Resetting first makes the return value null when the click raises no toast. The tests
		// rely on that null to show that a submit passed every check.
		ShadowToast.reset();
		screen.findViewById(id).performClick();
		return ShadowToast.getTextOfLatestToast();
	}

	/**
	 * Replaces the whole text of the field. Passing "" empties it, which PersonCenterTest uses to
	 * clear prefilled values.
	 */
	public static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	/** Waits until the server has the request of that callMethod and returns its body. */
	public static JSONObject sent(final HotlineServer server, final String callMethod) throws Exception {
		// Polls for up to 8000 ms. If the wait runs out, assertTrue fails the test, so the method
		// never returns a stale or null body.
		assertTrue(Wait.until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The recorded body shows that the app built the request. The server's received
				// count reaching the recorded count shows the request also arrived. If a test
				// clears ShadowEncrypt.sent midway, the recorded count drops below the server's,
				// and the second condition then holds as soon as a body is recorded.
				return ShadowEncrypt.last(callMethod) != null && server.received().size() >= ShadowEncrypt.sent.size();
			}
		}, 8000));
		// Returns the most recent body for that callMethod, so when the same method goes out twice
		// the later body is the one checked.
		return ShadowEncrypt.last(callMethod);
	}

	@Test
	public void stepOneChecksPhoneAndCodeAndSendsThem() throws Exception {
		// setup() takes the activity through create, start and resume, so its views and click
		// listeners exist before the first tap.
		RegisterPhoneActivity step = Robolectric.buildActivity(RegisterPhoneActivity.class).setup().get();
		// With the phone field empty, both the send-code and next buttons reject with the same
		// inputNum toast, so both buttons check the phone first.
		assertEquals(step.getString(R.string.inputNum), tap(step, R.id.btn_code_send));
		assertEquals(step.getString(R.string.inputNum), tap(step, R.id.btn_phone_code_next));
		type(step, R.id.phone, "13812345678");
		// Once a phone number is typed, the next button moves on to the code and rejects with
		// inputComfirm, because the code field is still empty.
		assertEquals(step.getString(R.string.inputComfirm), tap(step, R.id.btn_phone_code_next));

		step.findViewById(R.id.btn_code_send).performClick();
		// The dialog shows as soon as the click happens, before the request has been answered.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		JSONObject send = sent(server, "codeSend");
		// The first entry the server logged is "user", the entry point the code request went to.
		assertEquals("user", server.received().get(0));
		assertEquals("13812345678", send.getString("mobile"));
		assertEquals(AppUtil.getDeviceUuid(step), send.getString("deviceId"));
		// tstamp must be exactly 13 digits, the width of a current millisecond epoch time.
		assertTrue(send.getString("tstamp").matches("\\d{13}"));
		assertEquals("register", send.getString("effect"));
		// Registration sends no userName with the code request, whereas the password-change flow
		// in PersonCenterTest does.
		assertFalse(send.has("userName"));

		type(step, R.id.code, "123456");
		step.findViewById(R.id.btn_phone_code_next).performClick();
		JSONObject check = sent(server, "checkCode");
		assertEquals("123456", check.getString("code"));
		assertEquals("13812345678", check.getString("mobile"));
		// no reply can be read (blank keys): the screen stays, waiting
		assertFalse(step.isFinishing());
	}

	/**
	 * Opens the second step directly with the mobile extra, so the form tests skip the code check
	 * of step one.
	 */
	private static RegisterInfoActivity stepTwo() {
		Intent open = new Intent(RuntimeEnvironment.getApplication(), RegisterInfoActivity.class).putExtra("mobile", "13812345678");
		return Robolectric.buildActivity(RegisterInfoActivity.class, open).setup().get();
	}

	@Test
	public void pickedRegionAndProfessionLandInTheForm() {
		RegisterInfoActivity form = stepTwo();
		// Area picker opened with value "1" under request code 2; row 2 puts its name into the
		// region field.
		PickerTest.pickInto(form, R.id.register_info_region, NewSelectListItemActivity.class, "1", R.string.selectArea, 2, 2);
		assertEquals("徐汇区", ((TextView) form.findViewById(R.id.register_info_region)).getText().toString());
		// The profession field uses the old picker with value "3" under request code 3.
		PickerTest.pickInto(form, R.id.register_profession, SelectListItemActivity.class, "3", R.string.selectJob, 0, 3);
		assertEquals("机关事业单位", ((TextView) form.findViewById(R.id.register_profession)).getText().toString());
	}

	@Test
	public void stepTwoChecksEachFieldInOrderThenSavesTheUser() throws Exception {
		RegisterInfoActivity form = stepTwo();
		int submit = R.id.btn_register_submit;
		// Each step fixes only the field the previous toast named. The asserted toasts therefore
		// pin the order of the checks: name, user name, its length, password, its length,
		// confirmation, match, region, address, agreement.
		assertEquals(form.getString(R.string.xingmingNull), tap(form, submit));
		type(form, R.id.register_realname, "张三");
		assertEquals(form.getString(R.string.IDNull), tap(form, submit));
		// A 2-character and a 15-character user name both get idLimit, while a 3-character one
		// passes, so the length limit is checked at both ends.
		type(form, R.id.register_username, "ab");
		assertEquals(form.getString(R.string.idLimit), tap(form, submit));
		type(form, R.id.register_username, "abcdefghijklmno");
		assertEquals(form.getString(R.string.idLimit), tap(form, submit));
		type(form, R.id.register_username, "abc");
		assertEquals(form.getString(R.string.PWDNull), tap(form, submit));
		// Passwords of 7 and 21 characters get pwdLimit and 8 passes, which brackets the allowed
		// length from both sides.
		type(form, R.id.register_password, "1234567");
		assertEquals(form.getString(R.string.pwdLimit), tap(form, submit));
		type(form, R.id.register_password, "123456789012345678901");
		assertEquals(form.getString(R.string.pwdLimit), tap(form, submit));
		type(form, R.id.register_password, "12345678");
		assertEquals(form.getString(R.string.pwdConfirm), tap(form, submit));
		// A confirmation that differs only in its last digit is still refused, so the whole string
		// is compared.
		type(form, R.id.register_re_password, "12345679");
		assertEquals(form.getString(R.string.pwdNotOne), tap(form, submit));
		type(form, R.id.register_re_password, "12345678");
		assertEquals(form.getString(R.string.areaNull), tap(form, submit));
		// Picking row 0 clears areaNull. This is the row whose id "1789" later appears as region
		// in saveUser.
		PickerTest.pickInto(form, R.id.register_info_region, NewSelectListItemActivity.class, "1", R.string.selectArea, 0, 2);
		assertEquals(form.getString(R.string.addressnotNull), tap(form, submit));
		type(form, R.id.register_address, "世纪大道1号");
		assertEquals(form.getString(R.string.agreeNull), tap(form, submit));

		// The woman option is what makes the saved sex "1". One click on the agreement toggle
		// switches it on and clears the last check.
		form.findViewById(R.id.register_woman).performClick();
		form.findViewById(R.id.agreement_status).performClick();
		// A null toast means every check passed and the form went on to send saveUser.
		assertEquals(null, tap(form, submit));
		JSONObject save = sent(server, "saveUser");
		assertEquals("1789", save.getString("region"));
		assertEquals("13812345678", save.getString("mobile"));
		assertEquals("abc", save.getString("userName"));
		assertEquals("12345678", save.getString("passWord"));
		assertEquals("1", save.getString("sex"));
		assertEquals("2", save.getString("source"));
	}

	@Test
	public void agreementTogglesAndItsTextOpensTheAgreement() {
		RegisterInfoActivity form = stepTwo();
		ImageView toggle = (ImageView) form.findViewById(R.id.agreement_status);
		// The first click sets the image to select_able and the second sets it back to select, so
		// each click flips the state.
		toggle.performClick();
		assertEquals(R.drawable.select_able, shadowOf(toggle.getDrawable()).getCreatedFromResId());
		toggle.performClick();
		assertEquals(R.drawable.select, shadowOf(toggle.getDrawable()).getCreatedFromResId());

		// The agreement text is a separate click target from the toggle, and it starts
		// RegisterAgreementActivity.
		form.findViewById(R.id.text_register_agreement).performClick();
		Intent open = shadowOf(form).getNextStartedActivity();
		assertEquals(RegisterAgreementActivity.class.getName(), open.getComponent().getClassName());
		// The started intent is used to build the agreement screen, so its back button can be
		// checked to finish it.
		RegisterAgreementActivity agreement = Robolectric.buildActivity(RegisterAgreementActivity.class, open).setup().get();
		agreement.findViewById(R.id.btn_register_agreement_back).performClick();
		assertTrue(agreement.isFinishing());
	}

	@Test
	public void resetChecksPhoneAndCodeThenChecksTheCode() throws Exception {
		// The reset screen repeats step one's checks on its own ids. With no phone, both buttons
		// give inputNum. With a phone but no code, submit gives inputComfirm.
		ForgetPasswordActivity reset = Robolectric.buildActivity(ForgetPasswordActivity.class).setup().get();
		assertEquals(reset.getString(R.string.inputNum), tap(reset, R.id.btn_forget_code_send));
		assertEquals(reset.getString(R.string.inputNum), tap(reset, R.id.btn_forget_password_submit));
		type(reset, R.id.forget_phone, "13912345678");
		assertEquals(reset.getString(R.string.inputComfirm), tap(reset, R.id.btn_forget_password_submit));

		reset.findViewById(R.id.btn_forget_code_send).performClick();
		JSONObject send = sent(server, "codeSend");
		// effect is "rppwd" here and "register" in step one, so this field is what separates the
		// purposes of the two codes.
		assertEquals("rppwd", send.getString("effect"));
		assertEquals("13912345678", send.getString("mobile"));
		type(reset, R.id.forget_code, "654321");
		// Submit with a phone and a code sends checkCode with the typed code.
		reset.findViewById(R.id.btn_forget_password_submit).performClick();
		assertEquals("654321", sent(server, "checkCode").getString("code"));
		// retrievePwd follows only a read reply, which the blank keys never give
		assertEquals(null, ShadowEncrypt.last("retrievePwd"));
	}
}
