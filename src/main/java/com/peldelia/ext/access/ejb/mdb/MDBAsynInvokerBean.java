/*
 * Executes asynchronous calls that arrive on the invoke queue and replies on the result queue of
 * the requesting application. onMessage deserializes the request, runs it through the local method
 * caller, and always tries to send a reply. The reply carries either the return value or the
 * caught exception with a flag, which MDBAsynCallbackBean uses to fill the waiting ticket.
 */
package com.peldelia.ext.access.ejb.mdb;

import com.allavan.runtime.core.TraceLoggerFactory;
import com.allavan.system.logging.Logger;
import com.allavan.system.method.IPortableInput;
import com.allavan.system.utility.ObjectUtil;
import com.peldelia.common.asyn.impl.ThreadAsynInvoker;
import com.peldelia.ext.system.method.LocalMethodCaller;

import java.util.Properties;

import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.ObjectMessage;
import javax.jms.QueueConnection;
import javax.jms.QueueSession;
import javax.jms.Session;
import javax.naming.InitialContext;

import org.apache.commons.lang.SerializationUtils;

/**
 * 调用队列的接收者：在本应用中执行请求中的调用，把结果或异常带着同一票据（TICKET_ID）
 * 发到请求方应用的结果队列。
 */
public class MDBAsynInvokerBean implements MessageListener {

    private static Logger log = TraceLoggerFactory.getLogger(MDBAsynInvokerBean.class);

    public void onMessage(Message message) {
        IPortableInput input = null;
        Object result;
        boolean exception = false;
        try {
            input = (IPortableInput) SerializationUtils.deserialize((byte[]) ((ObjectMessage) message).getObject());
            result = ThreadAsynInvoker.run(LocalMethodCaller.getInstance(), input);
        } catch (Exception e) {
            // A failure to deserialize or to run the call is sent back as the result, so the
            // waiting caller receives the exception instead of timing out.
            result = e;
            exception = true;
        }
        try {
            // When the input could not be read there is no JNDI environment, and a null
            // environment makes InitialContext use its defaults.
            sendResult(message, input == null ? null : (Properties) input.getProperty(MDBAsynHelper.RESULT_JNDI_ENV),
                    result, exception);
        } catch (Exception e) {
            // Send failures are only logged; the caller's ticket then never completes.
            log.error("Send result error when Jms Asyn invoke!", e);
        }
    }

    /**
     * 用请求带来的JNDI环境（没有时用默认的）找到请求方应用的结果队列并发送结果。
     */
    private static void sendResult(Message request, Properties jndiEnvironment, Object result, boolean exception)
            throws Exception {
        String appName = request.getStringProperty(MDBAsynHelper.RESULT_APP_NAME);
        InitialContext ctx = new InitialContext(jndiEnvironment);
        QueueConnection conn = null;
        try {
            conn = MDBAsynHelper.lookupConnectionFactory(ctx, appName).createQueueConnection();
            QueueSession session = conn.createQueueSession(false, Session.AUTO_ACKNOWLEDGE);
            ObjectMessage message = session.createObjectMessage(ObjectUtil.object2Bytes(result));
            // Copying the request's ticket is what lets the result queue's listener find the
            // matching slot.
            message.setStringProperty("TICKET_ID", request.getStringProperty("TICKET_ID"));
            message.setBooleanProperty(MDBAsynCallbackBean.IS_EXCEPTION, exception);
            session.createSender(MDBAsynHelper.getResultQueueDestination(ctx, appName,
                    request.getStringProperty(MDBAsynHelper.RESULT_SERVER_TYPE))).send(message);
        } finally {
            if (conn != null) {
                conn.close();
            }
            ctx.close();
        }
    }
}
