/*
 * Sends one log file as an email attachment over JavaMail's SMTP transport to the host and port in
 * Constants. The message has a text part naming the file and an attachment part that streams it.
 * Transport.send delivers it and throws on any connection or delivery failure. SMTP authentication
 * is on only when MAIL_USER is non-empty; MyAuthenticator then supplies the credentials.
 */
package com.pelvaro.pda.utils;

import com.pelvaro.pda.common.Constants;

import java.io.File;
import java.util.Date;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.internet.MimeUtility;

/**
 * 发送邮件（异常日志压缩包作为附件），T为邮件服务器身份验证方式
 */
class SendEmail<T extends Authenticator> {

    // 发件账号、密码：邮件服务器要求验证时填写，为空时不验证
    private static final String MAIL_USER = "";
    private static final String MAIL_PASSWORD = "";
    // 发件人、收件人（服务器本机信箱）
    private static final String MAIL_FROM = "pda@localhost";
    private static final String MAIL_TO = "pdalog@localhost";

    /**
     * 发送带附件的邮件到 Constants.mail_host:mail_port，主题为附件文件名
     *
     * @param file 附件
     */
    public void send(File file) throws Exception {
        Properties props = new Properties();
        props.put("mail.transport.protocol", "smtp");
        props.put("mail.smtp.host", Constants.mail_host);
        props.put("mail.smtp.port", String.valueOf(Constants.mail_port));
        // The auth property is the string "true" or "false". With "false" the transport does not
        // authenticate, so the authenticator is not consulted.
        props.put("mail.smtp.auth", String.valueOf(MAIL_USER.length() > 0));
        // Session.getInstance builds a new session on each send rather than reusing the shared
        // default session.
        Session session = Session.getInstance(props, new MyAuthenticator(MAIL_USER, MAIL_PASSWORD));

        MimeMessage message = new MimeMessage(session);
        message.setFrom(new InternetAddress(MAIL_FROM));
        message.setRecipient(Message.RecipientType.TO, new InternetAddress(MAIL_TO));
        // Passing a charset makes setSubject encode the non-ASCII subject text for the header.
        message.setSubject("PDA异常日志 " + file.getName(), "UTF-8");
        message.setSentDate(new Date());

        Multipart multipart = new MimeMultipart();
        // 正文
        MimeBodyPart textPart = new MimeBodyPart();
        textPart.setText("PDA异常日志：" + file.getName(), "UTF-8");
        multipart.addBodyPart(textPart);
        // 附件
        MimeBodyPart filePart = new MimeBodyPart();
        filePart.setDataHandler(new DataHandler(new FileDataSource(file)));
        // encodeText turns a non-ASCII file name into an RFC 2047 encoded word so it survives in
        // the MIME header. A plain ASCII name passes through unchanged.
        filePart.setFileName(MimeUtility.encodeText(file.getName()));
        multipart.addBodyPart(filePart);

        message.setContent(multipart);
        message.saveChanges();
        Transport.send(message);
    }
}
