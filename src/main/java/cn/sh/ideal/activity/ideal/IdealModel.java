/*
 * One submitted idea, holding six strings fixed at construction. As an IdealAdapter.Item it
 * exposes the title, content and creation time, while the id, channel and reply fields have no
 * getters here. Being Serializable lets it be placed in a Bundle.
 */
package cn.sh.ideal.activity.ideal;

import java.io.Serializable;

/**
 * 我的金点子：一条建议（标题、内容、提交时间）
 */
public class IdealModel implements Serializable, IdealAdapter.Item {

	private String adviceId;
	private String channelId;
	private String content;
	private String createTime;
	private String relTitle;
	private String reply;

	public IdealModel(String adviceId, String channelId, String content, String createTime, String relTitle, String reply) {
		this.adviceId = adviceId;
		this.channelId = channelId;
		this.content = content;
		this.createTime = createTime;
		this.relTitle = relTitle;
		this.reply = reply;
	}

	public String getRelTitle() {
		return relTitle;
	}

	public String getContent() {
		return content;
	}

	public String getCreateTime() {
		return createTime;
	}
}
