/*
 * Activity that receives WeChat SDK callbacks: init hands its launch intent to the IWXAPI, which
 * calls onReq or onResp. Authorisation responses store the error code and auth code in the
 * "androidClient" preferences and close the activity. Share responses show a toast per result
 * code; on success a record of the share, built from the static share_msg, is posted to the server
 * and the activity closes when that request ends, while any other result closes it at once.
 * share_msg must be set before the share result arrives for a record to be sent.
 */
package com.garlalin.wxapi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.ta.utdid2.android.utils.StringUtils;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.garlalin.BaseActivity;
import com.garlalin.R;
import com.garlalin.bean.ShareMessage;
import com.garlalin.config.ConstHttpProp;
import com.garlalin.http.HttpError;
import com.garlalin.http.HttpResult;
import com.garlalin.http.HttpSetting;
import com.garlalin.http.HttpTask;

import org.json.JSONException;
import org.json.JSONObject;

public class WXEntryActivity extends BaseActivity implements
        IWXAPIEventHandler {

    private IWXAPI wxapi;
    /**
     * When null, a successful share posts no record.
     */
    public static ShareMessage share_msg = null;

    @Override
    protected void setCurrentContentView() {
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        // The SDK dispatches the intent to onReq or onResp on this activity.
        getWXapi().handleIntent(getIntent(), this);
    }

    @Override
    public void onReq(BaseReq req) {
        finish();

    }

    // -2:用户取消
    // -3:发送失败
    // -4:授权失败
    // 0:成功
    @Override
    public void onResp(BaseResp resp) {
        // Each value is written with its own commit, which writes synchronously: "weixing_code"
        // gets the error code and "weixing_status" the auth code string.
        if (resp instanceof SendAuth.Resp) {
            SendAuth.Resp response = (SendAuth.Resp) resp;
            getSharedPreferences("androidClient", Context.MODE_PRIVATE).edit().putInt("weixing_code", resp.errCode).commit();
            getSharedPreferences("androidClient", Context.MODE_PRIVATE).edit().putString("weixing_status", response.code).commit();

            finish();
        }
        //分享
        if(resp instanceof SendMessageToWX.Resp) {
            SendMessageToWX.Resp response = (SendMessageToWX.Resp) resp;
            switch (response.errCode) {
                case BaseResp.ErrCode.ERR_AUTH_DENIED:
                    Toast.makeText(WXEntryActivity.this, getString(R.string.share_auth_denied) + response.errStr, Toast.LENGTH_LONG).show();
                    break;
                case BaseResp.ErrCode.ERR_SENT_FAILED:
                    Toast.makeText(WXEntryActivity.this, getString(R.string.share_failed), Toast.LENGTH_LONG).show();
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    Toast.makeText(WXEntryActivity.this, getString(R.string.share_canceled), Toast.LENGTH_LONG).show();
                    break;
                case BaseResp.ErrCode.ERR_OK:
                    Toast.makeText(WXEntryActivity.this, getString(R.string.share_success), Toast.LENGTH_LONG).show();
                    break;
                default:
                    Toast.makeText(WXEntryActivity.this, getString(R.string.share_unknown_error) + response.errStr, Toast.LENGTH_LONG).show();
                    break;
            }
            // On success the activity stays open until the upload reaches onEnd or onError.
            if (response.errCode == BaseResp.ErrCode.ERR_OK) {
                uploadShareOpt("wechat");
            } else {
                finish();
            }
        }

    }

    /**
     * Creates the API object on first use and reuses it for the rest of this activity's life.
     */
    private IWXAPI getWXapi() {
        if (wxapi == null) {
            wxapi = WXAPIFactory.createWXAPI(this,
                    "YOUR_WECHAT_APP_ID", true);
        }
        return wxapi;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The new intent replaces the old one but is not passed to the SDK before the activity
        // finishes.
        setIntent(intent);
        finish();
    }


    private void uploadShareOpt(String platform) {
        if (share_msg != null) {
            JSONObject obj = new JSONObject();
            try {
                obj.put("user_id", getCurrentActivity().getUser_id());
                obj.put("patient_id", getCurrentActivity().getPatient_id());
                // share_content takes the first non-empty of link, model, title and desc, so an
                // empty link with model "x" gives "x"; with all four empty the key is left out.
                if (!StringUtils.isEmpty(share_msg.getLink())) {
                    obj.put("share_content", share_msg.getLink());
                } else if (!StringUtils.isEmpty(share_msg.getModel())) {
                    obj.put("share_content", share_msg.getModel());
                } else if (!StringUtils.isEmpty(share_msg.getTitle())) {
                    obj.put("share_content", share_msg.getTitle());
                } else if (!StringUtils.isEmpty(share_msg.getDesc())) {
                    obj.put("share_content", share_msg.getDesc());
                }
                obj.put("share_platform", platform);
                // note always carries desc, even when desc was also used as share_content.
                obj.put("note", share_msg.getDesc());
            } catch (JSONException e) {
                // A JSON failure is only logged; the request is still sent with the fields already
                // put.
                e.printStackTrace();
            }
            HttpTask httpTask = new HttpTask(getCurrentActivity()) {
                @Override
                public void onStart() {
                }

                @Override
                public void onProgress(int total, int current) {
                }

                @Override
                public void onEnd(HttpResult httpResult) {
                    // The activity closes here only when the result carries a JSON body.
                    if (httpResult != null && httpResult.getJsonObject() != null) {
                        int success = httpResult.getJsonObject().getIntOrNull("success");
                        WXEntryActivity.this.finish();
                    }
                }

                @Override
                public void onError(HttpError httpError) {
                    WXEntryActivity.this.finish();
                }
            };
            // Posts obj as a JSON body under the function id "user/shareSuccessCallBack".
            HttpSetting httpSetting = new HttpSetting();
            httpSetting.setJsonParams(obj.toString());
            httpSetting.setFunctionId("user/shareSuccessCallBack");
            httpSetting.setUrl("https://login.example/");
            httpSetting.setType(ConstHttpProp.TYPE_JSON);
            httpSetting.setHttp_type(2);
            httpTask.executes(httpSetting);
        }
    }
}
