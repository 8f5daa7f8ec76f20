/*
 * Drives the app's signature and package checks through Robolectric's shadow package manager, and
 * round-trips the stored-credential transform.
 */
package cn.sh.ideal.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.text.SpannableString;

import java.security.MessageDigest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The splash's client checks, the stored-credential transform and the toast helper. */
@RunWith(RobolectricTestRunner.class)
public class ChecksTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void signatureCheckPassesOnlyForTheGivenCertificate() throws Exception {
		byte[] cert = "a signing certificate".getBytes("UTF-8");
		// Before any signature is installed, the check must fail for this fingerprint.
		assertFalse(new SignCheck(app, "29:F5:3F").check());
		PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
		info.signatures = new Signature[] {new Signature(cert)};
		shadowOf(app.getPackageManager()).installPackage(info);

		StringBuilder fingerprint = new StringBuilder();
		// Builds the expected fingerprint as upper-case hex pairs joined by colons, so a digest
		// starting 0x0A, 0x1F gives "0A:1F:...".
		for (byte b : MessageDigest.getInstance("SHA1").digest(cert)) {
			fingerprint.append(fingerprint.length() > 0 ? ":" : "").append(String.format("%02X", b));
		}
		assertTrue(new SignCheck(app, fingerprint.toString()).check());
		// A different fingerprint of 20 pairs must not match.
		assertFalse(new SignCheck(app, "29:F5:3F:C7:24:CA:B0:0C:5D:17:E3:CC:B1:C0:34:10:63:BE:24:16").check());
	}

	@Test
	public void hookCheckFindsAnInstalledHookFramework() {
		assertFalse(HookCheck.isHook(app));
		PackageInfo xposed = new PackageInfo();
		xposed.packageName = "de.robv.android.xposed.installer";
		// The check is expected to notice a package installed under this name alone, with no other
		// package data.
		shadowOf(app.getPackageManager()).installPackage(xposed);
		assertTrue(HookCheck.isHook(app));
	}

	@Test
	public void toastHelperShowsStyledText() {
		T.show(new SpannableString("已保存"));
		assertEquals("已保存", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void storedCredentialsComeBackUnchanged() {
		String stored = DecryptMD5.KL("13800000000");
		// KL must change the value, and JM must give it back exactly.
		assertNotEquals("13800000000", stored);
		assertEquals("13800000000", DecryptMD5.JM(stored));
	}
}
