/*
 * Records the nested execution contexts of one thread in push order, with the outermost at index 0
 * and the innermost at the end. Each instance also carries a random id that never changes.
 */
package com.allavan.data.datacontext;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * 一个线程中嵌套的执行上下文，栈底在前；一次请求有一个唯一标识。
 */
public class ContextStack {

    private final List<IDataContext> contexts = new ArrayList<IDataContext>();

    /**
     * A random UUID with its dashes removed gives 32 hex characters.
     */
    private final String uniqueID = UUID.randomUUID().toString().replace("-", "");

    public void push(IDataContext context) {
        contexts.add(context);
    }

    public IDataContext peek() {
        // On an empty stack this calls get(-1), which throws IndexOutOfBoundsException.
        return contexts.get(contexts.size() - 1);
    }

    public IDataContext get(int index) {
        return contexts.get(index);
    }

    public int size() {
        return contexts.size();
    }

    public String getUniqueID() {
        return uniqueID;
    }
}
