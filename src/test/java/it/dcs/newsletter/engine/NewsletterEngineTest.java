/*
 * Runs end-to-end tests of the engine. A shared fixture starts a GreenMail SMTP server, rebuilds
 * the test tables from schema.sql, inserts one sending account and loads the Spring context. Each
 * test inserts rows with the JDBC helpers, sends a request to the spool queue through
 * NESpoolMessageProducer and waits for the answer map on its own answer queue. It then checks
 * GreenMail's received messages and the row statuses. The static fields are shared by all tests,
 * and each test uses its own recipients, so the recipient lookups never see another test's mail.
 */
package it.dcs.newsletter.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import it.dcs.newsletter.engine.blogic.services.NENewsletterAdapter;
import it.dcs.newsletter.engine.enums.ServiceName;
import it.dcs.newsletter.engine.jms.creators.NESpoolMessageCreator;
import it.dcs.newsletter.engine.jms.producers.NESpoolMessageProducer;
import it.dcs.newsletter.engine.tasks.NewsletterRecoveryTask;
import it.dcs.newsletter.engine.utils.CryptoUtilsTest;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;

import javax.jms.MapMessage;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.jms.core.JmsTemplate;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetupTest;

/**
 * The engine's requests, through applicationContext.xml with the test engine.properties: the
 * embedded broker, MariaDB's test database loaded from schema.sql, GreenMail as SMTP server.
 */
public class NewsletterEngineTest {

	/**
	 * Every request passes this URL, so the engine's adapter reads the same database the fixture
	 * fills.
	 */
	static final String DB_URL = "jdbc:mysql://127.0.0.1:3306/test";
	static final String ADAPTER = NENewsletterAdapter.class.getName();

	static GreenMail greenMail;
	static Connection db;
	static ClassPathXmlApplicationContext ctx;
	static NESpoolMessageProducer producer;
	/**
	 * Id of the account row created in start; every mail inserted by mail() is sent through it.
	 */
	static int account;

	@BeforeClass
	public static void start() throws Exception {
		greenMail = new GreenMail(ServerSetupTest.SMTP);
		greenMail.start();
		// This password is the plaintext CryptoUtilsTest asserts ENCRYPTED decrypts to, so the
		// SMTP login succeeds only if the engine decrypts the stored account password with
		// mail.key.
		greenMail.setUser("sender", "sender", "secret-pässword");

		// Requests name mail.key and the attachment att/f1.txt with an empty repository folder, so
		// the key and attachment assertions pass only if the engine resolves these under
		// target/test-mount.
		File mount = new File("target/test-mount/att");
		mount.mkdirs();
		// Sixteen ASCII bytes, an AES-128 key, the same one CryptoUtilsTest decrypts with.
		Files.write(new File("target/test-mount/mail.key").toPath(), "0123456789abcdef".getBytes());
		Files.write(new File(mount, "f1.txt").toPath(), "attached".getBytes());

		db = DriverManager.getConnection(DB_URL, "root", "");
		Statement st = db.createStatement();
		// Dropping the tables gives each run empty tables and fresh ids.
		st.execute("DROP TABLE IF EXISTS mail_attachment, mail, newsletter, account");
		for (String sql : new String(Files.readAllBytes(new File(
				"src/main/resources/schema.sql").toPath())).split(";")) {
			// The script is split on semicolons and only pieces containing CREATE are run, so
			// other statements in schema.sql are skipped.
			if (sql.contains("CREATE")) {
				st.execute(sql);
			}
		}
		// The port goes in as a string, which the adapter reads back with a String cast.
		account = insert("INSERT INTO account (smtp_server, port, username, password, "
				+ "authentication_method, connection_security) VALUES ('127.0.0.1', ?, "
				+ "'sender', ?, 'NORMAL_PASSWD', 'NONE')",
				String.valueOf(ServerSetupTest.SMTP.getPort()), CryptoUtilsTest.ENCRYPTED);

		ctx = new ClassPathXmlApplicationContext("applicationContext.xml");
		producer = ctx.getBean(NESpoolMessageProducer.class);
		// The 30-second receive timeout bounds every answer() wait; on timeout receive returns
		// null and answer fails its assertion.
		ctx.getBean(JmsTemplate.class).setReceiveTimeout(30000);
	}

	@AfterClass
	public static void stop() throws Exception {
		// The context is closed before the database connection and the SMTP server it uses.
		ctx.close();
		db.close();
		greenMail.stop();
	}

	/**
	 * Binds params 1-based in order and returns the first generated key, the new row's
	 * auto-increment id; keys.next() is not checked, so the insert must generate a key.
	 */
	static int insert(String sql, Object... params) throws Exception {
		PreparedStatement ps = db.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS);
		for (int i = 0; i < params.length; i++) {
			ps.setObject(i + 1, params[i]);
		}
		ps.executeUpdate();
		ResultSet keys = ps.getGeneratedKeys();
		keys.next();
		return keys.getInt(1);
	}

	/**
	 * newsletter may be null for a standalone mail, and a null from is how the tests provoke the
	 * From Field is empty error.
	 */
	static int mail(Integer newsletter, String from, String to) throws Exception {
		return insert("INSERT INTO mail (newsletter_id, account_id, from_field, reply_to, "
				+ "to_field, subject_field, message_field) VALUES (?, ?, ?, 'reply@example.com', ?, "
				+ "'Subject', '<b>body</b>')", newsletter, account, from, to);
	}

	/**
	 * Returns the first column of the first row, with id bound to the single parameter.
	 */
	static String column(String sql, int id) throws Exception {
		PreparedStatement ps = db.prepareStatement(sql);
		ps.setInt(1, id);
		ResultSet rs = ps.executeQuery();
		rs.next();
		return rs.getString(1);
	}

	/**
	 * Counts every connection the server lists, from all clients, so it is only usable as a
	 * before-and-after comparison.
	 */
	static int connections() throws Exception {
		ResultSet rs = db.createStatement().executeQuery(
				"SELECT COUNT(*) FROM information_schema.PROCESSLIST");
		rs.next();
		return rs.getInt(1);
	}

	@SuppressWarnings("unchecked")
	static Map<String, String> answer(String queue) throws Exception {
		MapMessage message = (MapMessage) ctx.getBean(JmsTemplate.class).receive(queue);
		assertNotNull("no answer on " + queue, message);
		// The answer map sits under SPOOL_MSG_NAME inside the MapMessage.
		return (Map<String, String>) message.getObject(NESpoolMessageCreator.SPOOL_MSG_NAME);
	}

	static MimeMessage receivedBy(String to) throws Exception {
		for (MimeMessage m : greenMail.getReceivedMessages()) {
			// Only the first recipient is compared, and null means no message reached that
			// address.
			if (m.getAllRecipients()[0].toString().equals(to)) {
				return m;
			}
		}
		return null;
	}

	@Test
	public void sendNewsletter() throws Exception {
		// Status starts NULL, so the later COMPLETED check shows the engine set it.
		int newsletter = insert("INSERT INTO newsletter (status) VALUES (NULL)");
		int withAttachment = mail(newsletter, "news@example.com", "a@example.com");
		insert("INSERT INTO mail_attachment (mail_id, name, relative_path, file_name) "
				+ "VALUES (?, 'f1.txt', 'att/', 'report.txt')", withAttachment);
		int plain = mail(newsletter, "news@example.com", "b@example.com");
		// The null from makes this mail fail, giving the newsletter one error beside two sent
		// mails.
		int failing = mail(newsletter, null, "c@example.com");
		// Baseline taken before the engine opens its own connections.
		int connections = connections();

		producer.sendNewsletter("jmsTemplate", "spoolQueue", ServiceName.NEWSLETTER, ADAPTER,
				newsletter, DB_URL, "root", "", "mail.key", "", "newsletterAnswer");

		Map<String, String> answer = answer("newsletterAnswer");
		assertNotNull(answer.get("completedDate"));
		assertEquals(String.valueOf(newsletter), answer.get("newsletterId"));

		// Body part 1 is the attachment after the text at part 0; its name comes from file_name,
		// not from the stored name f1.txt.
		MimeMultipart parts = (MimeMultipart) receivedBy("a@example.com").getContent();
		assertEquals("report.txt", parts.getBodyPart(1).getFileName());
		assertEquals("attached", GreenMailUtil.getBody(parts.getBodyPart(1)));
		assertNotNull(receivedBy("b@example.com"));
		assertNull(receivedBy("c@example.com"));

		String mailStatus = "SELECT status FROM mail WHERE id = ?";
		assertEquals("SENT", column(mailStatus, withAttachment));
		assertEquals("SENT", column(mailStatus, plain));
		assertEquals("ERROR", column(mailStatus, failing));
		assertTrue(column("SELECT error_msg FROM mail WHERE id = ?", failing)
				.contains("From Field is empty"));
		// CONCAT_WS joins status, mail_sent and mail_error, so COMPLETED 2 1 checks all three at
		// once.
		assertEquals("COMPLETED 2 1", column("SELECT CONCAT_WS(' ', status, mail_sent, mail_error) "
				+ "FROM newsletter WHERE id = ?", newsletter));

		// the adapter's database connections are closed once the newsletter is done
		for (int i = 0; i < 50 && connections() > connections; i++) {
			// Polls at most 50 times 100 ms, about five seconds, before the final check.
			Thread.sleep(100);
		}
		assertTrue(connections() <= connections);
	}

	@Test
	public void sendSimpleMailAndItsError() throws Exception {
		int good = mail(null, "single@example.com", "d@example.com");
		producer.sendSimpleMail("jmsTemplate", "spoolQueue", ServiceName.NEWSLETTER, ADAPTER,
				good, DB_URL, "root", "", "mail.key", "", "simpleAnswer");
		assertNotNull(answer("simpleAnswer").get("sentDate"));
		assertNotNull(receivedBy("d@example.com"));
		assertEquals("SENT", column("SELECT status FROM mail WHERE id = ?", good));

		int bad = mail(null, null, "e@example.com");
		// Reusing simpleAnswer works because the first answer was already taken off that queue.
		producer.sendSimpleMail("jmsTemplate", "spoolQueue", ServiceName.NEWSLETTER, ADAPTER,
				bad, DB_URL, "root", "", "mail.key", "", "simpleAnswer");
		Map<String, String> answer = answer("simpleAnswer");
		assertTrue(answer.get("errorMsg").contains("From Field is empty"));
		// A failed simple mail answers with errorMsg and without sentDate.
		assertNull(answer.get("sentDate"));
		assertEquals("ERROR", column("SELECT status FROM mail WHERE id = ?", bad));
		assertTrue(column("SELECT error_msg FROM mail WHERE id = ?", bad)
				.contains("From Field is empty"));
	}

	@Test
	public void sendPreparedMessage() throws Exception {
		int id = mail(null, "prepared@example.com", "f@example.com");
		// The map is built directly and sent through sendMessage, so the test passes only if the
		// engine can find the mail, the database and the answer queue from these keys alone.
		Map<String, String> request = new HashMap<String, String>();
		request.put("mailId", String.valueOf(id));
		request.put("serviceName", ServiceName.NEWSLETTER.name());
		request.put("serviceClass", ADAPTER);
		request.put("dbUrl", DB_URL);
		request.put("dbUsername", "root");
		request.put("dbPassword", "");
		request.put("mailPswdKeyFile", "mail.key");
		request.put("repositoryFolder", "");
		request.put("spoolMsgAnswerName", "preparedAnswer");
		producer.sendMessage(new NESpoolMessageCreator(request), "jmsTemplate", "spoolQueue");
		assertNotNull(answer("preparedAnswer").get("sentDate"));
		assertNotNull(receivedBy("f@example.com"));
	}

	@Test
	public void recoveryTaskFindsMailSenderBean() {
		// Passes as long as checkAndRecovery throws nothing with the beans of the loaded context.
		ctx.getBean("newsletterRecoveryTask", NewsletterRecoveryTask.class).checkAndRecovery();
	}
}
