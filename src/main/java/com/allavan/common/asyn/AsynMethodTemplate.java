/*
 * Turns a target class name, method name and argument array into a PortableInput and passes it,
 * with a callback, to the IAsynInvoker given at construction. The invoker's handle is returned as
 * is. invoke always builds the input through the protected createInput, so a subclass can override
 * that one method to attach extra properties before the invoker sees the input. The invoker is
 * fixed for the template's lifetime and shared by every call.
 */
package com.allavan.common.asyn;

import com.allavan.system.method.IPortableInput;

import java.util.HashMap;
import java.util.Map;

/**
 * 异步方法调用模板：由目标类名、方法名和参数构造调用输入，交给异步调用器执行。
 */
public class AsynMethodTemplate {

    /**
     * Receives every input this template builds; set once and never replaced.
     */
    private final IAsynInvoker invoker;

    public AsynMethodTemplate(IAsynInvoker invoker) {
        this.invoker = invoker;
    }

    /**
     * 异步调用目标类的方法（实例方法时以无参构造的新实例调用），结束时通知callback（可为null）。
     */
    public IAsynHandler invoke(String targetName, String methodName, Object[] args, IAsynCallback callback) {
        // createInput runs on the calling thread before the invoker is reached, so any property an
        // override adds is computed there.
        return invoker.call(createInput(targetName, methodName, args), callback);
    }

    /**
     * 构造调用输入，子类可加入属性。
     */
    protected IPortableInput createInput(String targetName, String methodName, Object[] args) {
        return new PortableInput(targetName, methodName, args);
    }

    /**
     * 调用输入。
     */
    public static class PortableInput implements IPortableInput {

        private static final long serialVersionUID = 1L;

        private final String targetName;

        private final String methodName;

        private final Object[] args;

        /**
         * Each input has its own map, so properties set on one input never show up on another.
         */
        private final Map<String, Object> properties = new HashMap<String, Object>();

        public PortableInput(String targetName, String methodName, Object[] args) {
            this.targetName = targetName;
            this.methodName = methodName;
            // A null args becomes an empty array, so getArgs never returns null. A non-null array
            // is kept as passed, so later changes by the caller show through.
            this.args = args == null ? new Object[0] : args;
        }

        public String getTargetName() {
            return targetName;
        }

        public String getMethodName() {
            return methodName;
        }

        public Object[] getArgs() {
            return args;
        }

        /**
         * Setting a key again replaces its value; getProperty returns null for a key that was
         * never set.
         */
        public void setProperty(String key, Object value) {
            properties.put(key, value);
        }

        public Object getProperty(String key) {
            return properties.get(key);
        }
    }
}
