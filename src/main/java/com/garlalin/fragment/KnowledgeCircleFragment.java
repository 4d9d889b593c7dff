/*
 * Hosts three sub-screens, a live page, the encyclopedia category page and a subject page, behind
 * a three-button radio group, switching among them by hiding and showing fragments in one
 * container. init creates the three fragments, shows the live one, then binds the buttons and an
 * indicator image. Each button change calls showFragment and then onPageSelected, which slides the
 * indicator from the old tab's slot to the new one and records currIndex.
 */
package com.garlalin.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.garlalin.FrameActivity;
import com.garlalin.R;
import com.garlalin.tool.DPIUtils;

public class KnowledgeCircleFragment extends BaseFragment {
    private RadioGroup radiogroup_konwledge_cirlce;
    private RadioButton radio_live, radio_bai_ke, radio_subject;
    private KnowledgeLiveFragment knowledge_live_fragment;
    private KnowledgeBaiKeFragment knowledge_bai_ke_fragment;
    private KnowledgeSubjectFragment knowledge_subject_fragment;
    private int screenWidth;
    private View parent_view;
    private ImageView statusLine;
    /**
     * Starts as a plain Fragment that is never added, so the first showFragment call never returns
     * early; afterwards it is the visible sub-screen.
     */
    private Fragment currentFragment = new Fragment();
    /**
     * Tab index 0 to 2 the indicator sits under; onPageSelected compares against it to choose
     * where the slide starts.
     */
    private int currIndex = 0;

    @Override
    protected View setCurrentContentView(LayoutInflater inflater, ViewGroup container) {
        parent_view = inflater.inflate(R.layout.fragment_knowledge_circle, container, false);
        setCurrentActivity((FrameActivity) getActivity());
        return parent_view;
    }

    @Override
    protected void init(View view, Bundle savedInstanceState) {
        screenWidth = DPIUtils.getWidth();
        initFragment();
        // The live page is shown before the views are bound, matching radio_live being checked in
        // initView.
        showFragment(knowledge_live_fragment);
        initView(view);
    }

    private void initFragment() {
        knowledge_live_fragment = new KnowledgeLiveFragment();
        knowledge_bai_ke_fragment = new KnowledgeBaiKeFragment();
        knowledge_subject_fragment = new KnowledgeSubjectFragment();
    }

    private void initView(View view) {
        statusLine = (ImageView) view.findViewById(R.id.statusLine);
        ViewGroup.LayoutParams lp = statusLine.getLayoutParams();
        // The indicator is one sixth of the screen wide and each tab a third, so the offset
        // centering it under tab k is screenWidth*(4k+1)/12: on 1080 pixels it is 180 wide at 90,
        // 450 or 810. The zero-duration filled animation parks it under the first tab.
        lp.width = screenWidth / 6;
        statusLine.setLayoutParams(lp);
        Animation scaleAnimation = new TranslateAnimation(0, screenWidth * 1 / 12, 0, 0);
        scaleAnimation.setFillAfter(true);
        scaleAnimation.setDuration(0);
        statusLine.startAnimation(scaleAnimation);
        radiogroup_konwledge_cirlce = (RadioGroup) view.findViewById(R.id.radiogroup_konwledge_cirlce);
        radio_live = (RadioButton) view.findViewById(R.id.radio_live);
        radio_bai_ke = (RadioButton) view.findViewById(R.id.radio_bai_ke);
        radio_subject = (RadioButton) view.findViewById(R.id.radio_subject);
        radio_live = (RadioButton) view.findViewById(R.id.radio_live);
        // Checking radio_live triggers no switch here because the listener is attached only
        // afterwards.
        radio_live.setChecked(true);
        radiogroup_konwledge_cirlce.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.radio_live:
                        showFragment(knowledge_live_fragment);
                        onPageSelected(0);
                        break;
                    case R.id.radio_bai_ke:
                        showFragment(knowledge_bai_ke_fragment);
                        onPageSelected(1);
                        break;
                    case R.id.radio_subject:
                        showFragment(knowledge_subject_fragment);
                        onPageSelected(2);
                        break;
                    default:
                        showFragment(knowledge_live_fragment);
                        onPageSelected(0);
                        break;
                }
            }
        });
    }

    private void showFragment(Fragment targetFragment) {

        // Re-selecting the visible fragment does nothing; otherwise the visible one is hidden and
        // the target is added to fragment_container on first use or merely shown later, so each
        // sub-screen keeps its state between switches.
        if (currentFragment == targetFragment)
            return;
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        // 隐藏当前Fragment
        ft.hide(currentFragment);
        currentFragment = targetFragment;
        // 判断是否添加
        if (!targetFragment.isAdded()) {
            ft.add(R.id.fragment_container, targetFragment).show(targetFragment).commit();
        } else {
            ft.show(targetFragment).commit();
        }

    }

    private void onPageSelected(int arg0) {
        Animation animation = null;
        switch (arg0) {
            case 0:
                if (currIndex == 1) {
                    // Each case slides from the old tab's slot to the new one; when currIndex
                    // already equals arg0 no animation is built and the line stays put.
                    animation = new TranslateAnimation(screenWidth * 5 / 12, screenWidth * 1 / 12, 0, 0);
                } else if (currIndex == 2) {
                    animation = new TranslateAnimation(screenWidth * 9 / 12, screenWidth * 1 / 12, 0, 0);
                }
                radio_live.performClick();
                break;
            case 1:
                if (currIndex == 0) {
                    animation = new TranslateAnimation(screenWidth * 1 / 12, screenWidth * 5 / 12, 0, 0);
                } else if (currIndex == 2) {
                    animation = new TranslateAnimation(screenWidth * 9 / 12, screenWidth * 5 / 12, 0, 0);
                }
                radio_bai_ke.performClick();
                break;
            case 2:
                if (currIndex == 1) {
                    animation = new TranslateAnimation(screenWidth * 5 / 12, screenWidth * 9 / 12, 0, 0);
                } else if (currIndex == 0) {
                    animation = new TranslateAnimation(screenWidth * 1 / 12, screenWidth * 9 / 12, 0, 0);
                }
                radio_subject.performClick();
                break;
            default:
                break;
        }
        // Recorded before animating so the next switch starts from this slot; the 150 ms filled
        // animation leaves the line at its end point.
        currIndex = arg0;
        if (animation != null) {
            animation.setFillAfter(true);
            animation.setDuration(150);
            statusLine.startAnimation(animation);
        }
    }

}
