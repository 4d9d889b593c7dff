/*
 * Collects a new user's first profile and then opens the main screen. loadData fetches the form
 * items from "/profiles/init" into a ContentAdapter; the user fills them in through editor screens
 * whose results come back through onActivityResult, and can pick and crop an avatar, which is
 * uploaded right away by sendFile. The start button runs saveData, which checks the required
 * items, posts them as one JSON object, stores the returned profile locally and then calls skip.
 * skip marks the stored user "default_binded" and starts MainActivity. The picked file's extension
 * is kept in end_name between the pick result and the crop result.
 */
package com.garlalin.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.garlalin.BaseActivity;
import com.garlalin.MainActivity;
import com.garlalin.R;
import com.garlalin.adapter.ContentAdapter;
import com.garlalin.bean.ContentInfo;
import com.garlalin.bean.MultiChoiceInfo;
import com.garlalin.bean.UserProfileInfo;
import com.garlalin.config.ConstHttpProp;
import com.garlalin.database.UserDBHelper;
import com.garlalin.http.HttpError;
import com.garlalin.http.HttpMultiUploadFileTask;
import com.garlalin.http.HttpResult;
import com.garlalin.http.HttpSetting;
import com.garlalin.http.HttpTask;
import com.garlalin.tool.FileService;
import com.garlalin.tool.JSONObjectProxy;
import com.garlalin.view.CircularImage;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InitUserInfoActivity extends BaseActivity {
    private CircularImage user_avatar;
    private TextView add_avatar;
    private Button start;
    private ListView content_list;
    private ContentAdapter adapter;
    /**
     * Extension of the picked photo, dot included: for "/x/y/pic.jpg" it is ".jpg". The pick
     * branch of onActivityResult sets it and the crop branch reads it to name the saved temp file,
     * so the pick result must arrive first.
     */
    private String end_name;
    /**
     * Request code for the crop screen started by crop. onActivityResult tells results apart by
     * testing requestCode in a fixed order, so this code must differ from TO_SELECT_PHOTO and from
     * the ContentAdapter request codes.
     */
    private final int photo_request_cut = 4;
    /**
     * Request code for SelectPicActivity, whose result carries the chosen file path in the
     * "photo_path" extra.
     */
    public static final int TO_SELECT_PHOTO = 3;

    @Override
    protected void setCurrentContentView() {
        setContentView(R.layout.init_user_info_layout);
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        setTitleText("填写信息");
        initView();

        // The title button is the only way to leave without saving, because onKeyDown consumes the
        // hardware back key.
        setTitleLeftBtn(R.string.back, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }

        });
    }

    /**
     * 页面控件初始化
     */
    private void initView() {
        user_avatar = (CircularImage) findViewById(R.id.user_avatar);
        // The placeholder stays until a cropped photo replaces it, at which point the add_avatar
        // hint is hidden.
        user_avatar.setImageResource(R.drawable.init_user_photo);
        add_avatar = (TextView) findViewById(R.id.add_avatar);
        content_list = (ListView) findViewById(R.id.content_list);
        adapter = new ContentAdapter(this);
        content_list.setAdapter(adapter);

        start = (Button) findViewById(R.id.start);
        start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveData();
            }
        });

        user_avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getCurrentActivity(), SelectPicActivity.class);
                startActivityForResult(intent, TO_SELECT_PHOTO);
            }
        });

        // The items are fetched only after the adapter is attached, so the rows returned by the
        // request go into the adapter the list already uses.
        loadData();
    }

    /**
     * 从网络加载数据
     */
    private void loadData() {

        HttpTask httpTask = new HttpTask(this) {

            @Override
            public void onStart() {

            }

            @Override
            public void onEnd(HttpResult httpResult) {
                // Items are added only for a success of 0 with a "data" object. Any other reply
                // leaves the form empty and shows no message.
                if (httpResult != null && httpResult.getJsonObject() != null) {
                    JSONObjectProxy resultJson = httpResult.getJsonObject();
                    int success = resultJson.getIntOrNull("success");

                    if (success == 0) {
                        JSONObjectProxy data = resultJson.getJSONObjectOrNull("data");
                        List<ContentInfo> list = null;
                        if (data != null) {
                            // The "items" array is turned into ContentInfo rows by
                            // ContentInfo.tolist and appended to the adapter.
                            list = ContentInfo.tolist(data.getJSONArrayOrNull("items"));
                            adapter.addData(list);
                        }
                    }
                }

            }

            @Override
            public void onError(HttpError httpError) {
                // Only error code 101 shows the network-error toast; other errors pass silently.
                if (httpError != null && httpError.getErrorCode() == 101) {
                    Toast.makeText(getCurrentActivity(), "网络连接错误，请稍后再试！",
                            android.widget.Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onProgress(int progress, int max) {

            }

        };
        HttpSetting httpSetting = new HttpSetting();

        // This is a plain request with no body or http type. saveData posts to the same function
        // id with a JSON body and http type 3.
        httpSetting.setFunctionId("/profiles/init");
        httpSetting.setUrl("https://app.backend.example/api/v4/");
        httpSetting.setType(ConstHttpProp.TYPE_JSON);
        httpTask.executes(httpSetting);
    }

    /**
     * 保存数据到数据端口
     */
    @SuppressWarnings("unchecked")
    private void saveData() {
        List<ContentInfo> data = adapter.getData();
        if (data != null && data.size() > 0) {
            // Validation stops at the first required item that fails and shows its title with the
            // not-empty message, so the adapter's item order decides which item is reported.
            for (ContentInfo info : data) {
                // 判断必填项
                if (info.isPresence()) {
                    if (info.getValue() == null) {
                        Toast.makeText(this, info.getTitle() + "不能为空", android.widget.Toast.LENGTH_SHORT)
                                .show();
                        return;
                    }
                    // A "label" item is checked for blank text only when its validate rule is
                    // "string". A label with any other rule passes once its value is non-null.
                    if (info.getType().equals("label")) {
                        if (info.getValidate().equals("string") && ((String) info.getValue()).trim().equals("")) {
                            Toast.makeText(this, info.getTitle() + "不能为空", android.widget.Toast.LENGTH_SHORT)
                                    .show();
                            return;
                        }
                    } else {
                        if (info.getType().equals("checkbox")) {
                            // Checkbox values are held as a list of strings, and a required
                            // checkbox needs at least one entry.
                            List<String> values = (List<String>) info.getValue();
                            if (values != null && values.size() > 0) {

                            } else {
                                Toast.makeText(this, info.getTitle() + "不能为空", android.widget.Toast.LENGTH_SHORT)
                                        .show();
                                return;
                            }
                        } else {
                            // Every other type is treated as a String and must not be blank after
                            // trimming, so "  " counts as empty.
                            if (((String) info.getValue()).trim().equals("")) {
                                Toast.makeText(this, info.getTitle() + "不能为空", android.widget.Toast.LENGTH_SHORT)
                                        .show();
                                return;
                            }
                        }
                    }
                }
            }
        }

        JSONObject mainjsonobject = new JSONObject();
        JSONObject subjsonobject = new JSONObject();
        try {
            for (ContentInfo info : data) {
                // Checkbox lists are sent as JSON arrays, with a null or empty list becoming [].
                // Other values go in as they are. For a checkbox named "hobby" holding ["a","b"],
                // the body is {"profile_init":{"hobby":["a","b"]}}.
                if (info.getType().equals("checkbox")) {
                    List<String> values = (List<String>) info.getValue();
                    JSONArray ja = new JSONArray();
                    if (values != null && values.size() > 0) {
                        for (String value : values) {
                            ja.put(value);
                        }
                    }
                    subjsonobject.put(info.getName(), ja);
                } else {
                    subjsonobject.put(info.getName(), info.getValue());
                }
            }

            mainjsonobject.put("profile_init", subjsonobject);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        HttpTask httpTask = new HttpTask(this) {

            @Override
            public void onStart() {

            }

            @Override
            public void onEnd(HttpResult httpResult) {
                if (httpResult != null && httpResult.getJsonObject() != null) {
                    JSONObjectProxy resultJson = httpResult.getJsonObject();
                    int success = resultJson.getIntOrNull("success");
                    String message = resultJson.getStringOrNull("message");
                    // On success the returned "data" is parsed with Gson into a UserProfileInfo.
                    // It is written to the local user database only when it has a non-blank
                    // easemob account, and skip is called in either case.
                    if (success == 0) {
                        JSONObjectProxy data_json = resultJson.getJSONObjectOrNull("data");
                        if (data_json != null) {
                            Gson gson = new Gson();
                            UserProfileInfo data = gson.fromJson(data_json.toString(),
                                    new TypeToken<UserProfileInfo>() {
                                    }.getType());
                            if (data != null) {
                                if (data.getEasemob_account() != null
                                        && !data.getEasemob_account().trim().equals("")) {
                                    UserDBHelper.insertUser(data, InitUserInfoActivity.this);
                                }
                            }
                        }
                        skip();
                    } else {
                        // On failure the server's message is shown and the screen stays open.
                        Toast.makeText(InitUserInfoActivity.this, message, Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onError(HttpError httpError) {
                if (httpError != null && httpError.getErrorCode() == 101) {
                    Toast.makeText(getCurrentActivity(), "网络连接错误，请稍后再试！",
                            android.widget.Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onProgress(int progress, int max) {

            }

        };
        HttpSetting httpSetting = new HttpSetting();

        httpSetting.setFunctionId("/profiles/init");
        httpSetting.setUrl("https://app.backend.example/api/v4/");
        httpSetting.setType(ConstHttpProp.TYPE_JSON);
        // The form goes out as a JSON string body, and http type 3 is passed to HttpSetting
        // unchanged.
        httpSetting.setJsonParams(mainjsonobject.toString());
        httpSetting.setHttp_type(3);
        httpTask.executes(httpSetting);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every branch requires RESULT_OK, so a cancelled picker, crop or item editor changes
        // nothing.
        if (resultCode == RESULT_OK) {
            if (resultCode == RESULT_OK && requestCode == TO_SELECT_PHOTO) {
                String pic_path = data.getStringExtra("photo_path");
                if (pic_path != null) {
                    // The extension is taken from the last dot: "/a/b.c/pic.png" gives ".png". If
                    // the only dot is at index 0, end_name keeps its earlier value.
                    int end = pic_path.lastIndexOf(".");
                    if (end > 0 && end < pic_path.length()) {
                        end_name = pic_path.substring(end);
                    }
                    // The picked file is handed to crop, whose result comes back with requestCode
                    // photo_request_cut.
                    crop(Uri.fromFile(new File(pic_path)));
                }
            } else if (requestCode == photo_request_cut) {
                // The crop intent asked for "return-data", so the cropped bitmap arrives in the
                // "data" extra. It is saved under the temp path as "temp" plus end_name, uploaded
                // by sendFile and then shown in place of the placeholder.
                Bitmap bitmap = (Bitmap) data.getParcelableExtra("data");
                String file_path = FileService.getTempPath() + "/" + "temp" + end_name;
                file_path = FileService.saveBitmap(bitmap, file_path);
                sendFile(file_path);
                user_avatar.setImageBitmap(bitmap);
                add_avatar.setVisibility(View.GONE);
            } else if (requestCode == ContentAdapter.REQUEST_INTEGER) {
                // Each editor screen returns the item's "name" and a typed "value". Integer and
                // float values default to 0 when the extra is absent, and updateValue stores the
                // value on the item with that name.
                String item_name = data.getStringExtra("name");
                int value = data.getIntExtra("value", 0);
                adapter.updateValue(item_name, value);
            } else if (requestCode == ContentAdapter.REQUEST_FLOAT) {
                String item_name = data.getStringExtra("name");
                double value = data.getDoubleExtra("value", 0);
                adapter.updateValue(item_name, value);
            } else if (requestCode == ContentAdapter.REQUEST_STRING) {
                String item_name = data.getStringExtra("name");
                String value = data.getStringExtra("value");
                adapter.updateValue(item_name, value);
            } else if (requestCode == ContentAdapter.REQUEST_DATE) {
                String item_name = data.getStringExtra("name");
                String value = data.getStringExtra("value");
                adapter.updateValue(item_name, value);
            } else if (requestCode == ContentAdapter.REQUEST_CHOICES) {
                // Multi-choice results are matched to their item by "title", not by "name".
                ArrayList<MultiChoiceInfo> choices = data.getParcelableArrayListExtra("choices");
                String title = data.getStringExtra("title");
                adapter.updateChoices(title, choices);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 裁剪图片
     *
     * @param uri
     */
    private void crop(Uri uri) {
        // Asks the system crop activity for a square 1:1 crop scaled to a 250x250 JPEG. The bitmap
        // is returned in the result intent instead of being written to a file.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");

        intent.putExtra("crop", "true");

        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);

        // outputX outputY 是裁剪图片宽高
        intent.putExtra("outputX", 250);
        intent.putExtra("outputY", 250);
        intent.putExtra("outputFormat", "JPEG");
        intent.putExtra("noFaceDetection", true);

        intent.putExtra("return-data", true);
        startActivityForResult(intent, photo_request_cut);
    }

    /**
     * 发送文件
     *
     * @param pathString
     */
    private void sendFile(String pathString) {
        // The upload map holds one key, "avatar_file", with a one-element list. It is built only
        // when the path names an existing regular file; otherwise fileMap stays null.
        HashMap<String, List<File>> fileMap = null;
        File file;
        if (pathString != null) {
            file = new File(pathString);
            if (file.exists() && file.isFile()) {
                fileMap = new HashMap<String, List<File>>();
                List<File> file_list = new ArrayList<File>();
                file_list.add(new File(pathString));
                fileMap.put("avatar_file", file_list);
            }
        }

        new HttpMultiUploadFileTask(this, null, fileMap, true) {

            @Override
            public void onStart() {

            }

            // Only a non-zero success shows the server message. A successful upload needs nothing
            // more, because the avatar is already drawn from the cropped bitmap.
            @Override
            public void onEnd(JSONObjectProxy result) {
                if (result != null) {
                    int success = result.getIntOrNull("success");
                    String message = result.getStringOrNull("message");
                    if (success == 0) {

                    } else {
                        Toast.makeText(InitUserInfoActivity.this, message, Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onError() {

            }

            @Override
            public void onProgress(int progress, int max) {

            }

            @Override
            public boolean isStop() {
                return false;
            }

            @Override
            public void stop() {

            }

        }.executes("https://app.backend.example/api/v4//myself/avatar");
    }

    /**
     * Consumes the back key so the user cannot leave the form with it; every other key goes to the
     * default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Calls "/myself/skip_bind" with http type 2. On success it loads the locally stored user for
     * getPatient_id(), sets the status to "default_binded", saves it back, starts MainActivity and
     * finishes this screen. On failure it shows the server message or the network-error toast. It
     * depends on saveData having stored the user before it runs.
     */
    private void skip() {
        HttpTask httpTask = new HttpTask(getCurrentActivity()) {

            @Override
            public void onEnd(HttpResult httpResult) {
                if (httpResult != null && httpResult.getJsonObject() != null) {
                    JSONObjectProxy resultJson = httpResult.getJsonObject();
                    int success = resultJson.getIntOrNull("success");
                    String message = resultJson.getStringOrNull("message");
                    if (success == 0) {
                        UserProfileInfo userProfileInfo = UserDBHelper.getUser(getPatient_id(),
                                getCurrentActivity());
                        userProfileInfo.setStatus("default_binded");
                        UserDBHelper.updateUser(userProfileInfo, getCurrentActivity());
                        Intent intent = new Intent(InitUserInfoActivity.this, MainActivity.class);
                        startActivity(intent);
                        finish();
                    } else {
                        Toast.makeText(getCurrentActivity(), message, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getCurrentActivity(), "网络连接错误，请稍后再试！",
                            Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(HttpError httpError) {
                if (httpError != null && httpError.getErrorCode() == 101) {
                    Toast.makeText(getCurrentActivity(), "网络连接错误，请稍后再试！",
                            android.widget.Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onStart() {

            }

            @Override
            public void onProgress(int progress, int max) {

            }

        };

        HttpSetting httpSetting = new HttpSetting();

        httpSetting.setFunctionId("/myself/skip_bind");

        httpSetting.setUrl("https://app.backend.example/api/v4/");
        httpSetting.setType(ConstHttpProp.TYPE_JSON);
        httpSetting.setHttp_type(2);
        httpTask.executes(httpSetting);
    }

}
