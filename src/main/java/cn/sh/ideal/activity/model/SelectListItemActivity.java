/*
 * Offers a list of areas or professions, chosen by the incoming "value" extra, and hands the
 * tapped item back to the caller. The extra sets both the title and which array getData turns into
 * name/id rows for SelectAdapter. A row tap writes "name" and "id" onto the received intent and
 * finishes with RESULT_OK. Area names come from R.array.areas and are paired by index with
 * areasId.
 */
package cn.sh.ideal.activity.model;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.sh.ideal.activity.R;
import cn.sh.ideal.adapter.SelectAdapter;
import cn.sh.ideal.comm.EasyBaseAct;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SelectListItemActivity extends EasyBaseAct {
	private TextView mtvTitle;
	private ImageView mBack;
	private Intent intent;
	private String value = "";
	private ListView lv;
	private List<Map<String,Object>> data;
	private String[] areas;
	/**
	 * The same 17 ids as in NewSelectListItemActivity; getData indexes this array by each position
	 * in R.array.areas, so that array must have 17 entries or fewer.
	 */
	private String[] areasId= {"1789","1139","1142","1143","1145","1147","1148","1140","1144","1149","1150","1151","1152","1153","1154","1156","1157"};
	private String[] professions;
	@Override
	public int bindLayout() {
		return R.layout.select_list;
	}

	@Override
	public void initView(View view) {
		// Both arrays are loaded before the extra is read, since getData uses whichever one the
		// value selects.
		areas = this.getResources().getStringArray(R.array.areas);
		professions = this.getResources().getStringArray(R.array.professions);
		try {
			intent = getIntent();
			// getStringExtra returns null rather than throwing when the extra is absent, so null
			// is taken as "" (professions).
			value = intent.getStringExtra("value");
			if (value == null) {
				value = "";
			}
		} catch (Exception e) {
			e.printStackTrace();
			value = "";
		}
		
		mtvTitle=(TextView)findViewById(R.id.select_title);
		// "1" shows selectArea, "2" shows selectAddress, and any other value, including "", shows
		// selectJob.
		if(value.equals("1")){
			mtvTitle.setText(getString(R.string.selectArea));
		}else if(value.equals("2")){
			mtvTitle.setText(getString(R.string.selectAddress));
		}else{
			mtvTitle.setText(getString(R.string.selectJob));
		}
		
		mBack=(ImageView)findViewById(R.id.btn_select_list_back);
		mBack.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				SelectListItemActivity.this.finish();
			}
		});
		
		lv = (ListView) findViewById(R.id.select_list);
		// Built once during setup; the listener below reads this same list by position.
		data = getData();
		SelectAdapter resideMenuAdapter = new SelectAdapter(this,data);
		lv.setAdapter(resideMenuAdapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Returns the picked name and id with RESULT_OK; the id is null for professions.
				String name = (String) SelectListItemActivity.this.data.get(position).get("name");
				String idStr = (String) SelectListItemActivity.this.data.get(position).get("id");
				// The result is the incoming intent itself, so its original extras travel back
				// too.
				intent.putExtra("name", name);
				intent.putExtra("id", idStr);
				SelectListItemActivity.this.setResult(RESULT_OK, intent);
				SelectListItemActivity.this.finish();
			}

		});
	}

	/**
	 * Builds one map per entry: "1" or "2" gives name plus id from the area arrays; anything else
	 * gives a name only from professions.
	 */
	private List<Map<String, Object>> getData() {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

		if(value.equals("1") ||value.equals("2") ){
			for (int i = 0,length=areas.length; i < length; i++) {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("name", areas[i]);
				map.put("id", areasId[i]);
				list.add(map);
			}
		}else{
			for (int i = 0,length=professions.length; i < length; i++) {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("name", professions[i]);
				list.add(map);
			}
		}

		return list;
	}
}
