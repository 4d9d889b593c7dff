/*
 * Collects a user-defined food entry, optionally with a cropped photo, and uploads it as a
 * multipart request. The finish button runs checkFood, which validates the text fields, parses the
 * numbers and serializes a CustomDiet into customDietStr; pushDiyFood runs only when checkFood
 * returns true, and sends that string plus the saved photo file. The photo comes from two chained
 * results: SelectPicActivity returns a path, which goes to the system crop action, and the
 * returned bitmap is saved to a temp file kept in file_path. A successful upload sets two refresh
 * flags in DirectAccessLruCache and closes the screen.
 */
package com.garlalin.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.garlalin.BaseActivity;
import com.garlalin.R;
import com.garlalin.bean.CustomDiet;
import com.garlalin.cache.DirectAccessLruCache;
import com.garlalin.http.HttpMultiUploadFileTask;
import com.garlalin.tool.FileService;
import com.garlalin.tool.JSONObjectProxy;
import com.garlalin.tool.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DiyFoodActivity extends BaseActivity {
    private EditText food_name;
    private EditText food_num;
    private EditText food_calorie;
    private ImageView food_picture;
    private ImageView to_camera;
    private ImageView delete_picture;
    private EditText food_protein;
    private EditText food_fat;
    private EditText food_carbohydrate;
    /**
     * Request codes for the two chained results; as final ints with constant initializers they can
     * serve as case labels in onActivityResult.
     */
    private final int pic_requestCode = 1;
    private final int photo_request_cut = 2;
    private EditText food_unit;

    /**
     * time and diet_type come from the intent (0 when missing) and become the last two segments of
     * the upload URL.
     */
    private long time;
    private int diet_type;
    /**
     * Path of the saved cropped photo; null when no photo was taken or after deletion. pushDiyFood
     * attaches it only if it still names an existing regular file.
     */
    private String file_path;
    /**
     * Extension, dot included, taken from the picked photo path and reused to name the saved crop.
     */
    private String end_name;
    /**
     * JSON of the CustomDiet built by checkFood; pushDiyFood sends whatever value it holds, so
     * checkFood has to succeed first.
     */
    private String customDietStr;

    @Override
    protected void setCurrentContentView() {
        setContentView(R.layout.diy_food_layout);
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        setTitleText("自定义添加");
        setTitleLeftBtn(R.string.back, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                DiyFoodActivity.this.finish();
            }
        });
        setTitleBtnRight(R.string.finish, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // checkFood must return true before the upload, since it is what fills
                // customDietStr.
                if (checkFood()) {
                    pushDiyFood();
                }
            }
        });
        initExtraData();
        initView();
    }

    private void initExtraData() {
        time = getIntent().getLongExtra("time", 0);
        diet_type = getIntent().getIntExtra("diet_type", 0);
    }

    private void pushDiyFood() {
        // The button stays disabled during the upload to stop repeat submissions; only the failure
        // path enables it again.
        setTitleBtnRightEnablity(false);
        HashMap<String, String> parameters = new HashMap<String, String>();
        parameters.put("custom_diet", customDietStr);
        HashMap<String, List<File>> fields = null;
        // The photo is optional: fields stays null, and no file part is sent, when there is no
        // path or the file is gone.
        if (file_path != null) {
            File file = new File(file_path);

            if (file.exists() && file.isFile()) {
                fields = new HashMap<String, List<File>>();
                List<File> file_list = new ArrayList<File>();
                file_list.add(file);
                fields.put("file", file_list);
            }
        }
        // With time 1000 and diet_type 3 the path ends in dietrecord/addCustomIngredient/1000/3.
        String actionUrl = "https://dev.diet-service.example/"
                + "dietrecord/addCustomIngredient" + "/" + time + "/"
                + diet_type;
        HttpMultiUploadFileTask upload = new HttpMultiUploadFileTask(
                getCurrentActivity(), null, parameters, fields, true) {

            @Override
            public void onError() {

            }

            @Override
            public void onStart() {

            }

            @Override
            public void onEnd(JSONObjectProxy result) {
                // Any non-null result counts as success; its content is not inspected.
                if (result != null) {
                    Toast.makeText(getCurrentActivity(), "上传成功",
                            Toast.LENGTH_SHORT).show();
                    // Both refresh keys are set to YES in DirectAccessLruCache before the screen
                    // closes.
                    DirectAccessLruCache.putJsonLruCache(DirectAccessLruCache.refreshEditFoodHome, "YES");
                    DirectAccessLruCache.putJsonLruCache(DirectAccessLruCache.refreshDiyMealList, "YES");
                    finish();
                } else {
                    Toast.makeText(getCurrentActivity(), "上传失败",
                            Toast.LENGTH_SHORT).show();
                    setTitleBtnRightEnablity(true);
                }

            }

            @Override
            public void onProgress(int progress, int total) {

            }

            @Override
            public boolean isStop() {
                return false;
            }

            @Override
            public void stop() {

            }
        };
        upload.executes(actionUrl);
    }

    /**
     * @Title: checkFood
     * @Description: 提交数据检查
     * @return: boolean
     */
    private boolean checkFood() {
        // ischeck stays false unless every check passes and every number parses; the first failing
        // check shows its toast and skips the rest.
        boolean ischeck = false;
        CustomDiet customDiet = new CustomDiet();
        if (StringUtils.isEmpty(food_name.getText().toString())) {
            Toast.makeText(getCurrentActivity(), "食物名称不能为空",
                    Toast.LENGTH_SHORT).show();
        } else if (StringUtils.isEmpty(food_num.getText().toString())) {
            Toast.makeText(getCurrentActivity(), "数量不能为空", Toast.LENGTH_SHORT)
                    .show();
        } else if (food_num.getText().toString().charAt(0) == '.') {
            Toast.makeText(getCurrentActivity(), "数量格式错误", Toast.LENGTH_SHORT)
                    .show();
        } else if (StringUtils.isEmpty(food_unit.getText().toString())) {
            Toast.makeText(getCurrentActivity(), "单位不能为空", Toast.LENGTH_SHORT)
                    .show();
        } else if (StringUtils.isEmpty(food_calorie.getText().toString())) {
            Toast.makeText(getCurrentActivity(), "总热量不能为空",
                    Toast.LENGTH_SHORT).show();
        } else if (food_calorie.getText().toString().charAt(0) == '.') {
            Toast.makeText(getCurrentActivity(), "总热量格式错误",
                    Toast.LENGTH_SHORT).show();
        } else {
            try {
                customDiet.setUser_id(getUser_id());
                customDiet.setFood_name(food_name.getText().toString());
                // Amounts are stored as whole numbers: subZeroAndDot strips trailing zeros, so
                // "12.0" becomes 12, while "12.5" stays fractional and makes Integer.valueOf
                // throw.
                customDiet
                        .setFood_num(Integer.valueOf(subZeroAndDot(food_num.getText()
                                .toString())));
                customDiet.setFood_unit(food_unit.getText().toString());
                customDiet.setFood_calory(Integer.valueOf(subZeroAndDot(food_calorie
                        .getText().toString())));
                // Protein, fat and carbohydrate are optional and are left unset on the CustomDiet
                // when their fields are blank.
                if (!StringUtils.isEmpty(food_protein.getText().toString())) {
                    customDiet.setFood_protein(Integer.valueOf(subZeroAndDot(food_protein
                            .getText().toString())));
                }
                if (!StringUtils.isEmpty(food_fat.getText().toString())) {
                    customDiet.setFood_fat(Integer.valueOf(subZeroAndDot(food_fat
                            .getText().toString())));
                }
                if (!StringUtils.isEmpty(food_carbohydrate.getText().toString())) {
                    customDiet.setFood_carbohydrate(Integer.valueOf(subZeroAndDot(food_carbohydrate
                            .getText().toString())));
                }
                Gson gson = new Gson();
                // customDietStr is assigned only here, after every parse has succeeded.
                customDietStr = gson.toJson(customDiet);
                ischeck = true;
            } catch (NumberFormatException e) {
                Toast.makeText(getCurrentActivity(), "数值格式错误",
                        Toast.LENGTH_SHORT).show();
            }
        }
        return ischeck;
    }

    /**
     * 去除小数点后面多余的0
     */
    private String subZeroAndDot(String s) {
        // An empty input is treated as "100"; checkFood only calls this with non-empty text.
        if (StringUtils.isEmpty(s)) {
            s = "100";
        }
        // Trimming applies only when a dot follows at least one character, so integers like "100"
        // keep their zeros. For example, "2.500" becomes "2.5", and "3.00" becomes "3." and then
        // "3".
        if (s.indexOf(".") > 0) {
            s = s.replaceAll("0+?$", "");//去掉多余的0
            s = s.replaceAll("[.]$", "");//如最后一位是.则去掉
        }
        return s;
    }

    private void initView() {
        food_name = (EditText) findViewById(R.id.food_name);
        food_num = (EditText) findViewById(R.id.food_num);
        food_calorie = (EditText) findViewById(R.id.food_calorie);
        food_picture = (ImageView) findViewById(R.id.food_picture);
        delete_picture = (ImageView) findViewById(R.id.delete_picture);
        to_camera = (ImageView) findViewById(R.id.to_camera);
        to_camera.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getCurrentActivity(),
                        SelectPicActivity.class);
                startActivityForResult(intent, pic_requestCode);

            }
        });
        delete_picture.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clearing file_path removes the photo from the next upload, not just from the
                // screen.
                food_picture.setImageBitmap(null);
                file_path = null;
                delete_picture.setVisibility(View.GONE);
            }
        });
        food_protein = (EditText) findViewById(R.id.food_protein);
        food_fat = (EditText) findViewById(R.id.food_fat);
        food_carbohydrate = (EditText) findViewById(R.id.food_carbohydrate);
        food_unit = (EditText) findViewById(R.id.food_unit);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are ignored, so an earlier photo stays in place.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case pic_requestCode:
                    // The extension is saved before cropping, because the crop result carries only
                    // a bitmap and no file name.
                    String photo_path = data.getStringExtra("photo_path");
                    if (photo_path != null) {
                        int index = photo_path.lastIndexOf(".");
                        if (index > 0 && index < photo_path.length()) {
                            end_name = photo_path.substring(index);
                        }
                        // The crop result comes back through this method under photo_request_cut.
                        crop(Uri.fromFile(new File(photo_path)));
                    }
                    break;
                case photo_request_cut:
                    // Because crop sets return-data to true, the cropped image arrives as a Bitmap
                    // in the "data" extra.
                    Bitmap photo = (Bitmap) data.getParcelableExtra("data");
                    String file_path_solut = FileService.getTempPath()
                            + "/temp" + end_name;
                    // The path returned by saveBitmap becomes file_path, which pushDiyFood uploads
                    // later.
                    file_path = FileService.saveBitmap(photo, file_path_solut);
                    food_picture.setImageBitmap(photo);
                    delete_picture.setVisibility(View.VISIBLE);
                    break;
            }

        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void crop(Uri uri) {
        // Asks the system crop action for a square 250 by 250 JPEG, returned inline rather than
        // written to a file.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1); // 裁剪框比例
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 250); // 输出图片大小
        intent.putExtra("outputY", 250);
        intent.putExtra("outputFormat", "JPEG");// 图片格式
        intent.putExtra("noFaceDetection", true); // 关闭人脸识别
        intent.putExtra("return-data", true);
        startActivityForResult(intent, photo_request_cut);
    }
}
