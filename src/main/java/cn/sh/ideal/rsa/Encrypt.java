/*
 * Prepares a request body for sending. afterencrypt turns param into a string, Base64-encodes it,
 * RSA-encrypts those bytes with platpublickey and Base64-encodes the ciphertext. sign then signs
 * the raw ciphertext kept in encodedData with app_private and Base64-encodes the signature text.
 * sign reads state that afterencrypt leaves behind, so afterencrypt must run first on the same
 * instance.
 */
package cn.sh.ideal.rsa;

import org.json.JSONObject;

/**
 * 加密
 */

public class Encrypt {

    String app_public = "";
    String platpublickey = "";

    String app_private = "";
    String platprivatekey = "";

    JSONObject param;//请求体
    String afterencrypt;//请求体进行base64后进行rsa加密后的参数
    byte[] encodedData;
    String sendStr;
    String sign; //rsa签名
    public Encrypt(JSONObject param){
        this.param = param;
    }

    public String afterencrypt() {
        sendStr = param.toString();
        try {
            sendStr = Base64Utils.encode(sendStr.getBytes());
        } catch (Exception e) {
            e.printStackTrace();
        }
        byte[] data = sendStr.getBytes();//String转byte
        try {
            encodedData = RSAUtils.encryptByPublicKey(data, platpublickey); //对data的数据进行RSA加密
            afterencrypt =  Base64Utils.encode(encodedData);//将加密后的数据转为字符串
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Failures are only printed, so the return value may be null or the one from an earlier
        // call.
        return afterencrypt;
    }

    public String sign(){
        try {
            //第二步：使用私钥对请求体的加密结果进行签名得到sign值
            sign = RSAUtils.sign(encodedData,app_private);
            sign =  Base64Utils.encode(sign.getBytes());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sign;
    }
}
