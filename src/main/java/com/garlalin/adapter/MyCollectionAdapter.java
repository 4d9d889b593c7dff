/*
 * Binds one kind of favourites list (goods, ingredients, articles or live sessions) to a ListView,
 * chosen once by the type passed to the constructor. Every row reports the same view type, so
 * getView inflates that kind's layout and caches its child views in the matching holder. On reuse
 * it reads the holder back from the view tag before filling it from the row's bean. Callers
 * replace the rows with setDatas, append with addDatas and drop one with remove, and each of these
 * notifies the list when it changes something. The list must hold only the bean class that matches
 * the chosen kind, since getView casts each item to it.
 */
package com.garlalin.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.garlalin.R;
import com.garlalin.bean.IngredientSumInfo;
import com.garlalin.bean.KnowledgeLiveInfo;
import com.garlalin.bean.ProductListInfo;
import com.garlalin.bean.SubjectDetailListInfo;
import com.garlalin.tool.DateUtil;
import com.garlalin.tool.StringUtils;
import com.garlalin.view.CircularImage;

import java.util.ArrayList;
import java.util.List;

/**
 * 收藏列表
 */


public class MyCollectionAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    /**
     * Raw list of beans. Its element class must match collection_type (ProductListInfo,
     * IngredientSumInfo, SubjectDetailListInfo or KnowledgeLiveInfo) or the cast in getView fails.
     */
    private List datas;
    /**
     * The four kinds are also the view type ids, so they must stay within 0 to getViewTypeCount()
     * - 1.
     */
    public static final int GOODS = 0;//商品收藏
    public static final int INGREDIENT = 1;//食材收藏
    public static final int ARTICLE = 2;//文章收藏
    public static final int CLINIC = 3;//直播收藏

    /**
     * Zero-based kind shared by every row; it is set once in the constructor and never changed
     * afterwards.
     */
    private int collection_type;

    public MyCollectionAdapter(Context context, int type) {
        super();
        this.context = context;
        // Callers pass a one-based type: 1 gives GOODS (0) and 4 gives CLINIC (3). Values outside
        // 1 to 4 match no case in getView's switches.
        this.collection_type = type - 1;
        inflater = LayoutInflater.from(context);
        datas = new ArrayList<>();
    }

    public void setDatas(List datas) {
        // The adapter keeps its own list and copies the caller's items into it, so later changes
        // to the caller's list don't reach the adapter. A null or empty argument leaves the list
        // empty.
        this.datas.clear();
        if (datas != null && datas.size() > 0) {
            this.datas.addAll(datas);
        }
        // Notifies even when nothing was added, so the ListView redraws as empty.
        notifyDataSetChanged();
    }

    public void remove(int p) {
        // Positions outside 0 to getCount() - 1 are ignored instead of throwing.
        if (p < 0 || p > getCount() - 1) {
            return;
        }
        datas.remove(p);
        notifyDataSetChanged();
    }

    public void addDatas(List datas) {
        if (datas != null && datas.size() > 0) {
            // Notification happens only when rows were actually appended.
            this.datas.addAll(datas);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public Object getItem(int i) {
        return datas.get(i);
    }

    @Override
    public int getViewTypeCount() {
        // Must cover the four kind constants, because getItemViewType returns one of 0 to 3 and
        // the ListView keeps recycled views per type.
        return 4;
    }

    @Override
    public int getItemViewType(int position) {
        // Every row shares one type, so a recycled view always carries the holder class for the
        // current kind and the cast in getView's else branch matches.
        return collection_type;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {

        ViewHolderIngredient viewHolderIngredient = null;
        ViewHolderArticle viewHolderArticle = null;
        ViewHolderWill viewHolderWill = null;
        ViewHolderGoods viewHolderGoods = null;
        int type = getItemViewType(position);
        // With no view to reuse, inflate the kind's layout, look up its children once and store
        // the holder in the view tag so later binds skip findViewById.
        if(view == null) {
            switch (type){
                case GOODS:
                    viewHolderGoods = new ViewHolderGoods();
                    view = inflater.inflate(R.layout.collection_goods_list, null);
                    viewHolderGoods.goods_image = (ImageView) view.findViewById(R.id.goods_image);
                    viewHolderGoods.goods_name  = (TextView) view.findViewById(R.id.goods_name);
                    viewHolderGoods.shop_price = (TextView) view.findViewById(R.id.shop_price);
                    viewHolderGoods.collection_date = (TextView) view.findViewById(R.id.collection_date);
                    view.setTag(viewHolderGoods);
                    break;
                case INGREDIENT:
                    viewHolderIngredient = new ViewHolderIngredient();
                    view = inflater.inflate(R.layout.collection_ingredient_list_item, null);
                    viewHolderIngredient.food_name = (TextView) view.findViewById(R.id.food_name);
                    viewHolderIngredient.food_picture = (ImageView) view.findViewById(R.id.food_picture);
                    viewHolderIngredient.kilocalorie = (TextView) view.findViewById(R.id.kilocalorie);
                    viewHolderIngredient.suitable_eating = (TextView) view.findViewById(R.id.suitable_eating);
                    viewHolderIngredient.collection_date = (TextView) view.findViewById(R.id.collection_date);
                    view.setTag(viewHolderIngredient);
                    break;
                case ARTICLE:
                    viewHolderArticle = new ViewHolderArticle();
                    view = inflater.inflate(R.layout.article_collection_list, null);
                    viewHolderArticle.article_image = (ImageView) view.findViewById(R.id.article_image);
                    viewHolderArticle.author_head = (CircularImage) view.findViewById(R.id.author_head);
                    viewHolderArticle.subject_title = (TextView) view.findViewById(R.id.subject_title);
                    viewHolderArticle.author_name = (TextView) view.findViewById(R.id.author_name);
                    viewHolderArticle.author_hospital = (TextView) view.findViewById(R.id.author_hospital);
                    viewHolderArticle.collection_date = (TextView) view.findViewById(R.id.collection_date);
                    view.setTag(viewHolderArticle);
                    break;
                case CLINIC://直播信息
                    // Only this layout is inflated with its parent (not attached), which keeps the
                    // root's layout params from the XML; the other kinds pass null as parent.
                    view = inflater.inflate(R.layout.live_collection_list, viewGroup, false);
                    viewHolderWill = new ViewHolderWill();
                    viewHolderWill.live_title = (TextView) view.findViewById(R.id.live_title);
                    viewHolderWill.live_type = (TextView)view.findViewById(R.id.live_type);
                    viewHolderWill.live_time_day = (TextView) view.findViewById(R.id.live_time_day);
                    viewHolderWill.live_time_hour = (TextView) view.findViewById(R.id.live_time_hour);
                    viewHolderWill.doctor_head = (ImageView) view.findViewById(R.id.doctor_head);
                    viewHolderWill.live_doctor_name = (TextView)view.findViewById(R.id.live_doctor_name);
                    viewHolderWill.doctor_hospital = (TextView) view.findViewById(R.id.doctor_hospital);
                    viewHolderWill.live_doctor_level = (TextView)view.findViewById(R.id.live_doctor_level);
                    viewHolderWill.collection_date = (TextView) view.findViewById(R.id.collection_date);
                    // Forced visible here so the collection date always shows in this layout,
                    // whatever the XML sets.
                    viewHolderWill.collection_date.setVisibility(View.VISIBLE);
                    view.setTag(viewHolderWill);
                    break;
            }
        } else {
            switch (type){
                case GOODS:
                    viewHolderGoods = (ViewHolderGoods) view.getTag();
                    break;
                case INGREDIENT:
                    viewHolderIngredient = (ViewHolderIngredient) view.getTag();
                    break;
                case ARTICLE:
                    viewHolderArticle = (ViewHolderArticle) view.getTag();
                    break;
                case CLINIC:
                    viewHolderWill = (ViewHolderWill) view.getTag();
                    break;
            }
        }
        switch (type){
            case GOODS:
                ProductListInfo item_goods = (ProductListInfo) getItem(position);
                // The thumbnail URL is stored under its own tag key and read straight back, so the
                // check below passes whenever the URL is non-null. Glide then loads it with no_img
                // as placeholder, and a null URL skips the load.
                viewHolderGoods.goods_image.setTag(R.id.key_tag_collection_goods,item_goods.getGoods_thumb());
                String goodsUrl = (String) viewHolderGoods.goods_image.getTag(R.id.key_tag_collection_goods);
                if (goodsUrl != null && goodsUrl.equals(item_goods.getGoods_thumb())) {
                    Glide.with(context).load(item_goods.getGoods_thumb())
                            .placeholder(R.drawable.no_img)
                            .into(viewHolderGoods.goods_image);
                }
                // Exchange goods show points, with a cash part in front only when the exchange
                // money is above zero. Other goods show the shop price after ￥.
                if (item_goods.is_exchange()) {
                    if (item_goods.getExchange_money() > 0) {
                        viewHolderGoods.shop_price.setText("￥"+item_goods.getExchange_money()+"+"+item_goods.getExchange_integral()+"积分");
                    }else {
                        viewHolderGoods.shop_price.setText(item_goods.getExchange_integral()+"积分");
                    }
                }else {
                    viewHolderGoods.shop_price.setText("￥"+item_goods.getShop_price());
                }
                viewHolderGoods.goods_name.setText(item_goods.getGoods_name());
                // Collect time is multiplied by 1000L in long arithmetic to give milliseconds. For
                // example, 3,000,000 seconds becomes 3,000,000,000, which would overflow an int
                // (max 2,147,483,647).
                viewHolderGoods.collection_date.setText("收藏于 "+ DateUtil.stamp2CnYMD(item_goods.getCollect_time()*1000L));
                break;

            case INGREDIENT:
                IngredientSumInfo item_ingredient = (IngredientSumInfo) getItem(position);
                // Unlike the other kinds there is no tag check here: Glide is called on every
                // bind, with default_diet shown while loading.
                Glide.with(context).load(item_ingredient.getImg())
                                    .placeholder(R.drawable.default_diet).fitCenter()
                                    .into(viewHolderIngredient.food_picture);
                viewHolderIngredient.food_name.setText(item_ingredient.getName());
                // Builds calories per portion. If the getters return 52, 100 and g, the text reads
                // 52千卡/100g.
                viewHolderIngredient.kilocalorie.setText(item_ingredient.getKilocalorie()+"千卡/"
                                                         +item_ingredient.getWeight()
                                                         +item_ingredient.getUnit());
                setSuitableInfo(viewHolderIngredient.suitable_eating, item_ingredient.getD_sg());
                viewHolderIngredient.collection_date.setText("收藏于 "+ DateUtil.stamp2CnYMD(item_ingredient.getCollect_time()*1000L));
                break;
            case ARTICLE:
                final SubjectDetailListInfo item = (SubjectDetailListInfo) getItem(position);
                // Empty or null fields are written as "" rather than skipped, so a recycled row
                // never keeps the previous article's text.
                if (!StringUtils.isEmpty(item.getTitle())) {
                    viewHolderArticle.subject_title.setText(item.getTitle());
                } else {
                    viewHolderArticle.subject_title.setText("");
                }

                // Without an author, all three author views are reset, including the head image to
                // default_user_photo, for the same recycling reason.
                if (item.getAuthor() != null) {

                    if (!StringUtils.isEmpty(item.getAuthor().getName())) {
                        viewHolderArticle.author_name.setText(item.getAuthor().getName());
                    } else {
                        viewHolderArticle.author_name.setText("");
                    }
                    if (!StringUtils.isEmpty(item.getAuthor().getHospital())) {
                        viewHolderArticle.author_hospital.setText(item.getAuthor().getHospital());
                    } else {
                        viewHolderArticle.author_hospital.setText("");
                    }
                    viewHolderArticle.author_head.setTag(R.id.key_tag_article_author_head, item.getAuthor().getThumburl());
                    String authorHeadUrl = (String) viewHolderArticle.author_head.getTag(R.id.key_tag_article_author_head);
                    // Loads only when the author has a non-null head URL. The tag written just
                    // above holds the same value, so the equality check reduces to that null test.
                    if (item.getAuthor().getThumburl() != null && item.getAuthor().getThumburl().equals(authorHeadUrl)) {
                        Glide.with(context).load(item.getAuthor().getThumburl())
                                .placeholder(R.drawable.default_user_photo)
                                .into(viewHolderArticle.author_head);
                    }

                } else {
                    viewHolderArticle.author_name.setText("");
                    viewHolderArticle.author_hospital.setText("");
                    viewHolderArticle.author_head.setImageResource(R.drawable.default_user_photo);
                }

                viewHolderArticle.article_image.setTag(R.id.key_tag_collection_article_img, item.getThumburl());
                String subjectImgUrl = (String) viewHolderArticle.article_image.getTag(R.id.key_tag_collection_article_img);
                if (item.getThumburl() != null && item.getThumburl().equals(subjectImgUrl)) {
                    Glide.with(context).load(item.getThumburl())
                            .placeholder(R.drawable.no_img).into(viewHolderArticle.article_image);
                }
                viewHolderArticle.collection_date.setText("收藏于 "+ DateUtil.stamp2CnYMD(item.getCollect_time()*1000L));
                break;
            case CLINIC:
                final KnowledgeLiveInfo item_live = (KnowledgeLiveInfo) getItem(position);

                viewHolderWill.live_title.setText(item_live.getTitle());
                // The day line is the start date followed by its weekday in parentheses. The hour
                // line joins the start and end times, each formatted as month-day-hour-minute,
                // with a hyphen.
                String day =  DateUtil.getYearMonthDay(item_live.getStart_time())+"("+DateUtil.getWeek(item_live.getStart_time())+")";
                viewHolderWill.live_time_day.setText(day);
                String start_time = DateUtil.getMonthDayHourMinute(item_live.getStart_time());
                String end_tiem = DateUtil.getMonthDayHourMinute(item_live.getEnd_time());
                String hour = start_time+"-"+end_tiem;
                viewHolderWill.live_time_hour.setText(hour);
                // Any type other than "video" is shown as a voice live with the voice icon.
                if(item_live.getType().equals("video")) {
                    viewHolderWill.live_type.setText("视频直播");
                    Drawable drawable = context.getResources().getDrawable(R.drawable.live_video);
                    // setCompoundDrawables draws a drawable only within bounds already set on it,
                    // so the bounds are set to its minimum size first; without this the icon would
                    // have zero size.
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    viewHolderWill.live_type.setCompoundDrawables(drawable,null,null,null);
                }else {
                    viewHolderWill.live_type.setText("语音直播");
                    Drawable drawable = context.getResources().getDrawable(R.drawable.live_voice);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    viewHolderWill.live_type.setCompoundDrawables(drawable,null,null,null);
                }
                viewHolderWill.doctor_head.setTag(R.id.key_tag_collection_live_will,item_live.getAvatar());
                String avatar = (String) viewHolderWill.doctor_head.getTag(R.id.key_tag_collection_live_will);
                // A null avatar falls to the else branch, which resets the image so the previous
                // row's doctor photo is not left on a reused view.
                if (item_live.getAvatar() != null && item_live.getAvatar().equals(avatar)) {
                    Glide.with(context).load(item_live.getAvatar())
                            .placeholder(R.drawable.default_user_photo)
                            .into(viewHolderWill.doctor_head);
                }else {
                    viewHolderWill.doctor_head.setImageResource(R.drawable.default_user_photo);
                }
                // Doctor fields are cleared when no doctor is attached, so reused rows don't show
                // old values.
                if (item_live.getDoctor() != null){
                    viewHolderWill.live_doctor_name.setText(item_live.getDoctor().getName());
                    viewHolderWill.doctor_hospital.setText(item_live.getDoctor().getHospital());
                    viewHolderWill.live_doctor_level.setText(item_live.getDoctor().getLevel());
                }else {
                    viewHolderWill.live_doctor_name.setText("");
                    viewHolderWill.doctor_hospital.setText("");
                    viewHolderWill.live_doctor_level.setText("");
                }

                viewHolderWill.collection_date.setText("收藏于 "+ DateUtil.stamp2CnYMD(item_live.getCollect_time()*1000L));
                break;
        }
        return view;
    }

    /**
     * 饮食状态显示
     */
    private void setSuitableInfo(TextView view, int sg_code) {
        // Maps the suitability code to a badge: 1 is green 适宜吃, 2 orange 适量吃, 3 red 谨慎吃, and 9 a
        // gray dash with no background. Any other code clears text and background but keeps the
        // current text colour.
        if (sg_code == 1) {
            view.setText("适宜吃");
            view.setBackgroundResource(R.drawable.background_green);
            view.setTextColor(context.getResources().getColor(R.color.green));
        } else if (sg_code == 2) {
            view.setText("适量吃");
            view.setBackgroundResource(R.drawable.background_orange);
            view.setTextColor(context.getResources().getColor(R.color.orange));
        } else if (sg_code == 3) {
            view.setText("谨慎吃");
            view.setBackgroundResource(R.drawable.background_red);
            view.setTextColor(context.getResources().getColor(R.color.red));
        } else if (sg_code == 9) {
            view.setText("———");
            view.setBackgroundResource(0);
            view.setTextColor(context.getResources().getColor(R.color.gray));
        } else {
            view.setText("");
            view.setBackgroundResource(0);
        }
    }

    /**
     * Holds the goods row's child views so they are looked up once per inflated view.
     */
    class ViewHolderGoods {
        ImageView goods_image;
        TextView goods_name;
        TextView shop_price;
        TextView collection_date;
    }

    class ViewHolderIngredient {
        TextView food_name;
        ImageView food_picture;
        TextView kilocalorie;
        TextView suitable_eating;
        TextView collection_date;
    }

    class ViewHolderArticle {
        CircularImage author_head;
        TextView subject_title;
        TextView author_name;
        TextView author_hospital;
        ImageView article_image;
        TextView collection_date;
    }

    class ViewHolderWill {
        TextView live_title,live_type, live_time_day, live_time_hour;
        TextView live_doctor_name, live_doctor_level, doctor_hospital,collection_date;
        ImageView doctor_head;
    }

}
