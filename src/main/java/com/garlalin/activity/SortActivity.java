/*
 * Lets the user pick between two sort orders and returns the choice to the caller. The current
 * order comes in as the "sort" extra, default 0, and setChecked mirrors it on the two checkboxes.
 * Tapping either row stores 0 or 1, returns it under "sort" with RESULT_OK, and closes the screen.
 * Going back sets no result.
 */
package com.garlalin.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.garlalin.BaseActivity;
import com.garlalin.R;

/**
 * Description:   排序方式
 */

public class SortActivity extends BaseActivity{
    //默认排序布局
    private LinearLayout default_sort_layout;
    //评论排序布局
    private LinearLayout comment_sort_layout;
    //默认排序选中框
    private CheckBox default_sort_check;
    //评论排序选中框
    private CheckBox comment_sort_check;
    //排序方式  0.默认排序   1.评论排序
    private int sort;
    @Override
    protected void setCurrentContentView() {
        setContentView(R.layout.sort_layout);
    }

    @Override
    protected void init(Bundle bundle) {
        // When the caller passes no "sort" extra, the default order 0 is assumed.
        sort = getIntent().getIntExtra("sort",0);
        setTitleText(R.string.select_sort_way);
        setTitleLeftBtn(R.string.back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        initView();
    }

    private void initView(){
        default_sort_layout = (LinearLayout) findViewById(R.id.default_sort_layout);
        comment_sort_layout = (LinearLayout) findViewById(R.id.comment_sort_layout);
        default_sort_check = (CheckBox) findViewById(R.id.default_sort_check);
        comment_sort_check = (CheckBox) findViewById(R.id.comment_sort_check);
        default_sort_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The boxes are updated before the result is set, though the screen closes right
                // after.
                sort = 0;
                setChecked();
                Intent intent = new Intent();
                intent.putExtra("sort",sort);
                setResult(RESULT_OK,intent);
                finish();
            }
        });
        comment_sort_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sort = 1;
                setChecked();
                Intent intent = new Intent();
                intent.putExtra("sort",sort);
                setResult(RESULT_OK,intent);
                finish();
            }
        });
        // The initial check state comes from the incoming value, before any tap.
        setChecked();
    }

    private void setChecked(){
        switch (sort){
            case 0:
                default_sort_check.setChecked(true);
                comment_sort_check.setChecked(false);
                break;
            case 1:
                default_sort_check.setChecked(false);
                comment_sort_check.setChecked(true);
                break;
            // Any value other than 0 or 1, such as 5, is shown as the default order. The sort
            // field itself is left unchanged, though, and is only replaced when a row is tapped.
            default:
                default_sort_check.setChecked(true);
                comment_sort_check.setChecked(false);
                break;
        }
    }
}
