package com.allavan.common.statistic.mbean;

import com.allavan.common.statistic.StatisticMessage;
import com.allavan.common.statistic.exception.UnknowStatisticTypeException;

import java.util.List;

/**
 * 描述：监控统计模块的接口类
 * 
 */
public interface StatisticMBean {
	/**
	 * 将所有监控统计开启
	 */
	public void open();

	/**
	 * 将指定类型监控统计开启
	 * 
	 * @param typeName
	 *            对象类型
	 * @throws UnknowStatisticTypeException
	 *             未知的监控类型
	 * 
	 */
	public void open(String typeName) throws UnknowStatisticTypeException;

	/**
	 * 将所有监控统计关闭
	 */
	public void close();

	/**
	 * 将指定类型监控统计关闭
	 * 
	 * @param typeName
	 *            对象类型
	 * @throws UnknowStatisticTypeException
	 *             未知的监控类型
	 * 
	 */
	public void close(String typeName) throws UnknowStatisticTypeException;

	/**
	 * 将所有监控统计的该队列长度设定为len
	 * 
	 * @param len
	 *            队列长度
	 */
	public void setQueueLength(int len);

	/**
	 * 将指定类型监控统计的队列长度设定为len
	 * 
	 * @param typeName
	 *            对象类型
	 * @param len
	 *            长度
	 */
	public void setQueueLength(String typeName, int len);

	/**
	 * @param typeName
	 *            对象类型
	 * @return 得到指定类型监控统计放入队列的长度
	 */
	public int getQueueLength(String typeName);

	/**
	 * 返回指定类型对象按执行时间由多到少的排列队列
	 * 
	 * @param typeName
	 *            对象类型
	 * 
	 */
	public List<StatisticMessage> getRunTime(String typeName);

	/**
	 * 返回指定类型对象按执行时间由多到少的排列队列
	 * 
	 * @param typeName
	 *            对象类型
	 * @param count
	 *            返回个数
	 * 
	 */
	public List<StatisticMessage> getRunTime(String typeName, int count);

	/**
	 * 返回指定类型对象按运行次数由多到少的排列队列
	 * 
	 * @param typeName
	 *            对象类型
	 * 
	 */
	public List<StatisticMessage> getRunCount(String typeName);

	/**
	 * 返回指定类型对象按运行次数由多到少的排列队列
	 * 
	 * @param typeName
	 *            对象类型
	 * @param count
	 *            返回个数
	 * 
	 */
	public List<StatisticMessage> getRunCount(String typeName, int count);

	/**
	 * 返回指定类型正在运行的对象（已经进入，正在运行，并没有完成的对象）
	 * 
	 * @param typeName
	 *            对象类型
	 * @return 目前正在执行的对象序列
	 */
	public List<StatisticMessage> getRunningObjects(String typeName);

	/**
	 * 返回指定类型正在运行的对象（已经进入，正在运行，并没有完成的对象）
	 * 
	 * @param typeName
	 *            对象类型
	 * @param count
	 *            限制返回结果条数
	 * @return 目前正在执行的对象序列
	 */
	public List<StatisticMessage> getRunningObjects(String typeName, int count);

	/**
	 * 清空所有监控统计信息
	 */
	public void clear();

	/**
	 * 清空指定类型的监控统计信息
	 * 
	 * @param typeName
	 *            对象类型
	 */
	public void clear(String typeName);

}
