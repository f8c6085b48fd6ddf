package it.dcs.newsletter.engine.blogic.services;

import it.dcs.newsletter.engine.enums.AuthenticationMethod;
import it.dcs.newsletter.engine.enums.ConnectionSecurity;
import it.dcs.newsletter.engine.model.NEAccount;
import it.dcs.newsletter.engine.model.NEMail;

import java.util.Properties;

/**
 * Crea le proprietà JavaMail (mail.smtp.*) di un invio dall'account e dalla mail.
 */
public class MailPropertyFactory {

	/**
	 * Porta, autenticazione e sicurezza vengono dall'account; il return path dalla mail, se
	 * presente, altrimenti dall'account.
	 * 
	 * @param account - l'account di invio
	 * @param mail - la mail
	 * @return Properties -
	 */
	public Properties createProperty(NEAccount account, NEMail mail) {
		Properties p = new Properties();
		// Without a port, JavaMail uses its own default SMTP port.
		if (account.getPort() != null) {
			p.setProperty("mail.smtp.port", account.getPort());
		}

		AuthenticationMethod method = account.getAuthenticationMethod();
		// A null method counts as no authentication, so mail.smtp.auth is always set, either to
		// false or to true.
		boolean auth = method != null && method != AuthenticationMethod.NONE;
		p.setProperty("mail.smtp.auth", Boolean.toString(auth));
		if (method == AuthenticationMethod.NORMAL_PASSWD) {
			p.setProperty("mail.smtp.auth.mechanisms", "LOGIN PLAIN");
		} else if (method == AuthenticationMethod.CYPHER_PASSWD) {
			p.setProperty("mail.smtp.auth.mechanisms", "DIGEST-MD5");
		} else if (method == AuthenticationMethod.NTLM) {
			p.setProperty("mail.smtp.auth.mechanisms", "NTLM");
		} else if (method == AuthenticationMethod.KERBEROS) {
			// KERBEROS goes through SASL and sets no mail.smtp.auth.mechanisms.
			p.setProperty("mail.smtp.sasl.enable", "true");
			p.setProperty("mail.smtp.sasl.mechanisms", "GSSAPI");
		}

		// SSL_TLS encrypts from the first byte. TLS upgrades with STARTTLS and fails if the server
		// does not offer it. Any other value leaves the connection plain.
		if (account.getConnectionSecurity() == ConnectionSecurity.SSL_TLS) {
			p.setProperty("mail.smtp.ssl.enable", "true");
		} else if (account.getConnectionSecurity() == ConnectionSecurity.TLS) {
			p.setProperty("mail.smtp.starttls.enable", "true");
			p.setProperty("mail.smtp.starttls.required", "true");
		}

		// The mail's return path wins over the account's; mail.smtp.from is the envelope sender.
		String returnPath = (mail.getReturnPath() != null) ? mail.getReturnPath()
				: account.getReturnPath();
		if (returnPath != null) {
			p.setProperty("mail.smtp.from", returnPath);
		}
		return p;
	}
}
