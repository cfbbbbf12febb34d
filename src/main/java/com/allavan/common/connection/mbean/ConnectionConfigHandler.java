/*
 * Converts the "Monitor" group of a connection configuration module into a ConnectionConfigModel
 * and back, and on load rebuilds the JDBC event listeners from that model. toModel reads the group
 * into a fresh model. toLoad publishes the model in a static field and installs a new
 * DefaultSynchronizationManager through SynchronizationManagers. toModule writes the model back
 * under the same ten keys. The static model is shared by all instances and is what
 * getConnectionConfigModel returns.
 */
package com.allavan.common.connection.mbean;

import com.allavan.common.config.mbean.AbstractConfigurationHandler;
import com.allavan.infra.config.Configuration;
import com.peldelia.common.connection.impl.SynchronizationManagers;
import com.peldelia.common.connection.impl.synchronization.DefaultSynchronizationManager;
import com.peldelia.common.connection.impl.synchronization.EngineLoggerConnectionSynchronization;
import com.peldelia.common.connection.impl.synchronization.SqlMessageSychronization;
import com.peldelia.common.connection.impl.synchronization.SysLogSqlTimeSynchronization;
import com.peldelia.common.connection.impl.synchronization.TraceLoggerStatementSynchronization;
import com.peldelia.common.connection.impl.synchronization.UnClosedConnectionSynchronization;
import com.peldelia.common.connection.impl.synchronization.UnClosedResultSetSynchronization;
import com.peldelia.common.connection.impl.synchronization.UnClosedStatementSynchronization;

/**
 * 配置变更处理接口实现
 */
public class ConnectionConfigHandler extends AbstractConfigurationHandler<ConnectionConfigModel> {

    /**
     * Starts as an all-false model with timeout 0, so readers get defaults before any load; each
     * toLoad replaces it.
     */
    private static ConnectionConfigModel connectionConfigModel = new ConnectionConfigModel();

    /**
     * 获取配置模型
     * @return ConnectionConfigModel
     */
    public static ConnectionConfigModel getConnectionConfigModel() {
        return connectionConfigModel;
    }

    public ConnectionConfigHandler(Configuration[] configs) {
        super(configs);
    }

    public ConnectionConfigHandler(String[] fileLoactions) {
        super(fileLoactions);
    }

    @Override
    public void toLoad(ConnectionConfigModel model) {
        
        // This must come first: the timeout check below reads the model through
        // getConnectionConfigModel, so it has to see this model and not the previous one.
        connectionConfigModel = model;
        // A fresh manager is built on each load rather than adding listeners to the previous one.
        DefaultSynchronizationManager synchronizationManager = new DefaultSynchronizationManager();

        //调用engine通知解析配置文件时，设置同步接口
        synchronizationManager.addConnectionSynchronization(new EngineLoggerConnectionSynchronization()); 
        synchronizationManager.addStatementSynchronization(new TraceLoggerStatementSynchronization());
        // Leak checks are nested: statement tracking needs UnclosedConn, and result-set tracking
        // needs both UnclosedConn and UnclosedStatement. For example, UnclosedResultSet=true with
        // UnclosedConn=false adds no leak listener at all.
        if (model.isUnClosedConn()) {
            // 泄露检测
            synchronizationManager.addConnectionSynchronization(new UnClosedConnectionSynchronization());
            if (model.isUnClosedStatement()) {
                synchronizationManager.addStatementSynchronization(new UnClosedStatementSynchronization());
                if (model.isUnClosedResultSet()) {
                    synchronizationManager.addResultSetSynchronization(new UnClosedResultSetSynchronization());
                }
            }
        } 
        synchronizationManager.addStatementSynchronization(new SqlMessageSychronization());
        // Timing is on for any value of zero or more, including the 0 that a missing
        // LogSqlWhenTimeout leaves; only a negative value such as -1 turns it off.
        if(getConnectionConfigModel().getLogSqlWhenTimeout()>=0){
            //设置sql查询时间同步
            synchronizationManager.addStatementSynchronization(new SysLogSqlTimeSynchronization());
        }
        
        // 把同步管理器加到配置管理器中
        SynchronizationManagers.setSynchronizationManager(synchronizationManager);
    }

    /**
     * Nothing is reset here, so the last model and the installed synchronization manager stay in
     * effect after unload.
     */
    @Override
    public void toUnload() {
        // no module config to unload here.     
    }

    @Override
    public ConnectionConfigModel toModel(Configuration.Module[] modules) {
        // Only the first module's "Monitor" group is read.
        Configuration.Module module = modules[0];
        Configuration.Group group = module.getGroup("Monitor");
        ConnectionConfigModel model = new ConnectionConfigModel();
        // Absent keys keep the model defaults (false, timeout 0). Present values go through
        // Boolean.valueOf, so only "true" in any letter case enables a flag, and a value like
        // "yes" reads as false.
        String unclosedConn = group.getConfigValue("UnclosedConn");
        if (unclosedConn != null) {
            model.setUnClosedConn(Boolean.valueOf(unclosedConn));
        }
        String stackConn = group.getConfigValue("StackConn");
        if (stackConn != null)
            model.setStackConn(Boolean.valueOf(stackConn));
        String unclosedStatement = group.getConfigValue("UnclosedStatement");
        if (unclosedStatement != null)
            model.setUnClosedStatement(Boolean.valueOf(unclosedStatement));
        String stackStatement = group.getConfigValue("StackStatement");
        if (stackStatement != null)
            model.setStackStatement(Boolean.valueOf(stackStatement));
        String unclosedResultSet = group.getConfigValue("UnclosedResultSet");
        if (unclosedResultSet != null)
            model.setUnClosedResultSet(Boolean.valueOf(unclosedResultSet));
        String stackResultSet = group.getConfigValue("StackResultSet");
        if (stackResultSet != null)
            model.setStackResultSet(Boolean.valueOf(stackResultSet));
        // 默认为false
        String isLogSqlExcTimes = group.getConfigValue("IsLogSqlExcTimes");
        if (isLogSqlExcTimes != null)
            model.setLogSqlExcTimes(Boolean.valueOf(isLogSqlExcTimes));
        // Unlike the other keys, this one is set unconditionally, but Boolean.valueOf(null) is
        // false, so a missing IsLogSqlTime still gives false.
        model.setLogSqlTime(Boolean.valueOf(group.getConfigValue("IsLogSqlTime")));
        String logSqlWhenTimeout = group.getConfigValue("LogSqlWhenTimeout");
        if(logSqlWhenTimeout!=null){
            // A non-numeric value makes Long.valueOf throw NumberFormatException out of toModel.
            model.setLogSqlWhenTimeout(Long.valueOf(logSqlWhenTimeout));
        }
        String isLogActiveConnNum=group.getConfigValue("IsLogActiveConnNum");
        if(isLogActiveConnNum!=null){
            model.setLogActiveConnNum(Boolean.valueOf(isLogActiveConnNum));
        }
        return model;
    }

    @Override
    public void toModule(ConnectionConfigModel model,
        com.allavan.infra.config.Configuration.Module[] modules) {
        // Writes all ten keys that toModel reads, as String.valueOf text, so a model round-trips;
        // e.g. a timeout of 500 is stored as "500".
        Configuration.Module module = modules[0];
        module.setValue("Monitor", "UnclosedConn", String.valueOf(model.isUnClosedConn()));
        module.setValue("Monitor", "StackConn", String.valueOf(model.isStackConn()));
        module
            .setValue("Monitor", "UnclosedStatement", String.valueOf(model.isUnClosedStatement()));
        module.setValue("Monitor", "StackStatement", String.valueOf(model.isStackStatement()));
        module.setValue("Monitor", "UnclosedResultSet", String.valueOf(model.isUnClosedResultSet()));
        module.setValue("Monitor", "StackResultSet", String.valueOf(model.isStackResultSet()));
        module.setValue("Monitor", "IsLogSqlExcTimes", String.valueOf(model.isLogSqlExcTimes()));
        module.setValue("Monitor", "LogSqlWhenTimeout", String.valueOf(model.getLogSqlWhenTimeout()));
        module.setValue("Monitor", "IsLogActiveConnNum",String.valueOf(model.isLogActiveConnNum()));
        module.setValue("Monitor", "IsLogSqlTime", String.valueOf(model.isLogSqlTime()));
    }
}
