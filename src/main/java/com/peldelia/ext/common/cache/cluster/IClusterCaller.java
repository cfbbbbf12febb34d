package com.peldelia.ext.common.cache.cluster;

import com.peldelia.ext.system.cluster.Response;

import java.lang.reflect.Method;
import java.util.List;

/**
 * 缓存的集群调用者：把对缓存的调用发给集群中的其他目标.
 */
public interface IClusterCaller {

	/**
	 * 在集群中除selfTargetName以外的目标上调用方法
	 * @param cluster 集群名
	 * @param selfTargetName 发起调用的目标名
	 * @param method 方法
	 * @param args 参数
	 * @return 同步调用时各目标的返回，异步时为空
	 */
	public List<Response> callRemoteMethod(String cluster, String selfTargetName, Method method, Object[] args);

	public void start();

	public void setClusterService(IClusterService clusterService);

	public IClusterService getClusterService();

	public String getClusterName();

	public void setClusterName(String clusterName);
}
