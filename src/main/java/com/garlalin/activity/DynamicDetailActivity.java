/*
 * Shows the detail screen for one community post passed in through the launching Intent, and lets
 * the user like it, comment on it, share it and, in the owner mode, delete it. init reads the
 * current user from the local database, builds the title buttons, calls initView to bind the post
 * and create the adapters and popup, and then starts the likes request and the first comments
 * page. Every network call builds an HttpSetting whose function path comes from the post id. Each
 * response is parsed with Gson into the shared fields communityArticle, avatar_list and
 * comment_data, and these are pushed into the views or adapters. Any successful change sets
 * refresh so that the back button reports RESULT_OK to the caller.
 */
package com.garlalin.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.garlalin.BaseActivity;
import com.garlalin.R;
import com.garlalin.activity.datalogic.DirectAccessManagerImpl;
import com.garlalin.activity.tool.ShareActivity;
import com.garlalin.adapter.AvatarAdapter;
import com.garlalin.adapter.DynamicCommentAdapter;
import com.garlalin.adapter.GridImageAdapter;
import com.garlalin.bean.CommunityArticle;
import com.garlalin.bean.DynamicComment;
import com.garlalin.bean.ShareMessage;
import com.garlalin.bean.ToggleInfo;
import com.garlalin.bean.UserProfileInfo;
import com.garlalin.config.ConstHttpProp;
import com.garlalin.database.UserDBHelper;
import com.garlalin.http.HttpError;
import com.garlalin.http.HttpResult;
import com.garlalin.http.HttpSetting;
import com.garlalin.http.HttpTask;
import com.garlalin.tool.JSONArrayPoxy;
import com.garlalin.tool.JSONObjectProxy;
import com.garlalin.tool.StringUtils;
import com.garlalin.view.CircularImage;
import com.garlalin.view.CollapsibleTextView;
import com.garlalin.view.MyGridView;
import com.garlalin.view.xlistview.MyXListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 动态详情
 *
 */
public class DynamicDetailActivity extends BaseActivity {
    /**
     * Page number sent in the comments query. onLoadMore raises it, and failed requests lower it
     * again, but only while it is above 1, so it never drops below the first page.
     */
    private int currentPage = 1;

    /**
     * Read from the Intent extra in init and later replaced wholesale by server copies in
     * publishComment and toggleLike. Every request path is built from its id, so it must be set
     * before any load method runs.
     */
    private CommunityArticle communityArticle;

    private CircularImage author_image;
    private TextView nick_name;
    private TextView publish_time;
    private CollapsibleTextView content;
    private MyGridView publish_image;
    private TextView like_num;
    private MyGridView like_avatars;
    private TextView comments_num;
    private RelativeLayout comment;
    private EditText comment_input;

    /**
     * Taken from the Intent. When true, the right title button opens the share/delete popup; when
     * false, it shares directly.
     */
    private boolean SHOW_MORE_OPT = false;
    private MyXListView comments_list;
    /**
     * Replaced by the parsed "likes" array in loadLikeData and then edited in place by toggleLike
     * when the current user likes or unlikes the post.
     */
    private List<ToggleInfo> avatar_list = new ArrayList<ToggleInfo>();
    private AvatarAdapter adapter;
    private List<DynamicComment> comment_data;
    private DynamicCommentAdapter commentAdapter;
    private TextView send_comment;
    private View parentView;

    private UserProfileInfo my;
    /**
     * The current user's own avatar entry (user id plus avatar url). toggleLike adds it to
     * avatar_list or removes it, so the avatar grid changes without reloading the likes.
     */
    private ToggleInfo info;


    //pop
    private PopupWindow pop = null;
    private LinearLayout ll_popup;
    private ImageView more;

    /**
     * Set to true after a successful comment, like toggle or delete. The back button returns
     * RESULT_OK only when this is set.
     */
    private boolean refresh = false;

    /**
     * Page-size threshold: a comments page holding more entries than this turns pull-to-load on.
     * For example, 6 comments is more than 5, so loading is enabled.
     */
    private int commeny_size = 5;
    @Override
    protected void setCurrentContentView() {
        // The inflated root is kept because pop.showAtLocation needs a view from this window as
        // its anchor.
        parentView = getLayoutInflater()
                .inflate(R.layout.dynamic_detail_layout, null);
        setContentView(parentView);
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        // 从数据库取得当前用户信息
        my = UserDBHelper.getUser(getPatient_id(), getCurrentActivity());

        //用于点赞取消点赞刷新头像
        info = new ToggleInfo();
        info.setId(getUser_id());
        info.setThumburl(my.getAvatar_url());

        // Must come before initView, which reads communityArticle straight away to fill the
        // header.
        communityArticle = getIntent().getParcelableExtra("COMMUNITY_ARTICLE");
        SHOW_MORE_OPT = getIntent().getBooleanExtra("SHOW_MORE_OPT",false);
        setTitleText("详情");
        setTitleLeftBtn(R.string.back, new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Hides the soft keyboard before finishing, so it does not stay open over the
                // previous screen.
                DynamicPublishActivity.hideInput(getCurrentActivity(),comment_input);
                if(refresh) setResult(RESULT_OK);
                finish();
            }
        });
        // The two modes differ only in the right title button. In both, a tourist is sent to
        // LoginActivity instead of acting.
        if(SHOW_MORE_OPT){
            setImageTitleBtnRight(R.drawable.my_info_notice,new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (DirectAccessManagerImpl.getInstance().isTourists(getCurrentActivity())) {
                        Intent intent = new Intent(getCurrentActivity(), LoginActivity.class);
                        startActivity(intent);
                    } else {
                        // Slides the popup panel in, then shows pop at the bottom of parentView.
                        // pop and ll_popup exist only after initView has run.
                        ll_popup.startAnimation(AnimationUtils.loadAnimation(getCurrentActivity(), R.anim.activity_translate_in));
                        pop.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
                    }
                }
            });
        }else{
            setImageTitleBtnRight(R.drawable.share, new OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    if (DirectAccessManagerImpl.getInstance().isTourists(getCurrentActivity())) {
                        Intent intent = new Intent(getCurrentActivity(), LoginActivity.class);
                        startActivity(intent);
                    } else {
                        loadShareInfo();
                    }
                }
            });
        }
        // Order matters here: initView creates adapter and commentAdapter, and the callbacks of
        // loadLikeData and loadCommentData write into them.
        initView();
        //加载点赞头像列表与评论
        loadLikeData();
        loadCommentData();
    }

    private void initView() {
        author_image = (CircularImage) findViewById(R.id.author_image);
        nick_name = (TextView) findViewById(R.id.nick_name);
        publish_time = (TextView) findViewById(R.id.publish_time);
        content = (CollapsibleTextView) findViewById(R.id.content);
        publish_image = (MyGridView) findViewById(R.id.publish_image);
        like_num = (TextView) findViewById(R.id.like_num);
        like_avatars = (MyGridView) findViewById(R.id.like_avatars);
        comment = (RelativeLayout) findViewById(R.id.comment);
        comments_num = (TextView) findViewById(R.id.comments_num);
        comment_input = (EditText) findViewById(R.id.comment_input);
        comments_list = (MyXListView) findViewById(R.id.comments_list);
        //禁用下拉刷新
        comments_list.setPullRefreshEnable(false);

        //禁用上拉加载
        comments_list.setPullLoadEnable(false);

        comments_list.setXListViewListener(new MyXListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                // A refresh restarts from page 1, while load-more asks for the next page. Both
                // reuse loadCommentData, which reads currentPage when it builds the path.
                currentPage = 1;
                loadCommentData();
            }

            @Override
            public void onLoadMore() {
                currentPage++;
                loadCommentData();
            }
        });

        // Formats the post time as year-month-day and 24-hour time in the device's default time
        // zone.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        Glide.with(getCurrentActivity()).load(communityArticle.getAvatar_url())
                .placeholder(R.drawable.default_user_photo).into(author_image);
        nick_name.setText(communityArticle.getName());
        content.setDesc(communityArticle.getContent(), TextView.BufferType.NORMAL);
        // The timestamp is in seconds and Date takes milliseconds, so it is multiplied by 1000L as
        // a long. For example, 90 seconds becomes 90000 ms, which avoids int overflow for large
        // values.
        publish_time.setText(sdf.format(new Date(communityArticle.getTimestamp() * 1000L)));
        // The image grid is filled and shown only when the post has at least one image; otherwise
        // it keeps its layout visibility.
        if (null != communityArticle.getImages() && !communityArticle.getImages().isEmpty()) {
            publish_image.setVisibility(View.VISIBLE);
            publish_image.setAdapter(new GridImageAdapter(getCurrentActivity(), communityArticle.getImages()));
        }
        like_num.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (DirectAccessManagerImpl.getInstance().isTourists(getCurrentActivity())) {
                    Intent intent = new Intent(getCurrentActivity(), LoginActivity.class);
                    startActivity(intent);
                } else {
                    toggleLike();
                }
            }
        });
        // Draws the like icon and counts from the data passed in the Intent until loadLikeData
        // replaces them with server values.
        setLikeView(communityArticle);
        adapter = new AvatarAdapter(this);
        like_avatars.setAdapter(adapter);
        commentAdapter = new DynamicCommentAdapter(getCurrentActivity());
        comments_list.setAdapter(commentAdapter);
        send_comment = (TextView) findViewById(R.id.send_comment);
        comment_input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Restyles the send button on every edit: a faint grey text on the plain
                // background while the input is empty, and white text on the selected background
                // once it has any character.
                if(s.toString().isEmpty()){
                    send_comment.setBackgroundResource(R.drawable.comment_send_bg);
                    send_comment.setTextColor(Color.argb(22, 0, 0, 0));
                }else{
                    send_comment.setBackgroundResource(R.drawable.comment_send_bg_selected);
                    send_comment.setTextColor(Color.WHITE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The send click listener is only attached inside afterTextChanged, so the button
                // has no handler until the first edit, and each later edit replaces the handler
                // with an identical one.
                send_comment.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (DirectAccessManagerImpl.getInstance().isTourists(getCurrentActivity())) {
                            Intent intent = new Intent(getCurrentActivity(), LoginActivity.class);
                            startActivity(intent);
                        } else {
                            // Checks the whole input with StringUtils.isEmpty before sending and
                            // shows a toast instead of posting when it is empty.
                            if(StringUtils.isEmpty(comment_input.getText().toString())){
                                Toast.makeText(getCurrentActivity(), "评论内容不能为空", Toast.LENGTH_SHORT).show();
                            }else {
                                DynamicPublishActivity.hideInput(getCurrentActivity(),comment_input);
                                publishComment();
                            }
                        }
                    }
                });
            }
        });
        // The popup is built in both modes but is only opened by the right title button when
        // SHOW_MORE_OPT is set. Its first two buttons are relabelled for share and delete.
        pop = new PopupWindow(getCurrentActivity());


        View view = getLayoutInflater().inflate(
                R.layout.item_popupwindows, null);


        ll_popup = (LinearLayout) view
                .findViewById(R.id.ll_popup);


        pop.setWidth(LayoutParams.MATCH_PARENT);
        pop.setHeight(LayoutParams.WRAP_CONTENT);
        // A background drawable is set together with focusable and outside-touchable, so that a
        // touch outside the popup or a back press dismisses it.
        pop.setBackgroundDrawable(new BitmapDrawable());
        pop.setFocusable(true);
        pop.setOutsideTouchable(true);
        pop.setContentView(view);
        RelativeLayout parent = (RelativeLayout) view
                .findViewById(R.id.parent);
        Button bt1 = (Button) view
                .findViewById(R.id.item_popupwindows_camera);
        bt1.setText("分享");
        Button bt2 = (Button) view
                .findViewById(R.id.item_popupwindows_Photo);
        bt2.setText("删除");
        Button bt3 = (Button) view
                .findViewById(R.id.item_popupwindows_cancel);
        // Tapping the surrounding parent area closes the popup the same way as the cancel button.
        parent.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                pop.dismiss();
                ll_popup.clearAnimation();
            }
        });
        // Each button dismisses pop and clears the slide-in animation started on ll_popup, so that
        // the next open starts clean.
        bt1.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                loadShareInfo();
                pop.dismiss();
                ll_popup.clearAnimation();
            }
        });
        bt2.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The dialog is created before the popup is dismissed; the delete request itself
                // runs only from the dialog's confirm button.
                showDeleteDialog();
                pop.dismiss();
                ll_popup.clearAnimation();
            }
        });
        bt3.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                pop.dismiss();
                ll_popup.clearAnimation();
            }
        });
    }

    //设置点赞状态
    public void setLikeView(CommunityArticle communityArticle){
        // Picks the filled or empty like icon. setBounds is needed because setCompoundDrawables
        // draws the drawable at the bounds it already has, and without bounds it would not be
        // sized.
        if(communityArticle.isLiked()){
            Drawable drawable = getResources().getDrawable(R.drawable.dynamic_like);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(),drawable.getMinimumHeight());
            like_num.setCompoundDrawables(drawable,null,null,null);
        }else{
            Drawable drawable = getResources().getDrawable(R.drawable.dynamic_unlike);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(),drawable.getMinimumHeight());
            like_num.setCompoundDrawables(drawable,null,null,null);
        }
        // The like count comes from the argument, while the comment count reads the field. Every
        // caller passes the field, so the two agree.
        like_num.setText(""+communityArticle.getCached_votes_up());
        comments_num.setText("评论(" + this.communityArticle.getComments_count()+")");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only forwards to the base class; this screen handles no result codes itself.
        super.onActivityResult(requestCode, resultCode, data);
    }

    // 加载头像列表
    private void loadLikeData() {
        // Fetches the like state, the counts and the liker avatars, writes them into
        // communityArticle and redraws the like view.
        HttpTask httpTask = new HttpTask(this) {

            public void onStart() {

            }

            public void onEnd(HttpResult httpResult) {
                if (httpResult != null
                        && httpResult.getJsonObject() != null) {
                    JSONObjectProxy jSONObjectProxy = httpResult.getJsonObject();
                    // The code treats success == 0 as the only success value; any other value
                    // shows the server message as a toast.
                    int success = jSONObjectProxy.getIntOrNull("success");
                    String message = jSONObjectProxy.getStringOrNull("message");
                    if (success == 0) {
                        JSONObjectProxy data = jSONObjectProxy
                                .getJSONObjectOrNull("data");
                        if (null != data) {
                            JSONArrayPoxy list = data.getJSONArrayOrNull("likes");
                            int likes_count = data.getIntOrNull("likes_count");
                            int comments_count = data.getIntOrNull("comments_count");
                            boolean liked = data.getBooleanOrNull("liked");
                            // The server's liked flag and counts overwrite the Intent values
                            // before setLikeView redraws them, so the header always matches the
                            // latest response.
                            communityArticle.setLiked(liked);
                            communityArticle.setComments_count(comments_count);
                            communityArticle.setCached_votes_up(likes_count);
                            setLikeView(communityArticle);
                            if (null != list) {
                                Gson gson = new Gson();
                                avatar_list = gson.fromJson(
                                        list.toString(),
                                        new TypeToken<List<ToggleInfo>>() {
                                        }.getType());
                                // The avatar adapter is updated only for a non-empty list, so an
                                // empty likes array leaves the grid as it was. avatar_list still
                                // points to the new, empty list that toggleLike later edits.
                                if (null != avatar_list && avatar_list.size() > 0) {
                                    adapter.setData(avatar_list);
                                }
                            }
                        }
                    } else {
                        Toast.makeText(getCurrentActivity(),message,Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onError(HttpError httpError) {
                if (httpError != null) {
                    // Only error code 101 produces the network-error toast; other errors end the
                    // request silently.
                    if (httpError.getErrorCode() == 101) {
                        Toast.makeText(getCurrentActivity(),"网络连接错误，请稍后再试！",Toast.LENGTH_SHORT).show();
                    }
                }

            }

            public void onProgress(int currentSize, int totalSize) {

            }
        };

        httpTask.setShow_progressbar(true);
        HttpSetting httpSetting = new HttpSetting();
        // The likes request path is built from the post id: tweets/<id>/likes_and_comments,
        // relative to the API base.
        String fun = "tweets/" + communityArticle.getId() + "/likes_and_comments";
        httpSetting.setFunctionId(fun);
        httpSetting.setUrl("https://community.example/api/v4/");
        httpSetting.setType(ConstHttpProp.TYPE_JSON);
        httpTask.executes(httpSetting);
    }

    private void loadCommentData() {
        // Requests one page of comments for currentPage, passes the parsed list to commentAdapter
        // and decides whether pull-to-load stays available.
        HttpTask httpTask = new HttpTask(this) {

            public void onStart() {

            }

            public void onEnd(HttpResult httpResult) {
                if (httpResult != null && httpResult.getJsonObject() != null) {
                    JSONObjectProxy jSONObjectProxy = httpResult.getJsonObject();
                    int success = jSONObjectProxy.getIntOrNull("success");
                    String message = jSONObjectProxy.getStringOrNull("message");
                    if (success == 0) {
                        // Ends the load-more footer on every outcome, both here and in the failure
                        // branches, so the list never stays stuck in the loading state.
                        comments_list.stopLoadMore();
                        JSONArrayPoxy data = jSONObjectProxy.getJSONArrayOrNull("data");
                        if (null != data) {
                            Gson gson = new Gson();
                            comment_data = gson.fromJson(
                                    data.toString(),
                                    new TypeToken<List<DynamicComment>>() {
                                    }.getType());
                            if (null != comment_data && comment_data.size() > 0) {

                                // With more than commeny_size comments, pull-to-load is enabled.
                                // With between 1 and that many, the current setting is kept. An
                                // empty result disables it. For example, 6 enables it, 3 keeps it
                                // and 0 disables it.
                                if (comment_data.size() > commeny_size) {
                                    comments_list.setPullLoadEnable(true);
                                }
                            } else {
                                comments_list.setPullLoadEnable(false);
                            }
                            commentAdapter.addData(comment_data);
                        }
                    } else {
                        comments_list.stopLoadMore();
                        // Undoes the increment made by onLoadMore, so the next pull asks for the
                        // same page again. For example, a failed page 3 drops currentPage back to
                        // 2, and the next pull retries page 3.
                        if (currentPage > 1) currentPage--;
                        Toast.makeText(getCurrentActivity(), message, Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onError(HttpError httpError) {
                comments_list.stopLoadMore();
                if (currentPage > 1) currentPage--;
                if (httpError != null) {
                    if (httpError.getErrorCode() == 101) {
                        Toast.makeText(getCurrentActivity(), "网络连接错误，请稍后再试！", Toast.LENGTH_SHORT).show();
                    }
                }

            }

            public void onProgress(int currentSize, int totalSize) {

            }
        };

        httpTask.setShow_progressbar(true);
        HttpSetting httpSetting = new HttpSetting();
        // The page number is sent as a query parameter inside the function path itself.
        String fun = "tweets/" + communityArticle.getId() + "/comments?page=" + currentPage;
        httpSetting.setFunctionId(fun);
        httpSetting.setUrl("https://community.example/api/v4/");
        httpSetting.setType(ConstHttpProp.TYPE_JSON);
        httpTask.executes(httpSetting);
    }

    // 评论
    private void publishComment() {
        // The request body is a single JSON object holding the input text under "comment".
        final JSONObject commentJson = new JSONObject();
        try {
            commentJson.put("comment", comment_input.getText().toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        HttpTask httpTask = new HttpTask(this) {

            public void onStart() {

            }

            public void onEnd(HttpResult httpResult) {
                if (httpResult != null
                        && httpResult.getJsonObject() != null) {
                    JSONObjectProxy jSONObjectProxy = httpResult.getJsonObject();
                    int success = jSONObjectProxy.getIntOrNull("success");
                    String message = jSONObjectProxy.getStringOrNull("message");
                    if (success == 0) {
                        // On success the article is replaced by the server copy, which carries the
                        // new comment count shown in the header.
                        refresh = true;
                        JSONObjectProxy data = jSONObjectProxy.getJSONObjectOrNull("data");
                        if(null != data){
                            Gson gson = new Gson();
                            communityArticle = gson.fromJson(data.toString(),CommunityArticle.class);
                            comments_num.setText("评论(" + communityArticle.getComments_count() + ")");
                            // Instead of reloading the comments, this builds a local entry from
                            // the input text and the current user's nickname and avatar, with a
                            // timestamp in seconds to match the server's unit.
                            DynamicComment dynamicComment = new DynamicComment();
                            dynamicComment.setComment(comment_input.getText().toString());
                            dynamicComment.setTimestamp(System.currentTimeMillis()/1000);
                            dynamicComment.setName(my.getNickname());
                            dynamicComment.setThumburl(my.getAvatar_url());
                            commentAdapter.addData(dynamicComment);
                            // The input is cleared only after its text has been copied into the
                            // new entry above. Clearing it also triggers the watcher, which
                            // restyles the send button as empty.
                            comment_input.setText("");
                        }
                    } else {
                        Toast.makeText(getCurrentActivity(),message,Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onError(HttpError httpError) {
                if (httpError != null) {
                    if (httpError.getErrorCode() == 101) {
                        Toast.makeText(getCurrentActivity(), "网络连接错误，请稍后再试！", Toast.LENGTH_SHORT).show();
                    }
                }

            }

            public void onProgress(int currentSize, int totalSize) {

            }
        };

        httpTask.setShow_progressbar(true);
        HttpSetting httpSetting = new HttpSetting();
        String fun = "tweets/" + communityArticle.getId() + "/comment";
        httpSetting.setFunctionId(fun);
        httpSetting.setUrl("https://community.example/api/v4/");
        httpSetting.setType(ConstHttpProp.TYPE_JSON);
        // Sends the JSON body with http type 2, the same type toggleLike uses. This request
        // carries a body, while the load requests do not set one.
        httpSetting.setJsonParams(commentJson.toString());
        httpSetting.setHttp_type(2);
        httpTask.executes(httpSetting);
    }

    //获取分享信息
    private void loadShareInfo() {
        // Asks the server for share data for this post and opens ShareActivity with it. Tourists
        // never reach this, because both callers check for them first.
        HttpTask httpTask = new HttpTask(getCurrentActivity()) {

            public void onStart() {

            }

            public void onEnd(HttpResult httpResult) {
                if (httpResult != null && httpResult.getJsonObject() != null) {
                    JSONObjectProxy jSONObjectProxy = httpResult.getJsonObject();
                    String msg = jSONObjectProxy.getStringOrNull("message");
                    int success = jSONObjectProxy.getIntOrNull("success");
                    if (success == 0) {
                        JSONObjectProxy data = jSONObjectProxy
                                .getJSONObjectOrNull("data");
                        if (null != data) {
                            // Copies title, desc, link and img_url from the response into a
                            // ShareMessage and hands it to ShareActivity under the SHARE_MSG
                            // extra.
                            ShareMessage share_msg = new ShareMessage();
                            share_msg.setTitle(data.getStringOrNull("title"));
                            share_msg.setDesc(data.getStringOrNull("desc"));
                            share_msg.setLink(data.getStringOrNull("link"));
                            share_msg.setImg_url(data.getStringOrNull("img_url"));

                            if (null != share_msg) {
                                Intent intent = new Intent(getCurrentActivity(),
                                        ShareActivity.class);
                                intent.putExtra("SHARE_MSG", share_msg);
                                startActivity(intent);
                            } else {
                                Toast.makeText(getCurrentActivity(), "分享信息获取失败", Toast.LENGTH_LONG).show();
                            }
                        }

                    } else {
                        // A failed share lookup shows the server message with the long toast
                        // duration, unlike the short toasts used elsewhere.
                        Toast.makeText(getCurrentActivity(), msg, Toast.LENGTH_LONG).show();
                    }
                }
            }

            @Override
            public void onError(HttpError httpError) {
                if (httpError != null) {
                    if (httpError.getErrorCode() == 101) {
                        Toast.makeText(getCurrentActivity(), "网络连接错误，请稍后再试！", Toast.LENGTH_SHORT).show();
                    }
                }

            }

            public void onProgress(int currentSize, int totalSize) {

            }
        };

        httpTask.setShow_progressbar(true);
        HttpSetting httpSetting = new HttpSetting();
        httpSetting.setFunctionId("tweets/" + communityArticle.getId() + "/share");
        httpSetting.setUrl("https://community.example/api/v4/");
        httpSetting.setType(ConstHttpProp.TYPE_JSON);
        httpSetting.setHttp_type(1);
        httpTask.executes(httpSetting);
    }

    //弹出删除我的动态提示框
    private void showDeleteDialog() {
        // The dialog is shown before its window gets the custom layout. The views are then looked
        // up on that window, so show must come first or the lookups would find nothing.
        final AlertDialog dlg = new AlertDialog.Builder(getCurrentActivity()).create();
        dlg.show();
        Window window = dlg.getWindow();
        window.setContentView(R.layout.dialog_layout);
        TextView title = (TextView) window.findViewById(R.id.title);
        title.setText("删除确认");
        TextView myContent = (TextView) window.findViewById(R.id.content);
        myContent.setText("是否删除当前动态");
        Button ok = (Button) window.findViewById(R.id.ok);
        Button cancle = (Button) window.findViewById(R.id.cancle);

        ok.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                //执行删除动态操作
                deleteMyDynamic();
                dlg.dismiss();
            }
        });
        cancle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();

            }
        });
        // Clears the flags that keep a dialog window from taking focus and the input method, and
        // asks for the soft keyboard to be shown.
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

    }

    //删除我的动态
    private void deleteMyDynamic(){
        // Deletes the post. On success it sets RESULT_OK and finishes at once, so the caller sees
        // the change. Unlike the other requests, it does not turn on the progress bar.
        HttpTask httpTask = new HttpTask(getCurrentActivity()) {

            public void onStart() {

            }

            public void onEnd(HttpResult httpResult) {
                if (httpResult != null && httpResult.getJsonObject() != null) {
                    JSONObjectProxy jSONObjectProxy = httpResult.getJsonObject();
                    int success = jSONObjectProxy.getIntOrNull("success");
                    String message = jSONObjectProxy.getStringOrNull("message");
                    if (success == 0) {
                        refresh = true;
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        Toast.makeText(getCurrentActivity(), message, Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onError(HttpError httpError) {
                if (httpError != null) {
                    if (httpError.getErrorCode() == 101) {
                        Toast.makeText(getCurrentActivity(), "网络连接错误，请稍后再试！", Toast.LENGTH_SHORT).show();
                    }
                }
            }

            public void onProgress(int currentSize, int totalSize) {

            }
        };

        HttpSetting httpSetting = new HttpSetting();
        httpSetting.setUrl("https://community.example/api/v4/");
        httpSetting.setType(ConstHttpProp.TYPE_JSON);
        // The delete path is the bare post path, tweets/<id>, sent with http type 4.
        httpSetting.setFunctionId("tweets/" + communityArticle.getId());
        httpSetting.setHttp_type(4);
        httpTask.executes(httpSetting);
    }

    // 点赞/取消点赞
    private void toggleLike() {
        // Flips the like state on the server. The response carries the updated article, which
        // replaces communityArticle and drives both the icon and the avatar grid.
        HttpTask httpTask = new HttpTask(this) {

            public void onStart() {

            }

            public void onEnd(HttpResult httpResult) {
                if (httpResult != null
                        && httpResult.getJsonObject() != null) {
                    JSONObjectProxy jSONObjectProxy = httpResult.getJsonObject();
                    int success = jSONObjectProxy.getIntOrNull("success");
                    String message = jSONObjectProxy.getStringOrNull("message");
                    if (success == 0) {
                        refresh = true;
                        JSONObjectProxy data = jSONObjectProxy.getJSONObjectOrNull("data");
                        if(null != data){
                            Gson gson = new Gson();
                            communityArticle = gson.fromJson(data.toString(),CommunityArticle.class);
                            setLikeView(communityArticle);
                            // Adds the current user's entry only if it is not already present, and
                            // removes it only if it is present, so repeated toggles never
                            // duplicate or miss an entry.
                            if(communityArticle.isLiked()){
                                //加入点赞队列
                                if(!avatar_list.contains(info))
                                avatar_list.add(info);
                            }else{
                                //踢出点赞队列
                                if(avatar_list.contains(info))
                                    avatar_list.remove(info);
                            }
                            // The whole list is set on the adapter again after the local change,
                            // so the grid shows the add or remove at once.
                            adapter.setData(avatar_list);
                        }
                    } else {
                        Toast.makeText(getCurrentActivity(),message,Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onError(HttpError httpError) {
                if (httpError != null) {
                    if (httpError.getErrorCode() == 101) {
                        Toast.makeText(getCurrentActivity(), "网络连接错误，请稍后再试！",Toast.LENGTH_SHORT).show();
                    }
                }

            }

            public void onProgress(int currentSize, int totalSize) {

            }
        };

        httpTask.setShow_progressbar(true);
        HttpSetting httpSetting = new HttpSetting();
        // The like toggle path is tweets/<id>/toggle_like. The same request both likes and
        // unlikes, and the server's liked flag decides which happened.
        String fun = "tweets/" + communityArticle.getId() + "/toggle_like";
        httpSetting.setFunctionId(fun);
        httpSetting.setUrl("https://community.example/api/v4/");
        httpSetting.setType(ConstHttpProp.TYPE_JSON);
        httpSetting.setHttp_type(2);
        httpTask.executes(httpSetting);
    }
}
