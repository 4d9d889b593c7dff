/*
 * Shows a feed of community articles, one row per CommunityArticle, with the author's avatar and
 * name, the post time, the text, an image grid and counters for shares, likes and comments.
 * getView binds each row afresh on every call and wires the share, like and comment buttons. Each
 * button asks DirectAccessManagerImpl whether the user is a tourist and sends tourists to
 * LoginActivity. Sharing and liking run HttpTask requests built from an HttpSetting. Sharing opens
 * ShareActivity with the returned share message, and liking swaps the article in the list for the
 * server's updated copy. The context must implement ActivityHandlerInterface, because the click
 * handlers and both requests cast it to that type.
 */
package com.garlalin.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.garlalin.ActivityHandlerInterface;
import com.garlalin.R;
import com.garlalin.activity.DynamicDetailActivity;
import com.garlalin.activity.LoginActivity;
import com.garlalin.activity.datalogic.DirectAccessManagerImpl;
import com.garlalin.activity.tool.ShareActivity;
import com.garlalin.bean.CommunityArticle;
import com.garlalin.bean.CommunityImage;
import com.garlalin.bean.ShareMessage;
import com.garlalin.config.ConstHttpProp;
import com.garlalin.http.HttpError;
import com.garlalin.http.HttpResult;
import com.garlalin.http.HttpSetting;
import com.garlalin.http.HttpTask;
import com.garlalin.tool.JSONObjectProxy;
import com.garlalin.tool.StringUtils;
import com.garlalin.view.CircularImage;
import com.garlalin.view.MyGridView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CommunityDynamicAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private List<CommunityArticle> data;

    public CommunityDynamicAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        data = new ArrayList<CommunityArticle>();
    }

    @Override
    public int getCount() {
        // Null-safe count; returns 0 when the list is null.
        return data != null ? data.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns null instead of throwing for a position outside 0..size-1; getPositionItem below
        // does the same with a typed result.
        return data != null && (position >= 0 && position <= data.size() - 1) ? data.get(position) : null;
    }

    public CommunityArticle getPositionItem(int position) {
        return data != null && (position >= 0 && position <= data.size() - 1) ? data.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Replaces the contents and always notifies, so null or an empty list clears the feed.
     */
    public void setData(List<CommunityArticle> data) {
        if (this.data == null) {
            this.data = new ArrayList<CommunityArticle>();
        } else {
            this.data.clear();
        }
        if (data != null && data.size() > 0)
            this.data.addAll(data);
        notifyDataSetChanged();
    }

    /**
     * Appends and notifies even when nothing was added, unlike CommentFormAdapter.addData, which
     * notifies only for a non-empty input.
     */
    public void addData(List<CommunityArticle> data) {
        if (this.data == null) {
            this.data = new ArrayList<CommunityArticle>();
        }
        if (data != null && data.size() > 0)
            this.data.addAll(data);
        notifyDataSetChanged();
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final CommunityArticle item = data.get(position);
        ViewHolder holder;

        // Views are looked up only when a row is inflated. Every setter and listener below runs on
        // each call, so a recycled row carries nothing over from its previous article.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.community_dynamic_listview_item, null);
            holder.author_image = (CircularImage) convertView.findViewById(R.id.author_image);
            holder.nick_name = (TextView) convertView.findViewById(R.id.nick_name);
            holder.follow = (ImageView) convertView.findViewById(R.id.follow);
            holder.more = (ImageView) convertView.findViewById(R.id.more);
            holder.publish_time = (TextView) convertView.findViewById(R.id.publish_time);
            holder.content = (TextView) convertView.findViewById(R.id.content);
            holder.publish_image = (MyGridView) convertView.findViewById(R.id.publish_image);
            holder.share = (ImageView) convertView.findViewById(R.id.share);
            holder.share_num = (TextView) convertView.findViewById(R.id.share_num);
            holder.like = (ImageView) convertView.findViewById(R.id.like);
            holder.like_num = (TextView) convertView.findViewById(R.id.like_num);
            holder.comment = (ImageView) convertView.findViewById(R.id.comment);
            holder.comment_num = (TextView) convertView.findViewById(R.id.comment_num);
            convertView.setTag(holder);
        } else
            holder = (ViewHolder) convertView.getTag();

        // 格式化时间
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // The default user photo shows while the avatar loads.
        Glide.with(context).
                load(item.getAvatar_url())
                .placeholder(R.drawable.default_user_photo)
                .into(holder.author_image);
        holder.nick_name.setText(item.getName());
        holder.follow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        holder.more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        // The timestamp is in seconds and is multiplied by 1000L in long arithmetic, so 1500000000
        // becomes 1500000000000 ms without overflowing int. It is then formatted in the device's
        // default time zone.
        holder.publish_time.setText(df.format(new Date(item.getTimestamp() * 1000L)));
        // Empty text hides the content view; the VISIBLE branch is needed because a recycled row
        // may have hidden it.
        if (StringUtils.isEmpty(item.getContent())) {
            holder.content.setVisibility(View.GONE);
        } else {
            holder.content.setVisibility(View.VISIBLE);
            holder.content.setText(item.getContent());
        }
        // The image list is stored on the grid under a tag key and read straight back, so the
        // check below passes whenever the article has a non-null image list. The grid then gets a
        // new GridImageAdapter on every bind, and articles without images hide it.
        holder.publish_image.setTag(R.id.key_tag_community_dynamic_item, item.getImages());
        List<CommunityImage> tag_images = (List<CommunityImage>) holder.publish_image.getTag(R.id.key_tag_community_dynamic_item);
        if (item.getImages() != null && item.getImages().equals(tag_images)) {
            holder.publish_image.setVisibility(View.VISIBLE);
            holder.publish_image.setAdapter(new GridImageAdapter(context, item.getImages()));
        } else {
            holder.publish_image.setVisibility(View.GONE);
        }
        // Both branches set an icon, so a recycled row never keeps the previous article's like
        // state.
        if (item.isLiked()) {
            holder.like.setImageResource(R.drawable.dynamic_like);
        } else {
            holder.like.setImageResource(R.drawable.dynamic_unlike);
        }
        holder.share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (DirectAccessManagerImpl.getInstance().isTourists((ActivityHandlerInterface) context)) {
                    Intent intent = new Intent(context, LoginActivity.class);
                    context.startActivity(intent);
                } else
                    loadShareInfo(item);
            }
        });
        // Concatenating with an empty string passes text; setText with a bare int would be taken
        // as a string resource id.
        holder.share_num.setText(item.getShare_count() + "");
        // The listener captures the bound position, and toggleLike looks the article up by that
        // position at click time, so the list must still hold that index when the user taps.
        holder.like.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (DirectAccessManagerImpl.getInstance().isTourists((ActivityHandlerInterface) context)) {
                    Intent intent = new Intent(context, LoginActivity.class);
                    context.startActivity(intent);
                } else
                    toggleLike(position);

            }
        });
        holder.like_num.setText(item.getCached_votes_up() + "");
        holder.comment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (DirectAccessManagerImpl.getInstance().isTourists((ActivityHandlerInterface) context)) {
                    Intent intent = new Intent(context, LoginActivity.class);
                    context.startActivity(intent);
                } else {
                    Intent intent = new Intent(context, DynamicDetailActivity.class);
                    // The whole article is passed as the "COMMUNITY_ARTICLE" extra, so
                    // CommunityArticle must be Serializable or Parcelable for this putExtra call
                    // to compile.
                    intent.putExtra("COMMUNITY_ARTICLE", item);
                    context.startActivity(intent);
                }
            }
        });
        holder.comment_num.setText(item.getComments_count() + "");
        return convertView;
    }


    public class ViewHolder {
        public CircularImage author_image;
        public TextView nick_name;
        public ImageView follow;
        public ImageView more;
        public TextView publish_time;
        public TextView content;
        public MyGridView publish_image;
        public ImageView share;
        public TextView share_num;
        public ImageView like;
        public TextView like_num;
        public ImageView comment;
        public TextView comment_num;
    }

    /**
     * Requests share data for one article while showing the progress bar. When the server reports
     * success, it opens ShareActivity with a ShareMessage built from the reply's title, desc, link
     * and img_url fields.
     */
    private void loadShareInfo(final CommunityArticle communityArticle) {

        HttpTask httpTask = new HttpTask((ActivityHandlerInterface) context) {

            @Override
            public void onStart() {

            }

            @Override
            public void onProgress(int current, int total) {

            }

            @Override
            public void onError(HttpError error) {
                if (null != error) {
                    // Only error code 101 gets a toast; any other error, or a null one, shows
                    // nothing.
                    if (101 == error.getErrorCode()) {
                        Toast.makeText(CommunityDynamicAdapter.this.context,
                                "网络连接错误，请稍后再试！",
                                Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onEnd(HttpResult result) {
                if (null != result && null != result.getJsonObject()) {
                    JSONObjectProxy object = result.getJsonObject();
                    String msg = object.getStringOrNull("message");
                    int code = object.getIntOrNull("success");
                    // A success field of 0 is the success case here, and any other value shows the
                    // server's message as a toast. On success with no data object, nothing
                    // happens.
                    if (code == 0) {
                        JSONObjectProxy data = object.getJSONObjectOrNull("data");
                        if (data != null) {
                            ShareMessage share_msg = new ShareMessage();
                            share_msg.setTitle(data.getStringOrNull("title"));
                            share_msg.setDesc(data.getStringOrNull("desc"));
                            share_msg.setLink(data.getStringOrNull("link"));
                            share_msg.setImg_url(data.getStringOrNull("img_url"));
                            if (share_msg != null) {
                                Intent intent = new Intent(CommunityDynamicAdapter.this.context,
                                        ShareActivity.class);
                                intent.putExtra(
                                        "SHARE_MSG",
                                        share_msg);
                                CommunityDynamicAdapter.this.context.startActivity(intent);
                            } else
                                Toast.makeText(CommunityDynamicAdapter.this.context, "分享信息获取失败", Toast.LENGTH_LONG).show();
                        }
                    } else
                        Toast.makeText(CommunityDynamicAdapter.this.context, msg, Toast.LENGTH_LONG).show();
                }
            }


        };

        httpTask.setShow_progressbar(true);
        HttpSetting httpSetting = new HttpSetting();
        String fun = "tweets/{id}/share";
        // The article id is substituted into the path template, so id 42 gives "tweets/42/share"
        // as the function id.
        fun = fun.replace("{id}", communityArticle.getId() + "");
        httpSetting.setFunctionId(fun);
        httpSetting.setUrl("https://work.clinic-app.example/api/v4/");
        httpSetting.setType(ConstHttpProp.TYPE_JSON);
        httpSetting.setHttp_type(1);
        httpTask.executes(httpSetting);
    }

    /**
     * The reply replaces the article wherever it now sits in the list, and is dropped if the
     * article is no longer there.
     */
    private void toggleLike(final int position) {

        // The article is captured before the request so that the reply can be matched against it
        // with indexOf, which uses CommunityArticle.equals.
        final CommunityArticle article = data.get(position);
        HttpTask httpTask = new HttpTask((ActivityHandlerInterface) context) {

            @Override
            public void onStart() {

            }

            @Override
            public void onProgress(int current, int total) {

            }

            @Override
            public void onError(HttpError error) {
                if (null != error) {
                    if (101 == error.getErrorCode()) {
                        Toast.makeText(CommunityDynamicAdapter.this.context,
                                "网络连接错误，请稍后再试！",
                                Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onEnd(HttpResult result) {
                if (null != result && null != result.getJsonObject()) {
                    JSONObjectProxy object = result.getJsonObject();
                    int code = object.getIntOrNull("success");
                    String message = object.getStringOrNull("message");
                    // On success the reply's data object is parsed with Gson into a fresh
                    // CommunityArticle, the server's copy of this article.
                    if (code == 0) {
                        JSONObjectProxy data_response = object.getJSONObjectOrNull("data");
                        if (data_response != null) {
                            Gson gson = new Gson();
                            CommunityArticle communityArticle = gson.fromJson(data_response.toString(), CommunityArticle.class);
                            // If the article was captured at position 3 and one earlier row has
                            // since been removed, indexOf returns 2 and slot 2 is replaced. The
                            // redraw runs even when nothing was replaced.
                            int index = CommunityDynamicAdapter.this.data.indexOf(article);
                            if (communityArticle != null && index >= 0) {
                                CommunityDynamicAdapter.this.data.set(index, communityArticle);
                            }
                            notifyDataSetChanged();
                        }
                    } else
                        Toast.makeText(CommunityDynamicAdapter.this.context, message, Toast.LENGTH_SHORT).show();
                }
            }

        };

        httpTask.setShow_progressbar(true);
        HttpSetting httpSetting = new HttpSetting();
        String fun = "tweets/{id}/toggle_like";
        // Uses the same path scheme as sharing, so id 42 gives "tweets/42/toggle_like"; this
        // request uses http type 2 where sharing uses 1.
        fun = fun.replace("{id}", article.getId() + "");
        httpSetting.setFunctionId(fun);
        httpSetting.setUrl("https://work.clinic-app.example/api/v4/");
        httpSetting.setType(ConstHttpProp.TYPE_JSON);
        httpSetting.setHttp_type(2);
        httpTask.executes(httpSetting);
    }
}
