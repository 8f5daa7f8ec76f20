/*
 * Lists the user's work orders for one category, chosen by the "type" argument, and opens the one
 * the user taps. posthttp asks the server for the rows from startpage to overpage. Its reply is
 * stored in fields and posted to the handler, which either shows the empty view or passes the list
 * built by getListData to the adapter. A tap blocks further taps through isQuerying and sends a
 * detail request through posthttp1; that reply makes the handler open either a detail screen or a
 * department screen. Pull-to-refresh, a matching RedPotEvent and load-more all reset or advance
 * the paging window and the isRefresh flag that getListData reads.
 */
package cn.sh.ideal.activity.appealsearch;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sh.ideal.activity.R;
import cn.sh.ideal.activity.model.WorkOrderModel;
import cn.sh.ideal.application.HotlineApplication;
import cn.sh.ideal.bean.RedPotEvent;
import cn.sh.ideal.comm.BaseFt;
import cn.sh.ideal.comm.CommonAdapter;
import cn.sh.ideal.comm.ViewHolder;
import cn.sh.ideal.posthttp.HttpPostNoFile;
import cn.sh.ideal.posthttp.HttpUrl;
import cn.sh.ideal.rsa.Decrypt;
import cn.sh.ideal.util.BindView;
import cn.sh.ideal.util.GsonHelper;
import cn.sh.ideal.util.Lg;
import cn.sh.ideal.view.MyListView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragTransactQuery extends BaseFt {
	@BindView(R.id.lv_query)
	MyListView lv;
	@BindView(R.id.tv_empty)
	TextView mTvEmpty;

	/**
	 * These are the "what" codes of handler messages: SUCCESS marks a list reply, SUCCESS1 a
	 * detail reply, and TIME_OUT shows a network toast.
	 */
	private static final int SUCCESS = 1;
	private static final int TIME_OUT = 0;
	private static final int SUCCESS1 = 2;
	private static final int COMPLETE = 10;
	/**
	 * 查询时限
	 */
	private static final int TIME_LIMIT = 10000;
	private String content;
	private String title;
	private String date;
	private int queryCategory = 0;
	/**
	 * Window of rows sent to the server: the first page asks for rows 1 to 20, and each load-more
	 * adds 20 to both ends, giving 21 to 40 next.
	 */
	private int startpage = 1;
	private int overpage = 20;
	private JSONArray rpinfoList;
	CommonAdapter adapter;
	/**
	 * True when the pending list reply starts a new list, so getListData clears the list and sets
	 * the load-more state again.
	 */
	private boolean isRefresh = true;
	/**
	 * Decides whether onLoadMore may ask for another window; it is set from the size of the last
	 * reply.
	 */
	private boolean isCanLoad = false;

	private HotlineApplication mApp;
	private static final int READED = 9;
	/**
	 * Work orders collected across pages and handed to the adapter.
	 */
	List<WorkOrderModel> list = new ArrayList<>();
	public static List<Map<String, Object>> data;
	private Handler handler;
	private String begin;
	private String end;
	/**
	 * The returnDesc text of the latest reply from either request, read by the handler.
	 */
	private String returnCode;
	private String userID;
	private String searchTitle;
	private JSONObject retrpinfo;
	/**
	 * The receiptList of the latest detail reply, or null; it decides which screen a tap opens.
	 */
	private JSONArray receiptList;
	private String rpId;
	private WorkOrderModel mSelectModel;
	/**
	 * Set on item tap and cleared in onResume, on a detail request error or on a failure reply, so
	 * taps are ignored until the detail request ends or the user returns.
	 */
	private boolean isQuerying = false;
	private int selectedPot = 0;

	public static FragTransactQuery newInstance(int type) {
		Bundle args = new Bundle();
		args.putInt("type", type);
		FragTransactQuery fragment = new FragTransactQuery();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public int getContentView() {
		try {
			// Exceptions are swallowed here, so with no arguments the category stays 0 and mApp
			// keeps its previous value.
			queryCategory = getArguments().getInt("type", 0);
			mApp = (HotlineApplication) getActivity().getApplication();
		} catch (Exception e) {
		}
		return R.layout.frag_query_category;
	}

	@Override
	public boolean isAddViewToSV() {
		return true;
	}

	@Override
	public boolean isNeedRefresh() {
		return true;
	}

	@Override
	public void initView(View view, Bundle savedInstanceState) {
		try {
			// The order matters: the handler and the adapter must exist before the first request,
			// because its reply is posted to the handler and rendered through the adapter.
			dispatchMsgFromHandlder();
			initAdapter();
			posthttp(true);
			EventBus.getDefault().register(this);
		} catch (Exception e) {
		}
	}

	private void dispatchMsgFromHandlder() {
		try {
			// This no-argument Handler binds to the looper of the thread running initView, so list
			// and screen updates run there.
			handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					switch (msg.what) {

						case SUCCESS:
							if (isRefresh) {
								// Only a fresh load shows the empty view for an "empty" reply. On
								// load-more the reply goes to showDataToUI, where a null
								// rpinfoList leaves the list unchanged.
								if (returnCode.contains("查询为空") || returnCode.contains("暂无数据")) {
									mTvEmpty.setVisibility(View.VISIBLE);
									lv.setVisibility(View.GONE);
									onRequestFinish("加载完成");
								} else {
									showDataToUI();
								}
							} else {
								showDataToUI();
							}
							break;
						case TIME_OUT:
							Toast.makeText(getActivity(), getString(R.string.check_net), Toast.LENGTH_SHORT).show();
							break;

						case SUCCESS1:
							try {
								String returnValue = msg.getData().getString("returnValue");
								// Any reply text other than the queryOk string is shown as a toast
								// and unlocks taps. A success keeps isQuerying set until onResume.
								if (!getString(R.string.queryOk).equals(returnValue)) {
									isQuerying = false;
									Toast.makeText(getActivity(), returnValue, Toast.LENGTH_SHORT).show();
								} else {
									// With no receipts, the detail screen gets the fields cached
									// at tap time. With receipts, the department screen gets the
									// whole selected model.
									if (receiptList == null || receiptList.length() < 1) {
										Intent intent = new Intent(getActivity(), AppealSearchDetailActivity.class);
										intent.putExtra("content", content);
										intent.putExtra("date", date);
										intent.putExtra("rpid", mSelectModel.rpid);
										intent.putExtra("title", title);
										intent.putExtra("from", "2");
										startActivity(intent);
									} else {
										if (mSelectModel != null) {
											intent = new Intent(getActivity(), AppealItemDepartmentActivity.class);
											intent.putExtra("rpid", mSelectModel.rpid);
											intent.putExtra("type", queryCategory);
											intent.putExtra("workOrderModel", mSelectModel);
											startActivity(intent);
										}

									}
								}
							} catch (Exception e) {
							}
							break;
					}

					super.handleMessage(msg);
				}

			};
		} catch (Exception e) {
		}
	}

	private void showDataToUI() {
		mTvEmpty.setVisibility(View.GONE);
		lv.setVisibility(View.VISIBLE);
		adapter.addData(getListData());
		onRequestFinish("加载完成");
	}

	@SuppressWarnings("rawtypes")
	private void initAdapter() {
		adapter = new CommonAdapter<WorkOrderModel>(getActivity(), lv, R.layout.item_query_list_layout) {
			@Override
			public void convert(ViewHolder holder, int i, WorkOrderModel obj) {
				try {
					// Only the first ten characters of startTime are shown. A shorter or null
					// value throws, and the row is then left unfilled.
					String format = obj.startTime.substring(0, 10);
					holder.setText(R.id.tv_name, obj.relTitle).setText(R.id.tv_time, format);
					// The red dot follows the flag set in getListData from the row's receipts.
					holder.setIsShowView(R.id.appeal_search_redpot, obj.isShowRedPot());
				} catch (Exception e) {
				}

			}

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				super.onItemClick(parent, view, position, id);
				Log.e("debugtag", "item click==" + isQuerying);
				// Taps are dropped while a detail request is pending or its result screen is open.
				if (isQuerying) {
					return;
				}
				isQuerying = true;
				try {
					WorkOrderModel item = (WorkOrderModel) adapter.getItem(position);
					if(item != null) {
						// The tapped row's values are kept in fields so the SUCCESS1 branch can
						// build its Intent later.
						selectedPot = position;
						rpId = item.rpid;
						title = item.relTitle;
						content = item.content;
						date = item.startTime;
						mSelectModel = item;
						posthttp1();
					}
				} catch (Exception e) {
				}
			}
		};
	}

	@Override
	public void setListener() {
	}

	@SuppressWarnings("unused")
	@Override
	public void getData(boolean isLoading) {
		Lg.d("error", "+++++++++++++++++++++++++++");
	}

	@Override
	public void onLoadMore() {
		super.onLoadMore();

		if (isCanLoad) {
			// The next reply is appended, not used to rebuild the list; for example, the window
			// moves from 1–20 to 21–40.
			isRefresh = false;
			startpage += 20;
			overpage += 20;
			posthttp(false);
		} else {
			// When no more data is expected, the spinner is ended at once without a request.
			Toast.makeText(getActivity(), "已无更多数据", Toast.LENGTH_SHORT).show();
			onRequestFinish("加载完成");
		}

	}

	@Override
	public void onRefresh() {
		super.onRefresh();
		// Same reset as in onEvent: back to rows 1 to 20, and the list is cleared when the reply
		// arrives.
		isRefresh = true;
		startpage = 1;
		overpage = 20;
		posthttp(true);
	}

	private void posthttp(boolean isShowProgress) {
		try {
			userID = mApp.getUserid();
			JSONObject json = new JSONObject();
			json.put("callMethod", "selectRpinfo");
			json.put("userid", userID);
			json.put("relTitle",searchTitle);
			json.put("begin",begin);
			json.put("end", end);
			// Page bounds and category are sent as strings, not numbers.
			json.put("startpage", "" + startpage);
			json.put("overpage", "" + overpage);
			json.put("rpSubType", "" + queryCategory);

			HttpPostNoFile post = new HttpPostNoFile(new HttpPostNoFile.PostListener() {

				@SuppressWarnings("static-access")
				@Override
				public void onSuccess(String result) {
					try {
						JSONObject reJson = new Decrypt(result).result();
						// getString throws JSONException when returnDesc is absent, and then no
						// message reaches the handler.
						returnCode = reJson.getString("returnDesc");
						// A missing or JSON-null rpinfolist is stored as null, which getListData
						// treats as no new rows.
						if (reJson.isNull("rpinfolist")) {
							rpinfoList = null;
						} else {
							rpinfoList = reJson.getJSONArray("rpinfolist");
						}

						Bundle data = new Bundle();
						data.putString("returnValue", returnCode);
						Message message = handler.obtainMessage(SUCCESS);
						message.setData(data);
						handler.sendMessage(message);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onError(String msg) {
					try {
						JSONObject reJson = new Decrypt(msg).result();
						// The error text goes through Decrypt, which answers null for a body it
						// cannot read, so the loading state ends on every error.
						onRequestFinish("已无更多数据");
					} catch (Exception e) {
					}
				}
			});
			try {
				post.Uploadpost(json, HttpUrl.url_rpinfo);

			} catch (IOException e) {
				e.printStackTrace();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取列表的数据
	 *
	 * @return 累积的工单列表
	 */
	private List<WorkOrderModel> getListData() {
		// On a fresh load this sets load-more from the page size and clears the list first; on
		// load-more it can only switch loading off. For example, 20 rows then 7 rows gives
		// isCanLoad true, then false.
		WorkOrderModel workOrderModel = null;
		if (rpinfoList != null) {
			int len = rpinfoList.length();
			if (isRefresh) {
				if (len < 20) {
					isCanLoad = false;
					setIsCanLoadMore(false);
				} else {
					isCanLoad = true;
					setIsCanLoadMore(true);
				}
				if (list != null && list.size() > 0) {
					list.clear();
				}
			} else {
				// This branch only updates isCanLoad and does not call setIsCanLoadMore.
				if (len < 20) {
					isCanLoad = false;
				}
			}

			for (int i = 0; i < len; i++) {
				try {
					workOrderModel = GsonHelper.jsonStringToObject(rpinfoList.getJSONObject(i).toString(),
							WorkOrderModel.class);
					// A row gets a red dot when its parsed receiptList is non-empty.
					if (workOrderModel.receiptList != null && workOrderModel.receiptList.size() > 0) {
						workOrderModel.setShowRedPot(true);
					} else {
						workOrderModel.setShowRedPot(false);
					}
					// Rows that fail to parse are skipped and the rest are still added.
					list.add(workOrderModel);
				} catch (Exception e) {
				}
			}

		}

		return list;
	}

	@SuppressWarnings("static-access")
	private void posthttp1() {
		try {
			// Requests details for the rpid saved at tap time, on the same URL as the list but
			// with a different callMethod.
			userID = mApp.getUserid();
			JSONObject json = new JSONObject();
			json.put("callMethod", "getRpinfoDtl");
			json.put("userid", userID);
			json.put("rpid", rpId);
			HttpPostNoFile post = new HttpPostNoFile(new HttpPostNoFile.PostListener() {

				@Override
				public void onSuccess(String result) {
					try {
						JSONObject reJson = new Decrypt(result).result();
						returnCode = reJson.getString("returnDesc");
						// getJSONObject throws when retrpinfo is missing, and then the handler is
						// not notified.
						retrpinfo = reJson.getJSONObject("retrpinfo");
						if (retrpinfo.isNull("receiptList")) {
							receiptList = null;
						} else {
							receiptList = retrpinfo.getJSONArray("receiptList");
						}
						Bundle data = new Bundle();
						data.putString("returnValue", returnCode);
						Message msg = handler.obtainMessage(SUCCESS1);
						msg.setData(data);
						handler.sendMessage(msg);
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}

				@Override
				public void onError(String msg) {
					// A failed detail request unlocks taps again.
					isQuerying = false;
				}
			});
			try {
				post.Uploadpost(json, HttpUrl.url_rpinfo);

			} catch (IOException e) {
				e.printStackTrace();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the register call in initView.
		EventBus.getDefault().unregister(this);
	}

	/**
	 * EventBus
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(RedPotEvent event) {
		try {
			if (event != null) {
				// Only events for this fragment's category with action 0 reload it, using the same
				// reset as onRefresh.
				if (queryCategory == event.getType() && event.action == 0) {
					isRefresh = true;
					startpage = 1;
					overpage = 20;
					posthttp(true);
				}
			}
		} catch (Exception e) {
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		isQuerying = false;
		Log.e("debugtag", "onResume");
	}
}
