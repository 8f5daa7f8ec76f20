/*
 * Collects a name, phone, title, content and up to three photos, checks them, and posts them as a
 * JSON "cma" object to a column endpoint, as multipart when photos exist and as a plain post
 * otherwise. Picked photos are decoded, recompressed to picture1.jpg through picture3.jpg in a
 * fixed folder on external storage, and those saved files, not the picked originals, decide what
 * is uploaded. A main-thread Handler receives either a timeout message from a 40-second Timer or a
 * success message built from the decrypted response. Results from the picker, viewer, region and
 * login screens return through onActivityResult, which updates the per-slot paths and flags that
 * the click handlers read.
 */
package cn.sh.ideal.activity.ideal;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.sh.ideal.activity.R;
import cn.sh.ideal.activity.appealsubmit.DisplayActivity;
import cn.sh.ideal.activity.loginregister.LoginActivity;
import cn.sh.ideal.activity.model.SelectListItemActivity;
import cn.sh.ideal.activity.model.SelectPhotoActivity;
import cn.sh.ideal.application.HotlineApplication;
import cn.sh.ideal.comm.BaseAct;
import cn.sh.ideal.posthttp.HttpPostFile;
import cn.sh.ideal.posthttp.HttpPostNoFile;
import cn.sh.ideal.posthttp.HttpUrl;
import cn.sh.ideal.rsa.Decrypt;
import cn.sh.ideal.util.GSImageView;
import cn.sh.ideal.util.GetSDPath;
import cn.sh.ideal.util.StaticMethod;
import cn.sh.ideal.view.MyLoading;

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

public class ColumnPostIdealActivity extends BaseAct{

	private EditText relNameEdit;

	private EditText phoneEdit;

	private EditText metAppealTitle;

	private EditText metAppealContent;

	private EditText metAddress;

	private TextView mtvRegion;

	private TextView tv_input_count;

	private GSImageView mivPhoto1;

	private GSImageView mivPhoto2;

	private GSImageView mivPhoto3;

	private Button mbtnSubmit;

	private Context mContext;

	private HotlineApplication app;

	private static final int TO_SELECT_PHOTO_1 = 1;

	private static final int TO_SELECT_PHOTO_2 = 2;

	private static final int TO_SELECT_PHOTO_3 = 3;

	private static final int TO_DELETE_PHOTO = 4;

	private static final int SELECT = 5;

	private static final int RESET_LOGIN = 8;

	private static final int SUCCESS = 1;

	private static final int TIME_OUT = 0;

	private static final String TAG = "SubmitColumnIdeal";

	/**
	 * Slot flag: 0 means the slot is empty and a click opens the picker; 1 means a photo was
	 * decoded and saved, and a click opens the viewer instead.
	 */
	private int exist1 = 0;

	private int exist2 = 0;
	private int exist3 = 0;

	/**
	 * Original picked paths, used only to build the viewer's list; each is reset to null when the
	 * viewer reports that slot deleted.
	 */
	private String picPath1 = null;
	private String picPath2 = null;
	private String picPath3= null;

	/**
	 * One bitmap is shared by all three slots; it is recycled before each new decode, so only the
	 * latest pick stays in memory.
	 */
	private Bitmap bitmap = null;

	private Handler handler;

	private String phone;

	private String address;

	private String area, areaId;

	/**
	 * Region code to display name, filled by initMap and read once in initView.
	 */
	private Map<String, String> map = new HashMap<String, String>();

	private String appealtitle;

	private String appealcontent;

	private String userName;

	private String userId;

	/**
	 * Read from the launching intent; if it is null or empty, submitHttp refuses to post.
	 */
	private String channelId;

	//超时时间
	private static final int TIME_LIMIT = 40000;

	/**
	 * Created anew by each postHttp and cancelled only when a SUCCESS message is handled.
	 */
	private Timer timer;

	@Override
	public int getContentView() {
		return R.layout.activity_column_post_ideal;
	}

	@Override
	public Object getTitles() {
		// Falls back to an empty title if reading the extra throws.
		try {
			return getIntent().getStringExtra("title");

		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}

	}

	@Override
	public void initView(View view, Bundle savedInstanceState) {
		mContext = this;

		try {
			channelId = getIntent().getStringExtra("CHANNEL_ID");
		} catch (Exception e) {
			channelId = "";
		}

		// Created with no arguments on the main thread, so messages from the Timer thread and the
		// HTTP listeners are handled on the UI thread, where dialogs and toasts can be touched.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {

					// Only the dialog and a network toast are handled here; the request itself
					// keeps running, and a later SUCCESS message is still processed.
					case TIME_OUT:
						MyLoading.getLoadingDialog(mContext).dismiss();

						Toast.makeText(ColumnPostIdealActivity.this, getString(R.string.check_net),
								Toast.LENGTH_SHORT).show();
						break;
					case SUCCESS:
						Bundle bundle = msg.getData();
						String returnCode = bundle.getString("returnCode");
						String returnDesc = bundle.getString("returnDesc");
						// Stops the pending timeout so its toast does not appear after a reply has
						// already arrived.
						timer.cancel();
						MyLoading.getLoadingDialog(mContext).dismiss();
						Toast.makeText(ColumnPostIdealActivity.this, returnDesc, Toast.LENGTH_SHORT).show();

						// Only this code clears the saved pictures and closes the screen; any
						// other code just shows returnDesc and leaves the form filled so the user
						// can retry.
						if (returnCode.equals("CMA0104")) {

							for (int i = 1; i < 4; i++) {

								File imageFile = new File(GetSDPath.getSDPath()
										+ "/Android/data/com.app.12345CityHotLine/picture" + i + ".jpg");
								if (imageFile.exists()) {
									imageFile.delete();
								}
							}

							// File.delete on a directory succeeds only when it is empty, so the
							// folder survives if any other file remains in it.
							File folderFile = new File(GetSDPath.getSDPath()
									+ "/Android/data/com.app.12345CityHotLine/");
							folderFile.delete();

							finish();
						}
						break;
				}

				super.handleMessage(msg);
			}
		};

		app = (HotlineApplication) getApplication();
		// Runs before any pick, because postHttp attaches every picture file that exists, and
		// stale files from an earlier visit would otherwise be uploaded.
		clearPhoto();
		initMap();
		initView();
	}

	/**
	 * Pairs the two arrays by index, so the code array must be at least as long as the name array
	 * or the loop throws.
	 */
	private void initMap() {
		String[] coutries = getResources().getStringArray(R.array.coutries);
		String[] code = getResources().getStringArray(R.array.code);
		for (int i = 0; i < coutries.length; i++) {
			map.put(code[i], coutries[i]);
		}
	}
		

	private void initView() {
		// An empty stored region shows no name; otherwise the name is looked up by code in map.
		areaId = app.getRegion();
		if (areaId.equals("")) {
			area = "";
		}else {
			area = map.get(areaId);
		}
		mtvRegion = (TextView) findViewById(R.id.appeal_submit_region);
		mtvRegion.setText(area);
		mtvRegion.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ColumnPostIdealActivity.this, SelectListItemActivity.class);
				intent.putExtra("value", "1");
				// The selector returns "id" and "name" extras, handled in the SELECT case of
				// onActivityResult.
				startActivityForResult(intent, SELECT);
			}
		});

		relNameEdit = (EditText) findViewById(R.id.appeal_submit_realname);
		phoneEdit = (EditText) findViewById(R.id.appeal_submit_mobile);
		phone = app.getMobile();
		phoneEdit.setText(phone);
		metAddress = (EditText) findViewById(R.id.appeal_submit_address);
		address = app.getAddress();
		metAddress.setText(address);
		metAppealTitle = (EditText) findViewById(R.id.appeal_submit_title);

		metAppealContent = (EditText) findViewById(R.id.appeal_content);
		tv_input_count = (TextView) findViewById(R.id.tv_input_count);
		//输入字符计数设置
		StaticMethod.inputCountWatcher(metAppealContent, tv_input_count);

		mivPhoto1 = (GSImageView) findViewById(R.id.appeal_photo1);
		mivPhoto1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Photo 1 is always first in the list, so position is 0; special stays 1 unless
				// photo 2 is present. Example: photos 1 and 3 give paths [p1, p3] and special 1;
				// photos 1 and 2 give special 0.
				if (exist1 == 0) {
					Intent intent = new Intent(ColumnPostIdealActivity.this, SelectPhotoActivity.class);
					startActivityForResult(intent, TO_SELECT_PHOTO_1);
				} else {
					Intent intent = new Intent(ColumnPostIdealActivity.this, DisplayActivity.class);
					List<String> paths = new ArrayList<String>();
					paths.add(picPath1);

					int special = 1;
					if (picPath2 != null) {
						paths.add(picPath2);
						special = 0;
					}
					if (picPath3 !=null) {
						paths.add(picPath3);
					}

					intent.putStringArrayListExtra("picPath", (ArrayList<String>) paths);
					intent.putExtra("position", 0);
					intent.putExtra("index", 1);
					intent.putExtra("special", special);
					startActivityForResult(intent, TO_DELETE_PHOTO);
				}
			}
		});

		mivPhoto2 = (GSImageView) findViewById(R.id.appeal_photo2);
		mivPhoto2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (exist2 == 0) {
					Intent intent = new Intent(ColumnPostIdealActivity.this, SelectPhotoActivity.class);
					startActivityForResult(intent, TO_SELECT_PHOTO_2);
				} else {
					Intent intent = new Intent(ColumnPostIdealActivity.this, DisplayActivity.class);
					List<String> paths = new ArrayList<String>();

					// position is photo 2's index in the list: 1 when photo 1 precedes it,
					// otherwise 0, with special 2 in that case.
					int position = 0;
					int special = 2;
					if (picPath1 != null) {
						paths.add(picPath1);
						position = 1;
						special = 0;
					}
					paths.add(picPath2);
					if (picPath3 !=null) {
						paths.add(picPath3);
					}

					intent.putStringArrayListExtra("picPath", (ArrayList<String>) paths);
					intent.putExtra("position", position);
					intent.putExtra("special", special);
					intent.putExtra("index", 2);
					startActivityForResult(intent, TO_DELETE_PHOTO);
				}
			}
		});

		mivPhoto3 = (GSImageView) findViewById(R.id.appeal_photo3);
		mivPhoto3.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (exist3 == 0) {

					Intent intent = new Intent(ColumnPostIdealActivity.this, SelectPhotoActivity.class);
					startActivityForResult(intent, TO_SELECT_PHOTO_3);

				} else {

					Intent intent = new Intent(ColumnPostIdealActivity.this, DisplayActivity.class);

					List<String> paths = new ArrayList<>();
					// Trace: photos 1, 2 and 3 give position 2 and special 0; only 2 and 3 give
					// position 1 and special 2; only 1 and 3 give position 1 and special 1; photo
					// 3 alone gives position 0 and special 1.
					int position = 0;
					int special = 1;
					// special value used when the second photo is present
					int specialWithSecond = 2;
					if (picPath1 != null) {
						paths.add(picPath1);
						position++;
						specialWithSecond = 0;
					}
					if (picPath2 != null) {
						paths.add(picPath2);
						position++;
						special = specialWithSecond;
					}

					paths.add(picPath3);

					intent.putStringArrayListExtra("picPath", (ArrayList<String>) paths);
					intent.putExtra("position", position);
					intent.putExtra("special", special);
					intent.putExtra("index", 3);

					startActivityForResult(intent, TO_DELETE_PHOTO);

				}
			}
		});


		mbtnSubmit = (Button) findViewById(R.id.btn_appeal_next);
		mbtnSubmit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				submitHttp();
			}
		});
	}

	private void submitHttp() {

		// Values are copied into fields because postHttp reads them from there rather than taking
		// parameters.
		appealtitle = metAppealTitle.getText().toString();
		appealcontent = metAppealContent.getText().toString();

		userName = relNameEdit.getText().toString();
		phone = phoneEdit.getText().toString();
		userId = app.getUserid();

		// The literal string "null" is treated like a missing id, as is an empty one.
		if (userId == null || userId.equals("null") || userId.equals("")) {

			Toast.makeText(ColumnPostIdealActivity.this, getString(R.string.logOut), Toast.LENGTH_SHORT).show();
			app.setIntentfrom(10);
			Intent intent = new Intent(ColumnPostIdealActivity.this, LoginActivity.class);
			startActivityForResult(intent, RESET_LOGIN);

		} else {
			// Checks run in a fixed order and only the first failure is reported; postHttp runs
			// only when all pass.
			if (userName == null || userName.equals("")) {
				Toast.makeText(ColumnPostIdealActivity.this, "姓名不能为空", Toast.LENGTH_SHORT).show();
			}else if (phone == null || phone.equals("")) {
				Toast.makeText(ColumnPostIdealActivity.this, "联系号码不能为空", Toast.LENGTH_SHORT).show();
			}else if (channelId == null || channelId.equals("")) {

				Toast.makeText(ColumnPostIdealActivity.this, "频道Id不能为空", Toast.LENGTH_SHORT).show();
			}else if (appealtitle == null || appealtitle.equals("")) {
				Toast.makeText(ColumnPostIdealActivity.this, "标题不得为空", Toast.LENGTH_SHORT).show();
			} else if (appealcontent == null || appealcontent.equals("")) {
				Toast.makeText(ColumnPostIdealActivity.this, "内容不能为空", Toast.LENGTH_SHORT).show();
			} else if (appealcontent.length() < 50) {
				Toast.makeText(ColumnPostIdealActivity.this, "内容不得少于50字", Toast.LENGTH_SHORT).show();
			} else {
				postHttp();
			}
		}
	}

	private void postHttp() {
		MyLoading.getLoadingDialog(mContext).show();
		// Collects the saved pictures in slot order 1 to 3, skipping slots with no file.
		List<File> files = new ArrayList<File>();
		for (int i = 1; i < 4; i++) {
			File file = new File(GetSDPath.getSDPath() + "/Android/data/com.app.12345CityHotLine/picture" + i + ".jpg");
			if (file.exists()) {
				files.add(file);
			}
		}

		JSONObject jsonObject = new JSONObject();


		try {
			JSONObject cma = new JSONObject();
			cma.put("callMethod", "addCityMgrAdvice");
			cma.put("relName", userName);
			cma.put("relPhoneno", phone);
			cma.put("relTitle", appealtitle + "");
			cma.put("content", appealcontent + "");
			cma.put("source", "2");
			cma.put("userid", "" + userId);
			cma.put("channelId", channelId);
			// The flag matches the branch below, which chooses the multipart uploader only when
			// files is non-empty.
			if (files.size() > 0) {
				cma.put("isAnnex", "1");// 带图
			} else {
				cma.put("isAnnex", "0");// 不带图片
			}
			jsonObject.put("cma", cma);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Scheduled before the upload starts, so the TIME_OUT message fires 40000 ms later unless
		// SUCCESS cancels it first.
		timer = new Timer();
		TimerTask timerTask = new TimerTask() {
			@Override
			public void run() {
				sendTimeOutMsg();
			}

			private void sendTimeOutMsg() {
				Message message = new Message();
				message.what = TIME_OUT;
				handler.sendMessage(message);
			}
		};
		timer.schedule(timerTask, TIME_LIMIT);
		if (files.size() > 0) {
			HttpPostFile httpPostFile = new HttpPostFile(new HttpPostFile.PostListener() {

				@Override
				public void onSuccess(String response) {
					try {
						// If the decrypted reply lacks either key, the exception is only printed
						// and no message is sent, so the loading dialog stays until the timeout
						// fires.
						JSONObject json = new Decrypt(response).result();
						String returnCode = json.getString("returnCode");
						String returnDesc = json.getString("returnDesc");
						Bundle bundle = new Bundle();
						bundle.putString("returnCode", returnCode);
						bundle.putString("returnDesc", returnDesc);

						Message msg = handler.obtainMessage(SUCCESS);
						msg.setData(bundle);
						handler.sendMessage(msg);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				// Nothing is sent here, so after a failed request the dialog is dismissed only by
				// the TIME_OUT message.
				@Override
				public void onError(String error) {

				}
			});
			try {
				// A failure to start the upload is only logged; the timer still runs and later
				// dismisses the dialog.
				httpPostFile.Uploadpost(files, jsonObject, HttpUrl.url_post_column);
			} catch (IOException e) {
				Log.i(TAG, e.getMessage() + "");
				e.printStackTrace();
			}
		} else {
			HttpPostNoFile httpPostNoFile = new HttpPostNoFile(new HttpPostNoFile.PostListener() {
				@Override
				public void onSuccess(String response) {
					try {
						JSONObject json = new Decrypt(response).result();
						String returnCode = json.getString("returnCode");
						String returnDesc = json.getString("returnDesc");
						Bundle bundle = new Bundle();
						bundle.putString("returnCode", returnCode);
						bundle.putString("returnDesc", returnDesc);

						Message msg = handler.obtainMessage(SUCCESS);
						msg.setData(bundle);
						handler.sendMessage(msg);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onError(String error) {

				}
			});
			try {
				httpPostNoFile.Uploadpost(jsonObject, HttpUrl.url_post_column);
			} catch (IOException e) {
				Log.i("IDeal", e.getMessage() + "");
				e.printStackTrace();
			}
		}
	}

	/**
	 * Removes the three saved upload files, but not the folder, so the next post starts with no
	 * attachments.
	 */
	private void clearPhoto() {
		for (int i = 1; i < 4; i++) {
			File imageFile = new File(GetSDPath.getSDPath() + "/Android/data/com.app.12345CityHotLine/picture" + i
					+ ".jpg");
			if (imageFile.exists()) {
				imageFile.delete();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (resultCode == RESULT_OK) {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			// RGB_565 uses 2 bytes per pixel instead of 4, halving memory for the decoded photo.
			opts.inPreferredConfig = Bitmap.Config.RGB_565;
			opts.inPurgeable = true;
			opts.inInputShareable = true;

			switch (requestCode) {
				case TO_SELECT_PHOTO_1:
					picPath1 = data.getStringExtra("photo_path");
					if (bitmap != null)
						bitmap.recycle();
					// A null bitmap means the file could not be decoded; the slot then stays empty
					// and nothing is saved.
					bitmap = BitmapFactory.decodeFile(picPath1, opts);

					if (bitmap == null) {
						Toast.makeText(ColumnPostIdealActivity.this, getString(R.string.wrongPic), Toast.LENGTH_SHORT)
								.show();
					} else {
						mivPhoto1.displayThumbImage("file://" + picPath1);
						try {
							// exist1 is set even if saving throws, so the slot can show a photo
							// whose file was never written and therefore is not uploaded.
							saveFile(bitmap, "picture1.jpg");
						} catch (IOException e) {
							Log.i(TAG, e.getMessage());
							e.printStackTrace();
						}
						exist1 = 1;
					}

					break;

				case TO_SELECT_PHOTO_2:
					picPath2 = data.getStringExtra("photo_path");
					if (bitmap != null)
						bitmap.recycle();
					bitmap = BitmapFactory.decodeFile(picPath2, opts);
					if (bitmap == null) {
						Toast.makeText(ColumnPostIdealActivity.this, getString(R.string.wrongPic), Toast.LENGTH_SHORT)
								.show();
					} else {
						mivPhoto2.displayThumbImage("file://" + picPath2);
						try {
							saveFile(bitmap, "picture2.jpg");
						} catch (IOException e) {
							Log.i(TAG, e.getMessage());
							e.printStackTrace();
						}
						exist2 = 1;
					}

					break;

				case TO_SELECT_PHOTO_3:
					picPath3 = data.getStringExtra("photo_path");
					// Unlike slots 1 and 2, the thumbnail is shown before decoding, so it appears
					// even when decoding fails and exist3 stays 0.
					mivPhoto3.displayThumbImage("file://" + picPath3);
					if (bitmap != null)
						bitmap.recycle();
					bitmap = BitmapFactory.decodeFile(picPath3, opts);
					if (bitmap == null) {
						Toast.makeText(ColumnPostIdealActivity.this, getString(R.string.wrongPic), Toast.LENGTH_SHORT)
								.show();
					} else {
						try {
							saveFile(bitmap, "picture3.jpg");
						} catch (IOException e) {
							Log.i(TAG, e.getMessage());
							e.printStackTrace();
						}
						exist3 = 1;
					}

					break;

				case SELECT:
					// Updates only the stored id and the label; postHttp does not send the region.
					areaId = data.getStringExtra("id");
					area = data.getStringExtra("name");
					mtvRegion.setText(area);
					break;
				case TO_DELETE_PHOTO:

					// A missing extra gives 0, which falls through to the slot-3 branch.
					int index = data.getIntExtra("index", 0);

					if (index == 1) {

						mivPhoto1.delete();
						picPath1 = null;
						exist1 = 0;

					} else if (index == 2) {

						mivPhoto2.delete();
						picPath2 = null;
						exist2 = 0;
					} else {
						mivPhoto3.delete();
						picPath3 = null;
						exist3 = 0;
					}
					// Maps index 1 or 2 to itself and any other value to 3, matching the branch
					// taken above; for example, index 0 deletes picture3.jpg.
					new File(GetSDPath.getSDPath() + "/Android/data/com.app.12345CityHotLine/picture" + (index == 1 || index == 2 ? index : 3) + ".jpg").delete();

					break;
			}
		} else if (resultCode == RESULT_CANCELED) {
			// The login screen returns canceled after a log-in and when the user backs out alike;
			// the submit is retried only once a user id is held.
			if (requestCode == RESET_LOGIN) {
				userId = app.getUserid();
				if (userId != null && !userId.equals("null") && !userId.equals("")) {
					submitHttp();
				}
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	public void saveFile(Bitmap bm, String fileName) throws IOException {
		// mkdir creates only the last folder level, so the data folder under the storage root must
		// already exist for the save to succeed.
		String tempPath = GetSDPath.getSDPath() + "/Android/data/com.app.12345CityHotLine/";
		File myCaptureFile = new File(tempPath);
		if (!myCaptureFile.exists()) {
			myCaptureFile.mkdir();
		}
		File path = new File(tempPath + fileName);
		compressBmpToFile(bm, path);

	}

	@Override
	public void setListener() {

	}

	/**
	 * Encodes at quality 80, then re-encodes from the bitmap if the result is too big. Example:
	 * 819200 bytes is 800 KB, over 500, so it is redone at quality 50; 1.5 MB is redone at 30;
	 * exactly 500 KB is kept at 80.
	 */
	public void compressBmpToFile(Bitmap bmp, File file) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int options = 80;
		bmp.compress(Bitmap.CompressFormat.JPEG, options, baos);
		if (baos.toByteArray().length / 1024 > 1024) { // 判断如果图片大于1M,进行压缩
			baos.reset(); // 重置baos即清空baos
			bmp.compress(Bitmap.CompressFormat.JPEG, 30, baos);// 以质量30重新压缩，把压缩后的数据存放到baos中
		} else if (baos.toByteArray().length / 1024 > 500) {
			baos.reset();
			bmp.compress(Bitmap.CompressFormat.JPEG, 50, baos);
		}

		// Write errors are only printed, so the file may be missing or partial while the caller
		// still marks the slot filled.
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			out.write(baos.toByteArray());
			out.flush();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void getData(boolean refresh) {

	}
}
