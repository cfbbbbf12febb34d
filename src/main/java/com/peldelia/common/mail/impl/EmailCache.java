/*
 * Keeps SMTP host, port, user and password in static fields, and creates new Commons Email objects
 * (simple, multipart, HTML) preset with them. The setters must run before a factory call for their
 * values to apply. Each factory call returns a new object that the caller owns.
 */
package com.peldelia.common.mail.impl;

import org.apache.commons.mail.Email;
import org.apache.commons.mail.HtmlEmail;
import org.apache.commons.mail.MultiPartEmail;
import org.apache.commons.mail.SimpleEmail;

public class EmailCache {
    private static String hostName;
    private static int port;
    private static String user;
    private static String password;
    
    /**
     * The three factories share the class lock, so they do not configure mails concurrently with
     * each other.
     */
    public static synchronized SimpleEmail getSimpleEmailInstance(){
        SimpleEmail mail = new SimpleEmail();
        setMailProperty(mail);
        return mail;
    }
    public static synchronized MultiPartEmail getMultiEmailInstance(){
        MultiPartEmail mail = new MultiPartEmail();
        setMailProperty(mail);
        return mail;
    }
    public static synchronized HtmlEmail getHtmlEmailInstance(){
        HtmlEmail mail = new HtmlEmail();
        setMailProperty(mail);
        return mail;
    }
    
    /**
     * Unset values are skipped so Email keeps its own defaults: a null host, a port of 0 (the int
     * default), or a null user. When a user is set, authentication also uses the current password,
     * which may be null.
     */
    private static void setMailProperty(Email mail){
        if(getHostName()!=null){
            mail.setHostName(getHostName());
        }
        if(getPort()!=0){
            mail.setSmtpPort(getPort());
        }
        if(getUser()!=null){
            mail.setAuthentication(getUser(), getPassword());
        }
    }
    public static String getHostName() {
        return hostName;
    }
    public static void setHostName(String hostName) {
        EmailCache.hostName = hostName;
    }
    public static int getPort() {
        return port;
    }
    public static void setPort(int port) {
        EmailCache.port = port;
    }
    public static String getUser() {
        return user;
    }
    public static void setUser(String user) {
        EmailCache.user = user;
    }
    public static String getPassword() {
        return password;
    }
    public static void setPassword(String password) {
        EmailCache.password = password;
    }
}
