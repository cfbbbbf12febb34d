/*
 * Appends a throwable's description and every stack frame, each followed by the separator, then
 * recurses into its cause chain in order.
 */
package com.peldelia.common.connection.impl;

public class ThrowableHelper {
    
    public static void getSource(StringBuffer sb, Throwable t){
        getSource(sb, t, "->");
    }
    
	public static void getSource(StringBuffer sb, Throwable t, String splitString) {
		sb.append(t + splitString);
		StackTraceElement[] trace = t.getStackTrace();
		for (int i = 0; i < trace.length; i++)
			sb.append( "\tat " + trace[i]
					+ splitString);

		Throwable ourCause = t.getCause();
		if (ourCause != null)
			getSource(sb, ourCause, splitString);
	}

}
