/*
 * Shows the detail of one appeal: its processing records, reply, annex images and satisfaction
 * result, all loaded from the server and rendered here. initView(View) first creates a Handler
 * that does all UI work for network replies, then opens the loading dialog, sends the receipt
 * query (posthttp) and one request per annex (getAnnexStream), and finally binds the views in
 * initView(). Replies arrive in listener callbacks and post SUCCESS, GETSATISFY or GETSTREAM
 * messages to that Handler. The Handler rebuilds the department list from receiptList, fills the
 * satisfaction panel, or hands the collected image bytes to the adapter. The Handler must exist
 * before either request starts, because the callbacks and the timeout timer post to it.
 */
package cn.sh.ideal.activity.appealsearch;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sh.ideal.activity.R;
import cn.sh.ideal.activity.model.WorkOrderModel;
import cn.sh.ideal.adapter.ImageAdapter;
import cn.sh.ideal.adapter.ProcessDepartmentAdapter;
import cn.sh.ideal.application.HotlineApplication;
import cn.sh.ideal.comm.EasyBaseAct;
import cn.sh.ideal.posthttp.HttpPostNoFile;
import cn.sh.ideal.posthttp.HttpUrl;
import cn.sh.ideal.rsa.Decrypt;
import cn.sh.ideal.util.DateUtil;
import cn.sh.ideal.view.MyLoading;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppealItemDetailListActivity extends EasyBaseAct {
	private LinearLayout mllReply;
	private TextView mtvAppealReplyContent;
	private ListView lv;
	/**
	 * Rows for the department list, each rebuilt by getData with keys department, status, content,
	 * date, autoId, readFlag and addPot.
	 */
	private List<Map<String, Object>> data;
	private String rpid, wpid;
	private Intent intent;
	/**
	 * Days from the createTime of the last parsed receipt row to now; getData compares it with 15.
	 */
	private long day;
	private String status, department, returnCode;
	private Button mbtnComment;
	private ImageView mivDown;
	private RelativeLayout mrlDown;
	/**
	 * Full line count of the appeal content, taken on first draw and again on each expand/collapse
	 * click.
	 */
	private int maxLines;
	/**
	 * Max-lines value last applied by an expand or collapse step; it starts at 0, so the first
	 * click expands.
	 */
	private int currentLines;
	private TextView mtvAppealContent;
	/**
	 * MAX is the collapsed line count; TIME is the pause in milliseconds between animation steps.
	 */
	private static final int MAX = 2;
	private static final int TIME = 20;
	/**
	 * Makes the pre-draw listener record the full line count and clamp to MAX only once.
	 */
	private boolean hasMesure = false;
	String isNeedreply, isHidden, isSecret;
	private RadioButton mRadioButton0, mRadioButton1, mRadioButton2,
			mRadioButton3, mRadioButton4, mRadioButton5;
	private String appealContent;

	private Handler handler;
	private WorkOrderModel workOrderModel;
	/**
	 * SUCCESS, TIME_OUT, GETSATISFY and GETSTREAM are Handler message codes; COMPLETE and READED
	 * are request codes for startActivityForResult.
	 */
	private static final int SUCCESS = 1;
	private static final int TIME_OUT = 0;
	private static final int GETSATISFY = 100001;
	private static final int GETSTREAM = 100003;
	private static final int COMPLETE = 10;
	private static final int READED = 9;
	private Thread thread;
	private Timer timer;
	/**
	 * Timeout for the receipt query in milliseconds, so 20 seconds.
	 */
	private static final int TIME_LIMIT = 20000;

	private LinearLayout layoutSatisfy;
	private TextView textSatisfy1, textSatisfy2, textSatisfy3, textSatisfy4,
			textSatisfy5;
	private HotlineApplication app;
	private RecyclerView rvStream;
	private Context mContext;
	private ImageView mBack;
	/**
	 * Passed to the comment screen; they stay empty until the receipt reply supplies them.
	 */
	private String sendDay = "";
	private String nextWorkDay = "";
	/**
	 * Records from the receipt reply, or null when the reply has none or holds JSON null; getData
	 * then produces one blank row.
	 */
	private JSONArray receiptList;
	private ImageAdapter imageAdapter;
	/**
	 * Annex bytes appended in the order the replies arrive, which need not match the order of the
	 * ids.
	 */
	List<byte[]> imageUrls = new ArrayList<>();

	@Override
	public void initView(View contentView) {
		mContext = this;
		// Created on the thread running initView, so network callbacks and the Timer thread reach
		// the views only through messages posted here.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// Posted by the timer after TIME_LIMIT; SUCCESS cancels that timer, so this case
				// only fires when no receipt reply came in time.
				case TIME_OUT:
					MyLoading.getLoadingDialog(mContext).dismiss();
					Toast.makeText(AppealItemDetailListActivity.this,
							getString(R.string.check_net), Toast.LENGTH_SHORT)
							.show();
					break;
				// The reply description is toasted unless it equals the huizhiOk string. The list
				// is then rebuilt from the new receiptList and resized, and the expand control
				// appears once the content wraps past MAX lines.
				case SUCCESS:
					String returnValue = msg.getData().getString("returnValue");
					timer.cancel();
					MyLoading.getLoadingDialog(mContext).dismiss();
					if (!getString(R.string.huizhiOk).equals(returnValue)) {
						Toast.makeText(AppealItemDetailListActivity.this,
								returnValue, Toast.LENGTH_SHORT).show();
					}
					try {
						data = getData();
					} catch (JSONException e) {
						e.printStackTrace();
					}
					ProcessDepartmentAdapter adapter = new ProcessDepartmentAdapter(
							AppealItemDetailListActivity.this, data);
					lv.setAdapter(adapter);
					setListViewHeight(lv);
					if (mtvAppealContent.getLineCount() > MAX) {
						mrlDown.setVisibility(View.VISIBLE);
					}
					break;
				case GETSATISFY:
					Bundle bundle = msg.getData();
					String returnValue2 = bundle.getString("returnValue");
					String saticfyResult = bundle.getString("saticfyResult");
					// Any description other than the query-success text is shown as a toast, but
					// the result, when the reply has one, is still rendered.
					if (!"满意度查询成功".equals(returnValue2)) {
						Toast.makeText(AppealItemDetailListActivity.this,
								returnValue2, Toast.LENGTH_SHORT).show();
					}
					if (saticfyResult != null) {
						addSatisfyView(saticfyResult);
					}
					break;
				// Sent once every annex has returned bytes.
				case GETSTREAM:
					imageAdapter.setData(imageUrls);
					break;
				}
				super.handleMessage(msg);
			}

		};
		// Stays open until the SUCCESS or TIME_OUT case dismisses it.
		MyLoading.getLoadingDialog(mContext).show();
		posthttp();
		getAnnexStream();
		initView();
	}

	/**
	 * Shows the satisfaction panel and turns each numeric code into its label. isDeptLinkFirst
	 * only handles "1" and "2" and leaves the text unchanged for other values. The other four
	 * fields clear their text for an unmatched code: dealResult "5" shows the label in that
	 * branch, while "4" has no branch and sets "". Missing keys leave their views untouched. A
	 * parse error stops filling at the failing field.
	 */
	private void addSatisfyView(String saticfyResult) {
		layoutSatisfy.setVisibility(View.VISIBLE);
		try {
			JSONObject json = new JSONObject(saticfyResult);
			if (json.has("isDeptLinkFirst")) {
				String isDeptLinkFirst = json.getString("isDeptLinkFirst");
				if ("1".equals(isDeptLinkFirst)) {
					textSatisfy1.setText("是");
				} else if ("2".equals(isDeptLinkFirst)) {
					textSatisfy1.setText("否");
				}
			}
			if (json.has("isSolve")) {
				String isSolve = json.getString("isSolve");
				String isSolveText = "";
				if ("1".equals(isSolve)) {
					isSolveText = "完全解决";
				} else if ("2".equals(isSolve)) {
					isSolveText = "部分解决";
				} else if ("3".equals(isSolve)) {
					isSolveText = "自行解决";
				} else if ("4".equals(isSolve)) {
					isSolveText = "未解决";
				}
				textSatisfy2.setText(isSolveText);
			}
			if (json.has("dealResult")) {
				String dealResult = json.getString("dealResult");
				String dealResultText = "";
				if ("1".equals(dealResult)) {
					dealResultText = "满意";
				} else if ("2".equals(dealResult)) {
					dealResultText = "基本满意";
				} else if ("3".equals(dealResult)) {
					dealResultText = "不满意";
				} else if ("5".equals(dealResult)) {
					dealResultText = "一般";
				}
				textSatisfy3.setText(dealResultText);
			}

			if (json.has("dealSpeed")) {
				String dealSpeed = json.getString("dealSpeed");
				String dealSpeedText = "";
				if ("1".equals(dealSpeed)) {
					dealSpeedText = "满意";
				} else if ("2".equals(dealSpeed)) {
					dealSpeedText = "基本满意";
				} else if ("3".equals(dealSpeed)) {
					dealSpeedText = "不满意";
				} else if ("5".equals(dealSpeed)) {
					dealSpeedText = "一般";
				}
				textSatisfy4.setText(dealSpeedText);
			}

			if (json.has("dealAttitude")) {
				String dealAttitude = json.getString("dealAttitude");
				String dealAttitudeText = "";
				if ("1".equals(dealAttitude)) {
					dealAttitudeText = "满意";
				} else if ("2".equals(dealAttitude)) {
					dealAttitudeText = "基本满意";
				} else if ("3".equals(dealAttitude)) {
					dealAttitudeText = "不满意";
				} else if ("5".equals(dealAttitude)) {
					dealAttitudeText = "一般";
				}
				textSatisfy5.setText(dealAttitudeText);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads rpid and wpid from the launching intent, arms a timeout and posts selReceiptById. The
	 * decrypted reply sets returnCode, sendDay, nextWorkDay and receiptList, then posts SUCCESS
	 * with the description.
	 */
	private void posthttp() {
		try {
			// Other code reads this intent field: initView() takes the content extra from it, and
			// the back handlers return it with the result.
			intent = getIntent();
			rpid = intent.getStringExtra("rpid");
			wpid = intent.getStringExtra("wpid");
			// Each call makes a new Timer, so a reload from onActivityResult starts its own
			// 20-second timeout.
			timer = new Timer();
			timer.schedule(new TimerTask() {

				@Override
				public void run() {
					sendTimeOutMsg();
				}

				private void sendTimeOutMsg() {
					Message msg = new Message();
					msg.what = TIME_OUT;
					handler.sendMessage(msg);
				}
			}, TIME_LIMIT);
			final JSONObject jsonObject = new JSONObject();
			jsonObject.put("callMethod", "selReceiptById");
			jsonObject.put("wpid", wpid);
			jsonObject.put("rpid", rpid);
			HttpPostNoFile httpPostNoFile = new HttpPostNoFile(
					new HttpPostNoFile.PostListener() {
						@Override
						public void onSuccess(String msg) {
							try {
								JSONObject json = new Decrypt(msg).result();
								returnCode = json.getString("returnDesc");
								String isAssess = json.getString("isAssess");
								if (json.getString("sendDay") != null) {
									sendDay = json.getString("sendDay");
								}
								if (json.getString("nextWorkDay") != null) {
									nextWorkDay = json
											.getString("nextWorkDay");
								}
								// When the reply says the appeal cannot be assessed, the comment
								// button is locked and the existing satisfaction result is fetched
								// instead.
								if ("false".equals(isAssess)) {
									mbtnComment
											.setBackgroundResource(R.drawable.btn_commented);
									mbtnComment
											.setText(getString(R.string.pingjia));
									mbtnComment.setClickable(false);
									posthttpSatisfyByWpid();
								}
								// isNull is true both for a missing key and for JSON null, so
								// either case stores null.
								if (json.isNull("receiptList")) {
									receiptList = null;
								} else {
									receiptList = json
											.getJSONArray("receiptList");
								}
								Bundle data = new Bundle();
								data.putString("returnValue", returnCode);
								Message ms = handler.obtainMessage(SUCCESS);
								ms.setData(data);
								handler.sendMessage(ms);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onError(String error) {
						}
					});
			try {
				httpPostNoFile.Uploadpost(jsonObject, HttpUrl.url_receipt);
			} catch (IOException e) {

				e.printStackTrace();
			}
		} catch (JSONException e) {

			e.printStackTrace();
		}
	}

	/**
	 * Binds every view and fills the radio flags. It sets up the expandable content text and the
	 * department list with its click handling.
	 */
	private void initView() {
		app = (HotlineApplication) getApplication();
		mllReply = (LinearLayout) findViewById(R.id.appeal_reply);
		mtvAppealReplyContent = (TextView) findViewById(R.id.appeal_reply_content);
		mbtnComment = (Button) findViewById(R.id.btn_appeal_comment);
		mRadioButton0 = (RadioButton) findViewById(R.id.radio0);
		mRadioButton1 = (RadioButton) findViewById(R.id.radio1);
		mRadioButton2 = (RadioButton) findViewById(R.id.radio2);
		mRadioButton3 = (RadioButton) findViewById(R.id.radio3);
		mRadioButton4 = (RadioButton) findViewById(R.id.radio4);
		mRadioButton5 = (RadioButton) findViewById(R.id.radio5);
		layoutSatisfy = (LinearLayout) findViewById(R.id.layout_satisfy);
		textSatisfy1 = (TextView) findViewById(R.id.text_satisfy_1);
		textSatisfy2 = (TextView) findViewById(R.id.text_satisfy_2);
		textSatisfy3 = (TextView) findViewById(R.id.text_satisfy_3);
		textSatisfy4 = (TextView) findViewById(R.id.text_satisfy_4);
		textSatisfy5 = (TextView) findViewById(R.id.text_satisfy_5);
		rvStream = (RecyclerView) findViewById(R.id.rv_stream);
		rvStream.setLayoutManager(new LinearLayoutManager(this));
		imageAdapter = new ImageAdapter();
		rvStream.setAdapter(imageAdapter);
		try {
			workOrderModel = (WorkOrderModel) getIntent().getSerializableExtra(
					"workOrderModel");
			// The flags come from the WorkOrderModel extra when present. Otherwise they come from
			// the row of AppealSearchListActivity.data at index position_ - 1, which the catch
			// block also uses if reading the extra throws.
			if (workOrderModel != null) {
				isNeedreply = workOrderModel.isNeedreply;
				isHidden = workOrderModel.isHidden;
				isSecret = workOrderModel.isSecret;
			} else {
				isNeedreply = (String) AppealSearchListActivity.data.get(
						AppealSearchListActivity.position_ - 1)
						.get("isNeedreply");
				isHidden = (String) AppealSearchListActivity.data.get(
						AppealSearchListActivity.position_ - 1).get("isHidden");
				isSecret = (String) AppealSearchListActivity.data.get(
						AppealSearchListActivity.position_ - 1).get("isSecret");
			}
		} catch (Exception e) {
			isNeedreply = (String) AppealSearchListActivity.data.get(
					AppealSearchListActivity.position_ - 1).get("isNeedreply");
			isHidden = (String) AppealSearchListActivity.data.get(
					AppealSearchListActivity.position_ - 1).get("isHidden");
			isSecret = (String) AppealSearchListActivity.data.get(
					AppealSearchListActivity.position_ - 1).get("isSecret");
		}
		// Each flag selects the first radio of its pair only for "1"; any other value, null
		// included, selects the second.
		if ("1".equals(isHidden)) {
			mRadioButton0.setChecked(true);
		} else {
			mRadioButton1.setChecked(true);
		}
		// When no reply is needed, the comment button is hidden and disabled as well as restyled.
		if ("1".equals(isNeedreply)) {
			mRadioButton2.setChecked(true);
		} else {
			mRadioButton3.setChecked(true);
			mbtnComment.setVisibility(View.GONE);
			mbtnComment.setBackgroundResource(R.drawable.btn_sended_code);
			mbtnComment.setEnabled(false);
		}
		if ("1".equals(isSecret)) {
			mRadioButton4.setChecked(true);
		} else {
			mRadioButton5.setChecked(true);
		}
		mbtnComment.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AppealItemDetailListActivity.this,
						AppealCommentActivity.class);
				intent.putExtra("wpid", wpid);
				intent.putExtra("sendDay", sendDay);
				intent.putExtra("nextWorkDay", nextWorkDay);
				// The result comes back to onActivityResult under COMPLETE.
				startActivityForResult(intent, COMPLETE);
			}
		});
		mivDown = (ImageView) findViewById(R.id.jt_down);
		mrlDown = (RelativeLayout) findViewById(R.id.btn_down);
		mrlDown.setOnClickListener(new toggleClickListener());
		mBack = (ImageView) findViewById(R.id.btn_appeal_item_detail_list_back);
		mBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Returns the launching intent that posthttp stored.
				setResult(RESULT_CANCELED, intent);
				finish();
			}
		});
		mtvAppealContent = (TextView) findViewById(R.id.appeal_search_content);
		// On the first draw the text has laid out at full length, so the count taken here is the
		// full line count before it is clamped to MAX. Returning true lets the draw go ahead.
		mtvAppealContent.getViewTreeObserver().addOnPreDrawListener(
				new ViewTreeObserver.OnPreDrawListener() {
					@Override
					public boolean onPreDraw() {
						if (hasMesure == false) {
							maxLines = mtvAppealContent.getLineCount();
							mtvAppealContent.setMaxLines(MAX);
							hasMesure = true;
						}
						return true;
					}
				});
		// intent was assigned by posthttp(), which initView(View) calls before this method;
		// without that call this line would throw a NullPointerException.
		appealContent = intent.getStringExtra("content");
		mtvAppealContent.setText(appealContent);
		lv = (ListView) findViewById(R.id.appeal_detail_department_list);
		try {
			// receiptList may still be null here, which yields a single blank row; SUCCESS
			// rebuilds the list when the reply lands.
			data = getData();
		} catch (JSONException e1) {

			e1.printStackTrace();
		}
		ProcessDepartmentAdapter adapter = new ProcessDepartmentAdapter(this,
				data);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position,
					long id) {
				String Content = (String) data.get(position).get("content");
				String Department = (String) data.get(position).get(
						"department");
				String Date = (String) data.get(position).get("date");
				String AutoId = (String) data.get(position).get("autoId");
				Intent intent = new Intent(AppealItemDetailListActivity.this,
						AppealItemDetailActivity.class);
				intent.putExtra("content", Content);
				intent.putExtra("department", Department);
				intent.putExtra("date", Date);
				intent.putExtra("autoId", AutoId);
				// addPot "1" marks an unread record. Opening it for a result lets onActivityResult
				// reload the receipts when the detail screen returns RESULT_CANCELED.
				if ("1".equals(data.get(position).get("addPot"))) {
					startActivityForResult(intent, READED);
				} else {
					startActivity(intent);
				}
			}
		});
	}

	/**
	 * Parses the annexIds extra as a JSON array and posts one byte request per id. Each reply is
	 * appended to imageUrls, and the reply that makes the count equal the array length posts
	 * GETSTREAM. With three ids, the third arrival sends the message. Because onError adds
	 * nothing, a failed annex keeps the count short and GETSTREAM is not sent.
	 */
	private void getAnnexStream() {
		try {
			String annexIds = getIntent().getStringExtra("annexIds");
			JSONArray jsonArr = new JSONArray(annexIds);
			for (int i = 0; i < jsonArr.length(); i++) {
				final JSONObject jsonObject = new JSONObject();
				// The id is put as it was in the array, whether string or number.
				jsonObject.put("id", jsonArr.get(i));
				HttpPostNoFile httpPostNoFile = new HttpPostNoFile(
						new HttpPostNoFile.PostByteListener() {
							@Override
							public void onSuccess(byte[] msg) {
								try {
									imageUrls.add(msg);
									if (jsonArr.length() == imageUrls.size()) {
										Message ms = handler
												.obtainMessage(GETSTREAM);
										handler.sendMessage(ms);
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}

							@Override
							public void onError(String error) {
							}
						});
				try {
					httpPostNoFile.UploadpostByte(jsonObject,
							HttpUrl.url_annexStream);
				} catch (IOException e) {

					e.printStackTrace();
				}

			}

		} catch (JSONException e) {

			e.printStackTrace();
		}
	}

	/**
	 * Posts getSatisfyByWpid with wpid and the numeric user id. It forwards returnDesc, plus the
	 * returnList object as JSON text when the reply has one, to the GETSATISFY case. It is reached
	 * from three places: the isAssess check, a completed comment, and old finished records in
	 * getData.
	 */
	private void posthttpSatisfyByWpid() {

		intent = getIntent();
		wpid = intent.getStringExtra("wpid");
		try {
			final JSONObject jsonObject = new JSONObject();
			jsonObject.put("callMethod", "getSatisfyByWpid");
			jsonObject.put("wpid", wpid);
			// Long.parseLong needs the stored user id to be a decimal number; the server receives
			// it as a JSON number.
			jsonObject.put("userid", Long.parseLong(app.getUserid()));
			HttpPostNoFile httpPostNoFile = new HttpPostNoFile(
					new HttpPostNoFile.PostListener() {
						@Override
						public void onSuccess(String msg) {
							try {
								JSONObject json = new Decrypt(msg).result();
								String returnDesc = json
										.getString("returnDesc");
								JSONObject body = null;
								if (json.has("returnList")) {
									body = json.getJSONObject("returnList");
								}
								Bundle data = new Bundle();
								data.putString("returnValue", returnDesc);
								if (body != null) {
									data.putString("saticfyResult",
											body.toString());
								}
								Message msg2 = handler
										.obtainMessage(GETSATISFY);
								msg2.setData(data);
								handler.sendMessage(msg2);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onError(String error) {
						}
					});
			try {
				httpPostNoFile.Uploadpost(jsonObject, HttpUrl.url_satisfy);
			} catch (IOException e) {

				e.printStackTrace();
			}

		} catch (JSONException e) {

			e.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// An unread record's detail screen returning RESULT_CANCELED triggers a fresh receipt
		// query, which also re-arms the loading timeout.
		if (requestCode == READED && resultCode == RESULT_CANCELED) {
			posthttp();
		}
		// After a successful comment, the button is locked the same way as for non-assessable
		// appeals, and the new satisfaction result is loaded.
		if (requestCode == COMPLETE && resultCode == RESULT_OK) {
			mbtnComment.setBackgroundResource(R.drawable.btn_commented);
			mbtnComment.setText(getString(R.string.pingjia));
			mbtnComment.setClickable(false);
			posthttpSatisfyByWpid();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Converts receiptList into list rows and also updates the page along the way. For a record
	 * whose wpState equals the wanjie string, it shows the reply panel with that record's content;
	 * when several match, the last one wins. If that record is more than 15 days old, it also
	 * locks commenting and requests satisfaction. This runs on every SUCCESS, so those steps can
	 * repeat.
	 */
	private List<Map<String, Object>> getData() throws JSONException {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		if (null != receiptList) {
			int length = receiptList.length();
			for (int i = 0; i < length; i++) {
				Map<String, Object> map = new HashMap<String, Object>();
				JSONObject jsonobject = receiptList.getJSONObject(i);
				String readFlag = jsonobject.getString("readFlag");
				// readFlag "0" gives addPot "1", which the list click uses to open the record for
				// a result.
				if ("0".equals(readFlag)) {
					map.put("addPot", "1");
				} else {
					map.put("addPot", "0");
				}
				department = jsonobject.getString("department");
				String autoId = jsonobject.getString("autoId");
				String content = jsonobject.getString("content");
				String date = jsonobject.getString("createTime");
				readFlag = jsonobject.getString("readFlag");
				try {
					// day is computed from the full createTime before it is shortened below; on a
					// parse failure it keeps its previous value.
					day = DateUtil.getDistinceDay(
							DateUtil.parseDateTime(date), new Date());
				} catch (ParseException e) {

					e.printStackTrace();
				}
				if (!TextUtils.isEmpty(date)) {
					// Only the first 16 characters are kept for display.
					date = date.substring(0, 16);
				}
				status = jsonobject.getString("wpState");
				if (getString(R.string.wanjie).equals(status)) {
					mllReply.setVisibility(View.VISIBLE);
					mtvAppealReplyContent.setText(content);
					// Strictly greater, so a record exactly 15 days old can still be commented on.
					if (day > 15) {
						mbtnComment
								.setBackgroundResource(R.drawable.btn_commented);
						mbtnComment.setText(getString(R.string.pingjia));
						mbtnComment.setClickable(false);
						posthttpSatisfyByWpid();
					}
				}
				map.put("department", department);
				map.put("status", status);
				map.put("content", content);
				map.put("date", date);
				map.put("autoId", autoId);
				map.put("readFlag", readFlag);
				list.add(map);
			}
		} else {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("department", "");
			map.put("status", "");
			map.put("content", "");
			map.put("date", "");
			map.put("autoId", "");
			map.put("readFlag", "");
			list.add(map);
		}
		return list;
	}

	// Expands the content text one line at a time up to maxLines + 1
	private void toggle() {
		// Made inside the click path on the main thread, so setMaxLines runs there while the
		// worker thread only sends line counts.
		Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				int lines = msg.what;
				currentLines = lines;
				mtvAppealContent.setMaxLines(currentLines);
				mtvAppealContent.postInvalidate();
			}
		};
		if (thread != null) {
			handler.removeCallbacks(thread);
		}
		thread = new Thread() {
			public void run() {
				// Step i sends i + 1: with maxLines 5 the values are 3, 4, 5 and 6, 20 ms apart.
				// That ends one above the full count, which makes the next click collapse.
				for (int i = MAX; i <= maxLines; i++) {
					Message msg = new Message();
					msg.what = i + 1;
					handler.sendMessage(msg);
					try {
						Thread.sleep(TIME);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				super.run();
			}
		};
		thread.start();
	}

	// Collapses the content text one line at a time down to MAX lines
	private void toggle1() {
		Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				int lines = msg.what;
				currentLines = lines;
				mtvAppealContent.setMaxLines(currentLines);
				mtvAppealContent.postInvalidate();
			}
		};
		if (thread != null) {
			handler.removeCallbacks(thread);
		}
		thread = new Thread() {
			public void run() {
				// Step i sends i - 1: from maxLines 5 the values are 4, 3 and 2, ending at MAX.
				for (int i = maxLines; i >= MAX + 1; i--) {
					Message msg = new Message();
					msg.what = i - 1;
					handler.sendMessage(msg);
					try {
						Thread.sleep(TIME);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				super.run();
			}
		};
		thread.start();
	}

	/**
	 * Chooses the direction by comparing the fresh full line count with the last applied max
	 * lines. After an expand, currentLines is maxLines + 1, so the next click collapses. After a
	 * collapse it is MAX, so the next click expands. The arrow image is swapped to match.
	 */
	class toggleClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			maxLines = mtvAppealContent.getLineCount();
			if (maxLines > currentLines) {
				toggle();
				mivDown.setBackgroundResource(R.drawable.jt_up);
			} else {
				toggle1();
				mivDown.setBackgroundResource(R.drawable.jt_down);
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back returns RESULT_CANCELED with the launching intent. The event is still passed to the
		// superclass after finish().
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(RESULT_CANCELED, intent);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Sets the list's height to the sum of its rows' measured heights plus the dividers, so every
	 * row shows at once. Rows are measured from a new adapter over data, but the row count comes
	 * from receiptList. When receiptList is null, no row is measured and one divider times (1 - 1)
	 * adds 0, so the height becomes 0.
	 */
	public void setListViewHeight(ListView listView) {
		ProcessDepartmentAdapter departmentAdapter = new ProcessDepartmentAdapter(
				this, data);
		int totalHeight = 0;
		int size = receiptList == null ? 0 : receiptList.length();
		for (int i = 0; i < size; i++) {
			View listItem = departmentAdapter.getView(i, null, listView);
			// measure(0, 0) passes UNSPECIFIED specs, so each row reports its natural height.
			listItem.measure(0, 0);
			totalHeight += listItem.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight
				+ (listView.getDividerHeight() * (listView.getCount() - 1));
		listView.setLayoutParams(params);
	}

	@Override
	public int bindLayout() {
		return R.layout.appeal_item_detail_list;
	}

}
