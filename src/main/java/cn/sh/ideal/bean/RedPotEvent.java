/*
 * Carries three values fixed in the constructor; type has a getter and action is read as a public
 * field.
 */
package cn.sh.ideal.bean;

/**
 * 小红点事件（EventBus）：某一类办件（type）的回执已读状态有变，action 0 表示需重新加载
 */
public class RedPotEvent {

	private int type;
	public int action;
	private boolean isShow;

	public RedPotEvent(int type, int action, boolean isShow) {
		this.type = type;
		this.action = action;
		this.isShow = isShow;
	}

	public int getType() {
		return type;
	}
}
