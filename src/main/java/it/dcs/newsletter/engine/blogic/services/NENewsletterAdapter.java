/*
 * Reads and updates mail, account, attachment and newsletter rows for the engine through native
 * SQL on the entity manager inherited from NEAdapter. Every query is built by createQuery, which
 * binds the given values as positional parameters in order, and status values are stored by enum
 * name. Each update runs in its own transaction in executeUpdate, which rolls back on failure and
 * rethrows as NewsletterEngineException. Reads go through rows, which wraps query errors the same
 * way, and toMails turns each joined mail and account row into an NEMail carrying its NEAccount.
 */
package it.dcs.newsletter.engine.blogic.services;

import it.dcs.newsletter.engine.blogic.exceptions.NewsletterEngineException;
import it.dcs.newsletter.engine.enums.AuthenticationMethod;
import it.dcs.newsletter.engine.enums.ConnectionSecurity;
import it.dcs.newsletter.engine.enums.MailStatus;
import it.dcs.newsletter.engine.enums.NewsletterStatus;
import it.dcs.newsletter.engine.model.NEAccount;
import it.dcs.newsletter.engine.model.NEMail;
import it.dcs.newsletter.engine.model.NEMailAttachment;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.persistence.EntityTransaction;
import javax.persistence.Query;

import org.springframework.context.ApplicationContext;

/**
 * Adapter del servizio newsletter: legge e aggiorna le tabelle di schema.sql con SQL nativo.<br>
 * Ogni update gira in una transazione propria.
 */
public class NENewsletterAdapter extends NEAdapter {

	/**
	 * The column order here is the index order toMails reads, 0 to 14, so adding or moving a
	 * column means changing both; the account's return_path is aliased to keep it apart from the
	 * mail's, and the trailing space lets callers append a WHERE clause.
	 */
	private static final String SELECT_MAIL = "SELECT m.id, m.from_field, m.reply_to, m.to_field, "
			+ "m.return_path, m.cc_field, m.subject_field, m.message_field, a.smtp_server, a.port, "
			+ "a.username, a.password, a.return_path AS account_return_path, "
			+ "a.authentication_method, a.connection_security "
			+ "FROM mail m JOIN account a ON a.id = m.account_id ";

	public NENewsletterAdapter(Map<String, String> properties, ApplicationContext ctx) {
		super(properties, ctx);
	}

	@Override
	public void updateMailStatus(Integer mailId, MailStatus status, Date date, String errorMsg)
			throws NewsletterEngineException {
		// status and date are converted before executeUpdate is entered, so a null one throws
		// NullPointerException instead of NewsletterEngineException.
		executeUpdate("UPDATE mail SET status = ?, status_date = ?, error_msg = ? WHERE id = ?",
				status.name(), new Timestamp(date.getTime()), errorMsg, mailId);
	}

	@Override
	public void updateNewsletterStatus(Integer newsletterId, NewsletterStatus status)
			throws NewsletterEngineException {
		executeUpdate("UPDATE newsletter SET status = ? WHERE id = ?", status.name(), newsletterId);
	}

	@Override
	public void incNewsletterMailError(Integer newsletterId) throws NewsletterEngineException {
		// Incrementing in SQL makes each call a single update with no separate read of the old
		// count.
		executeUpdate("UPDATE newsletter SET mail_error = mail_error + 1 WHERE id = ?", newsletterId);
	}

	@Override
	public void incNewsletterMailSent(Integer newsletterId) throws NewsletterEngineException {
		executeUpdate("UPDATE newsletter SET mail_sent = mail_sent + 1 WHERE id = ?", newsletterId);
	}

	/**
	 * Porta le mail della newsletter in stato oldStatus a newStatus, con data now.
	 */
	@Override
	public void setMailStatus(MailStatus oldStatus, MailStatus newStatus, Date now,
			Integer newsletterId) throws NewsletterEngineException {
		// Only mails still in oldStatus change, so a second call with the same statuses finds
		// nothing left to move; for example TO_SEND to PROCESSING stamps a batch that
		// getMailByNewsletterID can then select with the same now.
		executeUpdate("UPDATE mail SET status = ?, status_date = ? WHERE newsletter_id = ? AND status = ?",
				newStatus.name(), new Timestamp(now.getTime()), newsletterId, oldStatus.name());
	}

	/**
	 * Le mail PROCESSING della newsletter con data date, ciascuna con il suo account.
	 */
	@Override
	public List<NEMail> getMailByNewsletterID(Integer newsletterId, Date date, int firstResult,
			int limit) throws NewsletterEngineException {
		// status_date must equal date exactly, so only mails stamped with that same timestamp come
		// back, and ORDER BY m.id keeps the pages in a fixed order for offset paging.
		Query query = createQuery(SELECT_MAIL
				+ "WHERE m.newsletter_id = ? AND m.status = ? AND m.status_date = ? ORDER BY m.id",
				newsletterId, MailStatus.PROCESSING.name(), new Timestamp(date.getTime()));
		// firstResult is a row offset and limit the page size: firstResult 100 with limit 50
		// returns rows 101 to 150 of the ordered result.
		query.setFirstResult(firstResult);
		query.setMaxResults(limit);
		return toMails(query);
	}

	@Override
	public NEMail getMailByID(Integer id) throws NewsletterEngineException {
		List<NEMail> mails = toMails(createQuery(SELECT_MAIL + "WHERE m.id = ?", id));
		// No status filter applies here, and an id with no row gives null rather than an
		// exception.
		return mails.isEmpty() ? null : mails.get(0);
	}

	@Override
	public List<NEMailAttachment> getMailAttachments(Integer mailId)
			throws NewsletterEngineException {
		List<NEMailAttachment> attachments = new ArrayList<NEMailAttachment>();
		// Attachments come back in id order, and a mail with none gives an empty list.
		for (Object[] row : rows(createQuery("SELECT name, relative_path, file_name "
				+ "FROM mail_attachment WHERE mail_id = ? ORDER BY id", mailId))) {
			NEMailAttachment attachment = new NEMailAttachment();
			attachment.setName((String) row[0]);
			attachment.setRelativePath((String) row[1]);
			attachment.setFileName((String) row[2]);
			attachments.add(attachment);
		}
		return attachments;
	}

	private Query createQuery(String sql, Object... params) {
		Query query = entityManager.createNativeQuery(sql);
		for (int i = 0; i < params.length; i++) {
			// Positional parameters are 1-based, so params[0] binds the first question mark.
			query.setParameter(i + 1, params[i]);
		}
		return query;
	}

	private void executeUpdate(String sql, Object... params) throws NewsletterEngineException {
		// Each update uses the entity manager's own transaction, so it commits on its own and
		// updates already committed stay in place when a later one fails.
		EntityTransaction transaction = entityManager.getTransaction();
		try {
			transaction.begin();
			createQuery(sql, params).executeUpdate();
			transaction.commit();
		} catch (RuntimeException e) {
			// Rollback runs only while the transaction is still active, since a failing commit may
			// already have ended it.
			if (transaction.isActive()) {
				transaction.rollback();
			}
			throw new NewsletterEngineException(e);
		}
	}

	@SuppressWarnings("unchecked")
	private List<Object[]> rows(Query query) throws NewsletterEngineException {
		try {
			// A native query selecting several columns returns each row as an Object array, which
			// toMails and getMailAttachments index.
			return query.getResultList();
		} catch (RuntimeException e) {
			throw new NewsletterEngineException(e);
		}
	}

	private List<NEMail> toMails(Query query) throws NewsletterEngineException {
		List<NEMail> mails = new ArrayList<NEMail>();
		for (Object[] row : rows(query)) {
			NEMail mail = new NEMail();
			// The cast needs the driver to return the id column as Integer.
			mail.setId((Integer) row[0]);
			mail.setFromField((String) row[1]);
			mail.setReplyTo((String) row[2]);
			mail.setToField((String) row[3]);
			mail.setReturnPath((String) row[4]);
			mail.setCcField((String) row[5]);
			mail.setSubjectField((String) row[6]);
			mail.setMessageField((String) row[7]);
			NEAccount account = new NEAccount();
			account.setSmtpServer((String) row[8]);
			account.setPort((String) row[9]);
			account.setUsername((String) row[10]);
			account.setPassword((String) row[11]);
			account.setReturnPath((String) row[12]);
			// A null enum column leaves the account field unset, and a name with no matching
			// constant makes valueOf throw IllegalArgumentException, which is not wrapped.
			if (row[13] != null) {
				account.setAuthenticationMethod(AuthenticationMethod.valueOf((String) row[13]));
			}
			if (row[14] != null) {
				account.setConnectionSecurity(ConnectionSecurity.valueOf((String) row[14]));
			}
			// Each mail gets its own NEAccount instance, even when several mails share one account
			// row.
			mail.setNewsletterEngineAccount(account);
			mails.add(mail);
		}
		return mails;
	}
}
