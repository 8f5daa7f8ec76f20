/*
 * Turns an encrypted server response back into JSON. The text is Base64-decoded, then
 * RSA-decrypted with a private key that getString builds from the value and rde fields. The
 * plaintext is then Base64-decoded again and parsed. Any failure is only printed and result is
 * returned unchanged, so it stays null until a call succeeds.
 */
package cn.sh.ideal.rsa;

import cn.sh.ideal.util.AppUtil;

import org.json.JSONObject;

public class Decrypt {

    String rde = "key";

    String value = "";
    String response;
    JSONObject result;

    public Decrypt(String response) {
        this.response = response;
    }

    public JSONObject result() {
        String encryptedMsg = response;
        try {
            byte[] encryptedData = Base64Utils.decode(encryptedMsg);

            byte[] key1 = RSAUtils.decryptByPrivateKey(encryptedData, getString(value,rde));//用私钥解密
            byte[] afterdecode = Base64Utils.decode(new String(key1));//String转byte
            String afterdecodedata = new String(afterdecode);
            result = new JSONObject(afterdecodedata);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }



    public String getString(String value,String rde){
        StringBuffer value1 = new StringBuffer();
        value1.append(AppUtil.getBK1(value)).append(AppUtil.getChar(rde));
        return value1.toString();
    }
}
