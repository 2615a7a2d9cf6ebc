/*
 * Maps a slip's major type id and minor type id to who is responsible for the error. The
 * constructor builds a fixed two-level table: each major id maps to its minor ids, and each minor
 * id maps to a code (0, 1 or -1). getResponsibilityType looks up a pair, and the two range methods
 * turn the table's keys into SQL " and slipTypeIdLB in (...)" fragments. Callers usually get the
 * shared copy through getInstance.
 */
package com.pelvaro.pda.utils;

import java.util.HashMap;
import java.util.Iterator;

public class ErrorTypeMatchResponsibility {

	/**
	 * Maps each major type id to its own map of minor type id to responsibility code.
	 */
	private HashMap<Long, HashMap<Long, Integer>> map_p;
	/**
	 * Scratch reference used while the table is built; afterwards it points at the inner map of
	 * the last major id added, 1221.
	 */
	private HashMap<Long, Integer> map_s;
	private static ErrorTypeMatchResponsibility responsibility;

	public ErrorTypeMatchResponsibility() {
		if (map_p == null) {
			map_p = new HashMap<Long, HashMap<Long, Integer>>();
			map_s = new HashMap<Long, Integer>();
			map_s.put(131L, 0);// 有单无货
			map_s.put(382L, 0);// 有货无单
			map_s.put(145L, 0);// 客户资料错误(新品种)
			map_s.put(143L, 0);// 客户搬迁
			map_s.put(142L, 0);// 已停租
			map_s.put(140L, 0);// 单货不符(新品种)
			map_p.put(130L, map_s);

			map_s = new HashMap<Long, Integer>();
			map_s.put(225L, 0);// 无法核实是否妥投
			map_s.put(208L, 1);
			map_p.put(207L, map_s);

			map_s = new HashMap<Long, Integer>();
			map_s.put(178L, 1);
			map_p.put(176L, map_s);
			map_s = new HashMap<Long, Integer>();
			map_s.put(602L, 1);
			map_s.put(603L, 1);
			map_s.put(604L, 1);
			map_s.put(132L, 1);
			map_s.put(768L, 1);
			map_s.put(661L, 1);
			map_s.put(133L, 1);
			map_s.put(781L, 1);
			map_p.put(129L, map_s);
			map_s = new HashMap<Long, Integer>();
			map_s.put(616L, 1);
			map_p.put(209L, map_s);
			map_s = new HashMap<Long, Integer>();
			map_s.put(1241L, -1);// 催件
			map_s.put(1222L, -1);// 报破损
			map_s.put(1242L, -1);// 报修改
			map_s.put(1302L, -1);// 报丢失
			map_p.put(1221L, map_s);
		}
		Log.e("KJ", "inner ErrorTypeMatchResponsibility construct");
	}

	/**
	 * Creates the shared instance on first call. The constructor is public, so other instances can
	 * still be made.
	 */
	public static ErrorTypeMatchResponsibility getInstance() {
		if (responsibility == null) {
			responsibility = new ErrorTypeMatchResponsibility();
		}
		return responsibility;
	}

	/**
	 * 根据大小类判断差错责任
	 * 
	 * @param slipTypeId 大类
	 * @param slipTypeIdLB 小类
	 * @return 0：权限外 1：客户责任 -1：不录入差错
	 */
	public int getResponsibilityType(long slipTypeId, long slipTypeIdLB) {
		Log.e("KJ", "slipTypeIdLB：" + slipTypeIdLB);
		// Worked examples: (207, 208) gives 1, (207, 225) gives 0, (1221, 1241) gives -1, and
		// (207, 999) or any unknown major id falls through to 1.
		HashMap<Long, Integer> map = map_p.get(slipTypeId);
		if (map != null && map.size() != 0) {
			if (map.get(slipTypeIdLB) != null) {
				return map.get(slipTypeIdLB).intValue();
			}
		}
		// 未匹配的小类默认为责任方为客户
		return 1;
	}

	// 获取所有需要录入差错的大类
	public String getSlipTypeRange() {
		// Lists every major id. HashMap key order is not defined, so the order of ids inside the
		// parentheses can vary.
		StringBuffer sbf = new StringBuffer(" and slipTypeIdLB in (");
		Iterator pIterator = map_p.keySet().iterator();
		while (pIterator.hasNext()) {
			sbf.append(pIterator.next().toString()).append(",");
		}
		// Removes the trailing comma before closing the parenthesis.
		sbf.deleteCharAt(sbf.length() - 1).append(")");
		return sbf.toString();
	}

	// 通过大类获取小类范围
	public String getSlipTypeLBRange(long slipTypeId) {
		// Returns an empty string for an unknown major id, so the caller adds no filter to the
		// query.
		String s = "";
		HashMap<Long, Integer> map = map_p.get(slipTypeId);
		if (map != null && map.size() != 0) {
			// For major id 209 this gives " and slipTypeIdLB in (616)".
			StringBuffer sbf = new StringBuffer(" and slipTypeIdLB in (");
			Iterator pIterator = map.keySet().iterator();
			while (pIterator.hasNext()) {
				sbf.append(pIterator.next().toString()).append(",");
			}
			sbf.deleteCharAt(sbf.length() - 1).append(")");
			s = sbf.toString();
		}
		return s;
	}
}
