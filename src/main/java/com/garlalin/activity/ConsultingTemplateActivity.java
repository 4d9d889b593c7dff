/*
 * Collects a consultation request from the user: a free-text description of at least ten
 * characters, optional photos and structured profile fields loaded from the server. init reads the
 * expert and source extras and builds the views, and initView starts loadProfileInfo to fill the
 * field list. The Next button runs next(), which after check() goes to freeConsult when source is
 * "air_flow_free". Otherwise it goes to updateConsultingInfo when the expert's IM price is zero or
 * less, and to goBuyConsultCard when it is above zero. Before leaving, the fields content,
 * profile_desc and picPaths are set, then passed as extras to the chat or follow-up screen.
 */
package com.garlalin.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.util.ImageUtils;
import com.google.gson.Gson;
import com.ta.utdid2.android.utils.StringUtils;
import com.garlalin.BaseActivity;
import com.garlalin.R;
import com.garlalin.activity.tool.ShowBigImage;
import com.garlalin.adapter.ContentAdapter;
import com.garlalin.adapter.ImageAdapter;
import com.garlalin.bean.AnswerInfo;
import com.garlalin.bean.CaseImgInfo;
import com.garlalin.bean.ContentInfo;
import com.garlalin.bean.ExpertInfo;
import com.garlalin.bean.ImOrderInfo;
import com.garlalin.bean.ImageUploadInfo;
import com.garlalin.bean.MultiChoiceInfo;
import com.garlalin.config.ConstHttpProp;
import com.garlalin.http.HttpError;
import com.garlalin.http.HttpResult;
import com.garlalin.http.HttpSetting;
import com.garlalin.http.HttpTask;
import com.garlalin.tool.DateUtil;
import com.garlalin.tool.FileService;
import com.garlalin.tool.JSONObjectProxy;
import com.garlalin.view.MyListView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ConsultingTemplateActivity extends BaseActivity {
	/**
	 * Request code for the card purchase screen; onActivityResult opens the chat when a RESULT_OK
	 * comes back under this code.
	 */
	private static final int REQUEST_BUY_CONSULT_CARD = 33;
	private EditText consult_content;
	private GridView consult_photo;
	private ImageAdapter adapter;
	/**
	 * Request code for photo selection; results under it are read through their "photo_path"
	 * extra.
	 */
	public static final int TO_SELECT_PHOTO = 3;
	/**
	 * Comma-separated local photo paths: appended in onActivityResult and filtered in deleteImg,
	 * with the empty string meaning no photos.
	 */
	private String picPaths = "";
	private MyListView content_list;
	private ContentAdapter content_adapter;
	private ExpertInfo expert;
	/**
	 * content holds the trimmed description set by check(); source selects the free-consult branch
	 * in next().
	 */
	private String source, content;
	/**
	 * Summary built by createProfileDesc during check() and sent along as the "profile_desc"
	 * extra.
	 */
	private String profile_desc = "";

	@Override
	protected void setCurrentContentView() {
		setContentView(R.layout.free_consulting_layout);
	}

	@Override
	protected void init(Bundle savedInstanceState) {
		setTitleText(R.string.consulting_info);
		// The back button hides the keyboard, then asks for confirmation instead of leaving at
		// once.
		setTitleLeftBtn(R.string.back, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideSoftInput();
				showConfirmDialog();
			}
		});
		setTitleBtnRight(R.string.next, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				next();
			}
		});
		// next() calls expert.getIm_price() whenever source is not "air_flow_free", so callers
		// taking that path must supply this extra.
		expert = getIntent().getParcelableExtra("expert");
		source = getIntent().getStringExtra("source");
		initView();
	}

	/**
	 * The branches run only when check() passes, and check() also fills content and profile_desc
	 * for every branch. For example, an expert with price 0 and any other source goes straight to
	 * updateConsultingInfo, while a price of 15 opens the purchase screen.
	 */
	private void next() {
		if (check()) {
			hideSoftInput();
			if ("air_flow_free".equals(source)) {
				freeConsult();
			} else
			{
				if (expert.getIm_price() <= 0) {
					updateConsultingInfo();
				} else {
					goBuyConsultCard();
				}
			}
		}
	}

	private void initView() {
		content_list = (MyListView) findViewById(R.id.content_list);
		content_adapter = new ContentAdapter(ConsultingTemplateActivity.this);
		content_list.setAdapter(content_adapter);
		consult_content = (EditText) findViewById(R.id.consult_content);
		consult_photo = (GridView) findViewById(R.id.consult_photo);
		// Adapter callbacks: retransmission does nothing here, deleteImg keeps picPaths in step
		// with removed images, and clickZoom opens the full-size image.
		adapter = new ImageAdapter(getCurrentActivity()) {
			@Override
			public void retransmission(ImageUploadInfo info) {
			}

			@Override
			public void deleteImg(String indentifier) {
				// Rebuilds picPaths without any entry equal to the identifier, which is the file
				// path set in onActivityResult. For example, "a,b,c" with identifier "b" gives
				// "a,c", and removing the only path gives "". Duplicate entries equal to the
				// identifier are all dropped.
				if (!StringUtils.isEmpty(picPaths)) {
					String[] img_paths = picPaths.split(",");
					String img_path = "";
					for (String item : img_paths) {
						if (!indentifier.equals(item)) {
							if ("".equals(img_path)) {
								img_path = item;
							} else {
								img_path = img_path + "," + item;
							}
						}
					}
					picPaths = img_path;

				}
			}

			@Override
			public void clickZoom(ImageUploadInfo info) {
		    	Intent intent = new Intent(ConsultingTemplateActivity.this, ShowBigImage.class);
		    	// The stored local file path is parsed as a Uri and handed over under "uri".
		    	Uri uri = Uri.parse(info.getFile_path());
		    	intent.putExtra("uri", uri);
		    	startActivity(intent);
			}
		};
		consult_photo.setAdapter(adapter);
		// Profile fields load asynchronously once content_adapter exists, because onEnd appends to
		// it.
		loadProfileInfo();
	}

	/**
	 * Accepts a trimmed description of 10 or more characters. On success it stores content and
	 * builds profile_desc from the current adapter data as side effects; otherwise it shows a
	 * toast and returns false. For example, "  headache  " trims to 8 characters and fails.
	 */
	private boolean check() {
		boolean valid = false;
		if (consult_content.getText().toString().trim() != null
				&& consult_content.getText().toString().trim().length() >= 10) {
			content = consult_content.getText().toString().trim();
			profile_desc = createProfileDesc(content_adapter.getData());
			valid = true;
		} else {
			Toast.makeText(getCurrentActivity(), "请填写10字以上病历描述", Toast.LENGTH_SHORT)
					.show();
		}
		return valid;
	}

	private void loadProfileInfo() {
		// On success == 0, the "items" array under "data" is converted by ContentInfo.tolist and
		// appended to the field list. Other success values, a missing data object, and errors
		// other than code 101 are ignored without feedback.
		HttpTask httpTask = new HttpTask(this) {
			@Override
			public void onStart() {
			}

			@Override
			public void onEnd(HttpResult httpResult) {
				if (httpResult != null && httpResult.getJsonObject() != null) {
					JSONObjectProxy json = httpResult.getJsonObject();
					int success = json.getIntOrNull("success");
					if (success == 0) {
						JSONObjectProxy data = json.getJSONObjectOrNull("data");
						if (data != null) {
							List<ContentInfo> list = ContentInfo
									.tolist(data.getJSONArrayOrNull("items"));
							content_adapter.addData(list);
						}
					}
				}
			}

			@Override
			public void onError(HttpError httpError) {
				if (httpError != null) {
					if (httpError.getErrorCode() == 101) {
						Toast.makeText(getCurrentActivity(),
								"网络连接错误，请稍后再试！", Toast.LENGTH_SHORT)
								.show();
					}
				}
			}

			@Override
			public void onProgress(int progress, int total) {

			}
		};
		HttpSetting httpSetting = new HttpSetting();
		httpSetting.setFunctionId("/profiles/init");
		httpSetting.setUrl("https://api.example/api/v4/");
		httpSetting.setType(ConstHttpProp.TYPE_JSON);
		httpTask.executes(httpSetting);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		String picPath = null;
		// Only RESULT_OK results are handled; any other result code goes straight to super.
		if (resultCode == RESULT_OK) {
			if (requestCode == TO_SELECT_PHOTO) {
				// The chosen path serves as both file path and identifier, so deleteImg can match
				// it back in picPaths.
				picPath = data.getStringExtra("photo_path");
				if (picPath != null) {
					// A thumbnail is made, or reused if it already exists, and decoded into the
					// drawable shown in the photo grid.
					CaseImgInfo img = CompressThumbImage(picPath);
					Bitmap bm = FileService.getImage(img.getLocal_thumb());
					Drawable drawable = new BitmapDrawable(getResources(), bm);

					ImageUploadInfo uoloadInfo = new ImageUploadInfo();
					uoloadInfo.setFile_path(picPath);
					uoloadInfo.setIs_finish(true);
					uoloadInfo.setDrawable(drawable);
					uoloadInfo.setIndentifier(picPath);
					adapter.addData(uoloadInfo);
					if (StringUtils.isEmpty(picPaths)) {
						picPaths = picPath;
					} else {
						picPaths += "," + picPath;
					}
				}

			} else if (requestCode == ContentAdapter.REQUEST_INTEGER) {
				String name = data.getStringExtra("name");
				int value = data.getIntExtra("value", 0);
				content_adapter.updateValue(name, value);
			} else if (requestCode == ContentAdapter.REQUEST_FLOAT) {
				String name = data.getStringExtra("name");
				double value = data.getDoubleExtra("value", 0);
				content_adapter.updateValue(name, value);
			} else if (requestCode == ContentAdapter.REQUEST_STRING) {
				String name = data.getStringExtra("name");
				String value = data.getStringExtra("value");
				content_adapter.updateValue(name, value);
			} else if (requestCode == ContentAdapter.REQUEST_DATE) {
				String name = data.getStringExtra("name");
				String value = data.getStringExtra("value");
				content_adapter.updateValue(name, value);
			} else if (requestCode == ContentAdapter.REQUEST_CHOICES) {
				ArrayList<MultiChoiceInfo> choices = data
						.getParcelableArrayListExtra("choices");
				String title = data.getStringExtra("title");
				content_adapter.updateChoices(title, choices);
			} else if (requestCode == REQUEST_BUY_CONSULT_CARD) {
				Intent intent = new Intent(getCurrentActivity(),
						ChatActivity.class);
				intent.putExtra("expert", expert);
				intent.putExtra("chat_type", 1);
				intent.putExtra("content", content);
				intent.putExtra("pic_paths", picPaths);
				intent.putExtra("profile_desc", profile_desc);
				startActivity(intent);
				finish();
			}
		}
		// super runs for every result, including request codes not handled above.
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * The window's content view is set after show(), once the dialog window exists. The ok button
	 * finishes the activity, while cancel only dismisses the dialog.
	 */
	private void showConfirmDialog() {
		final AlertDialog dlg = new AlertDialog.Builder(getCurrentActivity())
				.create();
		dlg.show();
		Window window = dlg.getWindow();
		window.setContentView(R.layout.dialog_layout);
		TextView title = (TextView) window.findViewById(R.id.title);
		title.setText("退出确认");
		TextView content = (TextView) window.findViewById(R.id.content);
		content.setText("是否退出此次咨询？");
		Button ok = (Button) window.findViewById(R.id.ok);
		Button cancle = (Button) window.findViewById(R.id.cancle);
		ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				dlg.dismiss();
			}
		});
		cancle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dlg.dismiss();
			}
		});
		// Clearing these flags lets the dialog window take focus and input-method interaction, and
		// the input mode asks for the soft keyboard to be shown.
		window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
				| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
		window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean backFlag;
		// The back key is consumed and left to the confirmation dialog; other keys keep default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			showConfirmDialog();
			backFlag = true;
		} else {
			backFlag = super.onKeyDown(keyCode, event);
		}
		return backFlag;
	}

	/**
	 * 根据本地的全路径 获取本地缩略图，并保存在CaseImgInfo的缩略路径下
	 */
	public CaseImgInfo CompressThumbImage(String local_file) {
		// Thumbnail name is "thumb_" plus the file name, with its last extension replaced by
		// ".img"; for example, /x/photo.jpg gives thumb_photo.img in getThumbPath(). An existing
		// file at that path is reused; otherwise the image is decoded through
		// ImageUtils.decodeScaleImage with 100, 100 and saved. A null input returns null.
		CaseImgInfo info = null;
		if (local_file != null) {
			info = new CaseImgInfo();
			String thumb_name = "thumb_"
					+ local_file.substring(local_file.lastIndexOf("/") + 1);
			int dotIndex = thumb_name.lastIndexOf(".");
			// Because of the "thumb_" prefix, any dot found is past index 0. For example,
			// ".hidden" becomes "thumb_.hidden", with a dot at index 6, giving "thumb_.img"; a
			// name with no dot is kept as is.
			if (dotIndex > 0) {
				String main_name = thumb_name.substring(0, dotIndex);
				thumb_name = main_name + ".img";
			}
			String local_thumb_name = getThumbPath() + "/" + thumb_name;
			info.setLocal_thumb(local_thumb_name);
			File thumb = new File(local_thumb_name);

			if (!thumb.exists()) {
				// 存的缩图
				Bitmap bm = ImageUtils.decodeScaleImage(local_file,
						100, 100);
				// info already has local_thumb set, so saveThumbImage takes its first branch and
				// writes to that path. Its return value then replaces the stored path.
				String local_thumb = saveThumbImage(info, bm);
				info.setLocal_thumb(local_thumb);
			}
		}
		return info;
	}

	/**
	 * 获取sdcard缩略图的保存位置
	 */
	public String getThumbPath() {
		// Creates garlalin/image/case/thumb under external storage when it does not exist, then
		// returns its absolute path.
		File rootFile = Environment.getExternalStorageDirectory();
		String subPath = "/image/case/thumb/";// 文件的存放路径
		String newdir = "garlalin" + subPath;
		File newFile = new File(rootFile, newdir);
		if (!newFile.exists()) {
			newFile.mkdirs();
		}
		return newFile.getAbsolutePath();
	}

	/**
	 * 保存病历图片的缩略图
	 */
	public String saveThumbImage(CaseImgInfo img, Bitmap bm) {
		// Writes the bitmap to img's thumbnail path when one is set. Otherwise it derives "thumb_"
		// plus the original file name, keeping the extension, in the thumbnail folder and records
		// that on img before saving. It returns what FileService.saveBitmap returns, or null when
		// img is null or has neither path.
		String thumb_img = null;
		if (img != null) {
			if (img.getLocal_thumb() != null) {
				thumb_img = FileService.saveBitmap(bm, img.getLocal_thumb());
			} else if (img.getLocal_file() != null
					&& !img.getLocal_file().trim().equals("")) {
				String local_filename = img.getLocal_file();
				thumb_img = "thumb_"
						+ local_filename.substring(local_filename
								.lastIndexOf("/") + 1);
				thumb_img = getThumbPath() + "/" + thumb_img;
				img.setLocal_thumb(thumb_img);
				thumb_img = FileService.saveBitmap(bm, img.getLocal_thumb());
			}
		}
		return thumb_img;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The keyboard is hidden whenever the activity pauses.
		hideSoftInput();
	}

	private void hideSoftInput() {
		InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// 隐藏软键盘
		if (getCurrentFocus() != null) {
			im.hideSoftInputFromWindow(getCurrentFocus()
					.getApplicationWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/*
	 * 结构化病历描述
	 */
	private String createProfileDesc(List<ContentInfo> contents) {
		// Builds a summary inside full-width parentheses, with each item followed by a full-width
		// comma. The name value comes first; gender is written as the male character only for
		// "male" and as female for any other value. Age is worked out from birthday by
		// DateUtil.tansToAge, and matching disease option titles sit inside brackets. Other field
		// names are skipped, and an empty or null list gives just the two parentheses.
		StringBuffer strBuf = new StringBuffer();
		strBuf.append("（");
		if (contents != null && contents.size() > 0) {
			for (ContentInfo content : contents) {
				if ("name".equals(content.getName())) {
					strBuf.append(content.getValue()).append("，");
				} else if ("gender".equals(content.getName())) {
					if ("male".equals(content.getValue())) {
						strBuf.append("男").append("，");
					} else {
						strBuf.append("女").append("，");
					}
				} else if ("birthday".equals(content.getName())) {
					if (content.getValue() != null) {
						String birthday = content.getValue().toString();
						strBuf.append(DateUtil.tansToAge(birthday)).append("，");
					}
				} else if ("disease".equals(content.getName())) {
					List<AnswerInfo> options = content.getOptions();
					String diseaseValue = content.getValue() != null ? content.getValue().toString() : "";
					if (options != null && options.size() > 0) {
						strBuf.append("【");
						for (AnswerInfo option : options) {
							// Matching is by substring, so a stored value "1,3" matches options
							// whose values are "1" and "3".
							if (diseaseValue.contains(option.getValue())) {
								strBuf.append(option.getTitle()).append("，");
							}
						}
						strBuf.append("】");
					}
				}
			}
		}
		strBuf.append("）");
		return strBuf.toString();
	}

	/**
	 * 进入购买咨询卡
	 */
	private void goBuyConsultCard() {
		Intent intent = new Intent(this, BuyConsultCardActivity.class);
		// Passes the expert id and consult type "graphic"; the outcome returns through
		// onActivityResult under REQUEST_BUY_CONSULT_CARD.
		intent.putExtra("doctor_id", expert.getId());
		intent.putExtra("consult_type", "graphic");
		startActivityForResult(intent, REQUEST_BUY_CONSULT_CARD);
	}

	/**
	 * 免费咨询
	 */
	private void freeConsult() {
		// Asks the server, with Http_type 1, whether a consultation is in progress. On success the
		// data is parsed with Gson into ImOrderInfo, and expert is replaced by a new ExpertInfo
		// holding its avatar, account, name and id. If a consultation is ongoing, the chat opens
		// with end_time added; otherwise FreeConsultingNextActivity receives the description,
		// photos and summary. Either way this screen finishes.
		HttpTask httpTask = new HttpTask(getCurrentActivity()) {
			@Override
			public void onStart() {
			}

			@Override
			public void onEnd(HttpResult httpResult) {
				if (httpResult != null && httpResult.getJsonObject() != null) {
					JSONObjectProxy json = httpResult.getJsonObject();
					int success = json.getIntOrNull("success");
					String message = json.getStringOrNull("message");
					JSONObjectProxy data;
					if (success == 0) {// 成功
						data = json.getJSONObjectOrNull("data");
						if (data != null) {
							Gson gson = new Gson();
							ImOrderInfo imInfo = gson.fromJson(
									data.toString(),
									ImOrderInfo.class);
							if (imInfo != null) {
								expert = new ExpertInfo();
								expert.setAvatar_url(imInfo.getAvatar_url());
								expert.setEasemob_account(imInfo.getEasemob_account());
								expert.setName(imInfo.getName());
								expert.setId(imInfo.getId());
								if (imInfo.isIs_consulting()) {
									if (expert != null) {
										Intent intent = new Intent(
												getCurrentActivity(),
												ChatActivity.class);
										intent.putExtra("expert", expert);
										intent.putExtra("chat_type", 1);
										intent.putExtra("content", content);
										intent.putExtra("pic_paths", picPaths);
										intent.putExtra("profile_desc",
												profile_desc);
										intent.putExtra("end_time",
												imInfo.getWill_end_at());
										startActivity(intent);
										finish();
									}
								} else {
									Intent intent = new Intent(
											getCurrentActivity(),
											FreeConsultingNextActivity.class);
									intent.putExtra("content", content);
									intent.putExtra("pic_paths", picPaths);
									intent.putExtra("profile_desc",
											profile_desc);
									startActivity(intent);
									finish();
								}
							}
						} else {
							// A success with no data object shows the server message instead of
							// navigating.
							Toast.makeText(getCurrentActivity(), message,
									Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(getCurrentActivity(), message,
								Toast.LENGTH_SHORT).show();
					}
				}
			}

			@Override
			public void onError(HttpError httpError) {
				if (httpError != null) {
					if (httpError.getErrorCode() == 101) {
						Toast.makeText(getCurrentActivity(),
								"网络连接错误，请稍后再试！", Toast.LENGTH_SHORT)
								.show();
					}
				}
			}

			@Override
			public void onProgress(int progress, int total) {

			}
		};
		HttpSetting httpSetting = new HttpSetting();
		httpSetting.setFunctionId("im_orders/is_consulting");
		httpSetting.setUrl("https://api.example/api/v4/");
		httpSetting.setType(ConstHttpProp.TYPE_JSON);
		httpSetting.setHttp_type(1);
		httpTask.executes(httpSetting);
	}

	/**
	 * 提交咨询信息
	 */
	private void updateConsultingInfo() {
		// Only a success of 0 opens the chat and finishes; any other value shows the server
		// message and stays on this screen.
		HttpTask httpTask = new HttpTask(this) {
			@Override
			public void onStart() {
			}

			@Override
			public void onEnd(HttpResult httpResult) {
				if (httpResult != null && httpResult.getJsonObject() != null) {
					JSONObjectProxy json = httpResult.getJsonObject();
					int success = json.getIntOrNull("success");
					String message = json.getStringOrNull("message");
					if (success == 0) {// 成功
						Intent intent = new Intent(getCurrentActivity(),
								ChatActivity.class);
						intent.putExtra("expert", expert);
						intent.putExtra("chat_type", 1);
						intent.putExtra("content", content);
						intent.putExtra("pic_paths", picPaths);
						intent.putExtra("profile_desc", profile_desc);
						startActivity(intent);
						finish();
					} else {
						Toast.makeText(ConsultingTemplateActivity.this,
								message, Toast.LENGTH_SHORT).show();
					}
				}
			}

			@Override
			public void onError(HttpError httpError) {
				if (httpError != null) {
					if (httpError.getErrorCode() == 101) {
						Toast.makeText(getCurrentActivity(),
								"网络连接错误，请稍后再试！", Toast.LENGTH_SHORT)
								.show();
					}
				}
			}

			@Override
			public void onProgress(int progress, int total) {
			}
		};
		HttpSetting httpSetting = new HttpSetting();
		// The path embeds the expert id, and Http_type 2 is set. The description, photos and
		// summary travel to ChatActivity as extras after success, not in this request's setup.
		httpSetting.setFunctionId("doctors/" + expert.getId()
				+ "/im_new");
		httpSetting.setUrl("https://api.example/api/v4/");
		httpSetting.setHttp_type(2);
		httpSetting.setType(ConstHttpProp.TYPE_JSON);
		httpTask.executes(httpSetting);
	}
}
