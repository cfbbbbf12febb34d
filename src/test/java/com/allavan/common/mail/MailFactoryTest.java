/*
 * Checks that mail settings loaded from an XML config reach MailFactory and are used for real SMTP
 * sends. The handler helper writes a Mail module with a single Default group, and the test loads
 * and applies it. It then builds simple, multipart and HTML emails from the factory and sends them
 * to an in-process GreenMail SMTP server. The test relies on each factory instance taking the
 * settings most recently applied, which is why the wrong-password check loads and applies again
 * before creating its email.
 */
package com.allavan.common.mail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.allavan.common.mail.mbean.MailConfigHandler;
import com.allavan.common.mail.mbean.MailConfigModel;

import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.mail.internet.MimeMessage;
import javax.mail.util.ByteArrayDataSource;

import org.apache.commons.mail.EmailException;
import org.apache.commons.mail.HtmlEmail;
import org.apache.commons.mail.MultiPartEmail;
import org.apache.commons.mail.SimpleEmail;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

public class MailFactoryTest {

    /**
     * Gives each test a fresh directory, so the config file written by handler is removed
     * afterwards and never shared between tests.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private MailConfigHandler handler(int port, String password) throws Exception {
        File file = new File(folder.getRoot(), "user-config.xml");
        Files.write(file.toPath(), ("<configuration><module name='Mail' handler='" + MailConfigHandler.class.getName()
                + "'><group name='Default'><configValue key='Host'>127.0.0.1</configValue>"
                + "<configValue key='Port'>" + port + "</configValue><configValue key='UserName'>mailer</configValue>"
                + "<configValue key='Password'>" + password + "</configValue></group></module></configuration>")
                .getBytes(StandardCharsets.UTF_8));
        return new MailConfigHandler(new String[] { file.getPath() });
    }

    @Test
    public void emailsSentWithTheLoadedSettingsReachTheServerWithAuthentication() throws Exception {
        // Binding port 0 lets the operating system pick a free port, and closing the socket at
        // once frees it for GreenMail to bind on the next line.
        ServerSocket socket = new ServerSocket(0);
        int port = socket.getLocalPort();
        socket.close();
        GreenMail greenMail = new GreenMail(new ServerSetup(port, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
        // Registers the only account the server accepts: login mailer with password pw, matching
        // what handler(port, "pw") writes.
        greenMail.setUser("mailer@example.com", "mailer", "pw");
        greenMail.start();
        try {
            MailConfigHandler handler = handler(port, "pw");
            // The assertion proves the Port value was read from the file rather than taken from a
            // default.
            MailConfigModel model = handler.doLoad();
            assertEquals(port, model.getPort());
            // Applying the model is what makes every email created afterwards target the GreenMail
            // port with the mailer credentials.
            handler.doApply(model);

            SimpleEmail simple = MailFactory.getSimpleEmailInstance();
            simple.setFrom("app@example.com").setSubject("simple").setMsg("plain text").addTo("to@example.com");
            simple.send();
            MultiPartEmail multi = MailFactory.getMultiEmailInstance();
            multi.setFrom("app@example.com").setSubject("multi").setMsg("with attachment").addTo("to@example.com");
            // The attachment is built in memory, and its file name a.txt is what the later
            // whole-message check looks for.
            multi.attach(new ByteArrayDataSource("attached", "text/plain"), "a.txt", "a file");
            multi.send();
            HtmlEmail html = MailFactory.getHtmlEmailInstance();
            html.setHtmlMsg("<b>html</b>").setFrom("app@example.com").setSubject("html").addTo("to@example.com");
            html.send();

            MimeMessage[] received = greenMail.getReceivedMessages();
            assertEquals(3, received.length);
            // Messages are indexed in send order: 0 is the simple, 1 the multipart and 2 the HTML
            // email.
            assertEquals("simple", received[0].getSubject());
            assertTrue(GreenMailUtil.getBody(received[0]).contains("plain text"));
            assertEquals("multi", received[1].getSubject());
            // getWholeMessage is used instead of getBody because the attachment name sits in a
            // MIME part header, not in the text body.
            assertTrue(GreenMailUtil.getWholeMessage(received[1]).contains("a.txt"));
            assertEquals("html", received[2].getSubject());
            assertTrue(GreenMailUtil.getWholeMessage(received[2]).contains("<b>html</b>"));

            // the user is really authenticated: a wrong password is refused
            handler = handler(port, "wrong");
            // Loads and applies a config that differs only in its password, replacing the working
            // settings for emails created after this.
            handler.doApply(handler.doLoad());
            SimpleEmail refused = MailFactory.getSimpleEmailInstance();
            refused.setFrom("app@example.com").setSubject("refused").setMsg("x").addTo("to@example.com");
            try {
                // GreenMail knows mailer only with password pw, so authentication fails and
                // commons-email reports it as an EmailException.
                refused.send();
                fail("a wrong password must be refused");
            } catch (EmailException expected) {
            }
            // The count is still 3, so the refused message was never delivered.
            assertEquals(3, greenMail.getReceivedMessages().length);
        } finally {
            // Stopping in finally releases the SMTP port even when an assertion fails.
            greenMail.stop();
        }
    }
}
