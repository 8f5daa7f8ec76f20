/*
 * Opens the area and profession pickers with a "value" extra, which selects both the list shown
 * and its title, then taps a row and reads the result intent the picker finishes with. pick drives
 * a picker on its own. pickInto first checks that a form field starts the right picker with the
 * right value and request code. It then hands pick's result back to the form as if the picker had
 * returned. RegisterTest and PersonCenterTest fill their region and profession fields this way.
 */
package cn.sh.ideal.activity.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.sh.ideal.activity.R;
import cn.sh.ideal.comm.ViewHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** The region and profession pickers: title by value, and the picked row's id and name returned. */
@RunWith(RobolectricTestRunner.class)
public class PickerTest {

	/** Opens the picker with that value, checks its title, taps the row and returns the result. */
	public static Intent pick(Class<? extends Activity> picker, String value, int titleRes, int row) {
		Intent open = new Intent(RuntimeEnvironment.getApplication(), picker).putExtra("value", value);
		Activity screen = Robolectric.buildActivity(picker, open).setup().get();
		// The title follows the value extra, so a wrong value shows up here as a wrong title
		// before any row is read.
		assertEquals(screen.getString(titleRes), ((TextView) screen.findViewById(R.id.select_title)).getText().toString());
		ListView list = (ListView) screen.findViewById(R.id.select_list);
		// Clicking through the ListView shadow runs the list's item-click listener for that
		// position, the same listener a real tap reaches.
		shadowOf(list).performItemClick(row);
		// A pick must both finish the picker and set RESULT_OK. The intent returned here carries
		// the id and name extras.
		assertTrue(screen.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		return shadowOf(screen).getResultIntent();
	}

	/** Taps the form's field, checks the picker it opens, picks the row and hands the result back. */
	public static void pickInto(Activity form, int field, Class<? extends Activity> picker, String value, int titleRes,
			int row, int requestCode) {
		form.findViewById(field).performClick();
		// Takes the next intent the form started for a result, so the field must use
		// startActivityForResult rather than a plain start.
		ShadowActivity.IntentForResult started = shadowOf(form).getNextStartedActivityForResult();
		assertEquals(picker.getName(), started.intent.getComponent().getClassName());
		assertEquals(value, started.intent.getStringExtra("value"));
		assertEquals(requestCode, started.requestCode);
		// Gives the form its own request intent, RESULT_OK and the picker's result. The field is
		// then filled by the same result handling a real return would run.
		shadowOf(form).receiveResult(started.intent, Activity.RESULT_OK, pick(picker, value, titleRes, row));
	}

	@Test
	public void newPickerListsTheNewAreasWithTheirIdsAndTheProfessions() {
		Intent area = pick(NewSelectListItemActivity.class, "1", R.string.selectArea, 16);
		// For areas (value "1") the result holds both an id and a name. For professions (value
		// "3"), asserted below, it holds a name and no id.
		assertEquals("1157", area.getStringExtra("id"));
		assertEquals("崇明区", area.getStringExtra("name"));
		Intent work = pick(NewSelectListItemActivity.class, "2", R.string.selectAddress, 0);
		assertEquals("1789", work.getStringExtra("id"));
		assertEquals("浦东新区", work.getStringExtra("name"));
		Intent job = pick(NewSelectListItemActivity.class, "3", R.string.selectJob, 1);
		assertEquals("企业职员", job.getStringExtra("name"));
		assertNull(job.getStringExtra("id"));
	}

	@Test
	public void withoutAValueBothPickersListTheProfessions() {
		// With no value extra, both pickers fall back to the profession list and its selectJob
		// title.
		assertEquals("企业职员", pick(NewSelectListItemActivity.class, null, R.string.selectJob, 1).getStringExtra("name"));
		assertEquals("学生", pick(SelectListItemActivity.class, null, R.string.selectJob, 10).getStringExtra("name"));
	}

	@Test
	public void aRecycledRowTakesItsNewPosition() {
		Intent open = new Intent(RuntimeEnvironment.getApplication(), NewSelectListItemActivity.class).putExtra("value", "1");
		ListView list = (ListView) Robolectric.buildActivity(NewSelectListItemActivity.class, open).setup().get()
				.findViewById(R.id.select_list);
		// Row 0 is built with no convertView, so it is a fresh row. Passing it back as the
		// convertView for position 5 recycles it, and its ViewHolder must then report 5, not 0.
		View row = list.getAdapter().getView(0, null, list);
		list.getAdapter().getView(5, row, list);
		assertEquals(5, ((ViewHolder) row.getTag()).getPosition());
	}

	@Test
	public void oldPickerListsTheOldAreas() {
		// For value "1" the old picker differs from the new one in the name at row 16 but returns
		// the same id "1157".
		Intent area = pick(SelectListItemActivity.class, "1", R.string.selectArea, 16);
		assertEquals("1157", area.getStringExtra("id"));
		assertEquals("崇明县", area.getStringExtra("name"));
		assertEquals("1142", pick(SelectListItemActivity.class, "2", R.string.selectAddress, 2).getStringExtra("id"));
		assertEquals("学生", pick(SelectListItemActivity.class, "3", R.string.selectJob, 10).getStringExtra("name"));
	}
}
