/*
 * Composes and sends one MIME email at a time over a JavaMail session built from given properties
 * or from NConfig. Callers set the sender, recipients, subject, body and any attachments or inline
 * images on the current message, then call send. send wraps the body and every added part into one
 * multipart, stamps the date, transmits, and on success calls init to start a fresh message. The
 * session, charset and address-check flag outlive each message; the message, body part and part
 * list do not.
 */
package any.util.mail;

import any.core.config.NConfig;

import java.util.ArrayList;
import java.util.Date;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.internet.MimeUtility;

public class NMailSender {

    /**
     * When true, addRecipients validates each address with NMailAddressChecker and throws on a
     * failure.
     */
    private boolean addressCheckEnable;
    /**
     * Used for personal names, the subject, the body content type and encoded attachment names.
     */
    private final String charset;
    private final Session session;
    private MimeMessage mimeMessage;
    /**
     * The single body; each setBodyContent call replaces it.
     */
    private MimeBodyPart mimeBodyPart;
    /**
     * Attachments and inline images as MimeBodyPart objects, kept in the order they were added for
     * send.
     */
    private ArrayList mimeBodyPartList;
    private String bodyContent;

    public NMailSender() {
        this(null, null);
    }

    public NMailSender(NMailAuthenticator nMailAuthenticator) {
        this(null, nMailAuthenticator);
    }

    public NMailSender(Properties prop) {
        this(prop, null);
    }

    public NMailSender(Properties prop, NMailAuthenticator nMailAuthenticator) {

        Properties sessionProp;
        if (prop == null) {

            sessionProp = new Properties();

            // 서버
            sessionProp.setProperty("mail.smtp.host", NConfig.getString("/anyworks/mail/smtp-host", "127.0.0.1"));
            sessionProp.setProperty("mail.smtp.port", NConfig.getString("/anyworks/mail/smtp-port", "25"));

            // 인증
            sessionProp.setProperty("mail.smtp.auth", NConfig.getString("/anyworks/mail/smtp-auth/enable", "false"));

            // TLS (STARTTLS)
            sessionProp.setProperty("mail.smtp.starttls.enable", NConfig.getString("/anyworks/mail/smtp-auth/tls-enable", "false"));  
            
        } else {
            sessionProp = prop;
        }

        NMailAuthenticator sessionAuthenticator;
        // A caller's authenticator is always used when given. Otherwise the config auth flag
        // decides, read even when prop was supplied; with the flag off the session gets a null
        // authenticator.
        if (nMailAuthenticator == null && NConfig.getBoolean("/anyworks/mail/smtp-auth/enable")) {

            sessionAuthenticator = new NMailAuthenticator(NConfig.getString("/anyworks/mail/smtp-auth/username"),
                    NConfig.getString("/anyworks/mail/smtp-auth/password"));

        } else {
            sessionAuthenticator = nMailAuthenticator;
        }

        // getInstance builds a new session for this sender rather than the JVM-wide default one,
        // so setDebug here affects only this sender.
        this.session = Session.getInstance(sessionProp, sessionAuthenticator);

        this.session.setDebug(NConfig.getBoolean("/anyworks/mail/debug"));

        this.addressCheckEnable = NConfig.getBoolean("/anyworks/mail/addr-check/enable");

        // Falls back to the framework's general charset when no mail charset is configured.
        this.charset = NConfig.getString("/anyworks/mail/charset", NConfig.getCharsetName());

        init();
    }

    /**
     * Drops the current message, body part and attachments; bodyContent is left as is, so
     * getBodyContent still returns the last body after send.
     */
    public void init() {

        this.mimeMessage = null;
        this.mimeBodyPart = null;
        this.mimeBodyPartList = null;

        this.mimeMessage = new MimeMessage(session);
        this.mimeBodyPartList = new ArrayList();

    }

    public boolean isDebug() {
        return this.session.getDebug();
    }

    public void setDebug(boolean debug) {
        this.session.setDebug(debug);
    }

    public boolean isAddressCheckEnable() {
        return addressCheckEnable;
    }

    public void setAddressCheckEnable(boolean addressCheckEnable) {
        this.addressCheckEnable = addressCheckEnable;
    }

    public MimeMessage getMessage() {
        return this.mimeMessage;
    }

    /**
     * Returns null when no sender is set, because getFormatAddress maps a null array to null, and
     * also on MessagingException.
     */
    public String getFrom() {
        try {
            return getFormatAddress((InternetAddress[]) this.mimeMessage.getFrom());
        } catch (MessagingException e) {
            return null;
        }
    }

    public void setFrom(String fromAddress) throws Exception {
        setFrom(fromAddress, null);
    }

    public void setFrom(String fromAddress, String personal) throws Exception {
        this.mimeMessage.setFrom(new InternetAddress(fromAddress, personal, charset));
    }

    public void addTo(String toAddress) throws Exception {
        addTo(toAddress, null);
    }

    /**
     * Adds to the existing To list rather than replacing it; call once per address.
     */
    public void addTo(String toAddress, String personal) throws Exception {
        addRecipients(toAddress, personal, Message.RecipientType.TO);
    }

    public void addCc(String ccAddress) throws Exception {
        addCc(ccAddress, null);
    }

    public void addCc(String ccAddress, String personal) throws Exception {
        addRecipients(ccAddress, personal, Message.RecipientType.CC);
    }

    public void addBcc(String bccAddress, String personal) throws Exception {
        addBcc(bccAddress);
    }

    public void addBcc(String bccAddress) throws Exception {
        //personal bcc의 경우 노출. 따라서 BCC address만 사용.
        addRecipients(bccAddress, null, Message.RecipientType.BCC);
    }

    public String getRecipients(Message.RecipientType recipientType) {
        try {
            return getFormatAddress((InternetAddress[]) this.mimeMessage.getRecipients(recipientType));
        } catch (MessagingException e) {
            return null;
        }
    }

    /**
     * Each call adds exactly one address. The checker runs only when checking is enabled, and on
     * failure its last message becomes the thrown exception's text.
     */
    public void addRecipients(String recipient, String personal, Message.RecipientType recipientType)
            throws Exception {

        NMailAddressChecker check = new NMailAddressChecker();

        if (this.addressCheckEnable && !check.check(recipient)) {
            throw new Exception(check.getLastMessage());
        }

        InternetAddress[] address = {new InternetAddress(recipient, personal, charset)};
        this.mimeMessage.addRecipients(recipientType, address);
    }

    /**
     * Joins addresses with ", ", bracketing each address and prefixing a non-empty personal name:
     * [(personal "Sales", address A), (no personal, address B)] gives "Sales <A>, <B>". A null or
     * empty array returns null, not an empty string.
     */
    public String getFormatAddress(InternetAddress[] address) {

        if (address == null || address.length == 0) {
            return null;
        }

        StringBuffer addrBuffer = new StringBuffer();
        int count = address.length;
        for (int i = 0; i < count; i++) {

            addrBuffer.append((i == 0 ? "" : ", "));
            if (address[i].getPersonal() == null || address[i].getPersonal().equals("")) {
                addrBuffer.append("<" + address[i].getAddress() + ">");
            } else {
                addrBuffer.append(address[i].getPersonal()).append(" <")
                        .append(address[i].getAddress()).append(">");
            }
        }

        return addrBuffer.toString();
    }

    public String getSubject() {
        try {
            return this.mimeMessage.getSubject();
        } catch (MessagingException e) {
            return null;
        }
    }

    public void setSubject(String subject)
            throws Exception {
        this.mimeMessage.setSubject(subject, charset);
    }

    public String getBodyContent() {
        return this.bodyContent;
    }

    public void setBodyHtml(String bodyContent)
            throws Exception {
        setBodyContent(bodyContent, true);
    }

    public void setBodyText(String bodyContent)
            throws Exception {
        setBodyContent(bodyContent, false);
    }

    /**
     * Replaces any earlier body. With charset UTF-8 and isHtml true the type becomes "text/html;
     * charset=utf-8"; the transfer encoding comes from config and defaults to quoted-printable.
     */
    public void setBodyContent(String bodyContent, boolean isHtml)
            throws Exception {

        this.bodyContent = bodyContent;

        MimeBodyPart mbp = new MimeBodyPart();

        // set contents
        mbp.setContent(this.bodyContent,
                "text/" + (isHtml ? "html" : "plain") + "; charset=" + this.charset.toLowerCase());

        //바디의 컨텐츠 전송형태 지정
        mbp.setHeader("Content-Transfer-Encoding", NConfig.getString("/anyworks/mail/content-transfer-encoding", "quoted-printable"));

        this.mimeBodyPart = mbp;
    }

    public void addAttachFile(String pathname) throws Exception {
        addAttachFile(pathname, null);
    }

    /**
     * The display name defaults to the file's own name and is written as a B (base64) encoded word
     * in charset where needed, so non-ASCII names survive in the header.
     */
    public void addAttachFile(String pathname, String displayFileName)
            throws Exception {

        MimeBodyPart mbp = new MimeBodyPart();

        // create the attachment - type MimeBodyPart 
        FileDataSource fds = new FileDataSource(pathname);
        mbp.setDataHandler(new DataHandler(fds));

        // encode the file name so that non-ASCII names survive
        mbp.setFileName(MimeUtility.encodeText(displayFileName == null ? fds.getName() : displayFileName, this.charset, "B"));

        this.mimeBodyPartList.add(mbp);
    }

    /**
     * Despite the name it appends rather than replaces, so several images can be added; the
     * brackets around contentID form the Content-ID value that an HTML body refers to as
     * cid:contentID.
     */
    public void setEmbeddedImage(String contentID, String imagePath) throws Exception {

        MimeBodyPart mbp = new MimeBodyPart();

        FileDataSource fds = new FileDataSource(imagePath);
        mbp.setDataHandler(new DataHandler(fds));

        mbp.setHeader("Content-ID", "<" + contentID + ">");

        this.mimeBodyPartList.add(mbp);
    }

    /**
     * The multipart holds the body first, then attachments and images in the order they were
     * added.
     */
    public void send() throws Exception {

        // add the Multipart to the message
        Multipart mp = new MimeMultipart();

        if (this.mimeBodyPart != null) {
            mp.addBodyPart(this.mimeBodyPart);
        }

        for (int i = 0; i < this.mimeBodyPartList.size(); i++) {
            mp.addBodyPart((MimeBodyPart) this.mimeBodyPartList.get(i));
        }

        // set the Date: header
        this.mimeMessage.setSentDate(new Date());

        // send the email
        this.mimeMessage.setContent(mp);
        // If sending throws, init below is never reached, so the message and its parts remain for
        // another attempt or inspection.
        Transport.send(this.mimeMessage);

        init();
    }
}
