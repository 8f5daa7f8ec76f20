/*
 * Provides RSA public-key encryption, private-key decryption and SHA1withRSA signing, with keys
 * passed as Base64 text. Data longer than one block is cut into chunks, each run through the same
 * cipher.
 */
package cn.sh.ideal.rsa;

import java.io.ByteArrayOutputStream;
import java.security.Key;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.interfaces.RSAKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA 加解密与签名；密钥为 Base64 编码（公钥 X.509，私钥 PKCS#8），超过一块的数据分块处理
 */
public class RSAUtils {

	private static final String KEY_ALGORITHM = "RSA";
	private static final String CIPHER_ALGORITHM = "RSA/ECB/PKCS1Padding";
	private static final String SIGNATURE_ALGORITHM = "SHA1withRSA";
	// PKCS#1 v1.5 填充占 11 字节
	private static final int PADDING_SIZE = 11;

	public static byte[] encryptByPublicKey(byte[] data, String publicKey) throws Exception {
		Key key = KeyFactory.getInstance(KEY_ALGORITHM)
				.generatePublic(new X509EncodedKeySpec(Base64Utils.decode(publicKey)));
		// Plaintext chunks leave room for padding: a 1024-bit key gives 128-byte blocks, so 300
		// bytes go in as 117, 117 and 66 and come out as 3 × 128 = 384 bytes.
		return doFinalInBlocks(Cipher.ENCRYPT_MODE, key, data, blockSize(key) - PADDING_SIZE);
	}

	public static byte[] decryptByPrivateKey(byte[] encryptedData, String privateKey) throws Exception {
		Key key = getPrivateKey(privateKey);
		// Every ciphertext chunk is exactly one block long, so decryption steps by the full block
		// size.
		return doFinalInBlocks(Cipher.DECRYPT_MODE, key, encryptedData, blockSize(key));
	}

	public static String sign(byte[] data, String privateKey) throws Exception {
		Signature signature = Signature.getInstance(SIGNATURE_ALGORITHM);
		signature.initSign(getPrivateKey(privateKey));
		signature.update(data);
		return Base64Utils.encode(signature.sign());
	}

	private static PrivateKey getPrivateKey(String privateKey) throws Exception {
		return KeyFactory.getInstance(KEY_ALGORITHM)
				.generatePrivate(new PKCS8EncodedKeySpec(Base64Utils.decode(privateKey)));
	}

	private static int blockSize(Key key) {
		// Rounds the modulus bit length up to whole bytes, e.g. (2048 + 7) / 8 = 256.
		return (((RSAKey) key).getModulus().bitLength() + 7) / 8;
	}

	private static byte[] doFinalInBlocks(int mode, Key key, byte[] data, int block) throws Exception {
		Cipher cipher = Cipher.getInstance(CIPHER_ALGORITHM);
		cipher.init(mode, key);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// doFinal resets the cipher after each chunk, so one init serves them all; empty input
		// returns an empty array.
		for (int offset = 0; offset < data.length; offset += block) {
			out.write(cipher.doFinal(data, offset, Math.min(block, data.length - offset)));
		}
		return out.toByteArray();
	}
}
