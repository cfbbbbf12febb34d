/*
 * Runtime exception for cache failures. It carries an error code and passes every argument
 * unchanged to its base runtime exception.
 */
package com.allavan.common.cache;

import com.allavan.system.exception.EOSRuntimeException;

/**
 * 缓存模块的运行时异常，错误码见 com.peldelia.ext.common.cache.ExceptionConstant.
 */
public class CacheRuntimeException extends EOSRuntimeException {

	private static final long serialVersionUID = -3402715532860180375L;

	public CacheRuntimeException(String errorCode, String message) {
		super(errorCode, message);
	}

	/**
	 * args go with placeholders such as {0} in message, the way CacheFactory uses them.
	 */
	public CacheRuntimeException(String errorCode, String message, Object[] args) {
		super(errorCode, message, args);
	}

	public CacheRuntimeException(String errorCode, String message, Object[] args, Throwable cause) {
		super(errorCode, message, args, cause);
	}
}
