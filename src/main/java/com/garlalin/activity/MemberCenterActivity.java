/*
 * Shows the member-center screen. loadData posts the user id to the rank endpoint; on a success
 * code it parses the data object with Gson into MemberInfo and hands it to setData. setData fills
 * the header (points, banner, avatar from the local user table, names) and builds one row item per
 * non-null level in member_list, plus one privilege grid per level with privileges in
 * gridView_layout, linking the two through each item's tag. Clicking an item calls hideAllGrid and
 * then reveals that item's grid. Once building ends, the item for the user's current rank is
 * selected the same way, and the progress bar is sized to reach it.
 */
package com.garlalin.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.garlalin.BaseActivity;
import com.garlalin.R;
import com.garlalin.adapter.PrivilegeGridAdapter;
import com.garlalin.bean.MemberGradeInfo;
import com.garlalin.bean.MemberInfo;
import com.garlalin.bean.UserProfileInfo;
import com.garlalin.config.ConstHttpProp;
import com.garlalin.database.UserDBHelper;
import com.garlalin.http.HttpError;
import com.garlalin.http.HttpResult;
import com.garlalin.http.HttpSetting;
import com.garlalin.http.HttpTask;
import com.garlalin.tool.DPIUtils;
import com.garlalin.tool.JSONObjectProxy;
import com.garlalin.tool.StringUtils;
import com.garlalin.view.CircularImage;
import com.garlalin.view.MyGridView;

import org.json.JSONException;
import org.json.JSONObject;

public class MemberCenterActivity extends BaseActivity {
    /**
     * View references are bound once in initView and only filled in setData, so initView must run
     * before any response is handled.
     */
    private RelativeLayout gridView_layout;
    private RelativeLayout grouth_layout;
    private TextView grouth_num;
    private TextView banner_name;
    private LinearLayout member_list;
    private TextView how_update;
    private TextView member_description;
    private TextView member_privilege;
    private View process_level;

    private CircularImage member_avatar;
    private TextView member_name;
    private ImageView member_position;

    /**
     * Last rank point total received from the server, shown in grouth_num.
     */
    private int rank_point;

    @Override
    protected void setCurrentContentView() {
        setContentView(R.layout.activity_member_center);
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        setTitleText(R.string.member_center);

        setTitleLeftBtn(R.string.back, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                MemberCenterActivity.this.finish();
            }
        });
        // initView runs before loadData so every field is bound by the time the response reaches
        // setData.
        initView();
        loadData();
    }

    private void initView() {
        gridView_layout = (RelativeLayout) findViewById(R.id.gridView_layout);
        grouth_layout = (RelativeLayout) findViewById(R.id.grouth_layout);
        grouth_num = (TextView) findViewById(R.id.grouth_num);
        banner_name = (TextView) findViewById(R.id.banner_name);
        process_level = findViewById(R.id.process_level);
        member_position = (ImageView) findViewById(R.id.member_position);
        member_avatar = (CircularImage) findViewById(R.id.member_avatar);
        member_name = (TextView) findViewById(R.id.member_name);
        member_list = (LinearLayout) findViewById(R.id.member_list);
        how_update = (TextView) findViewById(R.id.how_update);
        member_description = (TextView) findViewById(R.id.member_description);
        member_privilege = (TextView) findViewById(R.id.member_privilege);
    }

    private void loadData() {
        JSONObject jsonObject = new JSONObject();
        try {
            // The request body carries only user_id; if put throws, the trace is printed and the
            // request still goes out with an empty body.
            jsonObject.put("user_id", getUser_id());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpTask httpTask = new HttpTask(getCurrentActivity()) {
            @Override
            public void onStart() {

            }

            @Override
            public void onEnd(HttpResult httpResult) {
                // A null result or a missing JSON body is ignored without feedback, and the screen
                // keeps its layout defaults.
                if (httpResult != null && httpResult.getJsonObject() != null) {
                    JSONObjectProxy jsonObjectProxy = httpResult.getJsonObject();
                    int success = jsonObjectProxy
                            .getIntOrNull("success");
                    jsonObjectProxy
                            .getStringOrNull("message");
                    // Only success == 0 leads to setData; any other code leaves the screen
                    // unchanged.
                    if (success == 0) {
                        JSONObject jsonObject = jsonObjectProxy.getJSONObjectOrNull("data");
                        // The data object is turned back into a string so Gson can map its fields
                        // onto MemberInfo.
                        MemberInfo memberInfo = new Gson().fromJson(jsonObject.toString(), new TypeToken<MemberInfo>() {
                        }.getType());
                        MemberCenterActivity.this.setData(memberInfo);
                    }


                }

            }

            @Override
            public void onProgress(int pro, int max) {

            }

            @Override
            public void onError(HttpError error) {
                if (error != null) {
                    // Only error code 101 produces a network-error toast; every other error, and a
                    // null error, is dropped without feedback.
                    if (error.getErrorCode() == 101) {
                        Toast.makeText(MemberCenterActivity.this.getCurrentActivity(), "网络连接错误，请稍后重试",
                                Toast.LENGTH_SHORT).show();
                    }
                }
            }
        };
        // The request targets the user/getUserRank function on the account host, with the JSON
        // body built above and http type 2.
        HttpSetting httpSetting = new HttpSetting();
        httpSetting.setUrl("https://account.health.example/");
        httpSetting.setFunctionId("user/getUserRank");
        httpSetting.setHttp_type(2);
        httpSetting.setType(ConstHttpProp.TYPE_JSON);
        httpSetting.setJsonParams(jsonObject.toString());
        httpTask.executes(httpSetting);
    }

    /**
     * Runs once per successful response and rebuilds the level row and grids from scratch, so
     * calling it again replaces them rather than duplicating them.
     */
    private void setData(MemberInfo memberInfo) {

        rank_point = memberInfo.getRank_points();
        grouth_num.setText(String.valueOf(rank_point));
        grouth_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getCurrentActivity(), GrowRecordActivity.class);
                startActivity(i);
            }
        });
        // The banner image is loaded only when a URL is present; otherwise member_position keeps
        // whatever the layout gives it.
        if (!StringUtils.isEmpty(memberInfo.getBanner_img())) {
            Glide.with(getCurrentActivity())
                    .load(memberInfo.getBanner_img()).into(member_position);
        }
        // The avatar comes from the locally stored profile keyed by patient id, not from the
        // response; with no stored profile the avatar view is left as laid out.
        UserProfileInfo userProfileInfo = UserDBHelper.getUser(getPatient_id(), getCurrentActivity());
        if (userProfileInfo != null) {
            Glide.with(getCurrentActivity())
                    .load(userProfileInfo.getAvatar_url()).placeholder(R.drawable.default_user_photo).into(member_avatar);

        }

        // Both text links open WebViewActivity with a fixed page address passed in the url extra.
        member_description.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getCurrentActivity(), WebViewActivity.class);
                i.putExtra("url", "https://account.health.example/vip/index");
                startActivity(i);
            }
        });
        how_update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getCurrentActivity(), WebViewActivity.class);
                i.putExtra("url", "https://account.health.example/vip/grouth");
                startActivity(i);
            }
        });

        member_name.setText(memberInfo.getNick_name() == null ? "" : memberInfo.getNick_name());
        banner_name.setText(memberInfo.getRank_name() == null ? "" : memberInfo.getRank_name());
        member_privilege.setText(memberInfo.getRank_name() == null ? "" : memberInfo.getRank_name() + "特权");

        // Clearing both containers first keeps the tag indices valid, because grid indices start
        // from zero again on each rebuild.
        member_list.removeAllViews();
        gridView_layout.removeAllViews();
        // Position of the current rank in getUserLevels, counting null entries; it stays 0 when
        // the rank is the first level or is not found, which leaves the progress bar untouched.
        int secondRound = 0;
        // Index of that level's item in member_list, which skips null levels.
        int currentItem = 0;
        // A null or empty level list leaves both containers empty, so the initial-selection check
        // at the end finds no child and does nothing.
        if (memberInfo.getUserLevels() != null && memberInfo.getUserLevels().size() > 0) {
            int MarginRight = 0;
            for (int i = 0; i < memberInfo.getUserLevels().size(); i++) {
                MemberGradeInfo memberGradeInfo = memberInfo.getUserLevels().get(i);
                if (memberGradeInfo != null) {
                    LinearLayout member_level_item = (LinearLayout) LayoutInflater.from(getCurrentActivity()).inflate(R.layout.item_member_level, null);
                    TextView member_name = (TextView) member_level_item.findViewById(R.id.member_name);
                    CircularImage icon_member = (CircularImage) member_level_item.findViewById(R.id.icon_member);
                    if (!StringUtils.isEmpty(memberGradeInfo.getImg_url())) {

                        Glide.with(getCurrentActivity())
                                .load(memberGradeInfo.getImg_url()).placeholder(R.drawable.default_circle_image).into(icon_member);
                    }
                    member_name.setText(memberGradeInfo.getName());
                    // The gap is computed from the first non-null level only, assuming every item
                    // measures the same width.
                    if (MarginRight == 0) {
                        // spread the level items evenly across the screen width
                        member_level_item.measure(0, 0);
                        // Free width (screen minus all items minus a 20dp inset) is shared among
                        // the gaps between levels; e.g. a 1080px screen, five 150px items and a
                        // 20dp inset of 60px give (1080 - 750 - 60) / 4 = 67px per gap.
                        MarginRight = (int) ((DPIUtils.getWidth() - member_level_item.getMeasuredWidth() * memberInfo.getUserLevels().size() - DPIUtils.dip2px(20)) * 1.0 / (memberInfo.getUserLevels().size() - 1));
                    }
                    LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT);

                    if (p != null) {
                        // The last level gets no right margin so the row ends flush; a
                        // non-positive gap leaves the default params in place.
                        if (MarginRight > 0 && i < memberInfo.getUserLevels().size() - 1) {
                            p.rightMargin = MarginRight;
                            member_level_item.setLayoutParams(p);
                        }

                    }
                    // The tag holds the index of this level's grid in gridView_layout, or -1 when
                    // the level has no grid, and is read back by the click listener below.
                    member_level_item.setTag(memberGradeInfo.getPrivileges() != null ? gridView_layout.getChildCount() : -1);
                    member_list.addView(member_level_item);
                    // Index 0 is never tested, so a rank matching the first level keeps both
                    // counters at 0, which still selects the first item.
                    if (i > 0) {
                        if (memberGradeInfo.getId() == memberInfo.getRank_id()) {
                            secondRound = i;
                            currentItem = member_list.getChildCount() - 1;
                        }
                    }
                    // A grid is added only for levels whose privileges are non-null, so the item's
                    // tag, not the level index, finds its grid.
                    if (memberGradeInfo.getPrivileges() != null) {

                        MyGridView member_gridView = (MyGridView) LayoutInflater.from(getCurrentActivity()).inflate(R.layout.gridview_layout, null);
                        // A transparent selector removes the default press highlight on grid
                        // cells.
                        member_gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
                        // The grid's tag stores the level name, which the click listener reads
                        // back to set the privilege label.
                        member_gridView.setTag(memberGradeInfo.getName());
                        final PrivilegeGridAdapter adapter = new PrivilegeGridAdapter(getCurrentActivity());
                        member_gridView.setAdapter(adapter);
                        adapter.setDatas(memberGradeInfo.getPrivileges());
                        member_gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                Intent i = new Intent(getCurrentActivity(), WebViewActivity.class);
                                // Each privilege cell opens a web page whose path ends with the id
                                // of the adapter item at the clicked position.
                                i.putExtra("url", "https://account.health.example/vip/privilege/" + adapter.getItem(position).getId());
                                startActivity(i);
                            }
                        });
                        gridView_layout.addView(member_gridView);
                    }
                }


            }
            // Listeners are attached after the loop so every item exists; each one reads only the
            // tag of the clicked view, so it does not depend on list position.
            for (int i = 0; i < member_list.getChildCount(); i++) {

                member_list.getChildAt(i).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        hideAllGrid(v);
                        int i = (int) v.getTag();

                        // A tag of -1, or an index past the grid count, only moves the highlight;
                        // no grid is shown and the privilege label keeps its previous text.
                        if (i >= 0 && gridView_layout.getChildCount() > i) {
                            View view = gridView_layout.getChildAt(i);
                            view.setVisibility(View.VISIBLE);
                            String name = (String) view.getTag();
                            // The label becomes the clicked level's name plus the privilege
                            // suffix, or empty when the grid has no name.
                            member_privilege.setText(name == null ? "" : name + "特权");
                        }

                    }
                });
            }
            if (secondRound > 0) {
                if (memberInfo.getUserLevels().size() > 1) {
                    // progress bar reaches up to the current level
                    RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) process_level.getLayoutParams();
                    // Width is the current position's share of the screen across size-1 gaps, less
                    // 18dp; e.g. level index 2 of 5 on a 1080px screen gives 2 * 1080 / 4 = 540px
                    // minus 18dp.
                    p.width = ((int) (secondRound * 1.0 * DPIUtils.getWidth() / (memberInfo.getUserLevels().size() - 1))) - DPIUtils.dip2px(18);
                    process_level.setLayoutParams(p);
                }
            }
        }
        // Initial selection highlights the current-rank item and shows its grid, but only when
        // that item has a grid; the privilege label keeps the rank name set earlier.
        if (member_list.getChildCount() > currentItem && (int) member_list.getChildAt(currentItem).getTag() >= 0) {
            hideAllGrid(member_list.getChildAt(currentItem));
            View view1 = gridView_layout.getChildAt((int) member_list.getChildAt(currentItem).getTag());
            view1.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Clears the selection highlight (bg_icon_member) on every level item, sets it on v, and hides
     * every grid, leaving callers to show the one grid they want. v must be a member_list item
     * inflated from item_member_level, because it is cast to LinearLayout and searched for that
     * child.
     */
    private void hideAllGrid(View v) {
        for (int k = 0; k < member_list.getChildCount(); k++) {
            LinearLayout view = (LinearLayout) member_list.getChildAt(k);
            View bg_icon_member = view.findViewById(R.id.bg_icon_member);
            bg_icon_member.setVisibility(View.GONE);
        }
        View bg_icon_member = ((LinearLayout) v).findViewById(R.id.bg_icon_member);
        bg_icon_member.setVisibility(View.VISIBLE);
        if(gridView_layout.getChildCount()>0) {
            for (int i = 0; i < gridView_layout.getChildCount(); i++) {
                View view = gridView_layout.getChildAt(i);
                view.setVisibility(View.GONE);
            }
        }

    }

}
