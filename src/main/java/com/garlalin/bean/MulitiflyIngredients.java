/*
 * Groups a flat list of IngredientSumInfo into rows of three or two, so each row object carries up
 * to three items in info1 to info3. The static builders do the grouping, and the accessors just
 * store and return cells.
 */
package com.garlalin.bean;

import java.util.ArrayList;
import java.util.List;

public class MulitiflyIngredients {
	private IngredientSumInfo info1;
	private IngredientSumInfo info2;
	private IngredientSumInfo info3;
	
	public IngredientSumInfo getInfo1() {
		return info1;
	}
	public void setInfo1(IngredientSumInfo info1) {
		this.info1 = info1;
	}
	public IngredientSumInfo getInfo3() {
		return info3;
	}
	public void setInfo3(IngredientSumInfo info3) {
		this.info3 = info3;
	}
	public IngredientSumInfo getInfo2() {
		return info2;
	}
	public void setInfo2(IngredientSumInfo info2) {
		this.info2 = info2;
	}
	
	
	/**
	 * Walks the list by index: a new row starts when i%3 is 0, and info2 and info3 are filled on
	 * remainders 1 and 2. Seven items yield rows (0,1,2), (3,4,5) and (6), with info2 and info3
	 * null in the last row. Returns null rather than an empty list for null or empty input.
	 */
	public static ArrayList<MulitiflyIngredients> to3List(List<IngredientSumInfo> data){
		ArrayList<MulitiflyIngredients> list=null;
		if(data!=null&&data.size()>0){
			list=new ArrayList<MulitiflyIngredients>();
			MulitiflyIngredients ingredients=null;
			int len=data.size();
			for(int i=0;i<len;i++){
				int remainder= i%3;
				if(remainder==0){
					// A row is added only when the next one starts, so the final row needs the
					// flush after the loop.
					if(ingredients!=null){
						list.add(ingredients);
					}
					ingredients=new MulitiflyIngredients();
					ingredients.setInfo1(data.get(i));
				}else if(remainder==1){
					ingredients.setInfo2(data.get(i));
				}else if(remainder==2){
					ingredients.setInfo3(data.get(i));
				}
			}
			if(ingredients!=null){
				list.add(ingredients);
			}
			
		}
		
		return list;
	}
	
	
	/**
	 * The same scheme with rows of two. Five items give rows (0,1), (2,3) and (4), with info2 null
	 * in the last row; info3 is never set.
	 */
	public static ArrayList<MulitiflyIngredients> to2List(List<IngredientSumInfo> data){
		ArrayList<MulitiflyIngredients> list=null;
		if(data!=null&&data.size()>0){
			list=new ArrayList<MulitiflyIngredients>();
			MulitiflyIngredients ingredients=null;
			int len=data.size();
			for(int i=0;i<len;i++){
				int remainder= i%2;
				if(remainder==0){
					if(ingredients!=null){
						list.add(ingredients);
					}
					ingredients=new MulitiflyIngredients();
					ingredients.setInfo1(data.get(i));
				}else if(remainder==1){
					ingredients.setInfo2(data.get(i));
				}
			}
			if(ingredients!=null){
				list.add(ingredients);
			}
			
		}
		
		return list;
	}
}
