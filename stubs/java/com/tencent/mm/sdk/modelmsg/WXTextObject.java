/* Stand-in for the old WeChat SDK's WXTextObject (the SDK is not served). */
package com.tencent.mm.sdk.modelmsg;

public class WXTextObject implements WXMediaMessage.IMediaObject {

	public String text;
}
