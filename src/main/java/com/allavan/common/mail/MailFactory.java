/*
 * Static, non-instantiable entry point that hands out SimpleEmail, MultiPartEmail and HtmlEmail
 * instances from EmailCache. Each getter is synchronized on the MailFactory class, so calls from
 * different threads run one at a time.
 */
package com.allavan.common.mail;

import com.peldelia.common.mail.impl.EmailCache;

import org.apache.commons.mail.HtmlEmail;
import org.apache.commons.mail.MultiPartEmail;
import org.apache.commons.mail.SimpleEmail;

/**
 * 
 * Mail EMAIL 工厂
 * 
 */
public class MailFactory {

    private MailFactory() {
    }

    public static synchronized SimpleEmail getSimpleEmailInstance() {
        return EmailCache.getSimpleEmailInstance();
    }

    public static synchronized MultiPartEmail getMultiEmailInstance() {
        return EmailCache.getMultiEmailInstance();
    }

    public static synchronized HtmlEmail getHtmlEmailInstance() {
        return EmailCache.getHtmlEmailInstance();
    }
}
