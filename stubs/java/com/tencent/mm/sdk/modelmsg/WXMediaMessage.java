/* Stand-in for the old WeChat SDK's WXMediaMessage (the SDK is not served). */
package com.tencent.mm.sdk.modelmsg;

public class WXMediaMessage {

	public interface IMediaObject {
	}

	public IMediaObject mediaObject;
	public String description;
}
