/*
 * Covers the personal centre: profile editing, password change, phone change, logout, and the
 * message list and detail. setUp starts a HotlineServer and writes a logged-in user into the
 * HotlineApplication singleton, which the screens read for prefilled fields and for outgoing
 * requests. tearDown calls onCreate on that singleton again. Requests are checked with
 * RegisterTest's sent over ShadowEncrypt's record, and region and profession fields are filled
 * through PickerTest.pickInto. Where a reply cannot be read, activity fields are read or set
 * through reflection to reach the states a reply would produce.
 */
package cn.sh.ideal.activity.personcenter;

import static cn.sh.ideal.activity.loginregister.RegisterTest.sent;
import static cn.sh.ideal.activity.loginregister.RegisterTest.tap;
import static cn.sh.ideal.activity.loginregister.RegisterTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sh.ideal.ShadowEncrypt;
import cn.sh.ideal.activity.MainActivity;
import cn.sh.ideal.activity.R;
import cn.sh.ideal.activity.appealsearch.AppealSearchDetailActivity;
import cn.sh.ideal.activity.ideal.MyIdealActivity;
import cn.sh.ideal.activity.model.NewSelectListItemActivity;
import cn.sh.ideal.activity.model.PickerTest;
import cn.sh.ideal.activity.model.SelectListItemActivity;
import cn.sh.ideal.application.HotlineApplication;
import cn.sh.ideal.view.MyLoading;
import cn.sh.ideal.view.XListView;

import com.nostra13.universalimageloader.core.ImageLoader;

import hotline.server.HotlineServer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/** The personal centre and its screens: profile, password, phone, my messages. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowEncrypt.class)
public class PersonCenterTest {

	private HotlineServer server;
	/**
	 * The application singleton. Its setters change state that every screen in the process sees.
	 */
	private HotlineApplication app;

	@Before
	public void setUp() throws Exception {
		ShadowEncrypt.sent.clear();
		server = HotlineServer.start();
		app = HotlineApplication.getIns();
		app.setLoginstatus(true);
		app.setUsername("zhangsan");
		app.setUserid("u1");
		app.setMobile("13812345678");
		app.setRealname("张三");
		app.setGender("1");
		// Several fields hold the string "null", which the profile screen shows as empty text.
		app.setEmail("null");
		app.setId("null");
		app.setProfession("null");
		app.setAddress("世纪大道1号");
	}

	@After
	public void tearDown() {
		server.stop();
		MyLoading.getLoadingDialog(app).dismiss();
		app.onCreate();
		ImageLoader.getInstance().destroy();
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	@Test
	public void profileIsPrefilledAndThePickedRegionAndProfessionLandInIt() {
		// The region is stored as id "1142", and the screen shows a name for it, so the id is
		// turned into a name when the screen opens.
		app.setRegion("1142");
		ChangeInfoActivity info = Robolectric.buildActivity(ChangeInfoActivity.class).setup().get();
		assertEquals("徐汇区", text(info, R.id.change_info_region));
		// The first 3 and last 4 digits stay and the middle 4 become asterisks: 13812345678 shows
		// as 138****5678.
		assertEquals("138****5678", text(info, R.id.change_mobile));
		assertEquals("zhangsan", text(info, R.id.change_username));
		assertEquals("张三", text(info, R.id.change_realname));
		assertEquals("", text(info, R.id.change_email));
		assertEquals("", text(info, R.id.change_id));
		assertEquals("", text(info, R.id.change_profession));
		ImageView woman = (ImageView) info.findViewById(R.id.change_gender_woman);
		// Gender "1" selects the woman option, matching registration, where that option sends sex
		// "1".
		assertEquals(R.drawable.select_circle_able, shadowOf(woman.getDrawable()).getCreatedFromResId());

		// The profile uses the same pickers under the same request codes as registration: 2 for
		// region, 3 for profession.
		PickerTest.pickInto(info, R.id.change_info_region, NewSelectListItemActivity.class, "1", R.string.selectArea, 3, 2);
		assertEquals("长宁区", text(info, R.id.change_info_region));
		PickerTest.pickInto(info, R.id.change_profession, SelectListItemActivity.class, "3", R.string.selectJob, 2, 3);
		assertEquals("教育科研", text(info, R.id.change_profession));
	}

	@Test
	public void profileRefusesEachEmptyFieldThenSendsTheUpdate() throws Exception {
		ChangeInfoActivity info = Robolectric.buildActivity(ChangeInfoActivity.class).setup().get();
		int submit = R.id.btn_change_info_submit;
		// Emptying the prefilled name makes submit report xingmingNull. Each later step clears or
		// fills one field, so the toasts show the order of the checks: name, address, region.
		type(info, R.id.change_realname, "");
		assertEquals(info.getString(R.string.xingmingNull), tap(info, submit));
		type(info, R.id.change_realname, "李四");
		type(info, R.id.change_address, "");
		assertEquals(info.getString(R.string.connactAddressNull), tap(info, submit));
		type(info, R.id.change_address, "人民大道200号");
		// This test sets no region, so the region check is the last one to fail.
		assertEquals(info.getString(R.string.connactAreaNull), tap(info, submit));
		PickerTest.pickInto(info, R.id.change_info_region, NewSelectListItemActivity.class, "1", R.string.selectArea, 1, 2);
		// The man option makes sex "0".
		info.findViewById(R.id.change_man).performClick();
		assertNull(tap(info, submit));
		JSONObject update = sent(server, "userinfoUpdate");
		assertEquals("1139", update.getString("region"));
		assertEquals("李四", update.getString("realName"));
		assertEquals("人民大道200号", update.getString("address"));
		assertEquals("0", update.getString("sex"));
	}

	@Test
	public void passwordChangeChecksTheCodeThenEachPasswordRule() throws Exception {
		ChangePasswordPhoneActivity phone = Robolectric.buildActivity(ChangePasswordPhoneActivity.class).setup().get();
		assertEquals("138****5678", text(phone, R.id.change_password_phone));
		// The phone comes from the application state, so with no code typed, submit goes straight
		// to inputComfirm and there is no phone check.
		assertEquals(phone.getString(R.string.inputComfirm), tap(phone, R.id.btn_change_password_phone_next));
		// a code received before this screen opened: the full number goes out, not the masked one
		type(phone, R.id.change_password_code, "654321");
		phone.findViewById(R.id.btn_change_password_phone_next).performClick();
		assertEquals("13812345678", sent(server, "checkCode").getString("mobile"));
		// The code request carries effect "uppwd" and the user name taken from the application
		// state.
		phone.findViewById(R.id.btn_change_password_code_send).performClick();
		JSONObject send = sent(server, "codeSend");
		assertEquals("13812345678", send.getString("mobile"));
		assertEquals("uppwd", send.getString("effect"));
		assertEquals("zhangsan", send.getString("userName"));
		type(phone, R.id.change_password_code, "123456");
		phone.findViewById(R.id.btn_change_password_phone_next).performClick();
		assertEquals("13812345678", sent(server, "checkCode").getString("mobile"));

		// Opened on its own. Its checks run in order: current password, new password, its length,
		// same as old, confirmation, match.
		ChangePasswordActivity pwd = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
		int submit = R.id.btn_change_password_submit;
		assertEquals(pwd.getString(R.string.currentPwsNull), tap(pwd, submit));
		type(pwd, R.id.oldpassword, "oldpass1");
		assertEquals(pwd.getString(R.string.newPwdNull), tap(pwd, submit));
		// New passwords of 5 and 21 characters both get newPwd, so both ends of the length rule
		// are checked.
		type(pwd, R.id.newpassword, "12345");
		assertEquals(pwd.getString(R.string.newPwd), tap(pwd, submit));
		type(pwd, R.id.newpassword, "123456789012345678901");
		assertEquals(pwd.getString(R.string.newPwd), tap(pwd, submit));
		// A new password equal to the old one is refused with pwdChange before the confirmation is
		// looked at.
		type(pwd, R.id.newpassword, "oldpass1");
		assertEquals(pwd.getString(R.string.pwdChange), tap(pwd, submit));
		type(pwd, R.id.newpassword, "newpass1");
		assertEquals(pwd.getString(R.string.pwdConfirm), tap(pwd, submit));
		type(pwd, R.id.repassword, "newpass2");
		assertEquals(pwd.getString(R.string.pwdNotOne), tap(pwd, submit));
		type(pwd, R.id.repassword, "newpass1");
		assertNull(tap(pwd, submit));
		JSONObject update = sent(server, "updatePwd");
		// The old and new passwords travel in one updatePwd request, under passWord and
		// newPassWord.
		assertEquals("oldpass1", update.getString("passWord"));
		assertEquals("newpass1", update.getString("newPassWord"));
	}

	@Test
	public void phoneChangeChecksNumberAndCode() throws Exception {
		// Same order as registration step one: no number gives inputNum on both buttons, and a
		// number with no code gives inputComfirm.
		ChangePhoneActivity change = Robolectric.buildActivity(ChangePhoneActivity.class).setup().get();
		assertEquals(change.getString(R.string.inputNum), tap(change, R.id.btn_change_phone_code_send));
		assertEquals(change.getString(R.string.inputNum), tap(change, R.id.btn_change_phone_submit));
		type(change, R.id.new_phone, "13700001111");
		assertEquals(change.getString(R.string.inputComfirm), tap(change, R.id.btn_change_phone_submit));
		change.findViewById(R.id.btn_change_phone_code_send).performClick();
		assertEquals("upmobile", sent(server, "codeSend").getString("effect"));
		type(change, R.id.change_phone_code, "246810");
		// Submit sends mobileUpdate carrying both the new number and the typed code.
		change.findViewById(R.id.btn_change_phone_submit).performClick();
		JSONObject update = sent(server, "mobileUpdate");
		assertEquals("13700001111", update.getString("mobile"));
		assertEquals("246810", update.getString("code"));
	}

	@Test
	public void centreRowsOpenTheirScreensAndLogoutSendsItsRequest() throws Exception {
		PersonCenterActivity centre = Robolectric.buildActivity(PersonCenterActivity.class).setup().get();
		// Parallel arrays: a click on rows[i] must start screens[i].
		int[] rows = { R.id.my_dianzi, R.id.change_password, R.id.change_phone, R.id.change_person_info };
		Class<?>[] screens = { MyIdealActivity.class, ChangePasswordPhoneActivity.class, ChangePhoneActivity.class,
				ChangeInfoActivity.class };
		for (int i = 0; i < rows.length; i++) {
			centre.findViewById(rows[i]).performClick();
			// getNextStartedActivity removes the intent it returns, so each pass reads only the
			// start caused by its own click.
			assertEquals(screens[i].getName(), shadowOf(centre).getNextStartedActivity().getComponent().getClassName());
		}
		centre.findViewById(R.id.logout_submit).performClick();
		JSONObject out = sent(server, "userOut");
		assertEquals("zhangsan", out.getString("userName"));
		// The logout request carries the stored user name and loginType "2".
		assertEquals("2", out.getString("loginType"));
		// no reply can be read (blank keys): the session stays
		assertTrue(app.getLoginstatus());
	}

	@Test
	public void messagesAreRequestedPageByPageAndARowOpensItsDetail() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.main_msg).performClick();
		// The message list is reached through the main screen's main_msg button and built from the
		// intent that click started.
		Intent open = shadowOf(main).getNextStartedActivity();
		MyMsgInfoActivity msgs = Robolectric.buildActivity(MyMsgInfoActivity.class, open).setup().get();
		// The first page asks for items 1 to 10 for the stored user id.
		JSONObject first = sent(server, "myMessage");
		assertEquals("u1", first.getString("userid"));
		assertEquals("1", first.getString("startpage"));
		assertEquals("10", first.getString("overpage"));
		XListView list = (XListView) msgs.findViewById(R.id.msg_list);
		// Clearing the record makes sent() wait for the new myMessage instead of returning the
		// first one at once.
		ShadowEncrypt.sent.clear();
		// The last adapter position is the footer, and clicking it asks for the next page, 11 to
		// 20.
		list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
		JSONObject more = sent(server, "myMessage");
		assertEquals("11", more.getString("startpage"));
		assertEquals("20", more.getString("overpage"));
		// it times out: the next load-more goes out
		Handler handler = ReflectionHelpers.getField(msgs, "handler");
		// Message 0 is dispatched directly to the activity's handler field. The next load-more
		// then asks from 21, so the start offset moves on by 10 per request even when no page
		// comes back.
		handler.dispatchMessage(handler.obtainMessage(0));
		ShadowEncrypt.sent.clear();
		list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
		assertEquals("21", sent(server, "myMessage").getString("startpage"));

		// a row as a read reply would give it (the blank keys give none)
		Map<String, Object> row = new HashMap<String, Object>();
		row.put("title", "市政府办公厅");
		row.put("info", "您反映的问题已处理");
		row.put("time", "2024-03-01");
		row.put("autoId", "a7");
		row.put("rpid", "rp9");
		row.put("img", R.drawable.iconxiaoxi);
		// The row is appended to the activity's data list through reflection, and position 1 is
		// where the list shows it.
		List<Map<String, Object>> data = ReflectionHelpers.getField(msgs, "data");
		data.add(row);
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		Intent detail = shadowOf(msgs).getNextStartedActivity();
		assertEquals(MyMsgInfoDetailActivity.class.getName(), detail.getComponent().getClassName());
		// The list opens the detail with from "2" and the row's rpid.
		assertEquals("2", detail.getStringExtra("from"));
		assertEquals("rp9", detail.getStringExtra("rpid"));

		ShadowEncrypt.sent.clear();
		// The detail shows the row's title, time and content without a request for them, so they
		// travel in the intent along with rpid.
		MyMsgInfoDetailActivity page = Robolectric.buildActivity(MyMsgInfoDetailActivity.class, detail).setup().get();
		assertEquals("市政府办公厅", text(page, R.id.mymsg_detail_title));
		assertEquals("2024-03-01", text(page, R.id.mymsg_detail_time));
		assertEquals("您反映的问题已处理", text(page, R.id.mymsg_detail_content));
		// Opening the detail sends updateReceiptStatus with the row's autoId under the lowercase
		// key autoid, and that request goes to the receipt entry point.
		assertEquals("a7", sent(server, "updateReceiptStatus").getString("autoid"));
		assertTrue(server.received().contains("receipt"));
		// The look button opens the appeal detail with the same rpid and from "1".
		page.findViewById(R.id.btn_mymsg_detail_look).performClick();
		Intent look = shadowOf(page).getNextStartedActivity();
		assertEquals(AppealSearchDetailActivity.class.getName(), look.getComponent().getClassName());
		assertEquals("rp9", look.getStringExtra("rpid"));
		assertEquals("1", look.getStringExtra("from"));
	}

	@Test
	public void messageOpenedByIdIsLoadedFromTheServerAndHiddenUntilThen() throws Exception {
		// These extras carry only an id, with no title or content. The detail panel stays GONE
		// while getReceiptByid asks for that id.
		Intent open = new Intent(app, MyMsgInfoDetailActivity.class).putExtra("from", "1").putExtra("autoId", "a8");
		MyMsgInfoDetailActivity page = Robolectric.buildActivity(MyMsgInfoDetailActivity.class, open).setup().get();
		assertEquals(View.GONE, page.findViewById(R.id.mymsgdetail).getVisibility());
		assertEquals("a8", sent(server, "getReceiptByid").getString("autoid"));
	}
}
