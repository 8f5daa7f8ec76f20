/*
 * Checks the RSA helpers with a fresh 1024-bit key pair. Block encryption must round-trip through
 * Base64, and a signature must verify with the JDK's SHA1withRSA. A second test expects null from
 * the request and reply helpers.
 */
package cn.sh.ideal.rsa;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** RSA in blocks and signatures with a key pair made here; the app's own keys stay blank. */
@RunWith(RobolectricTestRunner.class)
public class RsaTest {

	@Test
	public void encryptsAndDecryptsAcrossSeveralBlocksAndSigns() throws Exception {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(1024);
		KeyPair pair = generator.generateKeyPair();
		String publicKey = Base64Utils.encode(pair.getPublic().getEncoded());
		String privateKey = Base64Utils.encode(pair.getPrivate().getEncoded());
		StringBuilder text = new StringBuilder();
		// Ten copies of the 42-character line reach 420 characters; its two CJK characters take
		// three bytes each in UTF-8, so data is 460 bytes.
		while (text.length() < 400) {
			text.append("{\"callMethod\":\"userLogin\",\"userName\":\"市民\"}");
		}
		byte[] data = text.toString().getBytes("UTF-8");

		byte[] encrypted = RSAUtils.encryptByPublicKey(data, publicKey);
		// 1024-bit key: 117 bytes of data per 128-byte block
		assertEquals((data.length + 116) / 117 * 128, encrypted.length);
		assertArrayEquals(data, RSAUtils.decryptByPrivateKey(Base64Utils.decode(Base64Utils.encode(encrypted)), privateKey));

		Signature verifier = Signature.getInstance("SHA1withRSA");
		verifier.initVerify(pair.getPublic());
		verifier.update(encrypted);
		// The signature covers the ciphertext and comes back as Base64, so it is decoded before
		// being verified with the generated public key.
		assertTrue(verifier.verify(Base64Utils.decode(RSAUtils.sign(encrypted, privateKey))));
	}

	@Test
	public void blankKeysGiveNoRequestAndNoReply() throws Exception {
		Encrypt encrypt = new Encrypt(new JSONObject().put("callMethod", "userLogin"));
		assertNull(encrypt.afterencrypt());
		assertNull(encrypt.sign());
		String reply = Base64Utils.encode("{\"returnDesc\":\"登录成功\"}".getBytes("UTF-8"));
		assertNull(new Decrypt(reply).result());
	}
}
