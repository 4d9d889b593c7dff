/*
 * Lets the user pick one option in each attribute group of a product and sends the finished choice
 * back to the screen that opened it. It reads a ProductSpecificationInfo from the launching
 * intent. It shows the thumbnail, price and current selection, then builds a title and a
 * FlowGroupView of option buttons for each group. Tapping an option updates the option flags, the
 * price and the summary, then rebuilds that group's buttons. The confirm button checks that every
 * group has a chosen value. It then returns the object with RESULT_OK.
 */
package com.garlalin.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.ta.utdid2.android.utils.StringUtils;
import com.garlalin.BaseActivity;
import com.garlalin.R;
import com.garlalin.bean.AttrInfo;
import com.garlalin.bean.ProductAttrInfo;
import com.garlalin.bean.ProductSpecificationInfo;
import com.garlalin.view.FlowGroupView;

import java.text.DecimalFormat;
import java.util.List;

public class GoodsAttributeConfigActivity extends BaseActivity {

	@Override
	protected void setCurrentContentView() {
		setContentView(R.layout.goods_attribute_config_layout);
	}

	@Override
	protected void init(Bundle savedInstanceState) {
		// initData must run first because initView reads product_attrs at once for the thumbnail,
		// price and groups.
		initData();
		initView();
	}

	private ProductSpecificationInfo product_attrs;
	private Button query_config;
	private FlowGroupView flow_view;
	private LinearLayout specification_list;

	private void initData() {
		// The launching intent is expected to carry the object under "product_attrs", and
		// initSelect is called on it straight away.
		product_attrs = (ProductSpecificationInfo) getIntent()
				.getParcelableExtra("product_attrs");
		product_attrs.initSelect();
	}

	private ImageView image_finish;
	private ImageView product_thumb;
	private TextView current_select_attrs_price;// 单品价格
	private TextView current_select_goods;// 当前规格选择

	private void initView() {
		query_config = (Button) findViewById(R.id.query_config);
		query_config.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 检验是否全部选择
				if (checkSelectAll()) {
					// 通知商品界面更改规格参数
					Intent it = new Intent();
					// convertSelect runs again before the object goes into the result, as the
					// option click handler does after the flags change.
					product_attrs.convertSelect();
					it.putExtra("product_attrs", product_attrs);
					// The result uses the same "product_attrs" key the object arrived under.
					setResult(RESULT_OK, it);
					finish();
				}
			}
		});

		product_thumb = (ImageView) findViewById(R.id.product_thumb);
		String url = product_attrs.getGoods_thumb();
		if (url != null
				&& (url.contains("http://") || url.contains("https://")))// 加载缩略图
		{
			Glide.with(getCurrentActivity()).load(url)
					.placeholder(R.drawable.signin_local_gallry)
					.into(product_thumb);
		} else {
			Glide.with(getCurrentActivity())
					.load("https://shop-assets.example/"
							+ url)
					.placeholder(R.drawable.signin_local_gallry)
					.into(product_thumb);
		}

		image_finish = (ImageView) findViewById(R.id.image_finish);
		image_finish.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// 初始化价格和当前选择规格
		current_select_attrs_price = (TextView) findViewById(R.id.current_select_attrs_price);
		// df is a field initializer, so it is ready here. It shows two decimals, e.g. 12.5 becomes
		// "￥12.50" and 0 becomes "￥0.00".
		current_select_attrs_price.setText("￥"
				+ df.format(product_attrs.getShop_price()));
		current_select_goods = (TextView) findViewById(R.id.current_select_goods);
		current_select_goods
				.setText(StringUtils.isEmpty(product_attrs
						.getSelected_attr_value()) ? "请选择商品参数"
						: product_attrs.getSelected_attr_value());

		specification_list = (LinearLayout) findViewById(R.id.specification_list);
		// Each group adds a title and then its own FlowGroupView. The field flow_view ends up
		// holding only the last group's view, so clicks find their group through the button's
		// parent instead.
		if (product_attrs.getProductAttrs() != null) {
			for (int i = 0; i < product_attrs.getProductAttrs().size(); i++) {
				flow_view = new FlowGroupView(getCurrentActivity());
				ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(
						ViewGroup.MarginLayoutParams.MATCH_PARENT,
						ViewGroup.MarginLayoutParams.WRAP_CONTENT);
				flow_view.setLayoutParams(lp);
				specification_list.addView(addTitleTextView(product_attrs
						.getProductAttrs().get(i).getAttr_name()));
				specification_list.addView(flow_view);
				if (product_attrs.getProductAttrs().get(i).getGoods_attr() != null) {
					for (int j = 0; j < product_attrs.getProductAttrs().get(i)
							.getGoods_attr().size(); j++) {
						// The group index i is passed so the button's tag can find its group again
						// on click.
						addTextView(product_attrs.getProductAttrs().get(i)
								.getGoods_attr().get(j), i, flow_view);
					}
				}
			}
		}

	}

	/**
	 * 是否全部选择
	 */
	private boolean checkSelectAll() {
		// 检验规格参数是否全部选择
		if (product_attrs != null && product_attrs.getProductAttrs() != null
				&& product_attrs.getProductAttrs().size() != 0) {
			// When nothing at all is selected, the prompt always names the first group, whichever
			// group is really missing.
			if (com.garlalin.tool.StringUtils.isEmpty(product_attrs.getSelected_attr_value())) {
				Toast.makeText(
						GoodsAttributeConfigActivity.this,
						"请选择"
								+ product_attrs.getProductAttrs().get(0)
										.getAttr_name(), Toast.LENGTH_SHORT)
						.show();
				return false;
			} else {
				boolean flag_break = false;
				// Groups with a null option list are skipped. A group counts as chosen when the
				// selected string contains any of its option values as a substring. For example,
				// with options "S" and "XS", a selection holding "XS" also matches "S".
				for (int i = 0; i < product_attrs.getProductAttrs().size(); i++) {
					List<AttrInfo> item = product_attrs.getProductAttrs()
							.get(i).getGoods_attr();
					if (item == null) {
						continue;
					}
					boolean isSelected = false;
					for (int j = 0; j < item.size(); j++) {
						if (product_attrs.getSelected_attr_value().contains(
								item.get(j).getAttr_value())) {
							isSelected = true;
							break;
						}
					}
					// 没有选择
					if (!isSelected) {
						Toast.makeText(
								GoodsAttributeConfigActivity.this,
								"请选择"
										+ product_attrs.getProductAttrs()
												.get(i).getAttr_name(),
								Toast.LENGTH_SHORT).show();
						// The first unchosen group shows its toast and stops the loop, so the user
						// sees one prompt at a time.
						flag_break = true;
						break;
					}
				}
				return !flag_break;
			}
		}
		// With no groups, or a null object, confirming always succeeds.
		return true;
	}

	/**
	 * 构建文本标题
	 */
	private TextView addTitleTextView(String name) {
		TextView child = new TextView(this);
		ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(
				ViewGroup.MarginLayoutParams.WRAP_CONTENT,
				ViewGroup.MarginLayoutParams.WRAP_CONTENT);
		// setMargins and setPadding take raw pixels, so the spacing does not scale with screen
		// density.
		lp.setMargins(17, 15, 10, 5);
		child.setLayoutParams(lp);
		child.setPadding(17, 20, 17, 11);
		child.setText(name);
		child.setTextColor(getResources().getColor(
				R.color.tab_text_highlight_color));
		return child;
	}

	/**
	 * 添加文本按钮
	 * 
	 * @param attrInfo
	 *            属性信息
	 */
	private void addTextView(final AttrInfo attrInfo, int position,
			FlowGroupView flow_view) {
		TextView child = new TextView(this);
		ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(
				ViewGroup.MarginLayoutParams.WRAP_CONTENT,
				ViewGroup.MarginLayoutParams.WRAP_CONTENT);
		lp.setMargins(10, 10, 10, 10);
		child.setLayoutParams(lp);
		child.setPadding(17, 10, 17, 10);
		child.setBackgroundResource(R.drawable.selector_radiobutton);
		child.setText(attrInfo.getAttr_value());
		// The background set just above is always replaced here by the checked or unchecked
		// drawable.
		if (attrInfo.isIs_select()) {
			child.setBackgroundResource(R.drawable.btn_bluelight_checked);
			child.setTextColor(getResources().getColor(R.color.white));
		} else {
			child.setBackgroundResource(R.drawable.btn_bluelight_uncheck);
			child.setTextColor(getResources().getColor(
					R.color.tab_text_highlight_color));
		}
		Postion p = new Postion();
		p.x = position;
		// The tag ties the button to its group index and option id. The click handler matches
		// options by this id, so ids are expected to be unique within a group.
		p.y = attrInfo.getGoods_attr_id();
		child.setTag(p);
		initEvents(child);
		flow_view.addView(child);
		flow_view.requestLayout();
	}

	private DecimalFormat df = new DecimalFormat("######0.00");

	private void initEvents(final TextView tv) {
		tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Postion p = (Postion) v.getTag();
				// A tag whose index is outside the group list leaves all flags unchanged.
				if (p != null && p.x >= 0
						&& p.x < product_attrs.getProductAttrs().size()) {
					ProductAttrInfo info = product_attrs.getProductAttrs().get(
							p.x);
					if (info != null && info.getGoods_attr() != null
							&& info.getGoods_attr().size() > 0) {
						for (AttrInfo attrInfo : info.getGoods_attr()) {
							// This gives single choice per group: the clicked option becomes
							// selected and every other option in the group is cleared.
							if (attrInfo.getGoods_attr_id() == p.y) {
								attrInfo.setIs_select(true);
							} else {
								attrInfo.setIs_select(false);
							}
						}
					}
				}
				// 选择的属性发生变化
				product_attrs.convertSelect();
				// Price and summary are recomputed only after convertSelect has rebuilt the
				// selection from the new flags.
				product_attrs.calculatePrice();// 计算价格
				current_select_attrs_price.setText("￥"
						+ df.format(product_attrs.getShop_price()));
				current_select_goods.setText(product_attrs
						.getSelected_attr_value());

				// The clicked button's group is cleared and rebuilt from the updated flags. The
				// new buttons get fresh tags and listeners, and the other groups stay as they are.
				FlowGroupView flow_view = (FlowGroupView) tv.getParent();
				flow_view.removeAllViews();
				flow_view.setSelected(false);
				for (int j = 0; j < product_attrs.getProductAttrs().get(p.x)
						.getGoods_attr().size(); j++) {
					addTextView(product_attrs.getProductAttrs().get(p.x)
							.getGoods_attr().get(j), p.x, flow_view);
				}
			}
		});
	}

	/**
	 * 选项位置：x 为属性组下标，y 为属性值 id
	 */
	class Postion {
		int x;
		int y;
	}

	@Override
	public void finish() {
		super.finish();
		// The slide-out animation is applied on every close, whether by confirm, the close icon or
		// the base class.
		overridePendingTransition(R.anim.abc_slide_out_bottom, 0);
	}

}
