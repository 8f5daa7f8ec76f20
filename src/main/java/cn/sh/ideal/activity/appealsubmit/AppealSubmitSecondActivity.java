/*
 * Second page of an appeal submission: it collects a title, content, event address, region, a
 * public or non-public choice and up to three photos, then posts them along with the first page's
 * data taken from the launch intent. initView(View) builds the region list and a Handler and reads
 * the intent extras; the no-argument initView wires the widgets and restores a draft kept on the
 * application object. Each chosen photo is recompressed into a pictureN.jpg file in one directory
 * under the external storage root. postHttp uploads whichever of those files exist, together with
 * a JSON body, and both a 40-second timer and the server reply report back through the handler.
 * The back button saves the draft and deletes the photo files; a reply whose text matches
 * R.string.suqiu clears the draft, deletes the photos and finishes with RESULT_OK.
 */
package cn.sh.ideal.activity.appealsubmit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sh.ideal.activity.R;
import cn.sh.ideal.activity.loginregister.LoginActivity;
import cn.sh.ideal.activity.model.SelectListItemActivity;
import cn.sh.ideal.activity.model.SelectPhotoActivity;
import cn.sh.ideal.application.HotlineApplication;
import cn.sh.ideal.comm.EasyBaseAct;
import cn.sh.ideal.posthttp.HttpPostFile;
import cn.sh.ideal.posthttp.HttpUrl;
import cn.sh.ideal.rsa.Decrypt;
import cn.sh.ideal.util.GSImageView;
import cn.sh.ideal.util.GetSDPath;
import cn.sh.ideal.util.StaticMethod;
import cn.sh.ideal.view.MyLoading;

import com.baidu.location.LocationClient;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description:诉求提交第二页
 */

public class AppealSubmitSecondActivity extends EasyBaseAct {
	private final static String TAG = "SubmitAppeal";
	private EditText metEventAddress;
	private EditText metAppealContent;
	private EditText metAppealTitle;
	private ImageView mivPublic;
	private ImageView mivNoPublic;
	private ImageView mBack;
	private LinearLayout mllPublic;
	private LinearLayout mllNoPublic;
	private GSImageView mivPhoto1;
	private GSImageView mivPhoto2;
	private GSImageView mivPhoto3;
	private TextView tv_input_count;
	private TextView mtvEventRegion;
	private Context mContext;
	private Button mbtnSubmit;
	private Intent intent;
	/**
	 * Only one decoded Bitmap is held at a time; each new photo result recycles the previous one
	 * before decoding.
	 */
	private Bitmap bitmap;// 所取的照片
	private Handler handler;
	public LocationClient mLocationClient;
	private ArrayList<Map<String, Object>> list;
	private HotlineApplication app;
	/**
	 * SUCCESS, LOCATE_SUCCESS, LOCATE_FAILED and TIME_OUT are handler message codes, while the
	 * TO_* constants, SELECT and RESET_LOGIN are request codes. SUCCESS and TO_SELECT_PHOTO_1 can
	 * both be 1 because the two sets never meet.
	 */
	private static final int SUCCESS = 1;
	private static final int SELECT = 5;
	private static final int LOCATE_SUCCESS = 6;
	private static final int LOCATE_FAILED = 7;
	private static final int RESET_LOGIN = 8;
	private static final int CANCEL_RESET_LOGIN = 9;
	/**
	 * The number of each photo request code also names its temporary file: 1 maps to picture1.jpg,
	 * 2 to picture2.jpg, 3 to picture3.jpg.
	 */
	private static final int TO_SELECT_PHOTO_1 = 1;
	private static final int TO_SELECT_PHOTO_2 = 2;
	private static final int TO_SELECT_PHOTO_3 = 3;
	private static final int TO_DELETE_PHOTO = 4;
	private static final int TIME_OUT = 0;
	// 设置超时时间
	private static final int TIME_LIMIT = 40000;
	// 返回第一页需要保存的信息
	private String appealtitle, appealcontent, eventaddress, eventArea;


	private String phone, realname, address, email, zip;
	private String areaId;
	private String userId;
	private String[] areas;
	private String[] areasId;
	/**
	 * Sent as relArea. Only the region picker result or a located district that matches a list
	 * name sets it; otherwise it stays "".
	 */
	private String eventAreaId = "";
	private String birthDay;
	private int sex, hidden, reply;
	private String id;
	/**
	 * Sent as isSecret. It starts at 0, and only a tap on the public row sets it to 1.
	 */
	private int secret = 0;
	// 照片存在标识符
	private int exist1 = 0, exist2 = 0, exist3 = 0;
	
	// 照片路径
	private String picPath1 = null, picPath2 = null, picPath3 = null;

	/**
	 * A new Timer is created on each post, and only the SUCCESS branch cancels it.
	 */
	private Timer timer;



	@Override
	public int bindLayout() {

		return R.layout.appeal_submit_second;
	}

	@Override
	public void initView(View view) {
		mContext = this;

		//增加城区信息小项
		initArea();
		app = (HotlineApplication) getApplication();
		// The Handler is bound to the thread that runs initView. Timer and upload callbacks
		// therefore post here instead of touching views directly.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case SUCCESS:
					String msgStr = msg.getData().getString("returnValue");
					// Stops the pending 40-second TIME_OUT so the check-network toast does not
					// follow a reply.
					timer.cancel();
					MyLoading.getLoadingDialog(mContext).dismiss();
					// The draft title, content and address are cleared on every reply, whether or
					// not the page then closes.
					app.setAppealtitle("");
					app.setAppealcontent("");
					app.setEventaddress("");
					Toast.makeText(AppealSubmitSecondActivity.this, msgStr, Toast.LENGTH_SHORT).show();
					// Only a reply whose text equals R.string.suqiu deletes the photos and closes
					// the page; any other reply is just shown as a toast, and the user stays on
					// the page.
					if(getString(R.string.suqiu).equals(msgStr)){
						for(int i = 1;i<4;i++){
							File  file1 = new File(GetSDPath.getSDPath() + "/Android/data/com.app.12345CityHotLine/picture"+i+".jpg");
							if (file1.exists()) {
								file1.delete();
							}
						}
						// File.delete on a directory succeeds only when it is empty, so this
						// removes the photo directory only if nothing else remains in it.
						File file1 = new File(GetSDPath.getSDPath() + "/Android/data/com.app.12345CityHotLine/");
						file1.delete();
						// Hands the launching intent back unchanged with RESULT_OK.
						setResult(Activity.RESULT_OK, intent);
						InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(metEventAddress.getWindowToken(), 0);
						finish();
					}					
					break;
				case LOCATE_SUCCESS:
					mLocationClient.stop();
					MyLoading.getLoadingDialog(mContext).dismiss();
					// The located address arrives as a Bundle in msg.obj. An empty "addrStr"
					// counts as a failure, and a null one would throw here.
					Bundle b = (Bundle) msg.obj;
					if (!b.getString("addrStr").equals("")) {

						metEventAddress.setText(b.getString("addrStr"));
						mtvEventRegion.setText(b.getString("district"));
						// Linear search for the district name among the region names. If nothing
						// matches, eventAreaId keeps its previous value even though the region
						// text shows the district.
						for (int i = 0; i < list.size(); i++) {
							Map<String, Object> map = list.get(i);
							String data = map.get("name").toString();
							if (data.equals(b.getString("district"))) {
								eventAreaId = (String) map.get("id");
								break;
							}
						}
					} else {
						Toast.makeText(
								AppealSubmitSecondActivity.this,
								getString(R.string.locate_failed),
								Toast.LENGTH_SHORT).show();
					}
					break;
				// 显示网络情况
				case TIME_OUT:
					// Reached only when the timer fires first, 40000 ms after postHttp. The upload
					// itself is not stopped, so a later reply is still handled by SUCCESS.
					MyLoading.getLoadingDialog(mContext).dismiss();
					Toast.makeText(AppealSubmitSecondActivity.this,
							getString(R.string.check_net), Toast.LENGTH_SHORT)
							.show();
					break;
				case LOCATE_FAILED:
					Toast.makeText(AppealSubmitSecondActivity.this,
							getString(R.string.locate_failed),
							Toast.LENGTH_SHORT).show();
					mLocationClient.stop();
					MyLoading.getLoadingDialog(mContext).dismiss();
					break;
				}
				super.handleMessage(msg);
			}
		};

		// The extras hold the first page's personal data; a missing bundle would throw on the next
		// lines. The values are sent in the JSON body unchanged.
		intent = this.getIntent();
		Bundle bundle = this.getIntent().getExtras();
		areaId = bundle.getString("region");// 服务地区编号
		phone = bundle.getString("relPhone");// 被反应人电话
		realname = bundle.getString("realname");// 被反应人真实姓名
		address = bundle.getString("address");// 被反应人地址
		email = bundle.getString("email");// 被反应人邮箱
		zip = bundle.getString("zipcode");// 被反应人邮编
		sex = bundle.getInt("sex");// 性别
		hidden = bundle.getInt("isHidden");

		reply = bundle.getInt("isNeedreply");
		// 获得第一页的所填写的数据
		initView(); 
	}

	/**
	 * areas and code are parallel arrays. Entry i pairs areas[i] as "name" with code[i] as "id",
	 * so code must have at least as many entries as areas.
	 */
	private void initArea() {
		areas = getResources().getStringArray(R.array.areas);
		areasId = getResources().getStringArray(R.array.code);
		list = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < areas.length; i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("name", areas[i]);
			map.put("id", areasId[i]);
			list.add(map);
		}
	}
	
	/**
	 * Starts by clearing leftover photo files. postHttp uploads every pictureN.jpg that exists, so
	 * files from an earlier visit would otherwise be sent with this appeal.
	 */
	private void initView() {
		clearPhoto();
		mtvEventRegion = (TextView) findViewById(R.id.appeal_submit_event_region);
		mtvEventRegion.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AppealSubmitSecondActivity.this,
						SelectListItemActivity.class);
				intent.putExtra("value", "2");
				startActivityForResult(intent, SELECT);
			}
		});
		tv_input_count = (TextView) findViewById(R.id.tv_input_count);
		metEventAddress = (EditText) findViewById(R.id.appeal_submit_event_address);
		metAppealContent = (EditText) findViewById(R.id.appeal_content);
		metAppealTitle = (EditText) findViewById(R.id.appeal_title);
		// Restores the draft that the back button stores on app, so text typed before leaving
		// reappears.
		eventaddress = app.getEventaddress();
		appealcontent = app.getAppealcontent();
		appealtitle = app.getAppealtitle();

		eventArea = app.getEnventarea();
		metEventAddress.setText(eventaddress);
		metAppealContent.setText(appealcontent);
		metAppealTitle.setText(appealtitle);
		mtvEventRegion.setText(eventArea);
		mllPublic = (LinearLayout) findViewById(R.id.appeal_public);
		mllNoPublic = (LinearLayout) findViewById(R.id.appeal_nopublic);
		mivPublic = (ImageView) findViewById(R.id.appeal_submit_public);
		mivNoPublic = (ImageView) findViewById(R.id.appeal_submit_nopublic);
		StaticMethod.inputCountWatcher(metAppealContent, tv_input_count);
		// The two rows act as a radio pair: each tap changes the images and secret only when the
		// choice actually changes.
		mllPublic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (secret == 0) {
					mivPublic.setImageResource(R.drawable.select_circle_able);
					mivNoPublic.setImageResource(R.drawable.select_circle_disable);
					secret = 1;
				}
			}
		});

		mllNoPublic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (secret == 1) {
					mivPublic.setImageResource(R.drawable.select_circle_disable);
					mivNoPublic.setImageResource(R.drawable.select_circle_able);
					secret = 0;

				}
			}
		});
		mBack = (ImageView) findViewById(R.id.btn_appeal_submit_second_back);
		mBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Saves all four fields to app before closing, including the region text, which a
				// success reply does not clear.
				appealtitle = metAppealTitle.getText().toString();
				app.setAppealtitle(appealtitle);
				appealcontent = metAppealContent.getText().toString();
				app.setAppealcontent(appealcontent);
				eventaddress = metEventAddress.getText().toString();
				app.setEventaddress(eventaddress);// 传给界面1
				eventArea = mtvEventRegion.getText().toString();
				app.setEnventarea(eventArea);
				
				// Deletes the compressed copies; the files the picker returned at picPath1 to
				// picPath3 are left alone.
				for(int i = 1; i<4 ; i++){
					File picture = new File(
							GetSDPath.getSDPath() + "/Android/data/com.app.12345CityHotLine/picture"+i+".jpg");
					if (picture.exists()) {
						picture.delete();
					}
				}
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(metEventAddress.getWindowToken(), 0);
				finish();
			}
		});
		mivPhoto1 = (GSImageView) findViewById(R.id.appeal_photo1);
		mivPhoto1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (exist1 == 0) {
						Intent intent = new Intent(
								AppealSubmitSecondActivity.this,
								SelectPhotoActivity.class);
						startActivityForResult(intent, TO_SELECT_PHOTO_1);
				} else {
					Intent intent = new Intent(
							AppealSubmitSecondActivity.this,
							DisplayActivity.class);
					// The viewer gets the non-null original paths in slot order, the position of
					// the tapped photo in that list, an "index" naming the slot, and a "special"
					// value. Here position is always 0, and special is 1 only when there is no
					// second photo.
					List<String> paths = new ArrayList<String>();
					paths.add(picPath1);
					int special=0;
					if(picPath2!=null){
						paths.add(picPath2);
						special = 0;
					}else{
						special = 1;
					}
					if(picPath3!=null){
						paths.add(picPath3);
			
					}
					intent.putStringArrayListExtra("picPath", (ArrayList<String>)paths);
					intent.putExtra("position",0);
					intent.putExtra("index",1);
					intent.putExtra("special", special);
					startActivityForResult(intent,TO_DELETE_PHOTO);
				}
			}
		});
		mivPhoto2 = (GSImageView) findViewById(R.id.appeal_photo2);
		mivPhoto2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (exist2 == 0) {
					Intent intent = new Intent(AppealSubmitSecondActivity.this, SelectPhotoActivity.class);
					startActivityForResult(intent, TO_SELECT_PHOTO_2);
				} else {
					Intent intent = new Intent(
							AppealSubmitSecondActivity.this,
							DisplayActivity.class);
					List<String> paths = new ArrayList<String>();
					// Position is the number of filled slots before photo 2: with photo 1 present,
					// paths are [p1, p2, (p3)] and position is 1. Special is 2 when photo 1 is
					// absent, otherwise 0.
					int position=0;
					int special=0;
					if(picPath1!=null){
						paths.add(picPath1);
						position = 1;
					}else {special = 2;}
					paths.add(picPath2);
					if(picPath3!=null){
						paths.add(picPath3);
					}
					intent.putStringArrayListExtra("picPath", (ArrayList<String>)paths);
					intent.putExtra("position",position);
					intent.putExtra("special", special);
					intent.putExtra("index", 2);
					startActivityForResult(intent,TO_DELETE_PHOTO);
				}
			}
		});
		mivPhoto3 = (GSImageView) findViewById(R.id.appeal_photo3);
		mivPhoto3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (exist3 == 0) {
					Intent intent = new Intent(AppealSubmitSecondActivity.this, SelectPhotoActivity.class);
					startActivityForResult(intent, TO_SELECT_PHOTO_3);
				} else {
					Intent intent = new Intent( AppealSubmitSecondActivity.this, DisplayActivity.class);
					List<String> paths = new ArrayList<String>();
					// Position counts the filled slots before photo 3. With only photo 1 present,
					// paths are [p1, p3], position is 1 and special stays 1. With photos 1 and 2
					// present, position is 2 and special is 0; with only photo 2 present, position
					// is 1 and special is 2.
					int position=0;
					int special=1;
					// special 值在第二张照片存在时使用
					int specialWithSecond;
					if(picPath1!=null){
						paths.add(picPath1);
						position=1;
						specialWithSecond=0;
					}else {specialWithSecond=2;}
					if(picPath2!=null){
						paths.add(picPath2);
						position++;
						special=specialWithSecond;
					}
					paths.add(picPath3);
					intent.putStringArrayListExtra("picPath", (ArrayList<String>)paths);
					intent.putExtra("position",position);
					intent.putExtra("special", special);
					intent.putExtra("index", 3);
					startActivityForResult(intent,TO_DELETE_PHOTO);
				}
			}
		});
		mbtnSubmit = (Button) findViewById(R.id.btn_appeal_submit);
		mbtnSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// submitHttp does not read its argument.
				submitHttp(0);
			}
		});
	}

	/**
	 * Reads the four fields, checks login, derives birthDay, then validates in order: title,
	 * region, address, content. Only the first failing check shows a toast, and postHttp runs only
	 * when all four pass.
	 */
	private void submitHttp(int flag) {
		appealtitle = metAppealTitle.getText().toString(); // 诉求标题
		appealcontent = metAppealContent.getText().toString();// 诉求内容
		eventaddress = metEventAddress.getText().toString();// 诉求地址
		eventArea = mtvEventRegion.getText().toString();// 诉求区域

		userId = app.getUserid();
		id = app.getId();

		// A null, "null" or empty user id sends the user to log in under RESET_LOGIN;
		// onActivityResult retries this method when the login screen returns.
		if (userId==null||userId.equals("null")||userId.equals("")) {
			Toast.makeText(AppealSubmitSecondActivity.this,
					getString(R.string.logOut), Toast.LENGTH_SHORT).show();
			app.setIntentfrom(10);
			startActivityForResult(new Intent(
					AppealSubmitSecondActivity.this, LoginActivity.class),
					RESET_LOGIN);
		} else {
			if (id != null && !id.equals("null") && !id.equals("")) {

				// Characters 6 to 13 of id are regrouped with hyphens. If those characters read d0
				// to d7, the result is "d0d1d2d3-d4d5-d6d7". Any id shorter than 14 characters
				// makes substring throw here.
				birthDay =  id.substring(6, 10)+'-'+id.substring(10, 12)+'-'+id.substring(12, 14);	
			} else {
				birthDay="";
			}
			// 检测
			if (appealtitle != null && !appealtitle.equals("")) {
				// 诉求标题不为空
				if (eventArea != null && !eventArea.equals("")) {
					// 诉求区域不为空
					if (eventaddress != null && !eventaddress.equals("")) {
						// 地址不为空
						if (appealcontent != null && !appealcontent.equals("")) {
							// 诉求内容不为空
							// 发送到服务器
							postHttp();
						} else {
							Toast.makeText(AppealSubmitSecondActivity.this,
									getString(R.string.thingNull),
									Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(AppealSubmitSecondActivity.this,
								getString(R.string.addressNull),
								Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(AppealSubmitSecondActivity.this,
							getString(R.string.contentNull), Toast.LENGTH_SHORT)
							.show();
				}

			} else {
				Toast.makeText(AppealSubmitSecondActivity.this,
						getString(R.string.nameNull), Toast.LENGTH_SHORT)
						.show();
			}
		}

	}
	/**
	 * Removes picture1.jpg to picture3.jpg from the photo directory if they exist; a missing file
	 * is skipped.
	 */
	private void clearPhoto(){
		for(int i = 1; i<4 ; i++){
			File picture = new File(
					GetSDPath.getSDPath() + "/Android/data/com.app.12345CityHotLine/picture"+i+".jpg");
			if (picture.exists()) {
				picture.delete();
			}
		}
	}
	

	/**
	 * Shows the loading dialog, collects the existing photo files in slot order, builds the JSON
	 * body, arms the timeout and starts the upload. The dialog is dismissed only by the SUCCESS or
	 * TIME_OUT handler branches.
	 */
	private void postHttp() {
		MyLoading.getLoadingDialog(mContext).show();

		List<File> files = new ArrayList<File>();
		// Only files that exist are included, so the list can hold zero to three files, and gaps
		// are dropped: photos in slots 1 and 3 give a two-file list.
		for(int i = 1; i<4 ; i++){
			File picture = new File(
					GetSDPath.getSDPath() + "/Android/data/com.app.12345CityHotLine/picture"+i+".jpg");
			if (picture.exists()) {
				files.add(picture);
			}
		}
	


		JSONObject json = new JSONObject();
		try {
			json.put("callMethod", "saveRpinfo");
			// Prefixing with "" turns each value into a string; a null field is sent as the text
			// "null".
			json.put("birthDay", "" + birthDay);
			json.put("userid", "" + userId);
			json.put("realName", "" + realname);
			json.put("relPhone", "" + phone);
			json.put("region", "" + areaId);
			json.put("address", "" + address);
			// The int fields are put inside their own try, so an exception there is swallowed and
			// the remaining keys are still added.
			try {
				json.put("isHidden", hidden);
				json.put("isNeedreply", reply);
				json.put("sex", sex);
				json.put("isSecret", secret);
			} catch (Exception ioe) {

			}
			json.put("email", "" + email);
			json.put("zipcode", "" + zip);
			json.put("relTitle", "" + appealtitle);
			json.put("relArea", "" + eventAreaId);
			json.put("relAddress", "" + eventaddress);
			json.put("content", "" + appealcontent);
			json.put("source", "2");

		} catch (JSONException js) {
			js.printStackTrace();
		}

		// The TimerTask runs on the Timer's own thread and only posts TIME_OUT, leaving the dialog
		// and the toast to the handler.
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

		HttpPostFile upload = new HttpPostFile(new HttpPostFile.PostListener() {

			@Override
			public void onSuccess(String result) {
				try {
					// The raw response is passed through Decrypt, and "returnDesc" from the
					// resulting JSON is forwarded as the SUCCESS message text. A missing key
					// throws JSONException, and the loading dialog then stays until TIME_OUT.
					Decrypt d = new Decrypt(result);
					JSONObject o = d.result();
					String str = o.getString("returnDesc");
					Bundle b = new Bundle();
					b.putString("returnValue", str);
					Message msg = handler.obtainMessage(SUCCESS);
					msg.setData(b);
					handler.sendMessage(msg);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onError(String msg) {

			}

		});
		try {
			// An IOException here is only logged. The loading dialog and the timer stay active
			// until TIME_OUT fires.
			upload.Uploadpost(files, json, HttpUrl.url_rpinfo);

		} catch (IOException e) {
			Log.i(TAG, e.getMessage() + "");
			e.printStackTrace();
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			// RGB_565 uses 2 bytes per pixel instead of 4 for ARGB_8888, which halves the memory
			// of the decoded photo before it is recompressed.
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inPreferredConfig = Bitmap.Config.RGB_565;
			opts.inPurgeable = true;
			opts.inInputShareable = true;

			switch (requestCode) {
			case TO_SELECT_PHOTO_1:
				// picPathN keeps the picker's original path for the thumbnail and viewer; the
				// compressed copy saved below is what gets uploaded.
				picPath1 = data.getStringExtra("photo_path");
				if (bitmap != null) {
					bitmap.recycle();
				}
				bitmap = BitmapFactory.decodeFile(picPath1, opts);
				// 压缩图片后再进行保存
				if (bitmap == null) {
					Toast.makeText(AppealSubmitSecondActivity.this,
							getString(R.string.wrongPic), Toast.LENGTH_SHORT)
							.show();
				} else {
			
					mivPhoto1.displayThumbImage("file://"+picPath1);
					try {
						// If saving fails, the exception is only logged and exist1 is still set to
						// 1.
						saveFile(bitmap, "picture1.jpg");
					} catch (IOException e) {
						Log.i(TAG, e.getMessage() + "");
						e.printStackTrace();
					}
					exist1 = 1;
				}
				break;

			case TO_SELECT_PHOTO_2:
				picPath2 = data.getStringExtra("photo_path");
				if (bitmap != null) {
					bitmap.recycle();
				}
				bitmap = BitmapFactory.decodeFile(picPath2, opts);
				// 压缩图片后再进行保存
				if (bitmap == null) {
					Toast.makeText(AppealSubmitSecondActivity.this,
							getString(R.string.wrongPic), Toast.LENGTH_SHORT)
							.show();
				} else {

					mivPhoto2.displayThumbImage("file://"+picPath2);
					try {
						saveFile(bitmap, "picture2.jpg");
					} catch (IOException e) {
						Log.i(TAG, e.getMessage() + "");
						e.printStackTrace();
					}
					exist2 = 1;
				}
				break;

			case TO_SELECT_PHOTO_3:
				picPath3 = data.getStringExtra("photo_path");
				mivPhoto3.displayThumbImage("file://"+picPath3);
				if (bitmap != null) {
					bitmap.recycle();
				}
				bitmap = BitmapFactory.decodeFile(picPath3, opts);
				// 压缩图片后再进行保存
				if (bitmap == null) {
					Toast.makeText(AppealSubmitSecondActivity.this,
							getString(R.string.wrongPic), Toast.LENGTH_SHORT)
							.show();
				} else {
					try {
						saveFile(bitmap, "picture3.jpg");
					} catch (IOException e) {
						Log.i(TAG, e.getMessage() + "");
						e.printStackTrace();
					}
					exist3 = 1;
				}
				break;
			// The region picker returns both the id sent as relArea and the display name.
			case SELECT:
				eventAreaId = data.getStringExtra("id");
				eventArea = data.getStringExtra("name");
				mtvEventRegion.setText(eventArea);
				break;
			case TO_DELETE_PHOTO:
				// Any index other than 1 or 2, including the default 0, is treated as slot 3, both
				// here and in the file name below.
				int index = data.getIntExtra("index", 0);
				if(index==1){
					mivPhoto1.delete();
					picPath1 = null;
					exist1 = 0;
				}else if(index==2){
					mivPhoto2.delete();
					picPath2 = null;
					exist2 = 0;
				}else{
					mivPhoto3.delete();
					picPath3 = null;
					exist3 = 0;
				}
				// Deletes that slot's compressed copy so postHttp no longer uploads it.
				new File(GetSDPath.getSDPath() + "/Android/data/com.app.12345CityHotLine/picture" + (index == 1 || index == 2 ? index : 3) + ".jpg").delete();
				break;
			}

		} else {
			// The login screen returns canceled both after a log-in and when the user backs out, so
			// the submit is tried again only when app now holds a user id.
			if (resultCode == Activity.RESULT_CANCELED) {
				switch (requestCode) {
				case RESET_LOGIN:
					userId = app.getUserid();
					if (userId != null && !userId.equals("null") && !userId.equals("")) {
						submitHttp(1);
					}
					break;

				default:

					break;
				}

			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}



	/**
	 * Creates only the final directory level if it is absent; mkdir fails when a parent is
	 * missing, and the write below then fails inside compressBmpToFile.
	 */
	public void saveFile(Bitmap bm, String fileName) throws IOException {
		// 如果不存在就再创建
		String path = GetSDPath.getSDPath() + "/Android/data/com.app.12345CityHotLine/";
		
		File dirFile = new File(path);
		if (!dirFile.exists()) {
			dirFile.mkdir();
		}
		compressBmpToFile(bm, new File(path + fileName));
	}

	/**
	 * 压缩bitmap到底层文件，压缩质量取决于图片大小
	 */
	public void compressBmpToFile(Bitmap bmp, File file) {
		// Compresses at quality 80 first, then measures the output in whole KB with integer
		// division. Over 1024 KB it recompresses at quality 30; over 500 KB, at 50. For example,
		// 524,800 bytes gives 512 KB and a quality-50 pass, while 512,500 bytes gives exactly 500
		// and keeps quality 80.
		ByteArrayOutputStream baos = null;
		byte[] bytes;
		FileOutputStream fos = null;
		try {
			baos = new ByteArrayOutputStream();
			// 此处的80表示压缩质量为80
			bmp.compress(Bitmap.CompressFormat.JPEG, 80, baos);

			if (baos.toByteArray().length / 1024 > 1024) {
				// 判断如果图片大于1M，进一步压缩
				baos.reset();// 重置baos即清空baos
				bmp.compress(Bitmap.CompressFormat.JPEG, 30, baos);// 以质量30重新压缩，把压缩后的数据存放到baos中
			} else if (baos.toByteArray().length / 1024 > 500) {
				// 判断如果图片大于500KB，进一步压缩
				baos.reset();// 重置baos即清空baos
				bmp.compress(Bitmap.CompressFormat.JPEG, 50, baos);// 以质量50重新压缩，把压缩后的数据存放到baos中
			}
			// Only the final pass is written. Any failure is printed and swallowed, so callers
			// never see an exception from this method.
			bytes = baos.toByteArray();
			fos = new FileOutputStream(file);
			fos.write(bytes);
			fos.flush();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

}
