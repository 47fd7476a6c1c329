/*
 * Checks NMailSender against a GreenMail SMTP server that the class starts once before all tests
 * and stops after them, using the host and port read from NConfig. One test sends an HTML mail
 * with an attachment to To, Cc and Bcc recipients, then checks the headers, the MIME parts and the
 * attached bytes of a received copy. The other test checks that malformed or display-name
 * addresses are rejected with specific messages and are not added.
 */
package any.util.mail;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import any.core.config.NConfig;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.mail.BodyPart;
import javax.mail.Message.RecipientType;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.internet.MimeUtility;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

public class NMailSenderTest {
	static GreenMail smtp;

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@BeforeClass
	public static void start() {
		// Port and host come from NConfig, so the test only passes when that configuration names a
		// free local port.
		smtp = new GreenMail(new ServerSetup(NConfig.getInt("/anyworks/mail/smtp-port"), NConfig.getString("/anyworks/mail/smtp-host"), "smtp"));
		// Registers a login account on the server, so mail sent with those credentials is
		// accepted.
		smtp.setUser("util@test.com", "util", "secret");
		smtp.start();
	}

	@AfterClass
	public static void stop() {
		smtp.stop();
	}

	static byte[] readAll(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Reads one byte at a time until read() returns -1. This is enough for small attachments
		// and needs no buffer bookkeeping.
		for (int b; (b = in.read()) != -1;) out.write(b);
		return out.toByteArray();
	}

	@Test
	public void sendsHtmlAndAttachmentToCcAndBcc() throws Exception {
		File file = tmp.newFile("a.txt");
		Files.write(file.toPath(), "첨부 내용".getBytes(StandardCharsets.UTF_8));
		NMailSender sender = new NMailSender();
		sender.setFrom("from@test.com", "보낸이");
		sender.addTo("to@test.com", "받는이");
		sender.addCc("cc@test.com");
		sender.addBcc("bcc@test.com");
		sender.setSubject("한글 제목");
		sender.setBodyHtml("<b>본문</b>");
		sender.addAttachFile(file.getPath(), "첨부.txt");
		sender.send();

		// one delivery each for to, cc and bcc
		MimeMessage[] got = smtp.getReceivedMessages();
		assertEquals(3, got.length);
		// The message content is the same for every recipient, so checking the first delivery
		// covers the content.
		MimeMessage m = got[0];
		assertEquals("한글 제목", m.getSubject());
		assertEquals("보낸이", ((InternetAddress) m.getFrom()[0]).getPersonal());
		InternetAddress to = (InternetAddress) m.getRecipients(RecipientType.TO)[0];
		assertEquals("받는이 to@test.com", to.getPersonal() + " " + to.getAddress());
		assertEquals("cc@test.com", ((InternetAddress) m.getRecipients(RecipientType.CC)[0]).getAddress());
		// The Bcc address gets a copy but appears in no delivered header, so JavaMail returns null
		// for that recipient type.
		assertNull(m.getRecipients(RecipientType.BCC));
		MimeMultipart parts = (MimeMultipart) m.getContent();
		// Expects exactly two parts: the HTML body first, then the attachment.
		assertEquals(2, parts.getCount());
		BodyPart body = parts.getBodyPart(0);
		assertTrue(body.getContentType(), body.isMimeType("text/html"));
		assertEquals("<b>본문</b>", body.getContent());
		BodyPart attached = parts.getBodyPart(1);
		// The non-ASCII file name is stored in encoded form, so it is decoded before comparing.
		assertEquals("첨부.txt", MimeUtility.decodeText(attached.getFileName()));
		assertArrayEquals(Files.readAllBytes(file.toPath()), readAll(attached.getInputStream()));
	}

	@Test
	public void malformedAddressIsRefused() throws Exception {
		NMailSender sender = new NMailSender();
		try {
			sender.addTo("to@@test.com");
			fail();
		} catch (Exception e) {
			// startsWith lets the message carry extra detail after the fixed prefix.
			assertTrue(e.getMessage(), e.getMessage().startsWith("Mail Address [to@@test.com] is not valid."));
		}
		try {
			// An address with a display name in angle brackets is refused even though it is
			// syntactically valid; only bare addresses are allowed here.
			sender.addTo("Kim <kim@x.test>");
			fail();
		} catch (Exception e) {
			assertTrue(e.getMessage(), e.getMessage().startsWith("Mail Address [Kim <kim@x.test>] is not a bare address."));
		}
		// Neither refused address was stored, so the sender still has no To recipients.
		assertNull(sender.getRecipients(RecipientType.TO));
	}
}
