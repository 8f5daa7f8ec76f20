package cn.sh.ideal.activity.appealsubmit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.sh.ideal.activity.R;
import cn.sh.ideal.activity.model.SelectPhotoActivity;
import cn.sh.ideal.posthttp.HttpUrl;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** Appeal submission: the photo picker, the photo preview and the submission page. */
@RunWith(RobolectricTestRunner.class)
public class AppealSubmitTest {

	@After
	public void tearDown() {
		ImageLoader.getInstance().destroy();
	}

	@Test
	public void photoPickerReturnsTheGalleryPictureAsAFileAndCancelReturnsCanceled() throws Exception {
		SelectPhotoActivity picker = Robolectric.buildActivity(SelectPhotoActivity.class).setup().get();
		picker.findViewById(R.id.select_photo_album).performClick();
		ShadowActivity shadow = shadowOf(picker);
		Intent pick = shadow.getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		Uri uri = Uri.parse("content://media/external/images/media/7");
		shadowOf(picker.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream("jpeg bytes".getBytes()));
		shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
		assertTrue(picker.isFinishing());
		assertEquals(Activity.RESULT_OK, shadow.getResultCode());
		File photo = new File(shadow.getResultIntent().getStringExtra("photo_path"));
		assertEquals("jpeg bytes", new String(Files.readAllBytes(photo.toPath())));

		SelectPhotoActivity cancelled = Robolectric.buildActivity(SelectPhotoActivity.class).setup().get();
		cancelled.findViewById(R.id.select_photo_cancel).performClick();
		assertTrue(cancelled.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(cancelled).getResultCode());
	}

	@Test
	public void previewPagesThroughThePhotosAndDeleteReturnsTheSlotShown() {
		// photo 2 is missing, so the pages are slots 1 and 3
		Intent open = new Intent().putStringArrayListExtra("picPath", new ArrayList<String>(Arrays.asList("/p/1.jpg", "/p/3.jpg")))
				.putExtra("position", 0).putExtra("index", 1).putExtra("special", 1);
		DisplayActivity display = Robolectric.buildActivity(DisplayActivity.class, open).setup().get();
		TextView index = (TextView) display.findViewById(R.id.display_index);
		assertEquals("1/2", index.getText().toString());
		((ViewPager) display.findViewById(R.id.display_vp)).setCurrentItem(1);
		assertEquals("2/2", index.getText().toString());
		display.findViewById(R.id.btn_display_image_delete).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(display).getResultCode());
		assertEquals(3, shadowOf(display).getResultIntent().getIntExtra("index", 0));
	}

	@Test
	public void submissionPageLoadsTheH5PageHandsOverChosenFilesAndGoesBackThroughItsHistory() {
		AppealSubmitNewsActivity page = Robolectric.buildActivity(AppealSubmitNewsActivity.class).setup().get();
		WebView web = (WebView) ((FrameLayout) page.findViewById(R.id.flContent)).getChildAt(0);
		// the sign is the encrypted user id, null with the blank keys
		assertEquals(HttpUrl.SERVER + "complainH5?source=android&sign=null", shadowOf(web).getLastLoadedUrl());
		assertTrue(web.getSettings().getJavaScriptEnabled());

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
		assertArrayEquals(new Uri[] {file}, chosen.get());

		shadowOf(web).setCanGoBack(true);
		page.onBackPressed();
		assertEquals(1, shadowOf(web).getGoBackInvocations());
		assertFalse(page.isFinishing());
		shadowOf(web).setCanGoBack(false);
		page.onBackPressed();
		assertTrue(page.isFinishing());
	}
}
