/*
 * About screen that shows the installed version, opens the help and change-log pages in
 * WebViewActivity, and asks the server whether a newer release exists. A check runs silently when
 * the screen opens and again each time the user taps the check row; only checks the user starts
 * show an update dialog or a no-update toast. The result is stored in the notify_on_new_version
 * preference, which drives the new-version tip. Accepting the dialog downloads the APK to external
 * storage in an AsyncTask, reuses the dialog as a progress display, and then hands the file to the
 * package installer.
 */
package com.garlalin.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garlalin.BaseActivity;
import com.garlalin.R;
import com.garlalin.config.ConstHttpProp;
import com.garlalin.http.HttpError;
import com.garlalin.http.HttpResult;
import com.garlalin.http.HttpSetting;
import com.garlalin.http.HttpTask;
import com.garlalin.https.HttpsUtils;
import com.garlalin.tool.ApplicationUpgradeHelper;
import com.garlalin.tool.FileGuider;
import com.garlalin.tool.FileService;
import com.garlalin.tool.JSONObjectProxy;
import com.garlalin.tool.SystemUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

public class AboutActivity extends BaseActivity {

    /**
     * Static, so it is shared by all instances of this activity. Only the download task's cancel
     * callbacks set it, nothing in this class clears it, and the download loop stops writing once
     * it reads true.
     */
    private static boolean isStop = false;

    private LinearLayout check_for_updates;
    private LinearLayout common_problems;
    private LinearLayout update_version;

    private TextView new_version_tip;
    private TextView version;

    /**
     * Makes the automatic check on opening update the stored flag and tip without a dialog or
     * toast. It is cleared only when a check returns data with success 0, so if that first check
     * fails, the next check the user taps is silent too. Example: open the screen while an update
     * exists and only the tip appears; tap check afterwards and the dialog opens.
     */
    private boolean isFirst = true;
    @Override
    protected void setCurrentContentView() {
        setContentView(R.layout.about_layout);
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        setTitleText(R.string.about);
        setTitleLeftBtn(R.string.back, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        initView();
        if(isFirst) {
            checksofteWareUpdated();
        }
    }

    private void initView() {
        new_version_tip = (TextView) findViewById(R.id.new_version_tip);
        version  = (TextView) findViewById(R.id.version);
        version.setText("医云健康"+SystemUtil.getSoftwareVersionName(this));
        check_for_updates = (LinearLayout) findViewById(R.id.check_for_updates);
        // Shows the result stored by an earlier check right away, before the network answers.
        if(getBooleanFromPreference("notify_on_new_version",false)){
            new_version_tip.setVisibility(View.VISIBLE);
        }
        else{
            new_version_tip.setVisibility(View.GONE);
        }
        check_for_updates.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                checksofteWareUpdated();
            }
        });

        common_problems = (LinearLayout) findViewById(R.id.common_problems);
        common_problems.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The page address is passed to WebViewActivity in the url extra.
                Intent intent = new Intent(AboutActivity.this, WebViewActivity.class);
                intent.putExtra("url", "https://work.medportal.example/pages/questions");
                startActivity(intent);
            }
        });
        update_version = (LinearLayout) findViewById(R.id.update_version);
        update_version.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AboutActivity.this, WebViewActivity.class);
                // Appends client, os and the installed version name to the change-log address as
                // query parameters.
                intent.putExtra("url", "https://work.medportal.example/pages/change_logs" + "?client=patient&os=android&version=" + SystemUtil.getSoftwareVersionName(getCurrentActivity()));
                startActivity(intent);
            }
        });
    }

	/*
     * 软件是否需要升级
	 */
    private void checksofteWareUpdated() {
        // The response handler is built first, then the request settings, and then the request is
        // executed. A reply arrives in onEnd, and errors arrive in onError.
        HttpTask httpTask = new HttpTask(AboutActivity.this) {

            @Override
            public void onStart() {
            }

            @Override
            public void onEnd(HttpResult httpResult) {
                // A missing result or missing JSON body gets the same toast as a network failure.
                if (httpResult == null || httpResult.getJsonObject() == null) {
                    Toast.makeText(AboutActivity.this.getCurrentActivity(), "网络连接错误，请稍后再试！", Toast.LENGTH_SHORT).show();
                    return;
                }
                JSONObjectProxy json = httpResult.getJsonObject();
                // A success value of 0 marks an accepted reply. Any other value, or an accepted
                // reply without data, shows the server's message as a toast.
                int success = json.getIntOrNull("success");
                String message = json.getStringOrNull("message");
                if (success == 0) {
                    JSONObjectProxy data = json.getJSONObjectOrNull("data");
                    if (data != null) {
                        String newVersion = data.getStringOrNull("version");
                        String url = data.getStringOrNull("url");
                        // is_force counts as forced only when it is exactly 1; a missing value or
                        // any other number means not forced.
                        Integer force_int = data.getIntOrNull("is_force");
                        boolean is_force = false;
                        if (force_int == null) {
                            is_force = false;
                        } else if (1 == (int) force_int) {
                            is_force = true;
                        } else {
                            is_force = false;
                        }

                        String oldVersion = SystemUtil.getSoftwareVersionName(AboutActivity.this);
                        int result = ApplicationUpgradeHelper.compareSoftwareUpdate(newVersion, oldVersion, is_force);
                        if (result > 0) {// 有软件需要升级
                            // The flag is stored before the dialog appears, so the tip below and
                            // the next opening of this screen reflect it even if the user
                            // dismisses the dialog.
                            putBooleanToPreference("notify_on_new_version", true);
                            if(isFirst){
                                isFirst = false;
                            }else{
                                showDialog(newVersion, url);
                            }
                        } else {// 没有软件需要升级
                            putBooleanToPreference("notify_on_new_version", false);
                            if (isFirst) {
                                isFirst = false;
                            } else {
                                Toast.makeText(AboutActivity.this,
                                        R.string.new_version_toast, Toast.LENGTH_SHORT).show();
                            }
                        }
                        // Re-reads the flag that was just written, so the tip matches this reply.
                        if(getBooleanFromPreference("notify_on_new_version",false)){
                            new_version_tip.setVisibility(View.VISIBLE);
                        }
                        else{
                            new_version_tip.setVisibility(View.GONE);
                        }
                    } else {
                        Toast.makeText(AboutActivity.this, message, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(AboutActivity.this, message, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(HttpError httpError) {
                if (httpError == null) {
                    return;
                }
                // Only error code 101 produces a toast; any other error, or a null error, ends
                // silently.
                int error = httpError.getErrorCode();
                if (error == 101) {
                    Toast.makeText(AboutActivity.this.getCurrentActivity(), "网络连接错误，请稍后再试！", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onProgress(int progress, int maxprogress) {
            }
        };

        // The function id, base URL and JSON reply type are the only settings this check makes
        // before executing.
        HttpSetting httpSetting = new HttpSetting();
        httpSetting.setFunctionId("/version?platform=android");
        httpSetting.setUrl("https://work.medportal.example/api/v4/");
        httpSetting.setType(ConstHttpProp.TYPE_JSON);
        httpTask.executes(httpSetting);
    }

	/**
	 * 显示软件更新的对话框
	 */
    private void showDialog(final String newVersion, final String url) {
        // show is called before setContentView on the dialog's window, because the custom layout
        // is installed into the window that showing the dialog creates.
        final AlertDialog dlg = new AlertDialog.Builder(this).create();
        dlg.show();
        Window window = dlg.getWindow();
        window.setContentView(R.layout.dialog_layout);
        TextView title = (TextView) window.findViewById(R.id.title);
        title.setText(R.string.software_update);
        final TextView content = (TextView) window.findViewById(R.id.content);
        content.setText(R.string.software_need_update_msg);
        Button ok = (Button) window.findViewById(R.id.ok);
        Button cancle = (Button) window.findViewById(R.id.cancle);
        // OK starts the download and then dismisses the dialog. The download's progress callback
        // shows the same dialog again and writes the progress into content, so the dialog comes
        // back as a progress display.
        ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 下载
                download(dlg, content, newVersion, url);
                dlg.dismiss();}
        });
        cancle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dlg.dismiss();
            }
        });
        // Clearing these flags lets the dialog window take focus and the soft keyboard, and the
        // input mode asks for the keyboard to be shown.
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }

    private void download(final AlertDialog alertDialog,
                          final TextView textView,final String mRemoteVersion, final String mDownloadUrl) {

        final FileGuider fileguider = new FileGuider();
        fileguider.setSpace(FileGuider.StorageType.STORAGE_EXTERNAL);
        fileguider.setImmutable(true);
        // The file name carries the version string from the server, so the resolved path is
        // checked before use. With storage at /sdcard and version 2.12.0, the file resolves to
        // /sdcard/Garlalin_2.12.0.apk and passes. A version whose ../ segments climb above the
        // storage root fails, and the error text is shown instead.
        String filename = "Garlalin_" + mRemoteVersion + ".apk";
        File storageDir = Environment.getExternalStorageDirectory();
        if (!isInsideFolder(storageDir, new File(storageDir, filename))) {
            textView.setText("下载出错。请取消后重新尝试。");
            return;
        }
        fileguider.setFileName(filename);
        fileguider.setMode(Context.MODE_PRIVATE);
        // Runs the download on a background thread. Progress goes through publishProgress to
        // onProgressUpdate, and the saved path is returned to onPostExecute.
        AsyncTask<FileGuider, Integer, String> asyncTask = new AsyncTask<FileGuider, Integer, String>() {

            @Override
            protected String doInBackground(FileGuider... params) {
                FileGuider tempfileguider = params[0];
                String address = null;
                try {
                    HttpURLConnection conn = HttpsUtils.createHttpUrlRequest(mDownloadUrl, "GET");
                    HttpsUtils.setClientHttpHead(conn, getCurrentActivity());
                    conn.setRequestProperty("Accept", "application/octet-stream");
                    // The reported length sizes the target file through the guider and is the
                    // denominator of the progress percentage.
                    long content_length = conn.getContentLength();

                    tempfileguider.setAvailableSize(content_length);
                    FileOutputStream out = FileService.openFileOutput(tempfileguider, getCurrentActivity());
                    InputStream inputStream = conn.getInputStream();
                    // Copies the body 16 KB at a time.
                    byte[] temp = new byte[16 * 1024];
                    int len = 0;
                    int count = 0;
                    if (inputStream != null && out != null)
                        while (true) {
                            len = inputStream.read(temp);
                            // Progress is computed before the end check, so the read that returns
                            // -1 reports the full total. Example: 32768 bytes arriving in two
                            // 16384-byte reads report 0, then 50, then 100 on the end read, and
                            // 100 closes the dialog.
                            int progress = (int) (((float) count / content_length) * 100);
                            publishProgress(progress);
                            if (len == -1) {
                                break;
                            }
                            // A cancelled task leaves the loop without writing the chunk it just
                            // read, and the partial file is deleted below.
                            if (isStop)
                                break;
                            out.write(temp, 0, len);
                            count += len;
                        }
                    if (out != null) {
                        out.close();
                    }
                    // The returned path is built from the external storage root and the guider's
                    // file name, the same place the name was checked against before the task
                    // started.
                    File file = new File(Environment.getExternalStorageDirectory(), tempfileguider.getFileName());
                    if (isStop) {
                        file.delete();
                    }
                    address = file.getAbsolutePath();
                } catch (Exception e) {
                    // Any failure leaves address null, so onPostExecute installs nothing. The
                    // error text is posted because this code runs on the background thread.
                    post(new Runnable() {

                        @SuppressWarnings("deprecation")
                        @Override
                        public void run() {
                            textView.setText("下载出错。请取消后重新尝试。");
                        }
                    });
                }
                return address;
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @SuppressWarnings("deprecation")
            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                // A null or blank path means the download did not produce a file, so nothing is
                // installed.
                if (result == null || result.trim().equals(""))
                    return;
                go_and_install(result);
            }

            @SuppressWarnings("deprecation")
            @Override
            protected void onProgressUpdate(Integer... values) {
                super.onProgressUpdate(values);
                int progress = values[0];
                // A value of 100 closes the dialog. Any lower value reopens the dialog if the user
                // closed it and the activity is not finishing, then writes the percentage.
                if (progress == 100 && alertDialog.isShowing()) {
                    alertDialog.dismiss();
                } else {
                    if (!isFinishing() && !alertDialog.isShowing()) {
                        alertDialog.show();
                    }
                    String text = "下载中，请稍侯...\n已下载：" + progress + "%";
                    textView.setText(text);
                }
            }

            @Override
            protected void onCancelled(String result) {
                super.onCancelled(result);
                // Either cancel callback sets the shared stop flag that the download loop checks
                // after each read.
                isStop = true;
            }

            @Override
            protected void onCancelled() {
                super.onCancelled();
                isStop = true;
            }
        };
        asyncTask.execute(fileguider);
    }

    private static boolean isInsideFolder(File base, File file) {
        // Compares canonical paths, so .. segments and symbolic links are resolved first. The
        // separator is appended so that a sibling such as /sdcard2/x does not pass for the base
        // /sdcard. Any IOException counts as outside.
        try {
            String basePath = base.getCanonicalPath();
            if (!basePath.endsWith(File.separator)) {
                basePath = basePath + File.separator;
            }
            return file.getCanonicalPath().startsWith(basePath);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Clears the new-version flag before opening the installer, and clears the forced-update flag
     * after launching it.
     */
    private void go_and_install(final String fileUrl) {
        // 下载成功
        putBooleanToPreference("notify_on_new_version", false);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri = Uri.parse("file://" + fileUrl);// data uri
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        startActivity(intent);
        putBooleanToPreference("is_force_software_update", false);
    }

    /**
     * Confirmation dialog for leaving the current account. OK goes through switching_account to
     * the login screen; Cancel only closes the dialog.
     */
    private void showDialog() {
        final AlertDialog dlg = new AlertDialog.Builder(getCurrentActivity()).create();
        dlg.show();
        Window window = dlg.getWindow();
        // 设置窗口的内容页面
        window.setContentView(R.layout.dialog_layout);
        // 为确认按钮添加事件,执行退出账号操作
        TextView title = (TextView) window.findViewById(R.id.title);
        title.setText(R.string.exit_account);
        TextView content = (TextView) window.findViewById(R.id.content);
        content.setText("是否退出当前账号?");
        Button ok = (Button) window.findViewById(R.id.ok);
        Button cancle = (Button) window.findViewById(R.id.cancle);
        ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                switching_account();
                dlg.dismiss();
            }
        });
        cancle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dlg.dismiss();
            }
        });
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }

    private void switching_account() {
        go_to_login();
    }
}
