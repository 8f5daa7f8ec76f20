package cn.sh.ideal.activity.model;

import java.io.Serializable;

/**
 * @description 应作人员（受理单位）反馈数据实体类
 *
 */
public class ReceipModel implements Serializable {
	public String token; // 用户令牌
	public String userAccount;
	/**
	 * Acceptance state, kept apart from status, which holds the response state.
	 */
	public String wpState;// 受理状态
	public String userid; // 用户id
	public String createTime; // 受理时间
	public String remark; // 受理/回复 内容
	public String templateid;
	public String pushPlat;
	public String ispush;
	public String rpid; // 流水号
	public String wpid; // 业务id
	public String status; // 应作状态
	public String department; // 部门
	public String content; // 反馈信息内容
	public String overpage;
	/**
	 * startpage and overpage are carried as strings like the rest of the fields.
	 */
	public String startpage;
	public String readflagcount;
	public String readFlag;//阅读标志
	public String autoId;
}
