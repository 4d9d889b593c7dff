/*
 * Renders diet-reading entries, each with a publish date and a list of articles. The first article
 * becomes a wide banner with title and image; further articles are inflated as small rows into a
 * secondary container, while a single-article entry shows a separate one-article view instead.
 * Each click starts WebViewActivity with the chosen article's URL in the "url" extra. setDatas
 * replaces the entries and addDatas appends them.
 */
package com.garlalin.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.garlalin.R;
import com.garlalin.activity.WebViewActivity;
import com.garlalin.bean.DietArticleInfo;
import com.garlalin.tool.DPIUtils;

import java.util.ArrayList;
import java.util.List;

public class ReadingAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater layoutInflater;
    /**
     * Created in the constructor and never reassigned, so the data methods need no null check.
     */
    private List<DietArticleInfo> datas;

    public ReadingAdapter(Context context) {
        this.context = context;

        this.datas = new ArrayList<DietArticleInfo>();
        this.layoutInflater = LayoutInflater.from(context);
    }

    public void setDatas(List<DietArticleInfo> new_datas) {
        this.datas.clear();
        if (new_datas != null)
            this.datas.addAll(new_datas);
        notifyDataSetChanged();
    }

    /**
     * Null or empty input is ignored without a redraw.
     */
    public void addDatas(List<DietArticleInfo> new_datas) {
        if (new_datas != null && new_datas.size() > 0) {
            this.datas.addAll(new_datas);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public DietArticleInfo getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final DietArticleInfo item = getItem(position);
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = layoutInflater.inflate(R.layout.article_diet_big, null);

            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.image = (ImageView) convertView.findViewById(R.id.image);
            holder.article_first = (RelativeLayout) convertView.findViewById(R.id.article_first);
            holder.article_secondary = (LinearLayout) convertView.findViewById(R.id.article_secondary);
            holder.article_only_one = (TextView) convertView.findViewById(R.id.article_only_one);
            holder.date = (TextView) convertView.findViewById(R.id.date);

            // banner keeps a 9:5 aspect ratio across the screen width
            int width = (DPIUtils.getWidth() - DPIUtils.dip2px(24));
            // For example, if the screen is 1080 px wide and 24 dp converts to 72 px, width is
            // 1008 and height 1008 * 5 / 9 = 560. This sizing runs only when a row is first
            // inflated.
            int height = width * 5 / 9;
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, height);
            holder.article_first.setLayoutParams(layoutParams);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // A missing publish time shows as an empty string.
        holder.date.setText(item.getPublish_time() == null ? "" : item.getPublish_time());
        // An entry with a null or empty article list rebinds nothing past the date, so a recycled
        // row keeps the previous entry's title, image and click handlers.
        if (item.getArticles() != null && item.getArticles().size() > 0) {
            // A null title falls back to a fixed placeholder string.
            holder.title.setText(item.getArticles().get(0).getTitle() == null ? "文章" : item.getArticles().get(0).getTitle());
            Glide.with(context).load(item.getArticles().get(0).getImg())
                    .placeholder(R.drawable.bg_diet_management).into(holder.image);
            if (item.getArticles().size() > 1) {
                // A recycled row still holds the small rows of its last entry, so they are removed
                // before articles 1 to n-1 are added again.
                holder.article_secondary.removeAllViews();
                for (int i = 1; i < item.getArticles().size(); i++) {
                    LinearLayout linearLayout = (LinearLayout) layoutInflater.inflate(R.layout.article_diet_small,
                            null);
                    View divider_view = linearLayout.findViewById(R.id.divider_up);
                    TextView title = (TextView) linearLayout.findViewById(R.id.title);
                    ImageView imageView = (ImageView) linearLayout.findViewById(R.id.image);
                    // The loop variable is copied into a final local so the click handler can
                    // capture it; the article is looked up again at click time.
                    final int index = i;
                    linearLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent i_web = new Intent(context, WebViewActivity.class);
                            i_web.putExtra("url", item.getArticles().get(index).getUrl());
                            context.startActivity(i_web);
                        }
                    });
                    // Only the first small row, added while the container is still empty, has its
                    // top divider hidden; later rows keep the divider as inflated.
                    if(holder.article_secondary.getChildCount()<=0){
                        divider_view.setVisibility(View.GONE);
                    }

                    title.setText(item.getArticles().get(i).getTitle() == null ? "文章" : item.getArticles().get
                            (i).getTitle());
                    Glide.with(context).load(item.getArticles().get(i).getImg())
                            .placeholder(R.drawable.no_img).into(imageView);
                    holder.article_secondary.addView(linearLayout);
                }

                // The banner opens article 0, while each small row opens its own article.
                holder.article_first.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent i_web = new Intent(context, WebViewActivity.class);
                        i_web.putExtra("url", item.getArticles().get(0).getUrl());
                        context.startActivity(i_web);
                    }
                });
                holder.article_secondary.setVisibility(View.VISIBLE);
                holder.article_only_one.setVisibility(View.GONE);
            } else {
                // With a single article the whole row opens it, and the banner's listener is
                // removed and made non-clickable so taps fall through to the row.
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent i_web = new Intent(context, WebViewActivity.class);
                        i_web.putExtra("url", item.getArticles().get(0).getUrl());
                        context.startActivity(i_web);
                    }
                });
                holder.article_first.setOnClickListener(null);
                holder.article_first.setClickable(false);
                holder.article_secondary.setVisibility(View.GONE);
                holder.article_only_one.setVisibility(View.VISIBLE);
            }
        }


        return convertView;
    }

    class ViewHolder {
        TextView title;
        ImageView image;
        RelativeLayout article_first;
        TextView article_only_one;
        LinearLayout article_secondary;
        private TextView date;
    }
}
