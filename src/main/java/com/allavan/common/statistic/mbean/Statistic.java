/*
 * Exposes statistics control and queries as a management bean by passing each call to the static
 * StatisticManager. The variants that take a count copy the manager's list into an array, order it
 * from largest to smallest with a local quick sort keyed on run count or execution time, and
 * return at most count entries. The running-objects variant truncates without sorting. The
 * instance keeps no state, so every call reads the manager afresh.
 */
package com.allavan.common.statistic.mbean;

import com.allavan.common.statistic.StatisticManager;
import com.allavan.common.statistic.StatisticMessage;
import com.allavan.common.statistic.exception.UnknowStatisticTypeException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 描述： 监控统计模块MBean接口类
 *
 */
public class Statistic implements StatisticMBean {
	public Statistic() {
		super();
	}

	/**
	 * 清空所有监控统计信息
	 */
	public void clear() {
		StatisticManager.clear();
	}

	/**
	 * 清空指定类型的监控统计信息
	 * 
	 * @param typeName
	 *            对象类型
	 */
	public void clear(String typeName) {
		StatisticManager.clear(typeName);
	}

	/**
	 * 将所有监控统计关闭
	 */
	public void close() {
		StatisticManager.close();
	}

	/**
	 * 将指定类型监控统计关闭
	 * 
	 * @param typeName
	 *            对象类型
	 * @throws UnknowStatisticTypeException
	 *             未知的监控类型
	 */
	public void close(String typeName) throws UnknowStatisticTypeException {
		StatisticManager.close(typeName);
	}

	/**
	 * @param typeName
	 *            对象类型
	 * @return 得到指定类型监控统计放入队列的长度
	 */
	public int getQueueLength(String typeName) {
		return StatisticManager.getQueueLength(typeName);
	}

	/**
	 * 返回指定类型对象按运行次数由多到少的排列队列
	 * 
	 * @param typeName
	 *            对象类型
	 * @return 返回指定类型对象按运行次数由多到少的排列队列
	 */
	public List<StatisticMessage> getRunCount(String typeName) {
		return StatisticManager.getRunCount(typeName);
	}

	/**
	 * 返回指定类型对象按运行次数由多到少排序后的前count个
	 */
	public List<StatisticMessage> getRunCount(String typeName, int count) {
		// Key 1 sorts by run count, largest first. With count zero or negative the loop adds
		// nothing and an empty list comes back. With count above the size, the whole sorted list
		// is returned, and that is the fixed-size list from Arrays.asList. Example with three
		// entries: count 5 returns all three, count 3 copies all three into a new list, count 2
		// copies the two highest.
		List<StatisticMessage> list = StatisticManager.getRunCount(typeName);
		list = sortStatisticList(list, 1);
		List<StatisticMessage> result = new ArrayList<StatisticMessage>();
		if (list.size() == 0) {
			return result;
		}
		if (list.size() < count) {
			return list;
		}
		for (int i = 0; i < count; i++) {
			result.add(list.get(i));
		}
		return result;
	}

	/**
	 * 返回指定类型对象按执行时间由多到少的排列队列
	 * @param typeName 类型
	 * @return 时间队列
	 */
	public List<StatisticMessage> getRunTime(String typeName) {
		return StatisticManager.getRunTime(typeName);
	}

	/**
	 * 返回指定类型对象按执行时间由多到少的排列队列，以及个数
	 * 
	 * @return 返回指定类型对象按执行时间由多到少的排列队列
	 */
	public List<StatisticMessage> getRunTime(String typeName, int count) {
		List<StatisticMessage> list = StatisticManager.getRunTime(typeName);
		// Key 2 sorts by execution time, largest first; truncation follows the same rules as the
		// run-count variant.
		list = sortStatisticList(list, 2);
		List<StatisticMessage> result = new ArrayList<StatisticMessage>();
		if (list.size() == 0) {
			return result;
		}
		if (list.size() < count) {
			return list;
		}
		for (int i = 0; i < count; i++) {
			result.add(list.get(i));
		}
		return result;
	}

	/**
	 * 返回指定类型正在运行的对象（已经进入，正在运行，并没有完成的对象）
	 * 
	 * @param typeName
	 *            对象类型
	 * @return 目前正在执行的对象序列
	 */
	public List<StatisticMessage> getRunningObjects(String typeName) {
		return StatisticManager.getRunningObjects(typeName);
	}

	/**
	 * @param typeName
	 * @param count
	 *            限制返回结果条数
	 * @return 得到指定类型仍然在运行的对象
	 */
	public List<StatisticMessage> getRunningObjects(String typeName, int count) {
		// Unlike the other count variants, this keeps the manager's order and takes its first
		// count entries.
		List<StatisticMessage> list = StatisticManager
				.getRunningObjects(typeName);
		List<StatisticMessage> result = new ArrayList<StatisticMessage>();
		if (list.size() == 0) {
			return result;
		}
		if (list.size() < count) {
			return list;
		}
		for (int i = 0; i < count; i++) {
			result.add(list.get(i));
		}
		return result;
	}

	/**
	 * 将所有监控统计开启
	 */
	public void open() {
		StatisticManager.open();
	}

	/**
	 * 将指定类型监控统计开启
	 * 
	 * @param typeName
	 *            对象类型
	 * @throws UnknowStatisticTypeException
	 *             未知的监控类型
	 */
	public void open(String typeName) throws UnknowStatisticTypeException {
		StatisticManager.open(typeName);
	}

	/**
	 * 将所有监控统计的该队列长度设定为len
	 * 
	 * @param len
	 *            队列长度
	 */
	public void setQueueLength(int len) {
		StatisticManager.setQueueLength(len);
	}

	/**
	 * 将指定类型监控统计的队列长度设定为len
	 * 
	 * @param typeName
	 *            对象类型
	 * @param len
	 *            长度
	 */
	public void setQueueLength(String typeName, int len) {
		StatisticManager.setQueueLength(typeName, len);
	}

	/**
	 * 由多到少排序
	 * 
	 * @param a
	 *            StatisticMessage
	 * @param b
	 *            StatisticMessage
	 * @param orderType
	 *            1为count，2为runTime
	 * @return 1,0,-1
	 */
	private int compare(StatisticMessage a, StatisticMessage b, int orderType) {
		// Returns 1 when a has the larger value, and partition moves larger values forward, so the
		// result is descending; any orderType other than 1 compares execution time.
		if (orderType == 1) {
			if (a.getCount() > b.getCount()) {
				return 1;
			} else if (a.getCount() == b.getCount()) {
				return 0;
			} else {
				return -1;
			}
		} else {
			if (a.getExecuteTime() > b.getExecuteTime()) {
				return 1;
			} else if (a.getExecuteTime() == b.getExecuteTime()) {
				return 0;
			} else {
				return -1;
			}
		}
	}

	/**
	 * Partitions around r[low]. From the right it stops on an element larger than the pivot and
	 * moves it into the hole at low; from the left it stops on a smaller one and moves it into the
	 * hole at high. When the indices meet, the pivot fills the last hole. Example by count
	 * [2,5,1]: 1 is skipped, 5 moves to index 0, low meets high at 1, and 2 lands there, giving
	 * [5,2,1]. Equal elements are skipped from both sides, so their relative order is not kept.
	 */
	private int partition(StatisticMessage[] r, int low, int high, int orderType) {
		StatisticMessage pivot;
		pivot = r[low];
		while (low < high) {

			while (low < high && compare(r[high], pivot, orderType) <= 0)
				--high;
			r[low] = r[high];
			while (low < high && compare(r[low], pivot, orderType) >= 0)
				++low;
			r[high] = r[low];
		}
		r[low] = pivot;
		return low;
	}

	private void quickSort(StatisticMessage[] r, int low, int high,
			int orderType) {
		// Ranges of zero or one element end the recursion, so an empty array (high = -1) is left
		// untouched.
		if (low < high) {
			int pivotIndex = partition(r, low, high, orderType);
			quickSort(r, low, pivotIndex - 1, orderType);
			quickSort(r, pivotIndex + 1, high, orderType);
		}
	}

	/**
	 * 对统计信息排序
	 * 
	 * @param ls
	 *            统计列表
	 * @param orderType
	 *            1为count，2为runTime
	 * @return 结果列表
	 */
	public List<StatisticMessage> sortStatisticList(List<StatisticMessage> ls,
			int orderType) {
		// Sorting works on the array from toArray, so the list passed in keeps its order; the
		// returned list is a view over the sorted array.
		StatisticMessage[] sms = ls.toArray(new StatisticMessage[0]);
		quickSort(sms, 0, sms.length - 1, orderType);
		return Arrays.asList(sms);
	}

}
