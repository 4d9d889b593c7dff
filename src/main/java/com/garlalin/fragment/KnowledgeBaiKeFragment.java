/*
 * Shows encyclopedia categories as a horizontally scrolling row of tabs tied to a ViewPager, with
 * a grid popup as a second way to pick one. onActivityCreated starts an HTTP request for the
 * category list, binds the views and wires the popup and offline controls. On a successful reply
 * the list gets a "全部" entry at the front, and setChangelView rebuilds both the tab row and the
 * pages from it. Swipes and grid picks call selectTab directly, and tab clicks reach it through
 * the page change they cause, keeping columnSelectIndex, tab highlighting and scrolling in step
 * with the page.
 */
package com.garlalin.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.garlalin.ActivityHandlerInterface;
import com.garlalin.R;
import com.garlalin.adapter.BaikeFragmentPagerAdapter;
import com.garlalin.adapter.KnowledgeBaikeGridAdapter;
import com.garlalin.bean.BaikeListInfo;
import com.garlalin.config.ConstHttpProp;
import com.garlalin.http.HttpError;
import com.garlalin.http.HttpResult;
import com.garlalin.http.HttpSetting;
import com.garlalin.http.HttpTask;
import com.garlalin.tool.DPIUtils;
import com.garlalin.tool.JSONArrayPoxy;
import com.garlalin.tool.JSONObjectProxy;
import com.garlalin.tool.SystemUtil;
import com.garlalin.view.ColumnHorizontalScrollView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class KnowledgeBaiKeFragment extends Fragment {
    private View parentView;
    private ColumnHorizontalScrollView mColumnHorizontalScrollView;
    // 用来存储标签内容
    private LinearLayout mRadioGroup_content;
    // 对应fragment
    private ViewPager mViewPager;
    // 各栏目对应的Fragment集合
    private List<Fragment> mTabContents = new ArrayList<>();
    /**
     * Category with id 0 named "全部", created once and inserted at index 0 of every freshly loaded
     * list.
     */
    private BaikeListInfo allItemInfo;
    // 当前选中栏目
    private int columnSelectIndex = 0;
    private KnowledgeBaikeGridAdapter knowledgeBaikeGridAdapter;
    private GridView grid_view_menu;
    public ImageView shade_left;
    public ImageView shade_right;
    private ImageView image_bg;
    private LinearLayout select_menu;
    /**
     * Category list in tab order: entry i is also tab view i and pager page i. It starts empty and
     * is replaced wholesale by each successful load.
     */
    private List<BaikeListInfo> mDatas = null;
    private RelativeLayout up_arrow_layout;
    private LinearLayout down_arrow_layout;
    private RelativeLayout no_network_layout;
    /**
     * Screen width in pixels, read in onActivityCreated; selectTab uses half of it to center the
     * chosen tab.
     */
    private int mScreenWidth = 0;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The null checks keep data from an earlier view creation of this same instance instead of
        // resetting it.
        if (mDatas == null) {
            mDatas = new ArrayList<>();
        }
        if (allItemInfo == null) {
            allItemInfo = new BaikeListInfo();
            allItemInfo.setId(0);
            allItemInfo.setName("全部");
        }
        if (parentView == null) {
            parentView = inflater.inflate(R.layout.fragment_konwledge_article, container, false);
        }
        return parentView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadBaikeListData();
        mScreenWidth = DPIUtils.getScreenWidth();
        initView(parentView);
        showTypeTags();

    }

    /**
     * The grid adapter is rebuilt on every open from the current mDatas with columnSelectIndex
     * highlighted. Picking a cell selects that tab, moves the pager there and closes the popup.
     * The up arrow and the background image both just close the popup. The offline layout appears
     * only when no network is reported at this moment, and tapping it re-runs the category
     * request.
     */
    private void showTypeTags() {
        down_arrow_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                select_menu.setVisibility(View.VISIBLE);
                knowledgeBaikeGridAdapter = new KnowledgeBaikeGridAdapter(mDatas, getActivity());
                grid_view_menu.setAdapter(knowledgeBaikeGridAdapter);
                knowledgeBaikeGridAdapter.setSelected(columnSelectIndex);
                knowledgeBaikeGridAdapter.setCallBack(new KnowledgeBaikeGridAdapter.CallBack() {
                    @Override
                    public void clickSelected(int position) {
                        selectTab(position);
                        mViewPager.setCurrentItem(position);
                        select_menu.setVisibility(View.GONE);
                    }
                });
            }
        });
        up_arrow_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                select_menu.setVisibility(View.GONE);
            }
        });
        image_bg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                select_menu.setVisibility(View.GONE);
            }
        });
        if (!SystemUtil.isNetWorkConnected(getActivity())) {
            no_network_layout.setVisibility(View.VISIBLE);
            no_network_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadBaikeListData();
                }
            });
        } else {
            no_network_layout.setVisibility(View.GONE);
        }
    }

    /**
     * Binds the widgets; this must run before showTypeTags and before a reply reaches
     * setChangelView or onError, since they use these fields.
     */
    private void initView(View view) {
        no_network_layout = (RelativeLayout) view.findViewById(R.id.no_network_layout);
        mColumnHorizontalScrollView = (ColumnHorizontalScrollView) view.findViewById(R.id.mColumnHorizontalScrollView);
        mRadioGroup_content = (LinearLayout) view.findViewById(R.id.mRadioGroup_content);
        mViewPager = (ViewPager) view.findViewById(R.id.id_vp);
        select_menu = (LinearLayout) view.findViewById(R.id.select_menu);
        grid_view_menu = (GridView) view.findViewById(R.id.grid_view_menu);
        shade_left = (ImageView) view.findViewById(R.id.shade_left);
        shade_right = (ImageView) view.findViewById(R.id.shade_right);
        image_bg = (ImageView) view.findViewById(R.id.image_bg);
        up_arrow_layout = (RelativeLayout) view.findViewById(R.id.up_arrow_layout);
        down_arrow_layout = (LinearLayout) view.findViewById(R.id.down_arrow_layout);
    }

    /**
     * 当栏目项发生变化时候调用
     */
    private void setChangelView() {
        // Tabs are built before pages, and both read mDatas by index, so tab i and page i describe
        // the same category.
        initTabColumn();
        initFragment();
    }

    /**
     * 初始化Column栏目项
     */
    private void initTabColumn() {
        // Clearing first keeps a reload from appending a second set of tabs.
        mRadioGroup_content.removeAllViews();
        int count = mDatas.size();
        mColumnHorizontalScrollView.setParam(getActivity(), mScreenWidth, mRadioGroup_content, shade_left, shade_right);
        for (int i = 0; i < count; i++) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            params.leftMargin = 10;
            params.rightMargin = 10;
            TextView localTextView = new TextView(getActivity());
            localTextView.setTextAppearance(getActivity(), R.style.top_category_scroll_view_item_text);
            localTextView.setGravity(Gravity.CENTER);
            localTextView.setPadding(10, 0, 10, 0);
            localTextView.setId(i);
            localTextView.setText(mDatas.get(i).getName());
            localTextView.setTextColor(getResources().getColorStateList(R.color.top_category_scroll_text_color_day));
            // Only the tab matching columnSelectIndex starts selected, which picks the selected
            // color from the color state list.
            if (columnSelectIndex == i) {
                localTextView.setSelected(true);
            }
            localTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Finds the clicked tab by identity and moves the pager to its index; if the
                    // page changes, pageListener then runs selectTab to center the tab.
                    for (int i = 0; i < mRadioGroup_content.getChildCount(); i++) {
                        View localView = mRadioGroup_content.getChildAt(i);
                        if (localView != v) {
                            localView.setSelected(false);
                        } else {
                            localView.setSelected(true);
                            mViewPager.setCurrentItem(i);
                        }
                    }
                }
            });
            mRadioGroup_content.addView(localTextView, i, params);
        }
    }

    /**
     * 设置当前栏目
     */
    private void selectTab(int tab_position) {
        // Stored so the grid popup can highlight the same category when next opened.
        columnSelectIndex = tab_position;
        for (int i = 0; i < mRadioGroup_content.getChildCount(); i++) {
            View checkView = mRadioGroup_content.getChildAt(tab_position);
            int width = checkView.getMeasuredWidth();
            int left = checkView.getLeft();
            // Puts the tab's center at the middle of the screen: with left 900, width 120 and a
            // 1080-pixel screen, scrollX = 900 + 60 - 540 = 420.
            int scrollX = left + width / 2 - mScreenWidth / 2;
            mColumnHorizontalScrollView.smoothScrollTo(scrollX, 0);
        }
        //判断是否选中
        for (int j = 0; j < mRadioGroup_content.getChildCount(); j++) {
            // Only the tab at tab_position ends up selected; every other tab is cleared.
            View checkView = mRadioGroup_content.getChildAt(j);
            boolean ischeck;
            if (j == tab_position) {
                ischeck = true;
            } else {
                ischeck = false;
            }
            checkView.setSelected(ischeck);
        }
    }

    /**
     * 初始化Fragment
     */
    private void initFragment() {
        // Drops pages from the previous load before building one page per category.
        mTabContents.clear();
        int count = mDatas.size();
        for (int i = 0; i < count; i++) {
            Bundle data = new Bundle();
            // A page learns its category only through the "title" argument, the category name, so
            // the first page receives "全部".
            data.putString("title", mDatas.get(i).getName());
            BaikeTypeFragment baikeTypeFragment = new BaikeTypeFragment();
            baikeTypeFragment.setArguments(data);
            mTabContents.add(baikeTypeFragment);
        }
        // A new adapter is set on each rebuild, using the manager this fragment belongs to rather
        // than its child manager.
        BaikeFragmentPagerAdapter adapter = new BaikeFragmentPagerAdapter(getFragmentManager(), mTabContents);
        mViewPager.setAdapter(adapter);
        mViewPager.setOnPageChangeListener(pageListener);
    }

    /**
     * ViewPager切换监听方法
     */
    public ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        // Runs for swipes and for setCurrentItem calls that change the page, centering and
        // highlighting the matching tab.
        @Override
        public void onPageSelected(int position) {
            // 获取ViewPager选中的页
            mViewPager.setCurrentItem(position);
            // 设置栏目居中显示
            selectTab(position);
        }
    };

    /**
     * 查询可显示的百科分类信息
     */
    private void loadBaikeListData() {

        // The hosting activity is cast to ActivityHandlerInterface, so the host has to implement
        // it.
        HttpTask httpTask = new HttpTask((ActivityHandlerInterface) getActivity()) {
            @Override
            public void onStart() {

            }

            @Override
            public void onProgress(int i, int j) {

            }

            @Override
            public void onError(HttpError httpError) {
                // Only error code 101 is handled: a toast while attached, and the offline layout
                // shown only if no categories are loaded yet, so an earlier list stays usable.
                if (httpError != null && httpError.getErrorCode() == 101) {
                    if (isAdded() && getActivity() != null) {
                        Toast.makeText(getActivity(), "网络连接错误，请稍后再试！", Toast.LENGTH_SHORT).show();
                    }
                    if (mDatas != null && mDatas.size() > 0) {
                        no_network_layout.setVisibility(View.GONE);
                    } else {
                        no_network_layout.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onEnd(HttpResult httpResult) {
                if (httpResult != null && httpResult.getJsonObject() != null) {
                    JSONObjectProxy jsonObjectProxy = httpResult.getJsonObject();
                    int success = jsonObjectProxy.getIntOrNull("success");
                    String message = jsonObjectProxy.getStringOrNull("message");
                    // A success value of 0 marks an accepted reply; any other value shows the
                    // server's message as a toast.
                    if (success == 0) {
                        JSONArrayPoxy jsonArrayPoxy = jsonObjectProxy.getJSONArrayOrNull("data");
                        if (jsonArrayPoxy != null) {
                            Gson gson = new Gson();
                            no_network_layout.setVisibility(View.GONE);
                            // The parsed list replaces mDatas, then "全部" is put first, so three
                            // server categories give four tabs and pages. If "data" is missing,
                            // nothing changes.
                            mDatas = gson.fromJson(jsonArrayPoxy.toString(), new TypeToken<List<BaikeListInfo>>() {
                            }.getType());
//                            添加“全部”类别
                            mDatas.add(0, allItemInfo);
                            // The rebuild is skipped once the fragment is detached, because it
                            // needs the activity and its resources.
                            if (isAdded() && getActivity() != null)
                                setChangelView();
                        }
                    } else {
                        if (isAdded() && getActivity() != null) {
                            Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        };
        HttpSetting httpSetting = new HttpSetting();
        httpSetting.setFunctionId("writings/tags");
        httpSetting.setUrl("https://api.example/api/v4/");
        httpSetting.setHttp_type(1);
        httpSetting.setType(ConstHttpProp.TYPE_JSON);
        httpTask.setShow_progressbar(true);
        httpTask.execute(httpSetting);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        try {
            // Clears the support Fragment's private child-manager field by reflection so a later
            // attach does not reuse the old one; a missing or inaccessible field is rethrown as a
            // RuntimeException.
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);

        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }
}
