/*
 * Groups AreaInfo items into rows of up to three, so each row carries area_1 through area_3,
 * through the static tolist.
 */
package com.garlalin.bean;

import java.util.ArrayList;
import java.util.List;

public class MultiAreaInfo {
	private AreaInfo area_1;
	private AreaInfo area_2;
	private AreaInfo area_3;
	
	public AreaInfo getArea_1() {
		return area_1;
	}
	public void setArea_1(AreaInfo area_1) {
		this.area_1 = area_1;
	}
	public AreaInfo getArea_2() {
		return area_2;
	}
	public void setArea_2(AreaInfo area_2) {
		this.area_2 = area_2;
	}
	public AreaInfo getArea_3() {
		return area_3;
	}
	public void setArea_3(AreaInfo area_3) {
		this.area_3 = area_3;
	}
	/**
	 * List<AreaInfo> 转 ArrayList<MultiAreaInfo>
	 * @param data
	 * @return
	 */
	public static ArrayList<MultiAreaInfo> tolist(List<AreaInfo> data){
		// Uses the same row-by-three walk as the ingredient grouping. Four areas give rows (0,1,2)
		// and (3), with area_2 and area_3 null in the second row. Null or empty input returns
		// null. A pending row is added only when the next row starts, or after the loop.
		ArrayList<MultiAreaInfo> list=null;
		if(data!=null&&data.size()>0){
			list=new ArrayList<MultiAreaInfo>();
			MultiAreaInfo info=null;
			int len=data.size();
			for(int i=0;i<len;i++){
				int remainder=i%3;
				if(remainder==0){
					if(info!=null){
						list.add(info);
					}
					info=new MultiAreaInfo();
					info.setArea_1(data.get(i));
				}else if(remainder==1){
					if(info!=null){
						info.setArea_2(data.get(i));
					}
				}else if(remainder == 2 ){
					if(info!=null){
						info.setArea_3(data.get(i));
					}
				}
			}
			if(info!=null){
				list.add(info);
			}
		}
		
		return list;
	}
}
