/*
 * Collects timing statistics per type in three views. push stamps a run's start time, puts the run
 * on the calling thread's LIFO stack and lists it as running under its type. pop takes the newest
 * run from that stack, computes its duration, and adds it to a per-name total and a per-name
 * slowest run. The read methods return sorted copies, capped in length. Each type's Records object
 * is the lock shared by pop, top and getRunningObjects.
 */
package com.allavan.common.statistic;

import com.allavan.common.statistic.exception.UnknowStatisticTypeException;
import com.peldelia.ext.common.statistic.StatisticControl2;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 描述：监控统计的管理类。push/pop成对调用（每个线程一个栈）；pop时按名称汇总次数和时间。
 * 统计关闭（总开关或该类型）时不记录。
 *
 */
public class StatisticManager {

	/**
	 * Cap used by Records.top when the type is no longer known to StatisticTypeManager.
	 */
	public static final int DEFAULT_QUEUE_LENGTH = 50;

	/**
	 * Used as a LIFO stack through addFirst and pollFirst, so nested runs on one thread end
	 * inner-first.
	 */
	private static final ThreadLocal<LinkedList<StatisticMessage>> stack = new ThreadLocal<LinkedList<StatisticMessage>>() {
		@Override
		protected LinkedList<StatisticMessage> initialValue() {
			return new LinkedList<StatisticMessage>();
		}
	};

	/** 按类型名保存的统计记录 */
	private static final Map<String, Records> records = new ConcurrentHashMap<String, Records>();

	/**
	 * Orders by count from high to low, because b is compared with a.
	 */
	private static final Comparator<StatisticMessage> BY_COUNT = new Comparator<StatisticMessage>() {
		public int compare(StatisticMessage a, StatisticMessage b) {
			return Long.compare(b.getCount(), a.getCount());
		}
	};

	private static final Comparator<StatisticMessage> BY_TIME = new Comparator<StatisticMessage>() {
		public int compare(StatisticMessage a, StatisticMessage b) {
			return Long.compare(b.getExecuteTime(), a.getExecuteTime());
		}
	};

	/**
	 * getType returns null for a null or unregistered name, and both cases turn into the unchecked
	 * UnknowStatisticTypeException.
	 */
	private static StatisticTypeModel type(String typeName) {
		StatisticTypeModel type = StatisticTypeManager.getInstance().getType(typeName);
		if (type == null) {
			throw new UnknowStatisticTypeException(typeName);
		}
		return type;
	}

	/**
	 * 打开所有类型
	 */
	public static void open() {
		for (StatisticTypeModel type : StatisticTypeManager.getInstance().getTypes()) {
			type.setOpen(true);
		}
		// The global switch must also be on, because isEnabled requires both it and the type's
		// status.
		StatisticControl2.openStatistic();
	}

	public static void open(String typeName) throws UnknowStatisticTypeException {
		type(typeName).setOpen(true);
		// Opening any single type also turns the global switch on, so statistics start recording
		// for that type immediately.
		StatisticControl2.openStatistic();
	}

	/**
	 * 关闭所有类型
	 */
	public static void close() {
		for (StatisticTypeModel type : StatisticTypeManager.getInstance().getTypes()) {
			type.setOpen(false);
		}
		StatisticControl2.closeStatistic();
	}

	/**
	 * 关闭指定类型；没有打开的类型时关闭总开关
	 */
	public static void close(String typeName) throws UnknowStatisticTypeException {
		type(typeName).setOpen(false);
		// The global switch stays on while at least one type still has status "open".
		if (StatisticTypeManager.getInstance().getOpenTypeCount() == 0) {
			StatisticControl2.closeStatistic();
		}
	}

	public static void clear() {
		// Runs still in flight whose Records are removed here are dropped at pop, which finds no
		// Records and returns early.
		records.clear();
	}

	public static void clear(String typeName) {
		if (typeName != null) {
			records.remove(typeName);
		}
	}

	public static int getQueueLength(String typeName) {
		return type(typeName).getQueueLength();
	}

	public static void setQueueLength(int len) {
		for (StatisticTypeModel type : StatisticTypeManager.getInstance().getTypes()) {
			type.setQueueLength(len);
		}
	}

	public static void setQueueLength(String typeName, int len) {
		type(typeName).setQueueLength(len);
	}

	/**
	 * @return 按名称汇总的运行次数，由多到少，至多队列长度个
	 */
	public static List<StatisticMessage> getRunCount(String typeName) {
		// A null or unrecorded type gives an empty list; unlike type(), an unregistered name does
		// not throw here.
		Records r = typeName == null ? null : records.get(typeName);
		return r == null ? new ArrayList<StatisticMessage>() : r.top(r.counts.values(), BY_COUNT, typeName);
	}

	/**
	 * @return 每个名称最慢的一次运行，按执行时间由多到少，至多队列长度个
	 */
	public static List<StatisticMessage> getRunTime(String typeName) {
		Records r = typeName == null ? null : records.get(typeName);
		return r == null ? new ArrayList<StatisticMessage>() : r.top(r.times.values(), BY_TIME, typeName);
	}

	/**
	 * @return 已经进入、尚未完成的对象，按进入的先后
	 */
	public static List<StatisticMessage> getRunningObjects(String typeName) {
		Records r = typeName == null ? null : records.get(typeName);
		if (r == null) {
			return new ArrayList<StatisticMessage>();
		}
		synchronized (r) {
			// The copy is taken under the same lock pop uses, so it never sees a half-removed
			// list.
			return new ArrayList<StatisticMessage>(r.running);
		}
	}

	/**
	 * 开始一次运行：记下开始时间，放入当前线程的栈和正在运行的对象中
	 */
	public static void push(StatisticMessage message) {
		// Runs of a disabled type, or of a null message, are not stacked or listed at all.
		if (message == null || !StatisticTypeManager.getInstance().isEnabled(message.getType())) {
			return;
		}
		message.beginTime = System.currentTimeMillis();
		stack.get().addFirst(message);
		// computeIfAbsent on the concurrent map creates at most one Records per type, even when
		// threads push the same type at once.
		Records r = records.computeIfAbsent(message.getType(), k -> new Records());
		synchronized (r) {
			r.running.add(message);
		}
	}

	/**
	 * 结束当前线程最近的一次运行：计算耗时，按名称汇总
	 */
	public static void pop() {
		// pollFirst returns null on an empty stack, so an extra pop is ignored.
		StatisticMessage message = stack.get().pollFirst();
		if (message == null) {
			return;
		}
		// The run is turned into a one-run summary: for example a run started at 1000 and popped
		// at 1030 gets elapsedTime 30, count 1 and executeTime 30.
		message.elapsedTime = System.currentTimeMillis() - message.beginTime;
		message.count = 1;
		message.executeTime = message.elapsedTime;
		Records r = records.get(message.getType());
		if (r == null) {
			return;
		}
		synchronized (r) {
			// The run leaves the running list before the enabled check, so disabling a type
			// mid-run does not leave it listed as running.
			r.running.remove(message);
			if (!StatisticTypeManager.getInstance().isEnabled(message.getType())) {
				return;
			}
			StatisticMessage total = r.counts.get(message.getName());
			if (total == null) {
				total = new StatisticMessage(message.getType(), message.getName());
				r.counts.put(message.getName(), total);
			}
			// For runs of "q" taking 30, 50 and 20 ms, the total ends with count 3 and executeTime
			// 100.
			total.add(message);
			StatisticMessage slowest = r.times.get(message.getName());
			// Strict less-than keeps the earlier run on a tie; with 30, 50 and 20 ms the 50 ms run
			// is kept.
			if (slowest == null || slowest.getExecuteTime() < message.getExecuteTime()) {
				r.times.put(message.getName(), message);
			}
		}
	}

	/**
	 * 一个类型的统计记录
	 */
	private static class Records {
		/**
		 * Per-name totals built by StatisticMessage.add.
		 */
		final Map<String, StatisticMessage> counts = new HashMap<String, StatisticMessage>();

		/**
		 * Per-name slowest single run; each stored message has count 1.
		 */
		final Map<String, StatisticMessage> times = new HashMap<String, StatisticMessage>();

		final List<StatisticMessage> running = new ArrayList<StatisticMessage>();

		/**
		 * Synchronized on this Records, the same lock pop takes, so the values copied below are
		 * not changed mid-copy.
		 */
		synchronized List<StatisticMessage> top(Collection<StatisticMessage> messages,
				Comparator<StatisticMessage> order, String typeName) {
			List<StatisticMessage> list = new ArrayList<StatisticMessage>(messages);
			Collections.sort(list, order);
			StatisticTypeModel type = StatisticTypeManager.getInstance().getType(typeName);
			int len = type == null ? DEFAULT_QUEUE_LENGTH : type.getQueueLength();
			// The Math.max call turns a zero or negative queue length into an empty list; with
			// length 50 and 3 entries, all 3 are returned. The result is a new list, so callers
			// cannot change the stored values through it.
			return new ArrayList<StatisticMessage>(list.subList(0, Math.max(0, Math.min(len, list.size()))));
		}
	}
}
