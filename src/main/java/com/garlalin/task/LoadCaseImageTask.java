/*
 * Loads a case image into an ImageView on a background task, preferring local files over a
 * download. The type passed to executes picks a chain in doInBackground: "full" decodes at
 * 640×960, "middle" at 320×480, and any other value at 160×160. Every decoded bitmap is put in
 * ImageCache under that size's local path. Downloads go through returnBitMap, which writes the
 * response to external storage through saveThumbImage or saveCompressImage and saveImage,
 * reporting percent progress, or decodes the stream directly when external storage is unavailable.
 * onPostExecute shows the bitmap or a default drawable, closes the optional dialog and hands
 * local_url to the subclass's onEnd.
 */
package com.garlalin.task;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.widget.ImageView;

import com.easemob.util.ImageUtils;
import com.garlalin.BaseActivity;
import com.garlalin.R;
import com.garlalin.bean.CaseImgInfo;
import com.garlalin.cache.ImageCache;
import com.garlalin.https.HttpsUtils;
import com.garlalin.log.Log;
import com.garlalin.tool.FileService;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

public abstract class LoadCaseImageTask extends AsyncTask<Object, Integer, Bitmap> {

    private BaseActivity context;
    private CaseImgInfo img;
    private ProgressDialog pd;
    /**
     * Content length of the latest response, set in returnBitMap before saveImage divides by it to
     * get the percent.
     */
    private int lenghtOfFile;
    private ImageView image = null;
    /**
     * Path passed to onEnd: local_file for "full", local_middle for "middle", and also
     * local_middle in the thumbnail branch.
     */
    private String local_url;

    public LoadCaseImageTask(BaseActivity context, ImageView image, CaseImgInfo img) {
        this.context = context;
        this.img = img;
        this.image = image;
        pd = null;
    }

    public LoadCaseImageTask(BaseActivity context, ImageView image, CaseImgInfo img, ProgressDialog pd) {
        this.context = context;
        this.img = img;
        this.image = image;
        this.pd = pd;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (pd != null) {
            pd.show();
        }
    }

    @Override
    protected Bitmap doInBackground(Object... params) {
        // params[0] must be a String, as executes passes it, or the cast throws
        // ClassCastException; a null img skips every branch and yields null.
        String type = (String) params[0];
        Bitmap bitmap = null;
        File localFile = null;
        if (img != null) {
            if (type != null && "full".equals(type)) {
                local_url = img.getLocal_file();
                if (img.getLocal_file() != null && !img.getLocal_file().trim().equals("")) {
                    localFile = new File(img.getLocal_file());
                    // An empty or missing file is skipped, while a file that exists but won't
                    // decode is deleted so the next load goes to the server.
                    if (localFile.exists() && localFile.length() > 0) {
                        // 优先加载本地图大图，没有删除后加载服务器；
                        bitmap = ImageUtils.decodeScaleImage(img.getLocal_file(), 640, 960);
                        if (bitmap != null) {
                            ImageCache.putBitmap(img.getLocal_file(), bitmap);
                            return bitmap;
                        } else {
                            localFile.delete();
                        }
                    }
                }

                //加载服务器大图,失败后加载本地缩略图
                if (img.getIndentifier() != null) {
                    // If the full download fails, a local thumbnail is decoded at the full size
                    // and cached under the local_file key, so later lookups for the full image may
                    // get the thumbnail.
                    bitmap = returnBitMap(img, "full");
                    if (bitmap != null) {
                        ImageCache.putBitmap(img.getLocal_file(), bitmap);
                    } else {
                        if (img.getLocal_thumb() != null && !img.getLocal_thumb().trim().equals("")) {
                            localFile = new File(img.getLocal_thumb());
                            if (localFile.exists() && localFile.length() > 0) {
                                bitmap = ImageUtils.decodeScaleImage(img.getLocal_thumb(), 640, 960);
                                if (bitmap != null) {
                                    ImageCache.putBitmap(img.getLocal_file(), bitmap);
                                    return bitmap;
                                }
                            }
                        }
                    }
                } else if (img.getIndentifier() != null) {
                    bitmap = returnBitMap(img, "full");
                    if (bitmap != null) {
                        ImageCache.putBitmap(img.getLocal_file(), bitmap);
                    }
                }
            } else if (type != null && "middle".equals(type)) {

                local_url = img.getLocal_middle();
                // getLocal_middle must not be null here, because new File(null) throws
                // NullPointerException.
                File middle_file = new File(img.getLocal_middle());

                if (img.getLocal_file() != null && !img.getLocal_file().trim().equals("")) {
                    localFile = new File(img.getLocal_file());
                    if (localFile.exists() && localFile.length() > 0) {
                        // 优先加载本地图大图，没有删除后加载服务器；
                        bitmap = ImageUtils.decodeScaleImage(img.getLocal_file(), 320, 480);
                        if (bitmap != null) {
                            ImageCache.putBitmap(img.getLocal_middle(), bitmap);
                            return bitmap;
                        } else {
                            localFile.delete();
                        }
                    }
                }

                if (img.getLocal_thumb() != null && !img.getLocal_thumb().trim().equals("")) {
                    // 其次加载本地缩略图，失败则删除；
                    localFile = new File(img.getLocal_thumb());
                    if (localFile.exists() && localFile.length() > 0) {
                        bitmap = ImageUtils.decodeScaleImage(img.getLocal_thumb(), 320, 480);
                        if (bitmap != null) {
                            ImageCache.putBitmap(img.getLocal_middle(), bitmap);
                            return bitmap;
                        } else {
                            localFile.delete();
                        }
                    }
                }

                //加载服务器缩略图
                if (img.getIndentifier() != null) {
                    // The middle chain asks the server for "thumb", not "full", and caches that
                    // result under the local_middle key.
                    bitmap = returnBitMap(img, "thumb");
                    if (bitmap != null) {
                        ImageCache.putBitmap(img.getLocal_middle(), bitmap);
                        return bitmap;
                    }
                }
            } else {
                // Thumbnail order is the reverse of the other chains: local thumb first, then the
                // local full image scaled down to 160×160, then the server.
                if (img.getLocal_thumb() != null && !img.getLocal_thumb().trim().equals("")) {
                    // 优先加载本地缩略图，没有删除后加载服务器；
                    File thumbFile;
                    local_url = img.getLocal_middle();
                    thumbFile = new File(img.getLocal_thumb());
                    if (thumbFile.exists() && thumbFile.length() > 0) {
                        bitmap = ImageUtils.decodeScaleImage(img.getLocal_thumb(), 160, 160);
                        if (bitmap != null) {
                            ImageCache.putBitmap(img.getLocal_thumb(), bitmap);
                            return bitmap;
                        } else {
                            thumbFile.delete();
                        }
                    }
                }

                if (img.getLocal_file() != null && !img.getLocal_file().trim().equals("")) {
                    localFile = new File(img.getLocal_file());
                    if (localFile.exists() && localFile.length() > 0) {
                        // 其次加载本地大图，失败则删除；
                        bitmap = ImageUtils.decodeScaleImage(img.getLocal_file(), 160, 160);
                        if (bitmap != null) {
                            ImageCache.putBitmap(img.getLocal_thumb(), bitmap);
                            return bitmap;
                        } else {
                            localFile.delete();
                        }
                    }
                }

                //加载服务器缩略图
                if (img.getIndentifier() != null) {
                    bitmap = returnBitMap(img, "thumb");
                    if (bitmap != null) {
                        ImageCache.putBitmap(img.getLocal_thumb(), bitmap);
                        return bitmap;
                    }
                }
            }
        }
        return bitmap;
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
        // Runs on the UI thread for each publishProgress call from saveImage.
        progress[0] = Integer.valueOf(progress[0]);
        if (pd != null) {
            String message = context.getResources().getString(R.string.download_the_pictures_new);
            pd.setMessage(message + progress[0] + "%");
        }
    }

    /**
     * Can be called from any thread, because the dialog update is posted to the UI thread; without
     * a dialog it does nothing.
     */
    public void onProgress(int progress) {
        if (pd == null) {
            return;
        }
        final int p = progress;
        final String message = context.getResources().getString(R.string.download_the_pictures_new);
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                pd.setMessage(message + p + "%");
            }
        });
    }

    @Override
    protected void onPostExecute(Bitmap result) {
        if (result != null) {
            // image must not be null, because both branches call into it.
            image.setImageBitmap(result);
        } else {
            image.setImageResource(R.drawable.default_image);
        }
        if (pd != null) {
            pd.dismiss();
        }
        onEnd(local_url);
    }

    public abstract void onEnd(String img_path);

    public void executes(String type) {
        // On API 11 and later the thread pool lets several images load at once instead of queueing
        // on the default serial executor.
        if (Build.VERSION.SDK_INT > 10) {
            executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, type);
        } else {
            execute(type);
        }
    }

    public Bitmap returnBitMap(CaseImgInfo img, String type) {
        Bitmap bitmap = null;
        String load_type = type;
        // Only a direct "middle" call reaches this, since doInBackground passes "full" or "thumb".
        if ("middle".equals(type)) {
            // 加载middle时向服务器请求full
            load_type = "full";
        }
        String uri = "https://work.app.example/api/v4//anamneses/images/" + img.getId() + "?type=" + load_type
                + "&method=plain";

        InputStream is = null;
        try {
            HttpURLConnection conn = HttpsUtils.createHttpUrlRequest(uri, "GET");
            HttpsUtils.setClientHttpHead(conn, context);
            conn.setRequestProperty("Accept", "application/octet-stream");
            conn.setDoOutput(false);
            conn.connect();

            is = conn.getInputStream();
            lenghtOfFile = conn.getContentLength();
            // With external storage, the stream is saved to disk and the saved file is decoded.
            // Without it, the stream is decoded directly and nothing is cached on disk.
            if (FileService.externalMemoryAvailable()) {
                if ("thumb".equals(type)) {
                    String img_path = saveThumbImage(img, is);
                    // saveImage can return a path even when the file could not be opened, so the
                    // file must exist before decoding.
                    if (img_path != null && new File(img_path).exists()) {
                        bitmap = ImageUtils.decodeScaleImage(img_path, 160, 160);
                    }
                } else if ("full".equals(type)) {
                    // 服务器返回的是full的图片，因此取用本地字段保存
                    String img_path = saveCompressImage(img, is);
                    if (img_path != null && new File(img_path).exists()) {
                        bitmap = ImageUtils.decodeScaleImage(img_path, 640, 960);

                    }
                }else if ("middle".equals(type)) {
                    // 服务器返回的是full的图片，因此取用本地字段保存
                    String img_path = saveCompressImage(img, is);
                    // The saved path is only checked for null; decoding reads img.getLocal_file(),
                    // which saveCompressImage wrote to only when that field was set.
                    if (img_path != null && new File(img.getLocal_file()).exists()) {
                        bitmap = ImageUtils.decodeScaleImage(img.getLocal_file(), 320, 480);

                    }
                }
            } else {
                if ("thumb".equals(type)) {
                    bitmap = FileService.safeDecodeStream(is, 160, 160);
                } else if ("full".equals(type)) {
                    bitmap = FileService.safeDecodeStream(is, 640, 960);
                }else if ("middle".equals(type)) {
                    bitmap = FileService.safeDecodeStream(is, 320, 480);
                }
            }
            if (is != null) {
                is.close();
            }


        } catch (NoSuchAlgorithmException e) {
            Log.e(LoadCaseImageTask.class.getSimpleName(), e.toString());
        } catch (UnsupportedEncodingException e) {
            Log.e(LoadCaseImageTask.class.getSimpleName(), e.toString());
        } catch (KeyManagementException e) {
            Log.e(LoadCaseImageTask.class.getSimpleName(), e.toString());
        } catch (IOException e) {
            Log.e(LoadCaseImageTask.class.getSimpleName(), e.toString());
        }

        return bitmap;
    }

    public String saveThumbImage(CaseImgInfo img, InputStream is) {
        String thumb_img = null;
        if (img != null) {
            // An existing local_thumb path is overwritten in place; otherwise a name is built from
            // the identifier with its last extension replaced by ".img", e.g. "abc.jpg" becomes
            // "thumb_abc.img" and "abc" becomes "thumb_abc.img". The built path is returned but
            // not stored on img.
            if (img.getLocal_thumb() != null && !"".equals(img.getLocal_thumb().trim())) {
                thumb_img = saveImage(img.getLocal_thumb(), is);
            } else {
                String thumb_name = "thumb_" + img.getIndentifier();
                int i = thumb_name.lastIndexOf(".");
                if (i > 0) {
                    String main_name = thumb_name.substring(0, i);
                    thumb_name = main_name + ".img";
                } else {
                    thumb_name = thumb_name + ".img";
                }

                // Thumbs are stored under garlalin/image/case/thumb/<patient id>/ on external
                // storage.
                thumb_img = getThumbPath(img.getPatient_id()) + "/" + thumb_name;

                thumb_img = saveImage(thumb_img, is);
            }
        }
        return thumb_img;
    }

    public String saveCompressImage(CaseImgInfo img, InputStream is) {
        String compress_img = null;
        if (img != null) {
            // Unlike the thumbnail check, this emptiness test doesn't trim, so a blank but
            // non-empty local_file is used as a path as it stands.
            if (img.getLocal_file() != null && !"".equals(img.getLocal_file())) {
                compress_img = saveImage(img.getLocal_file(), is);
            } else {
                String compress_name = "compress_" + img.getIndentifier();
                int i = compress_name.lastIndexOf(".");
                if (i > 0) {
                    String main_name = compress_name.substring(0, i);
                    compress_name = main_name + ".img";
                } else {
                    compress_name = compress_name + ".img";
                }

                // Full images are stored under garlalin/image/case/compress/<patient id>/ on external
                // storage.
                compress_img = getCompressPath(img.getPatient_id()) + "/" + compress_name;

                compress_img = saveImage(compress_img, is);
            }
        }
        return compress_img;
    }

    @SuppressWarnings("ResultOfMethodCallIgnored")
    public static String getThumbPath(String patientId) {
        File rootFile = Environment.getExternalStorageDirectory();
        String subDir = "/image/case/thumb/" + patientId + "/";
        String newdir = "garlalin" + subDir;
        File newFile = new File(rootFile, newdir);
        if (!newFile.exists()) {
            newFile.mkdirs();
        }
        return newFile.getAbsolutePath();
    }

    @SuppressWarnings("ResultOfMethodCallIgnored")
    public static String getCompressPath(String patientId) {
        File rootFile = Environment.getExternalStorageDirectory();
        String subDir = "/image/case/compress/" + patientId + "/";
        String newdir = "garlalin" + subDir;
        File newFile = new File(rootFile, newdir);
        if (!newFile.exists()) {
            newFile.mkdirs();
        }
        return newFile.getAbsolutePath();
    }

    /**
     * Replaces any existing file and copies the stream in 16 KB chunks. If the copy fails partway,
     * the partial file is deleted and null is returned. If the file cannot be opened, it returns
     * the path, so callers check that the file exists before decoding.
     */
    public String saveImage(String filename, InputStream is) {
        File f = new File(filename);
        String path = f.getAbsolutePath();
        if (f.exists()) {
            f.delete();
        }
        FileOutputStream os;
        try {
            os = new FileOutputStream(f);

            byte data[] = new byte[1024 * 16];// 每次读取16KB
            long total = 0;
            int len;

            if (is != null && os != null) {
                while ((len = is.read(data)) != -1) {
                    total += len;
                    // Percent so far from the bytes read and the content length, e.g. 16384 of
                    // 65536 bytes gives 25.
                    int downloadProgress = (int) (total * 100 / lenghtOfFile);
                    publishProgress(downloadProgress);
                    os.write(data, 0, len);
                }
                if (os != null) {
                    os.close();
                }
            }

        } catch (FileNotFoundException e) {
        } catch (IOException e) {
            f.delete();
            return null;
        }
        return path;
    }
}
