/*
 * Runtime exception carrying an error code, with a message built as "[code]" followed by the
 * formatted text. Every constructor except the cause-only one funnels into the four-argument form,
 * which builds the message before storing the code.
 */
package com.allavan.system.exception;

import java.text.MessageFormat;

/**
 * 带错误码的运行时异常；消息中的{0}、{1}等由参数填充。
 */
public class EOSRuntimeException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    private final String code;

    public EOSRuntimeException(String code) {
        this(code, null, null, null);
    }

    public EOSRuntimeException(String code, Object[] params) {
        this(code, null, params, null);
    }

    public EOSRuntimeException(String code, String message) {
        this(code, message, null, null);
    }

    public EOSRuntimeException(String code, String message, Object[] params) {
        this(code, message, params, null);
    }

    public EOSRuntimeException(String code, Throwable cause) {
        this(code, null, null, cause);
    }

    public EOSRuntimeException(String code, Object[] params, Throwable cause) {
        this(code, null, params, cause);
    }

    public EOSRuntimeException(String code, String message, Throwable cause) {
        this(code, message, null, cause);
    }

    public EOSRuntimeException(String code, String message, Object[] params, Throwable cause) {
        super(buildMessage(code, message, params), cause);
        this.code = code;
    }

    public EOSRuntimeException(Throwable cause) {
        super(cause);
        // getCode returns null, and the message comes from the cause as
        // RuntimeException(Throwable) does it.
        this.code = null;
    }

    private static String buildMessage(String code, String message, Object[] params) {
        StringBuilder text = new StringBuilder("[").append(code).append("]");
        if (message != null && message.length() > 0) {
            // Params are applied through MessageFormat only when a message exists: message "file
            // {0} missing" with params {"a.xml"} and code E1 gives "[E1] file a.xml missing".
            text.append(' ').append(params == null ? message : MessageFormat.format(message, params));
        } else if (params != null && params.length > 0) {
            text.append(' ').append(java.util.Arrays.toString(params));
        }
        return text.toString();
    }

    public String getCode() {
        return code;
    }
}
