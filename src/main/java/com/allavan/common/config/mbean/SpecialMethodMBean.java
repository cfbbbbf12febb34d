package com.allavan.common.config.mbean;

import com.allavan.system.ServerContext;

import java.io.File;
import java.net.URL;

/**
 * 此特殊方法，MBean提供的方法，通常在模型验证和运行时门禁中使用。 但此MBean提供的具体方法，并非虚拟机属性（线程、堆栈等）可提供，故独立出来。
 * <p>
 * <b>注意</b>，这些方法的返回结果，首先便于基于XML的管理，可不做对象检查。
 * 
 */
public interface SpecialMethodMBean {

    /**
     * 测试某个表达式代表的文件是否存在
     * 
     * <b>注意</b>：若文件不存在，返回false
     * 
     * @param fullFilePath
     * @return
     */
    boolean exists(String fullFilePath);

    /**
     * 测试某个File是否存在
     * 
     * <b>注意</b>：若文件不存在，返回false
     * 
     * @param file
     * @return
     */
    boolean exists(File file);

    /**
     * 测试某个URL是否存在
     * 
     * <b>注意</b>：若url（jndi内可使用的协议）不能open，则认为是不存在
     * 
     * @param url
     * @return
     */
    boolean exists(URL url);

    /**
     * 判断（user或Libary)Roots中，（分布式）是否存在某个sdo Class，而不适用即将被废弃的，不完善的backward机制。
     * 
     * <pre>
     * 如判断“bo.pub.CLOBTypes”是否存在;
     * </pre>
     * 
     * @param sdoClassName sdo class name;
     * @return 若当前系统能够加载此sdo class，返回<code>true</code>, 否则返回 <code>false</code>;
     */
    boolean sdoClassPresent(String sdoClassName);

    /**
     * 判断当前系统是否能够加载此class。
     * 
     * @param fullClassName 全限定的class path
     * @return
     */
    boolean classPresent(String fullClassName);

    /**
     * 判断给定的classLoader加载的class，依然强调全限定的class path。
     * 
     * @param classLoader
     * @return
     */
    boolean classPresent(String fullClassName, ClassLoader classLoader);

    /**
     * 判断两个class是否是继承关系，即两个class均能加载。 <br>
     * 如：判断dao的模块Class-> EJBDaoModule，是否为Mendatory BO Class的子类；
     * <ul>
     * <b>注意</b>：在实现此方法后，eclass需要在free计算时验证普通方法的能力；
     * </ul>
     * 
     * @param subFullClassName 子类的名称,dao的模块Class->EJBDaoModule
     * @param parentFullClassName 父类的名称,Mendatory BO Class
     * @return 若<code>subFullClassName</code>能够被
     *         <code>parentFullClassName</code>赋值,返回true
     */
    boolean classAssignableFrom(String subFullClassName, String parentFullClassName);

    /**
     * 注意：判断两个class是否是继承关系，即两个class均能用给定的classLoader加载。如：判断dao的模块Class->
     * EJBDaoModule，是否为Mendatory BO Class的子类；
     * 
     * @param subFullClassName 子类的名称,dao的模块Class->EJBDaoModule
     * @param parentFullClassName 父类的名称,Mendatory BO Class
     * @param classLoader
     * @return 若<code>subFullClassName</code>能够被
     *         <code>parentFullClassName</code>赋值,返回true
     */
    boolean classAssignableFrom(String subFullClassName, String parentFullClassName, ClassLoader classLoader);

    /**
     * 返回当前的ServerContext，以便通过表达式取得单机环境中的一些路径；
     * 
     * @return
     */
    ServerContext serverContext();

    /**
     * 进行c3p0连接池配置的验证
     * 
     * @param jdbcDriver
     * @param url
     * @param user
     * @param password
     * @param transactionIsolation
     * @param testConnSql
     * @return 返回错误代码
     */
    int validateC3p0DBConfig(String jdbcDriver, String url, String user, String password, int transactionIsolation,
                             String testConnSql);
    /**
     * 对应用服务器
     * 进行jndi配置的验证
     * 
     * @param jndiName
     *            ：在应用服务器中已经配置的jndi名称;
     * @param transactionIsolation
     *            事务隔离级别
     * @param testConnSql
     *            测试的SQL;
     * @return 返回错误代码
     */
    int validateJndiConn(String jndiName, int transactionIsolation, String testConnSql);

    /**
     * @param appServerType      中间件类型
     * @param appServerVersion   中间件版本
     * @param appName            应用名称
     * @param adminServerIp      管理服务器IP
     * @param adminServerAdminPort 管理服务器port
     * @return
     */
    int validateApplication(String appServerType,String appServerVersion,String appName,String adminServerIp, int adminServerAdminPort);
}
