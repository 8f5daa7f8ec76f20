/*
 * Tests the my-ideas list against a local HotlineServer, with sends recorded by ShadowEncrypt.
 * Without a user id the screen toasts and sends nothing. With one, the first send is expected to
 * carry a cma object for getCityMgrAdvices with the user id and page 1, posted to postColumn. A
 * row is then added to the activity's data list by reflection and clicked open in
 * IdealDetailActivity. tearDown stops the server, dismisses the loading dialog, runs the
 * application's onCreate again on the shared instance and destroys the ImageLoader.
 */
package cn.sh.ideal.activity.ideal;

import static cn.sh.ideal.activity.loginregister.RegisterTest.sent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import cn.sh.ideal.ShadowEncrypt;
import cn.sh.ideal.activity.R;
import cn.sh.ideal.application.HotlineApplication;
import cn.sh.ideal.view.MyLoading;
import cn.sh.ideal.view.XListView;

import com.nostra13.universalimageloader.core.ImageLoader;

import hotline.server.HotlineServer;

import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** My ideas: the list's request, the empty-user toast, a row opening its detail. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowEncrypt.class)
public class MyIdealTest {

	private HotlineServer server;
	/**
	 * The shared application instance, whose user id the second test sets.
	 */
	private final HotlineApplication app = HotlineApplication.getIns();

	@Before
	public void setUp() throws Exception {
		ShadowEncrypt.sent.clear();
		server = HotlineServer.start();
	}

	@After
	public void tearDown() {
		server.stop();
		MyLoading.getLoadingDialog(app).dismiss();
		// Runs onCreate again on the same instance the test changed, before the next test uses it.
		app.onCreate();
		// Destroys the ImageLoader singleton that was set up during the test.
		ImageLoader.getInstance().destroy();
	}

	@Test
	public void withoutAUserIdNothingIsRequested() {
		Robolectric.buildActivity(MyIdealActivity.class).setup();
		// (an earlier test's 20 s timer may toast on the shared main looper too)
		assertTrue(ShadowToast.showedToast("userId不能为空"));
		// Zero sends: no request was encrypted at all.
		assertEquals(0, ShadowEncrypt.sent.size());
	}

	@Test
	public void theUsersIdeasAreRequestedAndARowOpensItsDetail() throws Exception {
		app.setUserid("u1");
		MyIdealActivity mine = Robolectric.buildActivity(MyIdealActivity.class).setup().get();
		JSONObject cma = sent(server, "").getJSONObject("cma");
		assertEquals("getCityMgrAdvices", cma.getString("callMethod"));
		assertEquals("u1", cma.getString("userid"));
		// The list asks for page 1 first.
		assertEquals(1, cma.getInt("pageIndex"));
		// Sends reach the server under the path postColumn.
		assertEquals("postColumn", server.received().get(0));

		// a row as a read reply would give it (the blank keys give none)
		List<IdealModel> data = ReflectionHelpers.getField(mine, "data");
		// The detail is expected to show the fifth argument as its title and the third as its
		// content; the time "2024-05-06 09:30:00" is shown as its date part, "2024-05-06".
		data.add(new IdealModel("d1", "c1", "建议增设公交站点", "2024-05-06 09:30:00", "交通出行", null));
		XListView list = (XListView) mine.findViewById(R.id.listview);
		// Position 1 is the first data row, after the list's header.
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		Intent open = shadowOf(mine).getNextStartedActivity();
		assertEquals(IdealDetailActivity.class.getName(), open.getComponent().getClassName());
		IdealDetailActivity detail = Robolectric.buildActivity(IdealDetailActivity.class, open).setup().get();
		assertEquals("交通出行", ((TextView) detail.findViewById(R.id.text_ideal_title)).getText().toString());
		assertEquals("建议增设公交站点", ((TextView) detail.findViewById(R.id.ideal_content)).getText().toString());
		assertEquals("2024-05-06", ((TextView) detail.findViewById(R.id.ideal_time)).getText().toString());
	}
}
