/*
 * Lets the user pick one of the cards handed in by the caller and returns it, or returns a "do not
 * use" flag. init wires the list and buttons, then marks the card whose id matches
 * "selected_card_id". A row click or the button sets the result and finishes at once, so each
 * visit returns at most one choice.
 */
package com.garlalin.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.garlalin.BaseActivity;
import com.garlalin.R;
import com.garlalin.adapter.CardPackageAdapter;
import com.garlalin.bean.CardInfo;
import com.garlalin.view.xlistview.XListView;

import java.util.List;

/**
 * 选择服务卡：列出传入的 "my_cards"，选中的以 "select_card" 交回；"不使用服务卡" 交回 not_use = 1。
 * selected_card_id 为已选中的卡（-1 为无），used_bonus 为 1 时提示已用了优惠券。
 */
public class CurrentCardActivity extends BaseActivity {

	private XListView current_card_list;
	private CardPackageAdapter card_adapter;
	private List<CardInfo> my_cards;
	/**
	 * Stays -1 when the caller sends no selection, which matches no card unless one has id -1.
	 */
	private int selected_card_id = -1;

	@Override
	protected void setCurrentContentView() {
		setContentView(R.layout.current_card_layout);
	}

	@Override
	protected void init(Bundle savedInstanceState) {
		setTitleText("服务卡");
		setTitleLeftBtn(R.string.back, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// May be null; the adapter receives it as it is, and the preselection loop below is
		// skipped.
		my_cards = getIntent().getParcelableArrayListExtra("my_cards");
		selected_card_id = getIntent().getIntExtra("selected_card_id", -1);
		TextView used_bonus_tip = (TextView) findViewById(R.id.used_bonus_tip);
		used_bonus_tip.setVisibility(getIntent().getIntExtra("used_bonus", 0) == 1 ? View.VISIBLE : View.GONE);

		Button not_use = (Button) findViewById(R.id.not_use);
		not_use.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("not_use", 1);
				setResult(RESULT_OK, intent);
				finish();
			}
		});

		current_card_list = (XListView) findViewById(R.id.current_card_list);
		// Pull gestures are off because the whole list already arrives in the intent.
		current_card_list.setPullLoadEnable(false);
		current_card_list.setPullRefreshEnable(false);
		card_adapter = new CardPackageAdapter(this);
		current_card_list.setAdapter(card_adapter);
		card_adapter.setData(my_cards);
		current_card_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 列表的头占第 0 位
				CardInfo card = card_adapter.getItem(position - 1);
				card_adapter.setCheck_position(position - 1);
				card_adapter.notifyDataSetChanged();
				Intent intent = new Intent();
				intent.putExtra("select_card", card);
				setResult(RESULT_OK, intent);
				finish();
			}
		});
		// Example: card ids [5, 9, 12] with selected_card_id 9 check index 1; the loop stops at
		// the first match.
		if (my_cards != null) {
			for (int i = 0; i < my_cards.size(); i++) {
				if (selected_card_id == my_cards.get(i).getId()) {
					card_adapter.setCheck_position(i);
					card_adapter.notifyDataSetChanged();
					break;
				}
			}
		}
	}
}
