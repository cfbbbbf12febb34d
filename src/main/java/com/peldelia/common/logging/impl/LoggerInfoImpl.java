/*
 * Implements ILoggerInfo mostly by delegating to LoggerInfoHelper's static methods. The
 * application name comes from ApplicationContext instead. The engine logger holder is kept on the
 * top entry of the current context stack. No state lives in the instance. Each context-name getter
 * builds a fresh LoggerContext from the stack, so reading several fields walks the stack once per
 * field.
 */
package com.peldelia.common.logging.impl;

import com.allavan.data.datacontext.ContextStack;
import com.allavan.data.datacontext.DataContextManager;
import com.allavan.data.datacontext.IDataContext;
import com.allavan.runtime.core.ApplicationContext;
import com.peldelia.ext.common.logging.EngineLoggerHolder;
import com.peldelia.ext.common.logging.ILoggerInfo;

/**
 * 日志上下文信息实现类.
 */
public class LoggerInfoImpl implements ILoggerInfo{

    /**
     * @see com.peldelia.ext.common.logging.ILoggerInfo#getEngineLoggerName(java.lang.String).
     */
    public String getEngineLoggerName(String loggerType) {
        return LoggerInfoHelper.getEngineLoggerName(loggerType);
    }

    /**
     * @see com.peldelia.ext.common.logging.ILoggerInfo#getLoggerUniqueID().
     */
    public String getLoggerUniqueID() {
        return LoggerInfoHelper.getLoggerUniqueID();
    }

    /**
     * @see com.peldelia.ext.common.logging.ILoggerInfo#getCurrentUserInfo().
     */
    public String[] getCurrentUserInfo() {
        return LoggerInfoHelper.getCurrentUserInfo();
    }
    
    /**
     * @see com.peldelia.ext.common.logging.ILoggerInfo#getContextXmlString(com.allavan.data.datacontext.IDataContext).
     */
    public String getContextXmlString(IDataContext context){
        // Both getContextXmlString overloads reach the same helper method, which treats any object
        // alike and adds the pageflow part only for pageflow runtime contexts.
        return LoggerInfoHelper.getContextXmlString(context);
    }
    
    /**
     * @see com.peldelia.ext.common.logging.ILoggerInfo#getContextXmlString(java.lang.Object).
     */
    public String getContextXmlString(Object context){
        return LoggerInfoHelper.getContextXmlString(context);
    }

    /**
     * @see com.peldelia.ext.common.logging.ILoggerInfo#getAppName().
     */
    public String getAppName() {
        return ApplicationContext.getInstance().getAppName();
    }
    
    /**
     * @see com.peldelia.ext.common.logging.ILoggerInfo#getContextQName().
     */
    public String getContextQName() {
        // The value reflects the context stack at the moment of the call; it is not remembered
        // between calls.
        return LoggerInfoHelper.getCurrentLoggerContext().getContextQName();
    }
    
    /**
     * @see com.peldelia.ext.common.logging.ILoggerInfo#getContextAliasName().
     */
    public String getContextAliasName() {
        // getCurrentLoggerContext does not set an alias name, so this returns whatever
        // LoggerContext holds when it is newly constructed.
        return LoggerInfoHelper.getCurrentLoggerContext().getContextAliasName();
    }
    
    /**
     * @see com.peldelia.ext.common.logging.ILoggerInfo#getContextParentQName().
     */
    public String getContextParentQName() {
        return LoggerInfoHelper.getCurrentLoggerContext().getContextParentQName();
    }
    
    /**
     * @see com.peldelia.ext.common.logging.ILoggerInfo#getContextActionName().
     */
    public String getContextActionName() {
        return LoggerInfoHelper.getCurrentLoggerContext().getContextActionName();
    }

    /**
     * @see com.peldelia.ext.common.logging.ILoggerInfo#getContextParentActionName().
     */
    public String getContextParentActionName() {
        return LoggerInfoHelper.getCurrentLoggerContext().getContextParentActionName();
    }

    /**
     * @see com.peldelia.ext.common.logging.ILoggerInfo#getCurrentEngineLoggerHolder().
     */
    public EngineLoggerHolder getCurrentEngineLoggerHolder() {
        // With a null or empty stack, a new holder is returned on each call and stored nowhere, so
        // anything put on it is not seen by later calls. Otherwise the holder is created lazily
        // and attached to the top context. Repeated calls under the same top context then return
        // the same holder until that context is popped.
        EngineLoggerHolder holder = null;
        ContextStack contextStack = DataContextManager.current().getContextStack();
        if (contextStack == null || contextStack.size() == 0) {
            holder = new EngineLoggerHolder();
        } else {
            holder = (EngineLoggerHolder) contextStack.peek().getEngineLoggerHolder();
            if (holder == null) {
                holder = new EngineLoggerHolder();
                contextStack.peek().setEngineLoggerHolder(holder);
            }
        }
        return holder;
    }

}
