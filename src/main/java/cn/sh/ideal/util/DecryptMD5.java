/*
 * XORs every character with 't'; because XOR undoes itself, JM just runs KL again to restore the
 * text.
 */
package cn.sh.ideal.util;

/**
 * 本地保存账号密码用的可逆变换：KL 变换后保存，JM 还原
 */
public class DecryptMD5 {

	// 可逆的加密算法
	public static String KL(String inStr) {
		char[] a = inStr.toCharArray();
		for (int i = 0; i < a.length; i++) {
			a[i] = (char) (a[i] ^ 't');
		}
		return new String(a);
	}

	// 加密后解密
	public static String JM(String inStr) {
		return KL(inStr);
	}
}
