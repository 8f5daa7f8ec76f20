/*
 * Serializable record of a work order whose public String fields callers read and write directly,
 * plus a list of receipts and a red-dot display flag.
 */
package cn.sh.ideal.activity.model;

import java.io.Serializable;
import java.util.List;

public class WorkOrderModel implements Serializable {
	public String address;
	public String age;
	public String begin;
	public String birthDay;
	public String content;
	public String email;
	public String end;
	public String id;
	public String isAnnex;
	public String isHidden;
	public String isNeedreply;
	public String isSecret;
	public String latitude;
	public String longitude;
	public String overpage;
	public String queryPwd;
	public String region;
	public String relAddress;
	public String relArea;
	public String relName;
	public String relPhoneno;
	public String relTitle;
	public String rpStatus;
	public String rpSubType;
	public String rpType;
	public String rpid;
	public String sex;
	public String source;
	public String startTime;  // 业务开始办理时间
	public String startpage;
	public String userid;
	public String yIndexActual;
	public String xIndexActual;
	public String zipcode;
	public String thumbnail;

	/**
	 * Typed as List<Object>, so callers cast its elements; serializing a WorkOrderModel needs the
	 * list and its elements to be Serializable.
	 */
	public List<Object> receiptList;
	/**
	 * Defaults to false; the public field and its getter/setter pair share one name, which Java
	 * allows.
	 */
	public boolean isShowRedPot;
	public boolean isShowRedPot() {
		return isShowRedPot;
	}
	public void setShowRedPot(boolean showRedPot) {
		isShowRedPot = showRedPot;
	}
}
