/*
 * Registers and unregisters JMX MBeans described in the configuration, where each group of the
 * first module is one bean with Type, Class and extra attributes. toModel and toModule convert
 * between those groups and an MbeanConfigModel. doToLoad creates each bean, registers it in the
 * local MBeanServer and records the names in a static map keyed by prefix plus contribution name;
 * doToUnload unregisters exactly those names. Config-type beans wrap an IConfigHandler chosen by
 * ConfigFileType, and other beans are instantiated from Class. toLoad and toUnload use the APP
 * prefix with no contribution name.
 */
package com.allavan.common.management.mbean;

import com.allavan.common.config.mbean.AbstractConfigurationHandler;
import com.allavan.common.config.mbean.Config;
import com.allavan.common.config.mbean.IConfigHandler;
import com.allavan.infra.config.Configuration;
import com.allavan.runtime.core.ApplicationContext;
import com.allavan.runtime.core.TraceLoggerFactory;
import com.allavan.system.logging.LogRepository;
import com.allavan.system.logging.Logger;
import com.allavan.system.management.ObjectNameFactory;
import com.allavan.system.utility.StringUtil;
import com.peldelia.ext.system.logging.LogRepositoryWeakMap;
import com.peldelia.ext.system.management.LocalMBeanServerFactory;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.management.MBeanServer;
import javax.management.ObjectName;

import org.apache.log4j.LogManager;

public class AppMbeanConfigHandler extends AbstractConfigurationHandler<MbeanConfigModel> {

    private static Logger log = TraceLoggerFactory.getLogger(AppMbeanConfigHandler.class);
    
    public AppMbeanConfigHandler(Configuration[] configs) {
        super(configs);
    }
    
    public AppMbeanConfigHandler(String[] fileLoactions) {
        super(fileLoactions);
    }
    
    @Override
    public MbeanConfigModel toModel(Configuration.Module[] modules) {
        MbeanConfigModel model = new MbeanConfigModel();
        // Type and Class become dedicated fields, and every other value name becomes a free-form
        // attribute. A group with Type, Class and Handler yields one bean with one attribute.
        for (Configuration.Group group : modules[0].getGroups().values()) {
            MbeanConfigModel.MbeanModel mbeanModel = new MbeanConfigModel.MbeanModel(group.getName());
            for (String key : group.valueNames()) {
                if ("Type".equals(key)) {
                    mbeanModel.setMbeanType(group.getConfigValue("Type"));
                } else if ("Class".equals(key)) {
                    mbeanModel.setMbeanClass(group.getConfigValue("Class"));
                } else {
                    mbeanModel.put(key, group.getConfigValue(key));
                }
            }
            model.putMbeanModel(mbeanModel);
        }
        return model;
    }
    
    @Override
    public void toModule(MbeanConfigModel model, Configuration.Module[] modules) {
        if (model != null) {
            Set<String> moduleMbenaNames = new HashSet<String>();
            // Starts from all existing group names and removes each one the model still holds, so
            // what remains are beans dropped from the model. Those groups are then deleted from
            // every module, not only the first.
            moduleMbenaNames.addAll(Arrays.asList(modules[0].groupNames()));
            for (String mbeanName : model.mbeanKeySet()) {
                MbeanConfigModel.MbeanModel mbeanModel = model.getMbeanModel(mbeanName);
                modules[0].setValue(mbeanName, "Type", mbeanModel.getMbeanType() );
                modules[0].setValue(mbeanName, "Class", mbeanModel.getMbeanClass() );
                for (String key : mbeanModel.keySet()) {
                    modules[0].setValue(mbeanName, key, mbeanModel.get(key));
                }
                moduleMbenaNames.remove(mbeanName);
            }
            for (String mbeanName : moduleMbenaNames) {
                for (Configuration.Module module : modules) {
                    module.deleteGroup(mbeanName);
                }
            }
        }
    }
    
    
    // 注册的ObjectName，按 前缀 + 贡献包名 分组
    private static Map<String, Set<ObjectName>> objectNameSetMap = new HashMap<String, Set<ObjectName>>();
    /**
     * Key prefixes for objectNameSetMap. The application's beans are stored under "APP", and a
     * contribution's beans under "CONTRIBUTION:" plus its name.
     */
    protected static final String APP_PREFIX = "APP";
    protected static final String CONTRIBUTION_PREFIX = "CONTRIBUTION:";

    @Override
    public void toLoad(MbeanConfigModel model) {
    	doToLoad(APP_PREFIX, null, model);	
    }
    
    protected void doToLoad(String prefix, String contributionName, MbeanConfigModel model) {
        if (model != null) {
            // All beans of one call share the application name, the base handler's configuration
            // directory and the local MBean server.
            String appName = ApplicationContext.getInstance().getAppName();
            // 配置文件所在的应用程序路径
            String configPath = getConfigDirPath();
            MBeanServer mbs = LocalMBeanServerFactory.getLocalMBeanServer();
            Set<ObjectName> ObjectNameSet = new HashSet<ObjectName>();
            for (String mbeanName : model.mbeanKeySet()) {
                MbeanConfigModel.MbeanModel mbeanModel = model.getMbeanModel(mbeanName);
                String type = mbeanModel.getMbeanType();
                String clazzName = mbeanModel.getMbeanClass();
                Object object = null;
                if (StringUtil.isNullOrBlank(type)) {
                    //类型为空时默认为other类型
                    type = "other";
                }
                try {
                    // Any type containing "config" in any case, such as "AppConfig", becomes a
                    // Config bean. Its handler class is built with a constructor chosen by
                    // ConfigFileType, and an unmatched ConfigFileType leaves the handler null.
                    if (type.toLowerCase().indexOf("config") != -1) {
                        //含有config的类型归为config类型
                        type = "config";
                        String handlerClass = mbeanModel.get("Handler");
                        String configFileType = mbeanModel.get("ConfigFileType");
                        IConfigHandler<?> handler = null;
                        if (configFileType.equals("config")) {
                        	// The "config" file type reuses this handler's own Configuration array
                        	// rather than a file path.
                        	handler = (IConfigHandler<?>) Class.forName(handlerClass).getConstructor(Configuration[].class)
                                    .newInstance(new Object[]{_configs});
                        } else if (configFileType.equals("applog")) { // 先在配置目录下查找日志文件，不存在时使用应用配置目录
                            String logFile = mbeanModel.get("LogFile");
                            String logFileName = new File(configPath, logFile).getAbsolutePath();
                            if(! new File(logFileName).exists()){
                                logFileName = ApplicationContext.getInstance().getApplicationConfigPath() + "/" + logFile;
                            }
                            handler = (IConfigHandler<?>) Class.forName(handlerClass).getConstructor(String.class)
                                    .newInstance(logFileName);
                            // 应用的日志（log4j默认仓库）按这个文件配置
                            LogRepositoryWeakMap.put(logFileName, new LogRepository(logFileName, LogManager.getLoggerRepository()));
                        } else if (configFileType.equals("log")) {
                            String logFileName = new File(configPath, "log4j-contribution.xml").getAbsolutePath();
                            handler = (IConfigHandler<?>) Class.forName(handlerClass).getConstructor(String.class)
                                    .newInstance(logFileName);
                        } else if (configFileType.equals("csilog")) {
                            String logFileName = new File(configPath, "log4j-csi.xml").getAbsolutePath();
                            handler = (IConfigHandler<?>) Class.forName(handlerClass).getConstructor(String.class)
                                    .newInstance(logFileName);
                        } else if (configFileType.equals("handlerAccess")) { //请求链路配置文件
                            String handlerAccessFileName = new File(configPath, "handler-access.xml").getAbsolutePath();
                            handler = (IConfigHandler<?>) Class.forName(handlerClass).getConstructor(String.class)
                                    .newInstance(handlerAccessFileName);
                        }
                        object = new Config(handler);
                    } else {
                        // 现在只有四种类型 other,config,management,monitor,
                        if (type.toLowerCase().indexOf("management") != -1) {
                            type = "management";
                        } else if (type.toLowerCase().indexOf("monitor") != -1) {
                            type = "monitor";
                        } else {
                            type = "other";
                        }
                        // Non-config beans need a public no-argument constructor on Class. Type
                        // only picks the category used in the ObjectName.
                        object = Class.forName(clazzName).newInstance();
                    }
                    ObjectName objectName = ObjectNameFactory
                            .buildObjectName(type, appName, contributionName, mbeanName);
                    // A bean already registered under the same name, for instance from an earlier
                    // load without an unload, is replaced. The set stores the name the server
                    // returns.
                    if (mbs.isRegistered(objectName)) {
                        mbs.unregisterMBean(objectName); // 防止重复注册
                        ObjectNameSet.remove(objectName);
                    }
                    ObjectNameSet.add(mbs.registerMBean(object, objectName).getObjectName());
                } catch (Exception e) {
                    log.error("[mbeanName={0},mbeanClass={1}] cannot register!", new Object[]{ mbeanName, clazzName },e);
                }
                
            }
            // A null contribution name is keyed as the empty string, so the application's set
            // lives under "APP".
            if (contributionName == null)
                contributionName = "";
            
            // A second load with the same key replaces the earlier set, so names found only in the
            // earlier set are no longer tracked for unload.
            objectNameSetMap.put(prefix + contributionName, ObjectNameSet);
        }
    }

    @Override
    public void toUnload() {
    	doToUnload(APP_PREFIX, null);
    }
    
    protected void doToUnload(String prefix, String contributionName) {
        if (contributionName == null)
            contributionName = "";
        MBeanServer mbs = LocalMBeanServerFactory.getLocalMBeanServer();
        Set<ObjectName> objectNameSet = objectNameSetMap.get(prefix + contributionName);
        // Unregister errors, such as a bean that is already gone, are ignored, so one failure does
        // not stop the rest. The map entry is removed even when no set was recorded.
        if (objectNameSet != null) {
            for (ObjectName name : objectNameSet) {
                try {
                    mbs.unregisterMBean(name);
                } catch (Exception ignore) {
                	// Do Nothing
                }
            }
            objectNameSet.clear(); 
        }
        objectNameSetMap.remove(prefix + contributionName);
    }
    
}
