/*
 * Searches points of interest by a typed keyword within one fixed city and lists the names on each
 * returned page of up to 20. The search button starts the query. The listener stores the result
 * and its page index and posts updateUIRunnable to rebuild the list. The next-page button requests
 * further pages, whose results come back through the same listener.
 */
package cn.renmevik.app;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import cn.renmevik.search.MKPoiResult;
import cn.renmevik.search.MKSearch;
import cn.renmevik.search.MKSearchListener;

import java.util.ArrayList;
import java.util.List;

import net.elbedor.search.PoiRcd;
import net.zaltavan.app.R;

public class NCISearchActivity extends ListActivity {
	private EditText mKey;
	private Button mSearch;
	private ProgressDialog progressDialog;

	private MKSearch mMKSearch;
	private int index = 0;
	private Button btnNextPage;
	private MKPoiResult poiResult;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.poisearch_activity);
		progressDialog = new ProgressDialog(this);
		mMKSearch = new MKSearch();
		mMKSearch.setPoiPageCapacity(20);
		mMKSearch.setOnMKSearchListener(new MKSearchListener() {
			public void onGetPoiResult(MKPoiResult res, int type, int error) {
				progressDialog.dismiss();
				if (error != 0 || res == null) {
					Toast.makeText(NCISearchActivity.this, "抱歉，未找到结果",Toast.LENGTH_LONG).show();
					return;
				}else {
					poiResult = res;
					index =  poiResult.getPageIndex();
					updateUIHandler.post(updateUIRunnable);
				}
				
			}
		});
		
		mKey = (EditText) findViewById(R.id.et_key);
		mSearch = (Button) findViewById(R.id.btn_search);
		mSearch.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// An empty keyword is rejected with a message before the progress dialog appears,
				// so no search or dismiss follows.
				if (mKey.getText().toString().length() == 0) {
					Toast.makeText(NCISearchActivity.this, "关键字不能为空", Toast.LENGTH_LONG).show();
				} else {
					progressDialog.setMessage("正在查询,请稍候...");
					progressDialog.show();
					mMKSearch.nciSearchInCity("上海市",mKey.getText().toString());
				}
			}
		});

		btnNextPage = (Button) findViewById(R.id.btn_next);
		btnNextPage.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// index is advanced before the request and replaced by the result's page index
				// when that result arrives.
				mMKSearch.goToPoiPage(++index);
			}
		});
	}

	protected void onListItemClick(ListView l, View v, int position, long id) {
		// Ignores taps when the current page is empty; otherwise the row position maps directly to
		// getPoi on the current page.
		if(poiResult.getCurrentNumPois() <=0)
			return;
		PoiRcd onePOI = poiResult.getPoi(position);
		Toast.makeText(
				NCISearchActivity.this,
				"名称:" + onePOI.strPoiName + "\n" + "X=" + onePOI.PoiCoorX + "\n"
						+ "Y=" + onePOI.PoiCoorY + "\n" + "ID=" + onePOI.strPoiID
						+ "\n" + "地址=" + onePOI.strPoiAddress, Toast.LENGTH_SHORT).show();

	}

	/**
	 * Created on the thread that constructs the activity, so the list is rebuilt on that thread
	 * after the callback posts to it.
	 */
	Handler updateUIHandler = new Handler();
	Runnable updateUIRunnable = new Runnable() {
		public void run() {
			if(index >= poiResult.getNumPages()){
				btnNextPage.setVisibility(View.GONE);
			}else {
				btnNextPage.setVisibility(View.VISIBLE);
			}
			List<String> data = new ArrayList<String>();
			// Rows cover only the current page, read by index through getCurrentNumPois and
			// getPoi.
			for (int i = 0; i < poiResult.getCurrentNumPois(); i++) {
				data.add(poiResult.getPoi(i).strPoiName);
			}
			
			MyListAdapter adapter = new MyListAdapter(getApplicationContext(), data);
			setListAdapter(adapter);
		}
	};
}
