/*
 * Collects a feedback text, an optional contact, and photos, then submits them to the server as
 * one JSON object. Photos are chosen through the grid's last cell, uploaded one by one as
 * multipart requests, and each image identifier the server returns is added to the shared
 * FeedBackInfo and shown as a tile. Failed uploads appear as unfinished tiles that the adapter can
 * send again with retry set, which updates the existing tile instead of adding one. Deleting a
 * tile removes its identifier from the info. The submit button runs check, which copies the text
 * fields into the info, and then feedback, which serializes the whole info and posts it.
 */
package com.garlalin.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.garlalin.BaseActivity;
import com.garlalin.R;
import com.garlalin.activity.tool.ShowBigImage;
import com.garlalin.adapter.ImageAdapter;
import com.garlalin.bean.FeedBackInfo;
import com.garlalin.bean.FeedBackSummaryInfo;
import com.garlalin.bean.ImageUploadInfo;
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

public class FeedbackActivity extends BaseActivity {
    /**
     * Request code used to start the photo picker and to recognize its result in onActivityResult.
     */
    public static final int TO_SELECT_PHOTO = 3;
    private GridView feedback_photo;
    private EditText feedback_content;
    private EditText feedback_contact;

    private ImageAdapter adapter;

    /**
     * The single model written by check, by the upload callbacks and by deleteImg, and serialized
     * whole by feedback.
     */
    private FeedBackInfo info;

    @Override
    protected void setCurrentContentView() {
        setContentView(R.layout.feedback_layout);
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        // The nested summary object and the image list are created up front, so check, uploads and
        // deletions can write into them through the getters directly.
        info = new FeedBackInfo();
        FeedBackSummaryInfo feedback = new FeedBackSummaryInfo();
        info.setFeedback(feedback);
        List<String> images = new ArrayList<String>();
        info.setFeedback_images(images);

        setTitleText(R.string.feedback);
        setTitleLeftBtn(R.string.back, new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                FeedbackActivity.this.finish();
            }
        });
        setTitleBtnRight(R.string.submit, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // check has to run before feedback, because it is what copies the typed text into
                // info.
                if (check()) {
                    feedback();
                }
            }
        });
        initView();
    }

    /**
     * Returns false and shows a prompt when the content is empty; otherwise it stores the trimmed
     * content and the phone number from getPhoneNumber, and returns true.
     */
    private boolean check() {
        boolean flag = false;
        if (TextUtils.isEmpty(feedback_content.getText())) {
            Toast.makeText(this, "请输入反馈意见", Toast.LENGTH_SHORT).show();
        } else {
            info.getFeedback().setContent(
                    feedback_content.getText().toString().trim());
            flag = true;
            // The email is set only when the contact field has text; an empty field leaves it
            // unset.
            if (!TextUtils.isEmpty(feedback_contact.getText())) {
                info.getFeedback().setEmail(
                        feedback_contact.getText().toString().trim());
            }
            info.getFeedback().setMobile_num(getPhoneNumber());
        }
        return flag;
    }

    private void initView() {
        feedback_content = (EditText) findViewById(R.id.feedback_content);
        feedback_photo = (GridView) findViewById(R.id.feedback_photo);
        adapter = new ImageAdapter(this) {

            @Override
            public void retransmission(ImageUploadInfo uploadInfo) {
                // Re-uploads a failed tile's file with retry set, so success updates that tile
                // through resetFail instead of adding a second one.
                if (uploadInfo != null && uploadInfo.getFile_path() != null) {
                    upload_pictures(uploadInfo.getFile_path(), true);
                }

            }

            @Override
            public void deleteImg(String indentifier) {
                // Removes the first matching identifier only; returning right after remove stops
                // the for-each loop before its iterator runs over a list that has just changed.
                if (info != null && info.getFeedback_images() != null
                        && info.getFeedback_images().size() > 0
                        && indentifier != null) {
                    List<String> late_images = info.getFeedback_images();
                    for (String ident : late_images) {
                        if (indentifier.equals(ident)) {
                            info.getFeedback_images().remove(ident);
                            return;
                        }
                    }
                }
            }

            @Override
            public void clickZoom(ImageUploadInfo info) {
                Intent intent = new Intent(FeedbackActivity.this,
                        ShowBigImage.class);
                // The tile's file path is parsed as a Uri and passed to the full-size viewer as
                // the uri extra.
                Uri uri = Uri.parse(info.getFile_path());
                intent.putExtra("uri", uri);
                startActivity(intent);
            }
        };
        feedback_photo.setAdapter(adapter);
        feedback_photo.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
                // the last cell is the "add photo" button
                if (position == adapter.getCount() - 1) {
                    Intent intent = new Intent(FeedbackActivity.this
                            .getCurrentActivity(), SelectPicActivity.class);
                    startActivityForResult(intent, TO_SELECT_PHOTO);

                }
            }
        });
        feedback_contact = (EditText) findViewById(R.id.feedback_contact);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // An upload starts only for an OK result from the photo picker that carries a non-null
        // photo_path, and it is sent as a first attempt, not a retry.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
            case TO_SELECT_PHOTO:
                String picPath = data.getStringExtra("photo_path");
                if (picPath != null) {
                    upload_pictures(picPath, false);
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Uploads one picture. retry tells the result handler whether to add a new tile (false) or
     * update the failed tile for picPath (true).
     */
    private void upload_pictures(final String picPath, final boolean retry) {
        HashMap<String, List<File>> fileMap = null;
        // fileMap stays null when the path is null or is not an existing regular file; the task is
        // built with it either way.
        if (picPath != null) {
            File picFile = new File(picPath);
            if (picFile.exists() && picFile.isFile()) {
                fileMap = new HashMap<String, List<File>>();
                List<File> file_list = new ArrayList<File>();
                file_list.add(new File(picPath));
                // The single file is sent under the form field name "image".
                fileMap.put("image", file_list);
            }
        }

        // The other overrides are empty, so only onEnd reacts to the upload.
        new HttpMultiUploadFileTask(this, null, fileMap, true) {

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
            public void onProgress(int p, int count) {

            }

            @Override
            public void onEnd(JSONObjectProxy result) {
                // A usable reply needs both success == 0 and a data object. A null result, a
                // non-zero success value or a missing data object each take the same failure
                // handling below: a toast, plus an unfinished tile on a first attempt.
                if (result != null) {
                    int success = result
                            .getIntOrNull("success");
                    if (success == 0) {

                        JSONObjectProxy jsonObject = result
                                .getJSONObjectOrNull("data");
                        if (jsonObject != null) {
                            String image_identifier = jsonObject
                                    .getStringOrNull("image_identifier");
                            // The identifier joins the list that will be submitted, for both first
                            // attempts and retries.
                            info.getFeedback_images().add(image_identifier);
                            if (!retry) {
                                // The new tile keeps the identifier so that deleting it later can
                                // find and remove the matching entry in info.
                                ImageUploadInfo uploadInfo = new ImageUploadInfo();
                                uploadInfo.setIs_finish(true);
                                uploadInfo.setFile_path(picPath);

                                Bitmap bm = ImageUtil.getResizedImage(picPath,
                                        null, 100, true, 10);
                                Drawable drawable = new BitmapDrawable(
                                        getResources(), bm);
                                uploadInfo.setDrawable(drawable);
                                uploadInfo.setIndentifier(image_identifier);
                                adapter.addData(uploadInfo);
                            } else {
                                // Retry: the adapter looks up the failed tile by its path and
                                // gives it the new identifier.
                                adapter.resetFail(picPath, image_identifier);
                            }
                        } else {
                            // The first attempt adds an unfinished tile with no identifier, which
                            // the user can tap to retransmit; on a retry only the toast is shown
                            // and the tile stays failed.
                            if (!retry) {
                                Toast.makeText(getCurrentActivity(),
                                        "图片上传失败，请点击重新上传！", Toast.LENGTH_SHORT)
                                        .show();
                                ImageUploadInfo uploadInfo = new ImageUploadInfo();
                                uploadInfo.setIs_finish(false);
                                uploadInfo.setFile_path(picPath);
                                Bitmap bm = ImageUtil.getResizedImage(picPath,
                                        null, 100, true, 10);
                                Drawable drawable = new BitmapDrawable(
                                        getResources(), bm);
                                uploadInfo.setDrawable(drawable);
                                adapter.addData(uploadInfo);
                            } else {
                                Toast.makeText(getCurrentActivity(),
                                        "图片上传失败，请点击重新上传！", Toast.LENGTH_SHORT)
                                        .show();
                            }
                        }
                    } else {
                        // Server refused the upload: same handling as a missing data object.
                        if (!retry) {
                            Toast.makeText(getCurrentActivity(),
                                    "图片上传失败，请点击重新上传！", Toast.LENGTH_SHORT)
                                    .show();
                            ImageUploadInfo uploadInfo = new ImageUploadInfo();
                            uploadInfo.setIs_finish(false);
                            uploadInfo.setFile_path(picPath);
                            Bitmap bm = ImageUtil.getResizedImage(picPath,
                                    null, 100, true, 10);
                            Drawable drawable = new BitmapDrawable(
                                    getResources(), bm);
                            uploadInfo.setDrawable(drawable);
                            adapter.addData(uploadInfo);
                        } else {
                            Toast.makeText(getCurrentActivity(),
                                    "图片上传失败，请点击重新上传！", Toast.LENGTH_SHORT)
                                    .show();
                        }
                    }
                } else {
                    // No result at all: same handling again.
                    if (!retry) {
                        Toast.makeText(getCurrentActivity(),
                                "图片上传失败，请点击重新上传！", Toast.LENGTH_SHORT).show();
                        ImageUploadInfo uploadInfo = new ImageUploadInfo();
                        uploadInfo.setIs_finish(false);
                        uploadInfo.setFile_path(picPath);
                        Bitmap bm = ImageUtil.getResizedImage(picPath, null,
                                100, true, 10);
                        Drawable drawable = new BitmapDrawable(getResources(),
                                bm);
                        uploadInfo.setDrawable(drawable);
                        adapter.addData(uploadInfo);
                    } else {
                        Toast.makeText(getCurrentActivity(),
                                "图片上传失败，请点击重新上传！", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }.executes("https://service.example/api/v4//feedback/images");
    }

    private void feedback() {
        GsonBuilder gb = new GsonBuilder();
        gb.disableHtmlEscaping();
        Gson gson = gb.create();
        String json = gson.toJson(info);

        HttpTask httpTask = new HttpTask(this) {

            @Override
            public void onStart() {

            }

            @Override
            public void onEnd(HttpResult httpResult) {
                // Every onEnd branch closes the screen: success and a null result both thank the
                // user, and a non-zero success value shows the server message instead.
                if (httpResult != null && httpResult.getJsonObject() != null) {
                    JSONObjectProxy object = httpResult.getJsonObject();
                    int success = object
                            .getIntOrNull("success");
                    String message = object
                            .getStringOrNull("message");
                    if (success == 0) {
                        Toast.makeText(FeedbackActivity.this, "感谢您的参与，我们将尽快处理！",
                                Toast.LENGTH_SHORT).show();
                        FeedbackActivity.this.finish();
                    } else {
                        Toast.makeText(FeedbackActivity.this, message,
                                Toast.LENGTH_SHORT).show();
                        FeedbackActivity.this.finish();
                    }
                } else {
                    Toast.makeText(FeedbackActivity.this, "感谢您的参与，我们将尽快处理！",
                            Toast.LENGTH_SHORT).show();
                    FeedbackActivity.this.finish();
                }
            }

            @Override
            public void onError(HttpError httpError) {
                // onError does not finish the activity, so the typed feedback stays on screen;
                // only error code 101 shows a message.
                if (httpError != null) {
                    if (httpError.getErrorCode() == 101) {
                        Toast.makeText(FeedbackActivity.this
                                .getCurrentActivity(), "网络连接错误，请稍后再试！",
                                Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onProgress(int p, int count) {

            }
        };

        HttpSetting httpSetting = new HttpSetting();
        httpSetting.setJsonParams(json);
        // The function id is joined to the base URL set on the next line, and the serialized info
        // is the request body.
        httpSetting.setFunctionId("/feedback");
        httpSetting.setUrl("https://service.example/api/v4/");
        httpSetting.setType(ConstHttpProp.TYPE_JSON);
        httpSetting.setHttp_type(2);

        httpTask.executes(httpSetting);

    }
}
