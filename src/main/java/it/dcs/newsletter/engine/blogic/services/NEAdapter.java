package it.dcs.newsletter.engine.blogic.services;

import it.dcs.newsletter.central.blogic.interfaces.IConfigurationService;
import it.dcs.newsletter.engine.blogic.exceptions.NewsletterEngineException;
import it.dcs.newsletter.engine.enums.MailStatus;
import it.dcs.newsletter.engine.enums.NewsletterStatus;
import it.dcs.newsletter.engine.enums.ServiceName;
import it.dcs.newsletter.engine.model.NEAccount;
import it.dcs.newsletter.engine.model.NEMail;
import it.dcs.newsletter.engine.model.NEMailAttachment;
import it.dcs.newsletter.engine.utils.CryptoUtils;

import static it.dcs.newsletter.engine.jms.creators.NESpoolMessageCreator.DB_PASSWORD;
import static it.dcs.newsletter.engine.jms.creators.NESpoolMessageCreator.DB_URL;
import static it.dcs.newsletter.engine.jms.creators.NESpoolMessageCreator.DB_USERNAME;
import static it.dcs.newsletter.engine.jms.creators.NESpoolMessageCreator.MAIL_PSWD_KEY_FILE;
import static it.dcs.newsletter.engine.jms.creators.NESpoolMessageCreator.REPOSITORY_FOLDER;
import static it.dcs.newsletter.engine.jms.creators.NESpoolMessageCreator.SERVICE_CLASS;
import static it.dcs.newsletter.engine.jms.creators.NESpoolMessageCreator.SERVICE_NAME;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;
import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.Persistence;

import org.apache.log4j.Logger;
import org.springframework.context.ApplicationContext;
import org.springframework.mail.javamail.JavaMailSenderImpl;
import org.springframework.mail.javamail.MimeMessageHelper;

/**
 * 
 * Classe Astratta che cotiene le funzionalità Basilari che vengono utilizzate e ridefinide nelle classi dei servizi.<br>
 * Connessione su DB,loadAttachmentFile,sendEmail,getMailByID.<br>
 *
 */

public abstract class NEAdapter {

	protected Logger logger = Logger.getLogger(NEAdapter.class);
	
	protected EntityManager entityManager;
	private EntityManagerFactory entityManagerFactory;
	private String mailPswdKeyFile;
	protected String repositoryFolder;

	/**
	 * Istanzia EntityMAnager ,repositoryFolder,mailPswdKeyFile.<br>
	 * EntityManager viene istanziato con {@link Persistence#createEntityManagerFactory(String, Map)}.<br>
	 * @param properties - le proprietà
	 * @param ctx- le properties del path folder ed MailPswdKeyFile
	 */
	@SuppressWarnings("resource")
	public NEAdapter(Map<String, String> properties, ApplicationContext ctx) {
		// Any failure here, including a missing property or an unknown service name, is rethrown
		// as a RuntimeException carrying only the message, so the adapter is never left half
		// built.
		try {

			// The DB password is deliberately left out of this line; only name, class, URL,
			// username and the two relative paths are logged.
			logger.info(String.format("Initialize connection to DB use next configurations(Service name = %s, Service class = %s, URL = %s, Username = %s,  repository folder =%s, MailPSWDKeyFile = %s)", 
					properties.get(SERVICE_NAME),properties.get(SERVICE_CLASS),properties.get(DB_URL),properties.get(DB_USERNAME),properties.get(REPOSITORY_FOLDER),properties.get(MAIL_PSWD_KEY_FILE)));
			
			IConfigurationService iConfigurationService = (IConfigurationService) ctx.getBean("configurationService");

			// retrive the repository folder
			repositoryFolder = iConfigurationService
					.getString("absoluteMountDir")
					+ properties.get(REPOSITORY_FOLDER);

			// Both paths are plain string concatenation with no separator added, so the mount dir
			// or the relative value must supply the slash, e.g. "/mnt/" + "keys/mail.key".
			mailPswdKeyFile = iConfigurationService
					.getString("absoluteMountDir")
					+ properties.get(MAIL_PSWD_KEY_FILE);

			logger.info(String.format("repositoryFolder='%s', mailPswdKeyFile = '%s'", repositoryFolder, mailPswdKeyFile));
			
			Map<String, String> entityManagerProperties = new HashMap<String, String>();

			entityManagerProperties.put(
					"hibernate.connection.driver_class",
					"com.mysql.jdbc.Driver");
			entityManagerProperties.put("hibernate.connection.url",
					properties.get(DB_URL));
			entityManagerProperties.put("hibernate.connection.username",
					properties.get(DB_USERNAME));
			entityManagerProperties.put("hibernate.connection.password",
					properties.get(DB_PASSWORD));
			entityManagerProperties.put("hibernate.dialect",
					"org.hibernate.dialect.MySQLDialect");
			// SQL logging is always on for every adapter built here.
			entityManagerProperties.put("hibernate.show_sql", "true");

			logger.info("Entity manager properties : ");
			// the DB password is kept out of the log
			Map<String, String> loggedProperties = new HashMap<String, String>(entityManagerProperties);
			// The password entry is dropped from a copy so the real map passed to JPA still
			// carries it.
			loggedProperties.remove("hibernate.connection.password");
			logger.info(loggedProperties.toString());

			// choose associated JPA persistence
			String persistenceProperties = ServiceName.valueOf(
					properties.get(SERVICE_NAME)).getServicePersistence();

			// ServiceName.valueOf throws IllegalArgumentException for an unknown name and
			// NullPointerException when SERVICE_NAME is absent; both end up in the catch below.
			entityManagerFactory = Persistence.createEntityManagerFactory(
					persistenceProperties, entityManagerProperties);
			// A new factory is created per adapter instance; close() releases it.
			entityManager = entityManagerFactory.createEntityManager();
		} catch (Exception e) {
			logger.error(e.getMessage());
			throw new RuntimeException(e.getMessage());
		}
	}

	/**
	 * Chiude l'EntityManager e la sua factory, con le connessioni al DB.
	 */
	public void close() {
		entityManager.close();
		entityManagerFactory.close();
	}

	/**
	 * Update del Mail Status.<br>
	 * 
	 * @param mailId - l'Id della mail
	 * @param status - Status la mail
	 * @param date - la data correante.
	 * @throws NewsletterEngineException
	 */
	public void updateMailStatus(Integer mailId, MailStatus status, Date date)
			throws NewsletterEngineException {
		// A null errorMsg means the status change carries no error text.
		updateMailStatus(mailId, status, date,null);
	}

	/**
	 * Update Mail Status e il messaggio di eznuale errore.
	 * 
	 * @param mailId - l'Id della mail
	 * @param status - Status la mail
	 * @param date - la data correante.
	 * @throws NewsletterEngineException
	 */

	public abstract void updateMailStatus(Integer mailId, MailStatus status,
			Date date, String errorMsg)
			throws NewsletterEngineException;


	/**
	 * Update Newsletter Status.
	 * 
	 * @param newsletterId - Id newsletter
	 * @param status
	 * @throws NewsletterEngineException
	 */
	public abstract void updateNewsletterStatus(Integer newsletterId,
			NewsletterStatus status) throws NewsletterEngineException;

	/**
	 * Incerementa errore e-mail
	 * 
	 * @param newsletterId - Id newsletter
	 * @throws NewsletterEngineException
	 */
	public abstract void incNewsletterMailError(Integer newsletterId)
			throws NewsletterEngineException;

	/**
	 * Increments, email invio
	 * 
	 * @param newsletterId - Id newsletter
	 * @throws NewsletterEngineException
	 */
	public abstract void incNewsletterMailSent(Integer newsletterId)
			throws NewsletterEngineException;

	/**
	 * Setta il nuovo mail Status.
	 * 
	 * @param oldStatus -
	 * @param newStatus -
	 * @param now -
	 * @param mailId - l'Id del mail
	 * @throws NewsletterEngineException
	 */
	public abstract void setMailStatus(MailStatus oldStatus,
			MailStatus newStatus, Date now, Integer mailId)
			throws NewsletterEngineException;

	/**
	 * Get mails list to send filtered by newsletterId.
	 * 
	 * @param newsletterId -
	 * @param date -
	 * @param firstResult -
	 * @param limit -
	 * @throws NewsletterEngineException
	 * 
	 * @return List<NEMail> -
	 */
	public abstract List<NEMail> getMailByNewsletterID(Integer newsletterId,
			Date date, int firstResult, int limit)
			throws NewsletterEngineException;

	/**
	 * Carica la mail data l'ID.
	 * @param id 
	 * @return NEMail
	 * @throws NewsletterEngineException
	 */
	public abstract NEMail getMailByID(Integer id)
			throws NewsletterEngineException;

	/**
	 * Get relative attachments of a mail.
	 * @param mailId -
	 * @throws NewsletterEngineException
	 * 
	 * @return List<NEMailAttachment> -
	 */
	public abstract List<NEMailAttachment> getMailAttachments(Integer mailId)
			throws NewsletterEngineException;

	/**
	 * Load attachment file.
	 * 
	 * @param neMailAttachment -
	 * 
	 * @return File -
	 * @throws NewsletterEngineException 
	 */
	public File loadAttachmentFile(NEMailAttachment neMailAttachment)
			throws NewsletterEngineException {
		
		logger.info("loadAttachmentFile CALLED");

		// Path is repositoryFolder + relativePath + name with no separators inserted, so
		// relativePath must start and end with one as needed.
		File f = new File(repositoryFolder + neMailAttachment.getRelativePath()
				+ neMailAttachment.getName());
		
		
		// A missing file surfaces as a NewsletterEngineException with no message.
		if (!f.exists()) {
			throw new NewsletterEngineException();

		}

		return f;
	}

	/**
	 * Send email.
	 * 
	 * @param mail -
	 * @throws NewsletterEngineException
	 * 
	 * @return boolean -
	 */

	public boolean sendEmail(NEMail mail) throws NewsletterEngineException {

		logger.info("--------------- START sendEmail -------------------");

		// Null mail and null account fail fast with NullPointerException, before the
		// NewsletterEngineException wrapping below applies.
		if (mail == null) {
			throw new NullPointerException("Mail is null");
		}

		if (mail.getNewsletterEngineAccount() == null) {
			throw new NullPointerException("Account is null");
		}

		// work on a copy of the account
		NEAccount mailAccount = new NEAccount(mail.getNewsletterEngineAccount());
		

		try {
			// Decryption failures are only logged; sending then goes on with the password still in
			// its stored form.
			mailAccount.setPassword(CryptoUtils.decrypt(mailAccount.getPassword(),
					new File(mailPswdKeyFile)));
		} catch (GeneralSecurityException e) {

			logger.error(e.getMessage());

		} catch (IOException e) {

			logger.error(e.getMessage());

		}

		JavaMailSenderImpl mailSender = new JavaMailSenderImpl();

		mailSender.setHost(mailAccount.getSmtpServer());
		mailSender.setUsername(mailAccount.getUsername());
		mailSender.setPassword(mailAccount.getPassword());
		
		// Connection properties are derived from both the account and the mail.
		MailPropertyFactory mailPropertyFactory = new MailPropertyFactory();
		Properties p = mailPropertyFactory.createProperty(mailAccount, mail);
		
		logger.info("MailSender properties : ");
		logger.info(p.toString());

		mailSender.setJavaMailProperties(p);

		/**
		 * create message mime from the mail object.
		 * if have attachment set Multipart to TRUE
		 */
		try {

			MimeMessage msg = mailSender.createMimeMessage();
			// Multipart is enabled only when the attachment list is non-null and non-empty; adding
			// an attachment to a non-multipart helper would fail.
			MimeMessageHelper helper = new MimeMessageHelper(msg,
					(mail.getNeMailAttachments() != null && mail
							.getNeMailAttachments().size() > 0), "UTF-8"); // UTF-8
																			// for
																			// special
																			// char

			helper.setSubject(mail.getSubjectField());

			// From and reply-to are required; any exception in this block is wrapped in
			// NewsletterEngineException, so callers see one type.
			if (mail.getFromField() == null) {
				throw new NewsletterEngineException("From Field is empty");
			}

			InternetAddress addressFrom = new InternetAddress(
					mail.getFromField());
			helper.setFrom(addressFrom);

			if (mail.getReplyTo() == null) {
				throw new NewsletterEngineException("replyTo is empty.");
			}
			InternetAddress replyTo = new InternetAddress(mail.getReplyTo());
			helper.setReplyTo(replyTo);

			Date date = new Date();
			helper.setSentDate(date);

			helper.setText(mail.getMessageField(), true); // set html = true // text/html

			/** check if the mail have attachments **/
			if (mail.getNeMailAttachments() != null) {

				// add any attachment
				for (NEMailAttachment neMailAttachment : mail
						.getNeMailAttachments()) {

					// Uses the same path rule as loadAttachmentFile but throws
					// FileNotFoundException, which the catch below wraps.
					File file = getFileByAttachment(neMailAttachment);
					helper.addAttachment(neMailAttachment.getFileName(), file);

				}

			}

			// The status is set to SENT only after send returns; if the update itself fails the
			// mail was already sent yet the method throws.
			helper.setTo(new InternetAddress(mail.getToField()));

			// send mail
			mailSender.send(msg);

			// update status of email to 'SENT'.
			updateMailStatus(mail.getId(), MailStatus.SENT, new Date());

			logger.info("----------------- MAIL SENDER HAVE SENT EMAIL ------------------------");
			return true;

		} catch (Exception e) {
			throw new NewsletterEngineException(e);
		}
	}

	private File getFileByAttachment(NEMailAttachment neMailAttachment)
			throws FileNotFoundException {

		File f = new File(repositoryFolder + neMailAttachment.getRelativePath()
				+ neMailAttachment.getName());
		if (!f.exists()) {
			throw new FileNotFoundException();
		}

		return f;
	}

}
