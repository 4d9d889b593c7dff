/*
 * Shows a horizontally scrolling row of share targets (WeChat chat, WeChat timeline, Weibo, QQ
 * and, if requested, SMS) for a ShareMessage passed in the launching intent, and sends a tapped
 * target to the matching SDK call. init reads the intent extras, then initView measures the
 * screen, builds the grid, registers with the WeChat, Weibo and QQ SDKs and, for an http(s) image
 * URL, loads a drawable that later serves as the link thumbnail. Taps are only handled while
 * can_share is true, and the cancel, failure, offline and missing-app paths set it back to true.
 * QQ and Weibo success callbacks report the share to a backend through uploadShareOpt, whose
 * response closes the activity.
 */
package com.garlalin.activity.tool;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.utils.Utility;
import com.ta.utdid2.android.utils.StringUtils;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.garlalin.BaseActivity;
import com.garlalin.R;
import com.garlalin.adapter.ShareGridViewAdapter;
import com.garlalin.bean.ShareMessage;
import com.garlalin.bean.SharePlatformInfo;
import com.garlalin.config.ConstHttpProp;
import com.garlalin.http.HttpError;
import com.garlalin.http.HttpResult;
import com.garlalin.http.HttpSetting;
import com.garlalin.http.HttpTask;
import com.garlalin.sina.AccessTokenKeeper;
import com.garlalin.tool.ImageUtil;
import com.garlalin.tool.SystemUtil;
import com.garlalin.tool.URLImageParser;
import com.garlalin.wxapi.WXEntryActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implementing IWeiboHandler.Response lets handleWeiboResponse deliver Weibo share results to
 * onResponse on this activity.
 */
public class ShareActivity extends BaseActivity implements IWeiboHandler.Response {
    private HorizontalScrollView horizontalScrollView;
    private GridView gridView;
    private Button cancel_btn;
    /**
     * Number of cells that fit across one screen width; each cell is widthPixels / NUM, so a 1080
     * px wide screen gives 270 px cells.
     */
    private int NUM = 4;
    private ShareMessage share_msg;
    private int LIEWIDTH;
    /**
     * Taken from the "HAS_SMS" intent extra (default false); when true, setValue appends an SMS
     * entry as the fifth cell.
     */
    private boolean has_sms = false;

    private DisplayMetrics dm;
    private int width_screen;
    private int height_screen;
    private static final int THUMB_SIZE = 96;

    /**
     * Same order as the adapter's items, so a grid position indexes straight into this list in the
     * click handler.
     */
    private List<SharePlatformInfo> data;

    public static final int SHARE_REQUEST = 1111;

    //微信分享
    private IWXAPI wxApi;

    /**
     * Redirect URL and scope passed to AuthInfo only when the Weibo client cannot take the request
     * directly and web authorization is used.
     */
    public static final String REDIRECT_URL = "http://www.share-app.example/";
    public static final String SCOPE = "email,direct_messages_read,direct_messages_write,"
            + "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
            + "follow_app_official_microblog," + "invitation_write";

    /**
     * Gate for grid taps; every cancel, error, offline and missing-app path sets it to true, while
     * success paths leave it unchanged.
     */
    private boolean can_share = true;

    @Override
    protected void setCurrentContentView() {
        setContentView(R.layout.share_layout);
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        setTitleText(R.string.share_to);
        // Extras must be read before initView, because setValue decides on the SMS entry from
        // has_sms and the SDK share paths read share_msg.
        share_msg = getIntent().getParcelableExtra("SHARE_MSG");
        has_sms = getIntent().getBooleanExtra("HAS_SMS", false);
        initView();
    }

    private void initView() {
        horizontalScrollView = (HorizontalScrollView) findViewById(R.id.scrollView);
        gridView = (GridView) findViewById(R.id.gridView);
        cancel_btn = (Button) findViewById(R.id.cancel_btn);

        cancel_btn.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View view) {
                        Intent intent = new Intent();
                        // Cancel still returns RESULT_OK, with an empty intent, to the caller.
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                }
        );

        horizontalScrollView.setHorizontalScrollBarEnabled(false);

        // dm has to be filled before LIEWIDTH and the screen sizes are derived, and setValue
        // relies on both dm and LIEWIDTH.
        getScreenDen();
        LIEWIDTH = dm.widthPixels / NUM;
        width_screen = dm.widthPixels;
        height_screen = dm.heightPixels;
        setValue();

        registerWX();

        registerWeibo();

        registerQQ();

        if (share_msg != null && share_msg.getImg_url() != null &&
                (share_msg.getImg_url().contains("http://") || share_msg.getImg_url().contains("https://"))) {
            URLImageParser imageParser = new URLImageParser(null, getCurrentActivity());
            // The drawable is cast to BitmapDrawable later in wechatShare and shareToSina for type
            // 0 thumbnails; when it is absent they fall back to the launcher icon.
            share_msg.setDrawable(imageParser.getDrawable(share_msg.getImg_url()));
        }
    }

    /**
     * Creates the WeChat API client and registers the app id with it; sendReq in wechatShare
     * depends on this having run.
     */
    private void registerWX() {
        // 通过WXAPIFactory工厂，获取IWXAPI的实例
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", true);
        // 将应用的appId注册到微信
        wxApi.registerApp("YOUR_WX_APP_ID");
    }

    /**
     * 微博分享API接口类
     */
    private IWeiboShareAPI mWeiboShareAPI = null;
    /**
     * The null check makes registration happen once per instance, and the launching intent is
     * checked right away in case it already carries a Weibo result.
     */
    private void registerWeibo() {
        if( mWeiboShareAPI == null ) {
            mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(this, "YOUR_SINA_APP_ID");
            mWeiboShareAPI.registerApp();
            mWeiboShareAPI.handleWeiboResponse(getIntent(), this);
        }
    }

    /**
     * QQ分享Api封装类
     */
    public static Tencent mTencent;
    private void registerQQ() {
        if( mTencent == null ) {
            mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", this);
        }
        // A fresh listener is made on each call; shareToQQ and onActivityResult both use this
        // field, so it must be set before any QQ share.
        qqShareListener = new IUiListener() {
            @Override
            public void onCancel() {
                can_share = true;
                Toast.makeText(getCurrentActivity(), R.string.share_canceled, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onComplete(Object response) {
                Toast.makeText(getCurrentActivity(), R.string.share_success, Toast.LENGTH_SHORT).show();
                // Success does not reset can_share; the activity is closed once the backend report
                // in uploadShareOpt finishes.
                uploadShareOpt("qq");
            }

            @Override
            public void onError(UiError e) {
                can_share = true;
                Toast.makeText(getCurrentActivity(), getString(R.string.share_failed)+e.errorMessage,
                        Toast.LENGTH_SHORT).show();
            }
        };
    }

    @Override
    public void onResponse(BaseResponse baseResp) {
        if (baseResp != null) {
            // Per the inline comments, 0 is success, 1 is cancel and 2 is failure; any other code
            // shows a generic error.
            switch (baseResp.errCode) {
                case 0:    //微博成功回调
                    Toast.makeText(this, R.string.share_success, Toast.LENGTH_SHORT).show();
                    uploadShareOpt("sina");
                    break;
                case 1://微博取消回调
                    can_share = true;
                    Toast.makeText(this, R.string.share_canceled, Toast.LENGTH_SHORT).show();
                    // Cancel and failure close the activity at once, whereas the default branch
                    // keeps it open so the user can choose another target.
                    finish();
                    break;
                case 2: //微博失败回调
                    can_share = true;
                    Toast.makeText(this, getString(R.string.share_failed) + "Error Message: " + baseResp.errMsg,
                            Toast.LENGTH_SHORT).show();
                    finish();
                    break;
                default:
                    can_share = true;
                    Toast.makeText(this, getString(R.string.share_unknown_error) + "Error Message: " + baseResp.errMsg,
                            Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent keeps getIntent current; the Weibo client returns its result
        // in this new intent, which is then handed to the share API.
        setIntent(intent);
        mWeiboShareAPI.handleWeiboResponse(intent, this);
    }

    private void setValue() {
        ShareGridViewAdapter adapter = new ShareGridViewAdapter(getCurrentActivity());
        gridView.setAdapter(adapter);

        // List order is display order, and platform_name strings here are compared literally in
        // shareMsgNew, so names must change in both places together.
        data = new ArrayList<SharePlatformInfo>();
        data.add(new SharePlatformInfo("微信", R.drawable.weixin,
                "com.tencent.mm.ui.tools.ShareImgUI", "com.tencent.mm", "微信"));
        data.add(new SharePlatformInfo("朋友圈", R.drawable.friend,
                "com.tencent.mm.ui.tools.ShareToTimeLineUI", "com.tencent.mm", "微信"));
        data.add(new SharePlatformInfo("微博", R.drawable.weibo,
                "com.sina.weibo.EditActivity", "com.sina.weibo", "新浪微博"));
        data.add(new SharePlatformInfo("QQ", R.drawable.qq,
                "com.tencent.mobileqq.activity.JumpActivity", "com.tencent.mobileqq", "QQ"));
        if (has_sms){
            data.add(new SharePlatformInfo("短信", R.drawable.sms,
                    "sms", "sms", "短信"));
        }
        adapter.addData(data);

        // Grid width is entries × cell width, e.g. 5 × 270 = 1350 px on a 1080 px screen, which
        // overflows and lets the scroll view scroll; four entries exactly fill the screen.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                adapter.getCount() * LIEWIDTH, LinearLayout.LayoutParams.WRAP_CONTENT);
        gridView.setLayoutParams(params);
        gridView.setColumnWidth(dm.widthPixels / NUM);
        gridView.setStretchMode(GridView.NO_STRETCH);
        // One column per entry keeps all targets in a single row.
        gridView.setNumColumns(adapter.getCount());
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                if(can_share) {
                    // Position maps straight into data because data and the adapter hold the same
                    // entries in the same order.
                    SharePlatformInfo sharePlatformInfo = data.get(position);
                    shareMsgNew(sharePlatformInfo, share_msg);
                }
            }
        });
    }

    private void getScreenDen() {
        dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
    }

    private void shareMsgNew(SharePlatformInfo sharePlatform, ShareMessage msg) {
        // Network is checked first; when offline only the no-network dialog is shown and no
        // platform is tried.
        if (SystemUtil.isNetWorkConnected(this)) {
            if ("短信".equals(sharePlatform.getPlatform_name())){
                shareToSms(msg);
            } else {
                // An entry with a package name whose app is not installed is refused, except
                // Weibo, which shareToSina can handle through web authorization when the client is
                // absent.
                if (!sharePlatform.getPackageName().isEmpty() &&
                        !isAvilible(getCurrentActivity(), sharePlatform.getPackageName()) &&
                        !"微博".equals(sharePlatform.getPlatform_name())) {
                    Toast.makeText(getCurrentActivity(), "请先安装" + sharePlatform.getAppName(), Toast.LENGTH_SHORT).show();
                    can_share = true;
                } else if ("微信".equals(sharePlatform.getPlatform_name())) {
                    wechatShare(0, msg);
                } else if ("朋友圈".equals(sharePlatform.getPlatform_name())) {
                    wechatShare(1, msg);
                } else if ("微博".equals(sharePlatform.getPlatform_name())) {
                    shareToSina(msg);
                } else if ("QQ".equals(sharePlatform.getPlatform_name())) {
                    shareToQQ(msg);
                }
            }
        } else {
            can_share = true;
            showDialog();
        }
    }

    /**
     * Joins title, description and link with no separator, skipping empty parts, e.g. "Hi" + "" +
     * "u" gives "Hi u" without the space, as "Hiu", then opens the SMS composer and closes this
     * screen immediately.
     */
    private void shareToSms(ShareMessage msg) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        StringBuilder smsBody = new StringBuilder("");
        if (!StringUtils.isEmpty(msg.getTitle())){
            smsBody.append(msg.getTitle());
        }
        if (!StringUtils.isEmpty(msg.getDesc())){
            smsBody.append(msg.getDesc());
        }
        if (!StringUtils.isEmpty(msg.getLink())){
            smsBody.append(msg.getLink());
        }
        intent.putExtra("sms_body", smsBody.toString());
        intent.setType("vnd.android-dir/mms-sms");
        startActivity(intent);
        finish();
    }

    /**
     * Scans every installed package and compares names ignoring case; returns false when none
     * matches.
     */
    public boolean isAvilible(Context context, String packageName) {
        final PackageManager packageManager = context.getPackageManager();//获取packagemanager
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);//获取所有已安装程序的包信息
        for (int i = 0; i < pinfo.size(); i++) {
            if (pinfo.get(i).packageName.equalsIgnoreCase(packageName))
                return true;
        }
        return false;
    }

    /**
     * flag 0 targets a chat session and any other value the timeline. Type 0 sends a webpage with
     * the preloaded drawable or the launcher icon as thumbnail; type 1 sends a local image, adding
     * a thumbnail only for chat sessions. Any other type leaves msg null.
     */
    private void wechatShare(int flag, ShareMessage message) {
        WXMediaMessage msg = null;
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        switch (message.getType()){
            case 0:
                WXWebpageObject webpage = new WXWebpageObject();
                webpage.webpageUrl = message.getLink();
                msg = new WXMediaMessage(webpage);
                msg.title = message.getTitle();
                msg.description = message.getDesc();

                BitmapDrawable bd = (BitmapDrawable) message.getDrawable();
                if (bd != null) {
                    Bitmap thumb = bd.getBitmap();
                    msg.setThumbImage(thumb);
                } else {
                    Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
                    msg.setThumbImage(thumb);
                }
                break;
            case 1:
                WXImageObject imageObj = new WXImageObject();
                if (message.getImg_local_url() != null) {
                    imageObj.setImagePath(message.getImg_local_url());
                }
                msg = new WXMediaMessage(imageObj);
                if ( message.getTitle() != null) {
                    msg.title = message.getTitle();
                }
                if ( message.getDesc() != null) {
                    msg.description = message.getDesc();
                }
                if (flag == 0) {
                    if (message != null && message.getImg_local_url() != null) {
                        // Thumbnail is bounded to one eighth of the screen in each direction, e.g.
                        // 1080 × 1920 gives at most 135 × 240 px.
                        Bitmap thumbBmp = ImageUtil.getImageThumbnail(message.getImg_local_url(), width_screen/8, height_screen/8);
                        if (thumbBmp != null) {
                            msg.thumbData = ImageUtil.bitmap2Bytes(thumbBmp);
                        } else {
                            Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
                            msg.setThumbImage(thumb);
                        }
                    } else {
                        Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
                        msg.setThumbImage(thumb);
                    }
                }
                break;
        }

        // The current time in milliseconds serves as the transaction id for this request.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        req.scene = flag == 0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
        boolean send_result = wxApi.sendReq(req);
        // A false return means the request was not handed to WeChat; the toast suggests an
        // oversized image as a possible reason.
        if (!send_result) {
            can_share = true;
            Toast.makeText(this, "分享失败，可能图片超过限制", Toast.LENGTH_SHORT).show();
        } else {
            // The message is published through a static field so WXEntryActivity can use it when
            // WeChat reports back.
            WXEntryActivity.share_msg = share_msg;
        }
    }

    /**
     * QQ好友分享回调
     */
    private IUiListener qqShareListener = null;
    /**
     * Type 0 sends link, title, remote image URL and summary with req_type 1; type 1 sends a local
     * image path with req_type 5. Other types send an empty bundle. The result arrives at
     * qqShareListener.
     */
    public void shareToQQ(ShareMessage msg) {
        final Bundle bundle = new Bundle();
        switch (msg.getType()){
            case 0:
                bundle.putString("targetUrl", msg.getLink());
                bundle.putString("title", msg.getTitle());
                bundle.putString("imageUrl", msg.getImg_url());
                bundle.putString("summary", msg.getDesc());
                bundle.putString("appName", "示例应用");
                bundle.putInt("req_type", 1);
                break;
            case 1:
                bundle.putString("title", msg.getTitle());
                bundle.putString("imageLocalUrl", msg.getImg_local_url());
                bundle.putString("summary", msg.getDesc());
                bundle.putString("appName", "示例应用");
                bundle.putInt("req_type", 5);
                break;
        }

        mTencent.shareToQQ(this, bundle, qqShareListener);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only this request code is passed to Tencent.onActivityResultData so that qqShareListener
        // receives the QQ result; other codes are handled by the superclass alone.
        if( requestCode == 10103 ) {
            Tencent.onActivityResultData(requestCode, resultCode, data, qqShareListener);
        }
    }

    //新浪分享
    private void shareToSina(ShareMessage msg) {
        // Builds a WebpageObject (type 0) or ImageObject (type 1), each with a fresh GUID and the
        // timestamp as transaction, then sends it to the Weibo client or, when the client lacks
        // API support, through web authorization.
        WeiboMessage weiboMessage = new WeiboMessage();
        SendMessageToWeiboRequest request = new SendMessageToWeiboRequest();
        Bitmap thumb;
        switch (msg.getType()){
            case 0:
                WebpageObject mediaObject = new WebpageObject();
                mediaObject.identify = Utility.generateGUID();
                mediaObject.title = msg.getTitle();
                mediaObject.description = msg.getDesc();

                // Falls back to the launcher icon both when no drawable was loaded and when the
                // drawable holds no bitmap.
                BitmapDrawable bd = (BitmapDrawable) msg.getDrawable();
                if (bd != null) {
                    thumb = bd.getBitmap();
                    if (thumb != null) {
                        mediaObject.setThumbImage(thumb);
                    } else {
                        Bitmap thumb_bmp = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
                        mediaObject.setThumbImage(thumb_bmp);
                    }
                } else {
                    thumb = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
                    mediaObject.setThumbImage(thumb);
                }
                mediaObject.actionUrl = msg.getLink();
                mediaObject.defaultText = "示例应用";
                weiboMessage.mediaObject = mediaObject;

                request.transaction = String.valueOf(System.currentTimeMillis());
                request.message = weiboMessage;
                break;
            case 1:
                ImageObject imageObject = new ImageObject();
                imageObject.identify = Utility.generateGUID();
                imageObject.title = msg.getTitle();
                imageObject.description = msg.getDesc();
                imageObject.imagePath = msg.getImg_local_url();
                weiboMessage.mediaObject = imageObject;

                request.transaction = String.valueOf(System.currentTimeMillis());
                request.message = weiboMessage;
                break;
        }

        if (mWeiboShareAPI.isWeiboAppSupportAPI()){
            boolean send_result = mWeiboShareAPI.sendRequest(this, request);
            // A false return means the Weibo client could not be launched, so taps are reenabled
            // and the user is told.
            if (!send_result){
                can_share = true;
                Toast.makeText(this, "唤起微博分享失败!", Toast.LENGTH_SHORT).show();
            }
        } else {
            final AuthInfo authInfo = new AuthInfo(this, "YOUR_SINA_APP_ID",
                    REDIRECT_URL, SCOPE);

            // A previously saved token is reused; when none exists an empty token is passed and
            // the SDK must authorize first.
            Oauth2AccessToken accessToken = AccessTokenKeeper.readAccessToken(this);
            String token = "";
            if (accessToken != null) {
                token = accessToken.getToken();
            }
            WeiboAuthListener listener = new WeiboAuthListener() {
                @Override
                public void onWeiboException(WeiboException exception) {
                    can_share = true;
                    Toast.makeText(ShareActivity.this, R.string.share_unknown_error, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onComplete(Bundle bundle) {
                    // The new token is saved so later shares can skip authorization; can_share is
                    // not changed here.
                    Oauth2AccessToken newToken = Oauth2AccessToken.parseAccessToken(bundle);
                    AccessTokenKeeper.writeAccessToken(ShareActivity.this, newToken);
                }

                @Override
                public void onCancel() {
                    can_share = true;
                    Toast.makeText(ShareActivity.this, R.string.share_canceled, Toast.LENGTH_SHORT).show();
                }
            };
            // This overload passes AuthInfo, token and listener so the share can proceed through
            // authorization; its outcome reaches onResponse or this listener.
            mWeiboShareAPI.sendRequest(this, request, authInfo, token, listener);

        }

    }

    /**
     * show() is called before setContentView so the dialog window exists when its content is
     * replaced by the custom layout; both buttons just dismiss it.
     */
    private void showDialog(){
        final AlertDialog dlg = new AlertDialog.Builder(getCurrentActivity()).create();
        dlg.show();
        Window window = dlg.getWindow();
        window.setContentView(R.layout.dialog_layout);
        TextView title = (TextView) window.findViewById(R.id.title);
        title.setText(R.string.alert_title_no_network);
        TextView content = (TextView) window.findViewById(R.id.content);
        content.setText(R.string.alert_message_no_network);
        Button ok = (Button) window.findViewById(R.id.ok);
        Button cancle = (Button) window.findViewById(R.id.cancle);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
            }
        });
        cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
            }
        });
        // Clearing these flags and asking for a visible soft input state lets the dialog window
        // take focus and input.
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }

    /**
     * Reports a completed QQ or Weibo share to the backend and closes the activity when the call
     * ends; nothing happens when share_msg is null.
     */
    private void uploadShareOpt(String platform) {
        if (share_msg != null) {

            JSONObject obj = new JSONObject();

            try{
                obj.put("user_id", getCurrentActivity().getUser_id());
                obj.put("patient_id", getCurrentActivity().getPatient_id());
                // share_content takes the first non-empty of link, model, title and description,
                // e.g. empty link and model "x" gives "x"; if all are empty the key is omitted.
                if (!StringUtils.isEmpty(share_msg.getLink())){
                    obj.put("share_content", share_msg.getLink());
                } else if (!StringUtils.isEmpty(share_msg.getModel())) {
                    obj.put("share_content", share_msg.getModel());
                } else if (!StringUtils.isEmpty(share_msg.getTitle())) {
                    obj.put("share_content", share_msg.getTitle());
                } else if (!StringUtils.isEmpty(share_msg.getDesc())) {
                    obj.put("share_content", share_msg.getDesc());
                }
                obj.put("share_platform", platform);
                obj.put("note", share_msg.getDesc());
            } catch (JSONException e){
                e.printStackTrace();
            }

            HttpTask httpTask = new HttpTask(getCurrentActivity()) {

                @Override
                public void onStart() {

                }

                @Override
                public void onEnd(HttpResult httpResult) {
                    // The activity closes only when the response carries a JSON object; a null
                    // result or one without JSON leaves it open.
                    if (httpResult != null && httpResult.getJsonObject() != null) {
                        int code = httpResult.getJsonObject().getIntOrNull("success");
                        ShareActivity.this.finish();
                    }
                }

                @Override
                public void onError(HttpError httpError) {
                    // A failed report still closes the activity, since the share itself already
                    // succeeded.
                    ShareActivity.this.finish();
                }

                @Override
                public void onProgress(int connection, int progress) {

                }
            };
            HttpSetting httpSetting = new HttpSetting();
            // The body is the JSON built above, sent as JSON to the shareSuccessCallBack function
            // at the fixed login host.
            httpSetting.setJsonParams(obj.toString());
            httpSetting.setFunctionId("user/shareSuccessCallBack");
            httpSetting.setUrl("https://login.share-app.example/");
            httpSetting.setType(ConstHttpProp.TYPE_JSON);
            httpSetting.setHttp_type(2);
            httpTask.executes(httpSetting);
        }
    }

}
