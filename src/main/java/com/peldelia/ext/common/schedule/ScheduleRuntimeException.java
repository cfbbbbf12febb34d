/*
 * Runtime exception for the schedule code. Every constructor passes its arguments unchanged to the
 * matching EOSRuntimeException constructor, so an error code can be combined with a message,
 * message arguments and a cause.
 */
package com.peldelia.ext.common.schedule;

import com.allavan.system.exception.EOSRuntimeException;

public class ScheduleRuntimeException extends EOSRuntimeException {
  
  private static final long serialVersionUID = 1585997288798210211L;
  
  public ScheduleRuntimeException(String errorCode) {
    super(errorCode);
  }
  public ScheduleRuntimeException(String errorCode, Object[] args) {
    super(errorCode,args);
  }
  public ScheduleRuntimeException(String errorCode, String message) {
    super(errorCode,message);
  }
  public ScheduleRuntimeException(String errorCode, String message,  Object[] args) {
    super(errorCode,message,args);
  }
  public ScheduleRuntimeException(String errorCode, Throwable cause) {
    super(errorCode,cause);
  }
  public ScheduleRuntimeException(String errorCode, Object[] args , Throwable cause) {
    super(errorCode,args,cause);
  }
  public ScheduleRuntimeException(String errorCode, String message , Throwable cause) {
    super(errorCode,message,cause);
  }
  public ScheduleRuntimeException(String errorCode, String message , Object[] args ,Throwable cause) {
    super(errorCode,message,args,cause);
  }
  /**
   * The only constructor without an error code; it wraps a cause alone.
   */
  public ScheduleRuntimeException(Throwable cause) {
    super(cause);
  }
}
