/*
 * Lets the user pick one of eight facility categories and lists matching points of interest near a
 * fixed coordinate, up to 20 per page. Each category button stores its type and calls
 * sendPoiSearchMsg. The search listener then stores the result and its page index and posts
 * updateUIRunnable, which rebuilds the list and shows or hides the next-page button. The next-page
 * button requests the following page, and that result comes back through the same listener.
 */
package cn.renmevik.app;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import cn.renmevik.search.MKPoiResult;
import cn.renmevik.search.MKSearch;
import cn.renmevik.search.MKSearchListener;

import java.util.ArrayList;
import java.util.List;

import net.elbedor.search.PoiRcd;
import net.zaltavan.app.R;

public class NCIAroundSearchActivity extends ListActivity {
	private ProgressDialog progressDialog;

	private Handler handler;
	private HandlerThread handlerThread;
	private MKSearch mMKSearch;

	/**
	 * Holds the last chosen category; sendPoiSearchMsg reads it, so each click handler sets it
	 * before calling.
	 */
	private MKSearch.Type type;
	/**
	 * Current page number; the next-page button bumps it before sending the request, and each
	 * result then overwrites it.
	 */
	private int index = 0;
	private Button btnNextPage;
	private MKPoiResult poiResult;
	private static final String[] items = { "联勤保障", "消防机构", "应急联动", "灭火预案",
			"取水码头", "消防水池", "消防水鹤", "消防栓", };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.nci_aroundsearch_activity);
		progressDialog = new ProgressDialog(this);
		mMKSearch = new MKSearch();
		mMKSearch.setPoiPageCapacity(20);
		mMKSearch.setOnMKSearchListener(new MKSearchListener() {
			public void onGetPoiResult(MKPoiResult res, int type, int error) {
				// The dialog is dismissed first so it closes on both the failure and the success
				// path.
				progressDialog.dismiss();
				if (error != 0 || res == null) {
					Toast.makeText(NCIAroundSearchActivity.this, "抱歉，未找到结果", Toast.LENGTH_LONG).show();
					return;
				} else {
					poiResult = res;
					// The result's own page index replaces the value the next-page button
					// advanced, so the button logic works from the page actually returned.
					index = poiResult.getPageIndex();
					// The list and the button are changed only inside updateUIRunnable, which runs
					// through updateUIHandler.
					updateUIHandler.post(updateUIRunnable);
				}
			}
		});

		LinearLayout l = null;
		l = (LinearLayout) findViewById(R.id.dinner_btn);
		l.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				type = MKSearch.Type.LQBZDW;
				sendPoiSearchMsg();
			}
		});

		l = (LinearLayout) findViewById(R.id.ktv_btn);
		l.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				type = MKSearch.Type.XFJG;
				sendPoiSearchMsg();
			}
		});
		l = (LinearLayout) findViewById(R.id.bank_btn);
		l.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				type = MKSearch.Type.YJLDDW;
				sendPoiSearchMsg();
			}
		});
		l = (LinearLayout) findViewById(R.id.hospital_btn);
		l.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				type = MKSearch.Type.MHYADW;
				sendPoiSearchMsg();
			}
		});
		l = (LinearLayout) findViewById(R.id.qsmt_btn);
		l.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				type = MKSearch.Type.QSMT;
				sendPoiSearchMsg();
			}
		});
		l = (LinearLayout) findViewById(R.id.xfsc_btn);
		l.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				type = MKSearch.Type.SC;
				sendPoiSearchMsg();
			}
		});
		l = (LinearLayout) findViewById(R.id.xfsh_btn);
		l.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				type = MKSearch.Type.SH;
				sendPoiSearchMsg();
			}
		});
		l = (LinearLayout) findViewById(R.id.xfs_btn);
		l.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				type = MKSearch.Type.XFS;
				sendPoiSearchMsg();
			}
		});

		btnNextPage = (Button) findViewById(R.id.btn_next);
		btnNextPage.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Pre-increments index so the request asks for the page after the one shown; the
				// listener then resets index from the returned result.
				mMKSearch.goToPoiPage(++index);
			}
		});
	}

	private void sendPoiSearchMsg() {
		progressDialog.setMessage("正在检索");
		progressDialog.show();
		// The search center and the 3000 radius are fixed here; only the category changes between
		// calls.
		int radius = 3000;
		double latitude = 31.2425181;
		double longitude = 121.5182533;
		mMKSearch.nciSearchNearBy(longitude, latitude, type, radius);

	}

	/**
	 * A Handler built without a Looper binds to the thread that constructs the activity, so posted
	 * runnables run on that thread.
	 */
	Handler updateUIHandler = new Handler();

	Runnable updateUIRunnable = new Runnable() {
		public void run() {
			// Example: with 3 pages, index 2 keeps the button visible, while index 3 or more hides
			// it.
			if (index >= poiResult.getNumPages()) {
				btnNextPage.setVisibility(View.GONE);
			} else {
				btnNextPage.setVisibility(View.VISIBLE);
			}
			List<String> data = new ArrayList<String>();
			// Names are taken from getAllPoi in order, one row per entry.
			for (int i = 0; i < poiResult.getAllPoi().size(); i++) {
				data.add(poiResult.getAllPoi().get(i).strPoiName);
			}
			MyListAdapter adapter = new MyListAdapter(getApplicationContext(), data);
			setListAdapter(adapter);
		}
	};

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// Ignores taps when the current page reports no entries; otherwise the row position is
		// passed straight to getPoi.
		if (poiResult.getCurrentNumPois() <= 0)
			return;
		PoiRcd onePOI = poiResult.getPoi(position);
		Toast.makeText(
				NCIAroundSearchActivity.this,
				"名称:" + onePOI.strPoiName + "\n" + "X=" + onePOI.PoiCoorX + "\n"
						+ "Y=" + onePOI.PoiCoorY + "\n" + "ID=" + onePOI.strPoiID
						+ "\n", Toast.LENGTH_SHORT).show();
	}
}
