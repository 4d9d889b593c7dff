/*
 * Shows the current user's profile from the local user database and lets the user change the
 * avatar, nickname, name and phone number. Each row starts a picker or input screen with its own
 * request code, and onActivityResult dispatches on that code. A text result that differs from the
 * stored value is written into info and sent by updateInput, which updates the labels and the
 * local database only when the server reports success. A picked photo goes through the system crop
 * screen, is saved as a temporary file, is shown at once and is uploaded by sendFile, whose
 * response supplies the avatar URL that is stored locally. info is the one profile object all
 * these paths share, and init loads it before initView reads it.
 */
package com.garlalin.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.garlalin.BaseActivity;
import com.garlalin.R;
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
import com.garlalin.tool.StringUtils;
import com.garlalin.view.CircularImage;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonalProfileActivity extends BaseActivity {
    /**
     * Request codes for startActivityForResult. onActivityResult switches on them, so each must
     * stay distinct. pic_requestCode returns a picked file path, and photo_request_cut returns the
     * cropped bitmap.
     */
    private final int pic_requestCode = 1;// 设置用户头像操作
    private final int name_requestCode = 2;
    private final int photo_request_cut = 3;// 剪裁头像
    private final int new_name_requestCode = 4;
    private final int phone_requestCode = 5;
    private RelativeLayout personal_img_layout;
    private LinearLayout nick_name_layout;
    private LinearLayout name_layout;
    private LinearLayout contact_number_layout;
    private CircularImage personal_img;
    /**
     * Profile loaded in init. Edits change it in place, and both network callbacks save this same
     * object. When no stored user exists it is null, and text edits are then ignored.
     */
    private UserProfileInfo info;
    private TextView nick_name;
    private TextView name;
    private TextView contact_number;

    @Override
    protected void setCurrentContentView() {
        setContentView(R.layout.personal_profile_layout);
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        // Loaded before initView, which fills the rows from it.
        info = UserDBHelper.getUser(getPatient_id(), this);
        setTitleText(R.string.personal_profile);
        setTitleLeftBtn(R.string.back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        initView();
    }

    private void initView() {
        // Each row opens its editor for a result, and the request code passed here decides which
        // branch of onActivityResult handles the reply.
        personal_img_layout = (RelativeLayout) findViewById(R.id.personal_img_layout);
        personal_img_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getCurrentActivity(), SelectPicActivity.class);
                startActivityForResult(intent, pic_requestCode);
            }
        });
        nick_name_layout = (LinearLayout) findViewById(R.id.nick_name_layout);
        nick_name_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PersonalProfileActivity.this, UserInfoNameActivity.class);
                startActivityForResult(intent, name_requestCode);
            }
        });

        name_layout = (LinearLayout) findViewById(R.id.name_layout);
        name_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //修改姓名
                Intent intent = new Intent(getCurrentActivity(), NameInputActivity.class);
                startActivityForResult(intent, new_name_requestCode);

            }
        });
        contact_number_layout = (LinearLayout) findViewById(R.id.contact_number_layout);
        contact_number_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //修改手机号码
                Intent intent = new Intent(getCurrentActivity(), PhoneInputActivity.class);
                startActivityForResult(intent, phone_requestCode);
            }
        });
        nick_name = (TextView) findViewById(R.id.nick_name);
        personal_img = (CircularImage) findViewById(R.id.personal_img);
        name = (TextView) findViewById(R.id.name);
        contact_number = (TextView) findViewById(R.id.contact_number);
        if (info != null) {
            nick_name.setText(info.getNickname());
            // A null or empty name is shown as an empty label rather than left with the layout's
            // text.
            if (!StringUtils.isEmpty(info.getName())) name.setText(info.getName());
            else name.setText("");
            contact_number.setText(info.getPhone());
            Glide.with(getCurrentActivity()).load(info.getAvatar_url()).placeholder(R.drawable.default_user_photo).into(personal_img);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK replies are handled, so a cancelled picker, crop or input screen changes
        // nothing. Every handled case reads its extras from data.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case pic_requestCode:
                    // Keeps the extension from the last dot for the temporary file, for example
                    // "/photos/a.png" gives ".png". A path with no dot, or whose only dot is at
                    // index 0, leaves end_name as it was, which at first is null.
                    String picPath = data.getStringExtra("photo_path");
                    if (picPath != null) {
                        int dotIndex = picPath.lastIndexOf(".");
                        if (dotIndex > 0 && dotIndex < picPath.length())
                            end_name = picPath.substring(dotIndex);
                        crop(Uri.fromFile(new File(picPath)));
                    }
                    break;
                case name_requestCode:
                    // A request is sent only when the new nickname differs from the stored one or
                    // none was stored. info is changed before the request, so a failed request
                    // leaves the new value in memory but not in the label or the database.
                    String new_nick_name = data.getStringExtra("nick_name");
                    if (info != null) {
                        if (info.getNickname() != null) {
                            if (!info.getNickname().equals(new_nick_name)) {
                                info.setNickname(new_nick_name);
                                updateInput(info);
                            }
                        } else {
                            info.setNickname(new_nick_name);
                            updateInput(info);
                        }
                    }
                    break;
                case photo_request_cut:
                    // Because the crop intent sets return-data, the cropped 250x250 bitmap arrives
                    // in the "data" extra. It is saved in the temp directory as temp plus the
                    // picked extension, for example temp.png. The path returned by saveBitmap is
                    // uploaded, and the bitmap is shown before the upload result is known.
                    Bitmap bitmap = data.getParcelableExtra("data");
                    String file_path = FileService.getTempPath() + "/temp" + end_name;
                    file_path = FileService.saveBitmap(bitmap, file_path);
                    sendFile(file_path);
                    personal_img.setImageBitmap(bitmap);
                    break;
                case new_name_requestCode:
                    // Same change rule as the nickname, applied to the real name.
                    String new_name = data.getStringExtra("name");
                    if (info != null) {
                        if (info.getName() != null) {
                            if (!info.getName().equals(new_name)) {
                                info.setName(new_name);
                                updateInput(info);
                            }
                        } else {
                            info.setName(new_name);
                            updateInput(info);
                        }
                    }
                    break;
                case phone_requestCode:
                    // Same change rule, applied to the phone number.
                    String new_phone = data.getStringExtra("phone");
                    if (info != null) {
                        if (info.getPhone() != null) {
                            if (!info.getPhone().equals(new_phone)) {
                                info.setPhone(new_phone);
                                updateInput(info);
                            }
                        } else {
                            info.setPhone(new_phone);
                            updateInput(info);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
        // The base class receives every result after the profile-specific handling.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Asks the system crop activity for a square JPEG with face detection off. The result is
     * returned inline as a bitmap rather than written to a file, which is why the
     * photo_request_cut branch reads the "data" extra.
     */
    private void crop(Uri uri) {
        // 截取图片
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        // 设置裁剪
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
     * Sends all three text fields as one JSON body to the profile endpoint, not just the field
     * that changed. Labels and the local database are updated only when success is 0. Any other
     * response changes nothing, and only error code 101 produces a toast.
     */
    private void updateInput(final UserProfileInfo new_info) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("phone", new_info.getPhone());
            jsonObject.put("name", new_info.getName());
            jsonObject.put("nickname", new_info.getNickname());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        HttpTask httpTask = new HttpTask(this) {
            @Override
            public void onStart() {

            }

            @Override
            public void onEnd(HttpResult httpResult) {
                if (httpResult != null) {
                    if (httpResult.getJsonObject() != null) {
                        int success = httpResult.getJsonObject().getIntOrNull("success");
                        if (success == 0) {
                            name.setText(new_info.getName());
                            nick_name.setText(new_info.getNickname());
                            contact_number.setText(new_info.getPhone());
                            // Saves the shared info field. Every caller passes info, so this is
                            // the same object as new_info.
                            UserDBHelper.updateUser(info, PersonalProfileActivity.this);
                        }
                    }
                }
            }

            @Override
            public void onProgress(int sent, int total) {

            }

            @Override
            public void onError(HttpError error) {

                if (error != null) {
                    if (error.getErrorCode() == 101) {
                        Toast.makeText(getCurrentActivity(), "网络连接错误，请稍后再试！", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        };
        HttpSetting setting = new HttpSetting();
        setting.setFunctionId("/myself/profile");
        setting.setUrl("https://server.example/api/v4/");
        setting.setType(ConstHttpProp.TYPE_JSON);
        setting.setJsonParams(jsonObject.toString());
        setting.setHttp_type(3);
        httpTask.executes(setting);
    }

    /**
     * Extension, dot included, of the last picked photo. The pic_requestCode branch sets it, and a
     * later onActivityResult call reads it when the cropped bitmap is saved.
     */
    private String end_name;

    /**
     * Uploads the file under the multipart field "avatar_file". When the path is null or is not an
     * existing regular file, fileMap stays null and the task is executed with it.
     */
    private void sendFile(String picPath) {
        HashMap<String, List<File>> fileMap = null;
        if (picPath != null) {
            File file = new File(picPath);
            if (file.exists() && file.isFile()) {
                fileMap = new HashMap<String, List<File>>();
                List<File> file_list = new ArrayList<File>();
                file_list.add(new File(picPath));
                fileMap.put("avatar_file", file_list);
            }
        }
        new HttpMultiUploadFileTask(this, null, fileMap, true) {

            @Override
            public void onStart() {

            }

            @Override
            public void onEnd(JSONObjectProxy json) {
                // When success is 0 and a data object is present, the returned avatar URL replaces
                // the one in info and is saved locally. The view already shows the cropped bitmap,
                // so it is not reloaded. Other responses show the server's message, while a null
                // response or onError shows nothing.
                if (json != null) {
                    int success = json.getIntOrNull("success");
                    String message = json.getStringOrNull("message");
                    if (success == 0) {
                        JSONObjectProxy jsonObjectProxy = json.getJSONObjectOrNull("data");
                        if (jsonObjectProxy != null) {

                            String avatar = jsonObjectProxy.getStringOrNull("avatar");
                            info.setAvatar_url(avatar);
                            UserDBHelper.updateUser(info, PersonalProfileActivity.this);
                        } else {
                            //提示用户，上传失败
                            Toast.makeText(PersonalProfileActivity.this, message, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        //提示用户，上传失败
                        Toast.makeText(PersonalProfileActivity.this, message, Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onProgress(int sent, int total) {

            }

            @Override
            public void onError() {

            }

            @Override
            public void stop() {

            }

            @Override
            public boolean isStop() {
                return false;
            }
        }.executes("https://server.example/api/v4//myself/avatar");
    }
}
