/*
 * Shows a pick list chosen by the "value" extra ("1" or "2" for areas, anything else for
 * professions) and returns the tapped entry to the caller. initView loads the string arrays, reads
 * the extra, sets the title, builds the rows with getData and attaches a click listener. On a tap,
 * the row's "name" and "id" are put on the received intent, which goes back with RESULT_OK. Area
 * rows pair R.array.newareas with areasId by index; profession rows have no id.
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

/**
 * @decription 主要实现选择地区与工作行业业务的选择
 *
 */
public class NewSelectListItemActivity extends EasyBaseAct {
	private TextView mtvTitle;//顶部标题
	private ImageView mBack;//顶部后退按钮
	private Intent intent;
	private String value = "";//当前需要操作的业务状态值：1-选择所在地区；2-选择上班地址；其他-选择工作行业
	private ListView lv;
	private List<Map<String,Object>> data;//listview显示的内容
	private String[] areas;//地区名称定义
	/**
	 * Seventeen ids. getData reads areasId[i] for each area index, so R.array.newareas must not
	 * have more entries than this, or an ArrayIndexOutOfBoundsException follows.
	 */
	private String[] areasId= {"1789","1139","1142","1143","1145","1147","1148","1140","1144",
			                   "1149","1150","1151","1152","1153","1154","1156","1157"};//地区的ID定义
	private String[] professions;//工作行业
	@Override
	public int bindLayout() {
		return R.layout.select_list;
	}

	@Override
	public void initView(View view) {
		//获取选择列表数组信息
		areas = this.getResources().getStringArray(R.array.newareas);//所在地区的选择列表
		professions = this.getResources().getStringArray(R.array.professions);//工作行业的选择列表
		
		//获取跳转到该活动的Intent
		intent = getIntent();
		try {
			// A missing extra gives null, not an exception, so it is taken as "" (professions).
			value = intent.getStringExtra("value");//根据该value值来显示列表中的具体内容
			if (value == null) {
				value = "";
			}
		} catch (Exception e) {
			e.printStackTrace();
			value = "";
		}
		
		mtvTitle=(TextView)findViewById(R.id.select_title);
		// "1" and "2" differ only in the title; getData gives both the same area list.
		if(value.equals("1")){
			mtvTitle.setText(getString(R.string.selectArea));//选择所在地区
		}else if(value.equals("2")){
			mtvTitle.setText(getString(R.string.selectAddress));//选择上班地址
		}else{
			mtvTitle.setText(getString(R.string.selectJob));//选择工作行业
		}
		
		mBack=(ImageView)findViewById(R.id.btn_select_list_back);
		mBack.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				NewSelectListItemActivity.this.finish();
			}
		});
		
		lv = (ListView) findViewById(R.id.select_list);
		// Kept in a field so the click listener can look up the tapped row by its position.
		data = getData();
		SelectAdapter resideMenuAdapter = new SelectAdapter(this,data);
		lv.setAdapter(resideMenuAdapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Sends the chosen name and id back on the incoming intent with RESULT_OK.
				String name = (String) NewSelectListItemActivity.this.data.get(position).get("name");
				String idStr = (String) NewSelectListItemActivity.this.data.get(position).get("id");
				// The incoming intent is reused as the result, so the extras it arrived with, such
				// as "value", are returned along with name and id.
				intent.putExtra("name", name);
				intent.putExtra("id", idStr);
				NewSelectListItemActivity.this.setResult(RESULT_OK, intent);
				NewSelectListItemActivity.this.finish();
			}

		});
	}
	/**
	 * 功能描述：配置显示在页面中的内容
	 * @return 返回显示内容的集合
	 */
	private List<Map<String, Object>> getData() {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

		// Rows follow array order, so row i holds areas[i] with areasId[i].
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
				// No "id" is stored, so a tapped profession row returns an id of null.
				list.add(map);
			}
		}

		return list;
	}
}
