/*
 * Lets the user rate a product, write a review, attach photos and submit it. initData builds one
 * CommentInfo from the "goods_item" extra and the current user, and every view listener then
 * writes into that same object: text, rank and anonymity. A photo path returned through
 * onActivityResult is uploaded by upload_pictures. Each uploaded URL is appended to the comment's
 * comma-separated image list and shown as a tile in the grid adapter, whose callbacks handle
 * retry, delete and zoom. submitComment sends the object as JSON, and a success code of 0 finishes
 * the screen with RESULT_OK.
 */
package com.garlalin.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.garlalin.BaseActivity;
import com.garlalin.R;
import com.garlalin.activity.tool.ShowBigImage;
import com.garlalin.adapter.ImageAdapter;
import com.garlalin.bean.CommentInfo;
import com.garlalin.bean.ImageUploadInfo;
import com.garlalin.bean.ProductListInfo;
import com.garlalin.config.ConstHttpProp;
import com.garlalin.http.HttpError;
import com.garlalin.http.HttpMultiUploadFileTask;
import com.garlalin.http.HttpResult;
import com.garlalin.http.HttpSetting;
import com.garlalin.http.HttpTask;
import com.garlalin.tool.ImageUtil;
import com.garlalin.tool.JSONObjectProxy;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AddCommentActivity extends BaseActivity implements View.OnClickListener{

	/**
	 * Request code that onActivityResult must see, together with RESULT_OK, before it uploads the
	 * returned photo path.
	 */
	public static final int TO_SELECT_PHOTO = 3;
	public static final int ADD_COMMENT_REQUEST = 111;
	private ProductListInfo product;
	/**
	 * The single object that all listeners mutate and submitComment serializes; its comment_images
	 * field holds the uploaded URLs joined by commas.
	 */
	private CommentInfo comment;
	private RadioGroup comment_level_rg;
	private RadioButton comment_level_satisfied;
	private RadioButton comment_level_general;
	private RadioButton comment_level_unsatisfied;
	private ImageView image_goods;
	private Button btn_ok;
	private EditText comment_content;
	private GridView comment_photo;
	private TextView goods_name;
	/**
	 * Grid of photo tiles; its overridden callbacks send retries, deletions and zoom requests back
	 * into this activity.
	 */
	private ImageAdapter adapter;
	private CheckBox anonymity_check;

	@Override
	protected void setCurrentContentView() {
		setContentView(R.layout.add_comment_layout);
	}

	@Override
	protected void init(Bundle savedInstanceState) {
		setTitleText(R.string.goods_comment);
		setTitleLeftBtn(R.string.back, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// initData must run first, because initView reads product for the header and its listeners
		// write into comment.
		initData();
		initView();

	}

	private void initData() {
		// Product may be null when the extra is absent; then id_value and order_id stay unset and
		// the header image and name are left empty.
		product = this.getIntent().getParcelableExtra("goods_item");
		comment = new CommentInfo();
		// Starting with "" rather than null matters: the upload handler appends only to a non-null
		// list, and treats "" as empty so the first URL gets no leading comma.
		String comment_images = "";
		comment.setComment_images(comment_images);
		comment.setComment_type(0);
		// The default rank of 5 equals the "satisfied" case, so a comment submitted without
		// touching the radio group is sent with rank 5.
		comment.setComment_rank((short)5);
		if(product != null) {
			comment.setId_value(product.getGoods_id());
			comment.setOrder_id(product.getOrder_id());
		}
		comment.setUser_id(getUser_id());
		comment.setUser_name(getPhoneNumber());
		// Anonymous by default; only a change on the checkbox sets it to 0.
		comment.setIs_anonymous(1);
	}

	private void initView() {
		image_goods = (ImageView) findViewById(R.id.image_goods);
		goods_name = (TextView) findViewById(R.id.goods_name);
		if(product != null) {
			Glide.with(getCurrentActivity()).load(product.getGoods_thumb()).placeholder(R.drawable.no_img_square).fitCenter().into(image_goods);
			goods_name.setText(product.getGoods_name());
		}
		comment_photo = (GridView) findViewById(R.id.comment_photo);
		adapter = new ImageAdapter(getCurrentActivity()) {
			
			@Override
			public void retransmission(ImageUploadInfo image) {
				if(image != null && image.getFile_path() != null) {
					String picPath = image.getFile_path();
					upload_pictures(picPath,true);
				}
			}

			@Override
			public void deleteImg(String indentifier) {
				if(comment != null && comment.getComment_images() != null && indentifier != null) {
					String imgs [] = comment.getComment_images().split(",");
					String comment_imgs = "";
					for(String item : imgs) {
						if(!indentifier.equals(item)) {
							if("".equals(comment_imgs)) {
								comment_imgs = item;
							} else {
								comment_imgs = comment_imgs + "," + item;
							}
						}
					}
					comment.setComment_images(comment_imgs);
				}
			}

			@Override
			public void clickZoom(ImageUploadInfo info) {
				Intent intent = new Intent(AddCommentActivity.this,ShowBigImage.class);
				// The local file path is turned into a Uri and passed to the viewer under the
				// "uri" extra.
				Uri uri = Uri.parse(info.getFile_path());
				intent.putExtra("uri",uri);
				startActivity(intent);
			}
		};
		comment_photo.setAdapter(adapter);
		btn_ok = (Button) findViewById(R.id.btn_ok);
		btn_ok.setOnClickListener(this);
		comment_content = (EditText) findViewById(R.id.comment_content);
		// keep the parent from stealing touch events while scrolling inside the text field
		comment_content.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent e) {
				if(e.getAction()==MotionEvent.ACTION_DOWN)
					v.getParent().requestDisallowInterceptTouchEvent(true);
				else if(e.getAction()==MotionEvent.ACTION_MOVE)
					v.getParent().requestDisallowInterceptTouchEvent(true);
				else if(e.getAction()==MotionEvent.ACTION_UP)
					v.getParent().requestDisallowInterceptTouchEvent(false);
				// Returning false lets the EditText still handle the touch itself, so the cursor
				// and scrolling keep working.
				return false;
			}
		});
		comment_content.addTextChangedListener(new TextWatcher() {
			private CharSequence temp;

			private int editStart;

			private int editEnd;

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				temp = s;
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
					editStart = comment_content.getSelectionStart();
					editEnd = comment_content.getSelectionEnd();
					comment.setContent(s.toString().trim());
					if(temp.length()<1){
						btn_ok.setEnabled(false);
						Toast.makeText(getCurrentActivity(), "评论内容不能为空！", Toast.LENGTH_SHORT).show();
					}else{
						btn_ok.setEnabled(true);
					}
			}
		});
		comment_level_rg = (RadioGroup) findViewById(R.id.comment_level_rg);
		comment_level_rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Maps satisfied, general and unsatisfied to ranks 5, 3 and 1; any other id falls
				// back to 5.
				switch (checkedId) {
				case R.id.comment_level_satisfied:
					comment.setComment_rank((short)5);
					break;
				case R.id.comment_level_general:
					comment.setComment_rank((short)3);
					break;
				case R.id.comment_level_unsatisfied:
					comment.setComment_rank((short)1);
					break;
				default:
					comment.setComment_rank((short)5);
					break;
				}
			}
		});
		comment_level_satisfied = (RadioButton) findViewById(R.id.comment_level_satisfied);
		comment_level_general = (RadioButton) findViewById(R.id.comment_level_general);
		comment_level_unsatisfied = (RadioButton) findViewById(R.id.comment_level_unsatisfied);
		// Only the labels change for products whose isIs_real() is true; the ranks sent stay 5, 3
		// and 1.
		if(product != null && product.isIs_real()) {
			comment_level_satisfied.setText("好评");
			comment_level_general.setText("中评");
			comment_level_unsatisfied.setText("差评");
		}
		anonymity_check = (CheckBox) findViewById(R.id.anonymity_check);
		anonymity_check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked) {
					comment.setIs_anonymous(1);
				} else {
					comment.setIs_anonymous(0);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_ok:
			submitComment();
			break;

		default:
			break;
		}
	}
	
	private void submitComment() {
		GsonBuilder gb = new GsonBuilder();
		gb.disableHtmlEscaping();
		Gson gsonCreate = gb.create();
		String json = gsonCreate.toJson(comment);
		
		HttpTask httpTask = new HttpTask(getCurrentActivity()) {
			
			@Override
			public void onStart() {
				
			}
			
			@Override
			public void onProgress(int count, int current) {
				
			}
			
			@Override
			public void onError(HttpError error) {
				// Only error code 101 gets a message; any other error ends without feedback and
				// leaves the screen open.
				if (error != null && error.getErrorCode() == 101) {
					Toast.makeText(getCurrentActivity(), "网络连接错误，请稍后再试！", Toast.LENGTH_SHORT).show();
				}
			}
			
			@Override
			public void onEnd(HttpResult result) {
				if (result != null && result.getJsonObject() != null) {
					JSONObjectProxy resultJson = result.getJsonObject();
					int success = resultJson.getIntOrNull("success");
					String message = resultJson.getStringOrNull("message");
					// 0 means the server accepted the comment. The caller gets RESULT_OK, and any
					// other value shows the server's message and keeps the form.
					if (success == 0) {
						setResult(RESULT_OK);
						finish();
					} else {
						Toast.makeText(AddCommentActivity.this, message, Toast.LENGTH_SHORT).show();
					}
				}
			}
		};
		HttpSetting httpSetting = new HttpSetting();
		// 设置请求参数
		httpSetting.setFunctionId("/product/addComment/");
		httpSetting.setUrl("https://shop.service.example");
		httpSetting.setType(ConstHttpProp.TYPE_JSON);
		httpSetting.setJsonParams(json);
		httpSetting.setHttp_type(2);
		httpTask.executes(httpSetting);
	}
	
	/**
	 * Builds a one-file map under the key "image" only when picPath names an existing regular
	 * file; otherwise the task is given a null map. retry decides whether a result adds a new tile
	 * or updates one already shown.
	 */
	private void upload_pictures(final String picPath,final boolean retry){
		HashMap<String,List<File>> fileMap = null;
		if(picPath != null) {
			File picFile = new File(picPath);
			if(picFile.exists() && picFile.isFile()) {
				fileMap = new HashMap<String, List<File>>();
				List<File> file_list = new ArrayList<File>();
				file_list.add(new File(picPath));
				fileMap.put("image", file_list);
			}
		}
		new HttpMultiUploadFileTask(this,null,fileMap,true) {
			
			@Override
			public boolean isStop() {
				return false;
			}
			
			@Override
			public void stop() {
				
			}
			
			@Override
			public void onError() {
				
			}
			
			@Override
			public void onStart() {
				
			}
			
			@Override
			public void onProgress(int count, int current) {
				
			}
			
			@Override
			public void onEnd(JSONObjectProxy json) {
				// Only success 0 with a "data" object counts as an upload. Every other outcome
				// shows a failure toast; on a first attempt it also adds a failed tile for
				// picPath, while on a retry it changes no tile.
				if(json != null) {
					int success = json.getIntOrNull("success");
					if(success == 0) {
						JSONObjectProxy data = json.getJSONObjectOrNull("data");
						if(data != null) {
							String image_url = data.getStringOrNull("image_url");
							String comment_imgs = comment.getComment_images();
							// Appends the URL, so "" becomes "u1" and "u1" becomes "u1,u2". A null
							// list records nothing, though the tile is still added or reset below.
							if(comment_imgs != null) {
								if("".equals(comment_imgs)) {
									comment.setComment_images(image_url);
								} else {
									comment.setComment_images(comment_imgs + "," + image_url);
								}
							}
							// A first upload adds a new tile. A retry clears the failed state of
							// the tile already shown for picPath and gives it the URL as its
							// identifier, so the grid does not get a duplicate.
							if(!retry) {
								ImageUploadInfo uploadInfo = new ImageUploadInfo();
								uploadInfo.setIs_finish(true);
								uploadInfo.setFile_path(picPath);
								// The tile thumbnail is decoded from the local file, not from the
								// uploaded URL.
								Bitmap bm = ImageUtil.getResizedImage(picPath, null, 100, true, 10);
								Drawable drawable = new BitmapDrawable(getResources(), bm);
								uploadInfo.setDrawable(drawable);
								// The URL doubles as the tile identifier, and deleteImg later
								// matches it to drop the URL from comment_images.
								uploadInfo.setIndentifier(image_url);
								adapter.addData(uploadInfo);
							} else {
								adapter.resetFail(picPath, image_url);
							}
						} else {
							if(!retry) {
								Toast.makeText(getCurrentActivity(), "图片上传失败，请点击重新上传！", Toast.LENGTH_SHORT).show();
								ImageUploadInfo uploadInfo = new ImageUploadInfo();
								// A failed tile is marked unfinished and gets no identifier, so no
								// URL is recorded for it until a retry succeeds.
								uploadInfo.setIs_finish(false);
								uploadInfo.setFile_path(picPath);
								Bitmap bm = ImageUtil.getResizedImage(picPath, null, 100, true, 10);
								Drawable drawable = new BitmapDrawable(getResources(), bm);
								uploadInfo.setDrawable(drawable);
								adapter.addData(uploadInfo);
							} else {
								Toast.makeText(getCurrentActivity(), "图片上传失败，请点击重新上传！", Toast.LENGTH_SHORT).show();
							}
						}
					} else {
						if(!retry) {
							Toast.makeText(getCurrentActivity(), "图片上传失败，请点击重新上传！", Toast.LENGTH_SHORT).show();
							ImageUploadInfo uploadInfo = new ImageUploadInfo();
							uploadInfo.setIs_finish(false);
							uploadInfo.setFile_path(picPath);
							Bitmap bm = ImageUtil.getResizedImage(picPath, null, 100, true, 10);
							Drawable drawable = new BitmapDrawable(getResources(), bm);
							uploadInfo.setDrawable(drawable);
							adapter.addData(uploadInfo);
						} else {
							Toast.makeText(getCurrentActivity(), "图片上传失败，请点击重新上传！", Toast.LENGTH_SHORT).show();
						}
					}
				} else {
					if(!retry) {
						Toast.makeText(getCurrentActivity(), "图片上传失败，请点击重新上传！", Toast.LENGTH_SHORT).show();
						ImageUploadInfo uploadInfo = new ImageUploadInfo();
						uploadInfo.setIs_finish(false);
						uploadInfo.setFile_path(picPath);
						Bitmap bm = ImageUtil.getResizedImage(picPath, null, 100, true, 10);
						Drawable drawable = new BitmapDrawable(getResources(), bm);
						uploadInfo.setDrawable(drawable);
						adapter.addData(uploadInfo);
					} else {
						Toast.makeText(getCurrentActivity(), "图片上传失败，请点击重新上传！", Toast.LENGTH_SHORT).show();
					}
				}
			}
		}.executes("https://api.service.example/api/v4/feedback/images");
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results without an Intent are ignored entirely, including the call to super. A photo
		// path is uploaded only for TO_SELECT_PHOTO with RESULT_OK.
		if (data != null) {
			String picPath = data.getStringExtra("photo_path");
			if (resultCode == RESULT_OK && requestCode == TO_SELECT_PHOTO) {
				upload_pictures(picPath,false);
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
}
