/*
 * Compares the SHA-1 of the app's first signing certificate with an expected fingerprint. The
 * digest is written as upper-case two-digit hex bytes joined by colons. The expected value is
 * trimmed and compared ignoring case. Any failure to read the package or compute the hash yields
 * null, and null fails the check.
 */
package cn.sh.ideal.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.security.MessageDigest;

/**
 * 签名校验：已安装包签名证书的 SHA-1（冒号分隔的十六进制）须与给定值一致
 */
public class SignCheck {

	private Context context;
	private String realCer;

	public SignCheck(Context context, String realCer) {
		this.context = context;
		this.realCer = realCer;
	}

	public boolean check() {
		String cer = getCertificateSHA1Fingerprint();
		return cer != null && cer.equalsIgnoreCase(realCer.trim());
	}

	private String getCertificateSHA1Fingerprint() {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(),
					PackageManager.GET_SIGNATURES);
			Signature[] signatures = info.signatures;
			if (signatures == null || signatures.length == 0) {
				return null;
			}
			byte[] digest = MessageDigest.getInstance("SHA1").digest(signatures[0].toByteArray());
			StringBuilder hex = new StringBuilder();
			for (int i = 0; i < digest.length; i++) {
				if (i > 0) {
					hex.append(':');
				}
				// Masking with 0xff makes a byte of -1 print as FF instead of a sign-extended
				// value.
				hex.append(String.format("%02X", digest[i] & 0xff));
			}
			return hex.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
