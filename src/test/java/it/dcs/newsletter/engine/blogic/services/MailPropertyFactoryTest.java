/*
 * Checks the JavaMail properties MailPropertyFactory derives from an account and a mail: the SSL
 * and STARTTLS flags for each connection security, the auth flag and mechanisms for each
 * authentication method, and which return path is chosen.
 */
package it.dcs.newsletter.engine.blogic.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import it.dcs.newsletter.engine.enums.AuthenticationMethod;
import it.dcs.newsletter.engine.enums.ConnectionSecurity;
import it.dcs.newsletter.engine.model.NEAccount;
import it.dcs.newsletter.engine.model.NEMail;

import java.util.Properties;

import org.junit.Test;

/**
 * JUnit builds a new instance for every test method, so account and mail start empty in each test
 * but keep their settings across the create calls within one test.
 */
public class MailPropertyFactoryTest {

	private NEAccount account = new NEAccount();
	private NEMail mail = new NEMail();

	/**
	 * Sets only method and security, leaves every other field as the test set it, and builds a
	 * fresh Properties on each call.
	 */
	private Properties create(AuthenticationMethod method, ConnectionSecurity security) {
		account.setAuthenticationMethod(method);
		account.setConnectionSecurity(security);
		return new MailPropertyFactory().createProperty(account, mail);
	}

	@Test
	public void connectionSecurity() {
		// The port set once here stays for all three create calls below.
		account.setPort("465");
		Properties p = create(null, ConnectionSecurity.SSL_TLS);
		assertEquals("465", p.getProperty("mail.smtp.port"));
		assertEquals("true", p.getProperty("mail.smtp.ssl.enable"));
		assertNull(p.getProperty("mail.smtp.starttls.enable"));

		p = create(null, ConnectionSecurity.TLS);
		assertEquals("true", p.getProperty("mail.smtp.starttls.enable"));
		assertEquals("true", p.getProperty("mail.smtp.starttls.required"));
		assertNull(p.getProperty("mail.smtp.ssl.enable"));

		// NONE sets neither the ssl.enable nor the starttls properties.
		p = create(null, ConnectionSecurity.NONE);
		assertNull(p.getProperty("mail.smtp.ssl.enable"));
		assertNull(p.getProperty("mail.smtp.starttls.enable"));
	}

	@Test
	public void authenticationMethods() {
		// A null method and NONE both give mail.smtp.auth false, and NONE sets no mechanisms.
		assertEquals("false", create(null, null).getProperty("mail.smtp.auth"));
		assertEquals("false", create(AuthenticationMethod.NONE, null).getProperty("mail.smtp.auth"));
		assertNull(create(AuthenticationMethod.NONE, null).getProperty("mail.smtp.auth.mechanisms"));

		Properties p = create(AuthenticationMethod.NORMAL_PASSWD, null);
		assertEquals("true", p.getProperty("mail.smtp.auth"));
		assertEquals("LOGIN PLAIN", p.getProperty("mail.smtp.auth.mechanisms"));
		assertEquals("DIGEST-MD5", create(AuthenticationMethod.CYPHER_PASSWD, null)
				.getProperty("mail.smtp.auth.mechanisms"));
		assertEquals("NTLM", create(AuthenticationMethod.NTLM, null)
				.getProperty("mail.smtp.auth.mechanisms"));

		// Kerberos is set through the SASL properties, not mail.smtp.auth.mechanisms.
		p = create(AuthenticationMethod.KERBEROS, null);
		assertEquals("true", p.getProperty("mail.smtp.auth"));
		assertEquals("true", p.getProperty("mail.smtp.sasl.enable"));
		assertEquals("GSSAPI", p.getProperty("mail.smtp.sasl.mechanisms"));
	}

	@Test
	public void returnPathIsTheMailsElseTheAccounts() {
		account.setReturnPath("account@example.com");
		// With no mail return path the account's is used, and once the mail has one it takes
		// precedence.
		assertEquals("account@example.com", create(null, null).getProperty("mail.smtp.from"));
		mail.setReturnPath("mail@example.com");
		assertEquals("mail@example.com", create(null, null).getProperty("mail.smtp.from"));
	}
}
