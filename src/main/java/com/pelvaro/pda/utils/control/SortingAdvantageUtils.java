/*
 * Reorders tray entities so those with advantageGoods 1 come first, and returns a new list. The
 * order within each group is kept, so [A0, B1, C0] becomes [B1, A0, C0].
 */
package com.pelvaro.pda.utils.control;

import com.pelvaro.pda.entiy.FocusTrayEntity;

import java.util.ArrayList;
import java.util.Collection;

public class SortingAdvantageUtils {
	public static ArrayList listData(Collection<FocusTrayEntity> list){
		ArrayList otherGoodsList = new ArrayList();
		ArrayList advantageGoodsList = new ArrayList();
		for (FocusTrayEntity entity : list){
			if(entity.getAdvantageGoods()==1){
				advantageGoodsList.add(entity);
			}else {
				otherGoodsList.add(entity);
			}
		}
		advantageGoodsList.addAll(otherGoodsList);
		return advantageGoodsList;
	}
}
