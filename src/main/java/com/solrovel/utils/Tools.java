/*
 * Small static helpers that wrap an index into a range and check whether a list is empty, treating
 * null as empty.
 */
package com.solrovel.utils;

import java.util.List;

public class Tools {

	/**
	 * 循环角标
	 * 
	 * @param currentIndex
	 *            当前索引值
	 * @param startIndex
	 *            开始索引值
	 * @param endIndex
	 *            结束索引值
	 * @return 处理之后的索引值
	 * 
	 */
	public static int loopIndex(int currentIndex, int startIndex, int endIndex) {
		// Out-of-range values jump to the opposite end rather than moving by the overshoot. With
		// range 0..4, 5 and 9 both give 0, and -1 gives 4.
		return currentIndex < startIndex ? endIndex : (currentIndex > endIndex ? startIndex : currentIndex);
	}

	/**
	 * 判断集合是否为空
	 * 
	 * @param list
	 *            集合数据
	 * @return true，集合数据为空或长度为0；false，集合数据不为空
	 */
	public static <D> boolean isEmpty(List<D> list) {
		return list == null || list.isEmpty();
	}

}
