/*
 * Holds a product's thumbnail, its base and current prices, its attribute groups and the stored
 * selection, and travels as a Parcelable. initSelect marks AttrInfo entries as selected from the
 * comma-separated ids. calculatePrice adds the prices of every selected entry to the base prices.
 * convertSelect writes the current selection back into the two comma-separated strings.
 * calculatePrice reads the is_select flags that initSelect sets, so it must run after initSelect
 * for a restored selection to count.
 */
package com.garlalin.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Iterator;
import java.util.List;

public class ProductSpecificationInfo implements Parcelable {

	//缩略图
	private String goods_thumb;
	private double base_market_price;
	private double base_shop_price;
	private double market_price;
	private double shop_price;	
	private String selected_attr_id; //选中的属性id  例子 1,2,3
	private String selected_attr_value; //选中的属性值   例子 值1,值2,值3 
	private List<ProductAttrInfo> productAttrs;

    public ProductSpecificationInfo(){}

	public String getGoods_thumb() {
		return goods_thumb;
	}

	public void setGoods_thumb(String goods_thumb) {
		this.goods_thumb = goods_thumb;
	}

	public double getShop_price() {
		return shop_price;
	}

	public void setShop_price(double shop_price) {
		this.shop_price = shop_price;
	}

	public List<ProductAttrInfo> getProductAttrs() {
		return productAttrs;
	}

	public void setProductAttrs(List<ProductAttrInfo> productAttrs) {
		this.productAttrs = productAttrs;
	}

	public double getMarket_price() {
		return market_price;
	}

	public void setMarket_price(double market_price) {
		this.market_price = market_price;
	}

	public String getSelected_attr_id() {
		return selected_attr_id;
	}

	public void setSelected_attr_id(String selected_attr_id) {
		this.selected_attr_id = selected_attr_id;
	}

	public String getSelected_attr_value() {
		return selected_attr_value;
	}

	public void setSelected_attr_value(String selected_attr_value) {
		this.selected_attr_value = selected_attr_value;
	}

	public double getBase_market_price() {
		return base_market_price;
	}

	public void setBase_market_price(double base_market_price) {
		this.base_market_price = base_market_price;
	}

	public double getBase_shop_price() {
		return base_shop_price;
	}

	public void setBase_shop_price(double base_shop_price) {
		this.base_shop_price = base_shop_price;
	}

	/**
	 *  计算市场价和出售价格, 计算之前 基础的市场价格和出售价格是不会改变的
	 */
	public void calculatePrice(){
		// Sums getAttr_price over every selected AttrInfo in all groups and adds that one sum to
		// both base prices. For example, bases 100 and 80 with selected extras 5 and 10 give a
		// market price of 115 and a shop price of 95. With no attributes, both prices reset to
		// their bases.
		double differentials=0;
		if(productAttrs!=null && productAttrs.size()>0){
			for(ProductAttrInfo info:productAttrs){
				if(info.getGoods_attr()==null || info.getGoods_attr().size()<=0)
					continue;
				for(AttrInfo item:info.getGoods_attr()){
					if(item.isIs_select())
						differentials+=item.getAttr_price();
				}
			}
		}
		market_price=base_market_price+differentials;
		shop_price=base_shop_price+differentials;
	}

	/**
	 *  根据 selected_attr_id 选中上次选中的属性
	 */
	public void initSelect(){
		// Does nothing unless both strings are set, even though only the ids are used for
		// matching.
		if(selected_attr_id==null || selected_attr_value==null)
			return;

		// For "1,2,3" this gives three ids, and each is matched against the text form of
		// goods_attr_id.
		String[] ids=selected_attr_id.split(",");
		if(ids==null || ids.length<=0)
			return ;

		// Each id marks at most one AttrInfo, the first match in group order, after which both
		// inner loops stop for that id. Flags are only set, never cleared, so entries that are
		// already selected stay selected.
		for (int i=0;i<ids.length;i++){
			if(productAttrs==null || productAttrs.size()<=0)
				return;
			boolean break_flag=false;
			for (ProductAttrInfo info:productAttrs){
				if(info.getGoods_attr()==null || info.getGoods_attr().size()<=0)
					continue;
				for(AttrInfo item:info.getGoods_attr()){
					if(ids[i].equals(String.valueOf(item.getGoods_attr_id()))){
						item.setIs_select(true);
						break_flag=true;
						break;
					}
				}
				if(break_flag==true){
					break;
				}
			}
		}
	}

	/**
	 * 转换选中的属性
	 */
	public void convertSelect(){
		// Rebuilds both strings from the current is_select flags in group order. For example,
		// selected ids 3 and 7 with values red and L give "3,7" and "red,L". When there are no
		// attributes or nothing is selected, the old strings are left as they were rather than
		// cleared.
		StringBuffer ids_bf;
		StringBuffer values_bf;

		if(productAttrs==null || productAttrs.size()<=0)
			return;
		ids_bf=new StringBuffer();
		values_bf=new StringBuffer();
		for(ProductAttrInfo info:productAttrs){
			if(info.getGoods_attr()==null || info.getGoods_attr().size()<=0)
				continue;
			for(AttrInfo item:info.getGoods_attr()){
				if(item.isIs_select()){
					ids_bf.append(item.getGoods_attr_id()+",");
					values_bf.append(item.getAttr_value()+",");
				}
			}
		}
		if(ids_bf.length()>0){
			// Drops the trailing comma left by the last append.
			selected_attr_id=ids_bf.substring(0, ids_bf.length()-1);
		}
		if(values_bf.length()>0){
			selected_attr_value=values_bf.substring(0, values_bf.length()-1);
		}
	}


	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// productAttrs sits between the prices and the selection strings. The Parcel constructor
		// reads the fields in this exact order and re-creates the list elements through
		// ProductAttrInfo's class loader.
		dest.writeString(goods_thumb);
		dest.writeDouble(base_market_price);
		dest.writeDouble(base_shop_price);
		dest.writeDouble(market_price);
		dest.writeDouble(shop_price);
		dest.writeList(productAttrs);
		dest.writeString(selected_attr_id);
		dest.writeString(selected_attr_value);
	}

	public static final Parcelable.Creator<ProductSpecificationInfo> CREATOR = new Parcelable.Creator<ProductSpecificationInfo>() {

		@Override
		public ProductSpecificationInfo createFromParcel(Parcel in) {
			return new ProductSpecificationInfo(in);
		}

		@Override
		public ProductSpecificationInfo[] newArray(int size) {
			return new ProductSpecificationInfo[size];
		}
	};

	private ProductSpecificationInfo(Parcel in) {
		goods_thumb=in.readString();
		base_market_price=in.readDouble();
		base_shop_price=in.readDouble();
		market_price=in.readDouble();
		shop_price=in.readDouble();
		productAttrs=in.readArrayList(ProductAttrInfo.class.getClassLoader());
		selected_attr_id= in.readString();
		selected_attr_value=in.readString();
	}
}
