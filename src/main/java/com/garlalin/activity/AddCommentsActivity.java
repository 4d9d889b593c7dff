/*
 * Lets the user review every product handed over by the launching screen, then sends all the
 * reviews in one JSON request. initData turns the "data" parcelable list into one CommentInfo per
 * product with defaults filled in. setCommentFormView then inflates one form per entry, and that
 * form's listeners write text, rank and uploaded image identifiers straight back into the same
 * CommentInfo. The shared comments list is therefore the only form state, and submitComment
 * serializes it as it stands, which is why initData must run before initView. Image uploads go
 * through upload_pictures, which extends the comma-separated identifier string and updates the
 * form's ImageAdapter.
 */
package com.garlalin.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.gson.GsonBuilder;
import com.garlalin.BaseActivity;
import com.garlalin.R;
import com.garlalin.activity.tool.ShowBigImage;
import com.garlalin.adapter.ImageAdapter;
import com.garlalin.bean.CommentInfo;
import com.garlalin.bean.CommentListInfo;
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
import com.garlalin.view.xlistview.XListView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AddCommentsActivity extends BaseActivity implements View.OnClickListener {

    public static final int ADD_COMMENT_REQUEST = 111;
    public static final int TO_SELECT_PHOTO = 3;
    private XListView comment_form_list;
    private CheckBox anonymity_check;
    private Button btn_ok;

    private List<ProductListInfo> data;

    private LinearLayout multi_comment_form;
    /**
     * Holds one entry per product, in the order of the intent list. It is read by every form
     * listener and by submitComment, so it is the only copy of what the user has entered.
     */
    private List<CommentInfo> comments;

    @Override
    protected void setCurrentContentView() {
        setContentView(R.layout.add_comments_layout);
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        setTitleText(R.string.goods_comment);
        setTitleLeftBtn(R.string.back, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Order matters: setCommentFormView, reached through initView, iterates comments, so the
        // list must already be built or no forms would appear.
        initData();
        initView();
    }

    private void initData() {
        comments = new ArrayList<>();

        // With a null or empty list no comments are created, no forms are shown, and pressing OK
        // posts an empty comment list.
        data = getIntent().getParcelableArrayListExtra("data");

        if (data != null && data.size() > 0) {
            CommentInfo comment;
            for (ProductListInfo product : data) {
                // Each comment starts with an empty image string rather than null, so the upload
                // callback can append to it. It also starts at rank 5, the value the "satisfied"
                // radio option sets.
                comment = new CommentInfo();
                comment.setComment_images("");
                comment.setComment_type(0);
                comment.setComment_rank((short) 5);
                // A null product still yields a comment with user fields but no goods fields, so
                // positions stay aligned with the intent list.
                if (product != null) {
                    comment.setId_value(product.getGoods_id());
                    comment.setOrder_id(product.getOrder_id());
                    comment.setGoods_name(product.getGoods_name());
                    comment.setGoods_thumb(product.getGoods_thumb());
                }
                comment.setUser_id(getUser_id());
                comment.setUser_name(getPhoneNumber());
                comment.setComment_rank((short) 5);
                // Every comment starts anonymous; the checkbox listener below only runs on a
                // change, so this value holds until the box is toggled.
                comment.setIs_anonymous(1);
                comments.add(comment);
            }
        }
    }

    private void initView() {
        multi_comment_form = (LinearLayout) findViewById(R.id.multi_comment_form);

        btn_ok = (Button) findViewById(R.id.btn_ok);
        btn_ok.setOnClickListener(this);

        anonymity_check = (CheckBox) findViewById(R.id.anonymity_check);
        // Applies the new state to all comments at once: checked sets 1 and unchecked sets 0,
        // because there is a single anonymity choice for the whole submission.
        anonymity_check.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    if (comments != null && comments.size() > 0) {
                        for (CommentInfo info : comments) {
                            info.setIs_anonymous(1);
                        }
                    }
                } else {
                    if (comments != null && comments.size() > 0) {
                        for (CommentInfo info : comments) {
                            info.setIs_anonymous(0);
                        }
                    }
                }
            }
        });

        setCommentFormView();
    }

    private void setCommentFormView() {
        if (comments != null && comments.size() > 0) {
            for (final CommentInfo commentInfo : comments) {
                // Inflating with a null root means the item's root layout params from XML are not
                // applied, so addView below gives it the LinearLayout defaults.
                View item_view = LayoutInflater.from(getCurrentActivity()).inflate(R.layout.comment_form_item, null);
                ImageView image_goods = (ImageView) item_view.findViewById(R.id.image_goods);
                TextView goods_name = (TextView) item_view.findViewById(R.id.goods_name);

                // commentInfo is captured as final, so every listener on this form writes only to
                // its own entry, never to a neighbour's.
                if (commentInfo != null) {
                    Glide.with(this).load(commentInfo.getGoods_thumb()).placeholder(R.drawable.no_img_square).into(image_goods);
                    goods_name.setText(commentInfo.getGoods_name());
                }

                final EditText comment_content = (EditText) item_view.findViewById(R.id.comment_content);
                comment_content.addTextChangedListener(new android.text.TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    @Override
                    public void afterTextChanged(android.text.Editable s) {
                        // Content is stored trimmed on every edit, so text that is only whitespace
                        // is submitted as an empty string.
                        commentInfo.setContent(s.toString().trim());
                    }
                });
                // keep the parent from stealing the touch while the text field is being scrolled
                comment_content.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            v.getParent().requestDisallowInterceptTouchEvent(true);
                        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                            v.getParent().requestDisallowInterceptTouchEvent(true);
                        } else if (event.getAction() == MotionEvent.ACTION_UP) {
                            v.getParent().requestDisallowInterceptTouchEvent(false);
                        }
                        // Returning false leaves the event unconsumed, so the EditText still
                        // handles it normally (cursor, selection, its own scrolling).
                        return false;
                    }
                });


                GridView comment_photo = (GridView) item_view.findViewById(R.id.comment_photo);
                ImageAdapter adapter = new ImageAdapter(getCurrentActivity()){

                    @Override
                    public void retransmission(ImageUploadInfo uploadInfo) {
                        if (uploadInfo != null) {
                            String file_path = uploadInfo.getFile_path();
                            if (file_path != null) {
                                AddCommentsActivity.this.upload_pictures(uploadInfo.getFile_path(), true, this, commentInfo);
                            }
                        }
                    }

                    @Override
                    public void deleteImg(String indentifier) {
                        // Rebuilds the comma-separated string, leaving out every entry equal to
                        // the identifier. For example "a,b,c" without "b" becomes "a,c", and a
                        // repeated "b" would also be dropped. An empty string splits to one empty
                        // item and stays "".
                        if (commentInfo != null && commentInfo.getComment_images()!= null && indentifier != null) {
                            String[] imgs = commentInfo.getComment_images().split(",");
                            String comment_imgs = "";
                            for (String item : imgs) {
                                if (!indentifier.equals(item)) {
                                    // The empty check avoids a leading comma on the first kept
                                    // item, which means an empty item is never joined in.
                                    if ("".equals(comment_imgs)) {
                                        comment_imgs = item;
                                    } else {
                                        comment_imgs += "," + item;
                                    }
                                }
                            }
                            commentInfo.setComment_images(comment_imgs);
                        }
                    }

                    @Override
                    public void clickZoom(ImageUploadInfo info) {
                        Intent intent = new Intent(AddCommentsActivity.this.getCurrentActivity(), ShowBigImage.class);
                        // The stored file path is handed to the viewer as a Uri extra under the
                        // key "uri".
                        Uri uri = Uri.parse(info.getFile_path());
                        intent.putExtra("uri", uri);
                        AddCommentsActivity.this.startActivity(intent);
                    }

                };

                comment_photo.setAdapter(adapter);

                RadioGroup comment_level_rg = (RadioGroup) item_view.findViewById(R.id.comment_level_rg);
                comment_level_rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup radioGroup, int i) {
                        // Maps the checked radio id to a rank: satisfied 5, general 3, unsatisfied
                        // 1, and any other id falls back to 5 like the initial default.
                        switch (i) {
                            case R.id.comment_level_satisfied:
                                commentInfo.setComment_rank((short) 5);
                                break;
                            case R.id.comment_level_general:
                                commentInfo.setComment_rank((short) 3);
                                break;
                            case R.id.comment_level_unsatisfied:
                                commentInfo.setComment_rank((short) 1);
                                break;
                            default:
                                commentInfo.setComment_rank((short) 5);
                                break;
                        }
                    }
                });
                RadioButton comment_level_satisfied = (RadioButton) item_view.findViewById(R.id.comment_level_satisfied);
                RadioButton comment_level_general = (RadioButton) item_view.findViewById(R.id.comment_level_general);
                RadioButton comment_level_unsatisfied = (RadioButton) item_view.findViewById(R.id.comment_level_unsatisfied);
                multi_comment_form.addView(item_view);

                // addView has just added the item, so this count is at least 1 and a divider
                // follows every form, the last one included.
                if (multi_comment_form.getChildCount() > 0) {
                    // A line that is full width and 1 pixel tall, coloured from the dividing_line
                    // resource.
                    ViewGroup.LayoutParams layout_params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
                    LinearLayout line = new LinearLayout(getCurrentActivity());
                    line.setBackgroundColor(getCurrentActivity().getResources().getColor(R.color.dividing_line));
                    multi_comment_form.addView(line, layout_params);
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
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

        CommentListInfo commentList = new CommentListInfo();
        // Sends the live list, so it carries whatever the form listeners last wrote: content,
        // rank, image identifiers and anonymity.
        commentList.setComments(comments);

        String json = gb.create().toJson(commentList);

        HttpTask httpTask = new HttpTask(getCurrentActivity()) {

            @Override
            public void onStart() {

            }

            @Override
            public void onEnd(HttpResult httpResult) {
                // A reply with "success" equal to 0 closes the screen with RESULT_OK so the caller
                // can refresh. Any other value keeps the screen open and shows the server's
                // message.
                if (httpResult != null && httpResult.getJsonObject() != null) {
                    JSONObjectProxy jSONObjectProxy = httpResult.getJsonObject();
                    int success = jSONObjectProxy.getIntOrNull("success");
                    String message = jSONObjectProxy.getStringOrNull("message");
                    if (success == 0) {
                        AddCommentsActivity.this.setResult(RESULT_OK);
                        AddCommentsActivity.this.finish();
                    } else {
                        Toast.makeText(AddCommentsActivity.this, message, Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onProgress(int count, int currentCount) {

            }

            @Override
            public void onError(HttpError httpError) {
                // Only error code 101 produces a toast; any other error leaves the screen silent
                // with no feedback.
                if (httpError != null && httpError.getErrorCode() == 101) {
                    Toast.makeText(AddCommentsActivity.this.getCurrentActivity(), "网络连接错误，请稍后再试！", Toast.LENGTH_SHORT)
                            .show();
                }
            }
        };

        HttpSetting httpSetting = new HttpSetting();
        httpSetting.setFunctionId("/product/addComments/");
        httpSetting.setUrl("https://mall.example");
        // The body is the JSON string built above and is sent as the request's JSON parameters
        // rather than form fields.
        httpSetting.setType(ConstHttpProp.TYPE_JSON);
        httpSetting.setJsonParams(json);
        httpSetting.setHttp_type(2);
        httpTask.executes(httpSetting);
    }

    /**
     * 上传图片
     */
    public void upload_pictures(final String picPath, final boolean retry, final ImageAdapter adapter, final CommentInfo commentInfo) {
        // fileMap stays null unless picPath names an existing regular file; the upload task is
        // still created and run in that case.
        HashMap<String, List<File>> fileMap = null;
        if (picPath != null) {
            File picFile = new File(picPath);
            if (picFile.exists() && picFile.isFile()) {
                fileMap = new HashMap<String, List<File>>();
                List<File> file_list = new ArrayList<File>();
                file_list.add(new File(picPath));
                fileMap.put("image", file_list);
            }
        }

        // The task is created fresh for each call, so concurrent uploads from several forms each
        // keep their own picPath, adapter and commentInfo in the callback.
        HttpMultiUploadFileTask httpTask = new HttpMultiUploadFileTask(this, null, fileMap, true) {
            @Override
            public boolean isStop() {//让她一直传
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
            public void onEnd(JSONObjectProxy result) {
                // There are four outcomes: success with data, success without data, a non-zero
                // success value, and a null result. Only the first records an identifier; the
                // other three share the same failure handling.
                if (result != null) {
                    int success = result.getIntOrNull("success");
                    if (success == 0) {
                        JSONObjectProxy data = result.getJSONObjectOrNull("data");

                        if (data != null) {
                            String image_identifier = data.getStringOrNull("image_identifier");

                            // Appends the identifier in the format deleteImg expects, for example
                            // "" becomes "x" and "x" becomes "x,y". If the string were null
                            // nothing is recorded.
                            String comment_imgs = commentInfo.getComment_images();
                            if (comment_imgs != null) {
                                if ("".equals(comment_imgs)) {
                                    commentInfo.setComment_images(image_identifier);

                                } else {
                                    commentInfo.setComment_images(comment_imgs + "," + image_identifier);
                                }
                            }


                            // A first attempt adds a new finished thumbnail to the adapter. A
                            // retry instead calls resetFail with the path and new identifier, so
                            // the adapter updates the entry that already exists.
                            if (!retry) {
                                ImageUploadInfo uploadInfo = new ImageUploadInfo();
                                uploadInfo.setIs_finish(true);
                                uploadInfo.setFile_path(picPath);
                                // The preview is scaled down from the file on disk before
                                // wrapping, so the grid never holds the full-size bitmap.
                                Bitmap bm = ImageUtil.getResizedImage(picPath, null, 100, true, 10);
                                Drawable drawable = new BitmapDrawable(AddCommentsActivity.this.getResources(), bm);
                                uploadInfo.setDrawable(drawable);
                                uploadInfo.setIndentifier(image_identifier);
                                adapter.addData(uploadInfo);
                            } else {
                                adapter.resetFail(picPath, image_identifier);
                            }
                        } else {
                            // On a first attempt that fails, an unfinished entry still goes into
                            // the grid with no identifier. That entry is what retransmission later
                            // resends.
                            if (!retry) {
                                Toast.makeText(AddCommentsActivity.this.getCurrentActivity(), "图片上传失败，请点击重新上传！", Toast.LENGTH_SHORT).show();
                                ImageUploadInfo uploadInfo = new ImageUploadInfo();
                                uploadInfo.setIs_finish(false);
                                uploadInfo.setFile_path(picPath);
                                Bitmap bm = ImageUtil.getResizedImage(picPath, null, 100, true, 10);
                                Drawable drawable = new BitmapDrawable(AddCommentsActivity.this.getResources(), bm);
                                uploadInfo.setDrawable(drawable);
                                adapter.addData(uploadInfo);
                            } else {
                                Toast.makeText(AddCommentsActivity.this.getCurrentActivity(), "图片上传失败，请点击重新上传！", Toast.LENGTH_SHORT).show();
                            }
                        }
                    } else {
                        if (!retry) {
                            Toast.makeText(AddCommentsActivity.this.getCurrentActivity(), "图片上传失败，请点击重新上传！", Toast.LENGTH_SHORT).show();
                            ImageUploadInfo uploadInfo = new ImageUploadInfo();
                            uploadInfo.setIs_finish(false);
                            uploadInfo.setFile_path(picPath);
                            Bitmap bm = ImageUtil.getResizedImage(picPath, null, 100, true, 10);
                            Drawable drawable = new BitmapDrawable(AddCommentsActivity.this.getResources(), bm);
                            uploadInfo.setDrawable(drawable);
                            adapter.addData(uploadInfo);
                        } else {
                            Toast.makeText(AddCommentsActivity.this.getCurrentActivity(), "图片上传失败，请点击重新上传！", Toast.LENGTH_SHORT).show();
                        }
                    }
                } else {
                    // A null result gets the same handling as a server failure: an unfinished
                    // placeholder on the first attempt, and only a toast on a retry.
                    if (!retry) {
                        Toast.makeText(AddCommentsActivity.this.getCurrentActivity(), "图片上传失败，请点击重新上传！", Toast.LENGTH_SHORT).show();
                        ImageUploadInfo uploadInfo = new ImageUploadInfo();
                        uploadInfo.setIs_finish(false);
                        uploadInfo.setFile_path(picPath);
                        Bitmap bm = ImageUtil.getResizedImage(picPath, null, 100, true, 10);
                        Drawable drawable = new BitmapDrawable(AddCommentsActivity.this.getResources(), bm);
                        uploadInfo.setDrawable(drawable);
                        adapter.addData(uploadInfo);
                    } else {
                        Toast.makeText(AddCommentsActivity.this.getCurrentActivity(), "图片上传失败，请点击重新上传！", Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onProgress(int count, int currentCount) {

            }
        };

        // Starts the upload. Every outcome arrives through onEnd above, because the onError,
        // onStart and onProgress overrides are empty.
        httpTask.executes("https://work.example/api/v4/feedback/images");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result is passed to the superclass only when the Intent is non-null; results that
        // carry no data stop here.
        if (data != null) {
            String photo_path = data.getStringExtra("photo_path");

            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
