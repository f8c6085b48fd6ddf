/*
 * Runs one spool job as a Callable. From the property map that NESpoolMessageProducer builds, it
 * sends either every mail of a newsletter or a single mail, and updates statuses through NEAdapter
 * as it goes. A newsletterId entry takes precedence over mailId, and with neither entry nothing is
 * sent. Timestamps and any error text go into an answer map, which is sent to the queue named by
 * spoolMsgAnswerName when that entry is present. The call returns the dbUrl entry.
 */
package it.dcs.newsletter.engine.tasks;

import it.dcs.newsletter.engine.blogic.exceptions.NewsletterEngineException;
import it.dcs.newsletter.engine.blogic.services.NEAdapter;
import it.dcs.newsletter.engine.enums.MailStatus;
import it.dcs.newsletter.engine.enums.NewsletterStatus;
import it.dcs.newsletter.engine.jms.creators.NESpoolMessageCreator;
import it.dcs.newsletter.engine.model.NEMail;
import it.dcs.newsletter.engine.model.NEMailAttachment;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import javax.jms.Destination;

import org.apache.activemq.command.ActiveMQQueue;
import org.apache.log4j.Logger;
import org.springframework.context.ApplicationContext;
import org.springframework.jms.core.JmsTemplate;

public class CustomerMailSenderTask implements Callable<String> {
	
	private Logger logger = Logger.getLogger(CustomerMailSenderTask.class);
	private Map<String, String> properties;
	/**
	 * Pause between mails in seconds; null falls back to DEFAULT_TIME_TO_SLEEP.
	 */
	private Integer timeToSleepBetweenEveryMailInt; 
	private NEAdapter adapter;
	private static final Integer DEFAULT_TIME_TO_SLEEP = 2;
	private ApplicationContext ctx;
	
	public CustomerMailSenderTask(Map<String, String> properties, NEAdapter adapter, 
			Integer timeToSleepBetweenEveryMailInt, ApplicationContext ctx) {
		this.properties = properties;
		this.timeToSleepBetweenEveryMailInt = timeToSleepBetweenEveryMailInt;
		this.adapter = adapter;
		this.ctx = ctx;
	}
	
	@Override
	public String call() {
		Map<String, String> answerProperties = new HashMap<String, String>();
		if (properties.get("newsletterId") != null) {
			answerProperties.put("newsletterId", 
					properties.get("newsletterId"));
			// Integer.parseInt runs outside the try, so a non-numeric ID escapes call as
			// NumberFormatException and no answer is sent.
			Integer newsletterId = Integer.parseInt(properties.get("newsletterId"));
			try {
				logger.info(String.format("ENTER WITH SERVICE(%s)", 
						properties.get("serviceName")));
				adapter.updateNewsletterStatus(newsletterId, NewsletterStatus.RUNNING);
				answerProperties.put("runningDate", 
						Long.toString(new Date().getTime()));
				Date processingTime = new Date();
				// Marks the newsletter's TO_SEND mails as PROCESSING with processingTime, the same
				// timestamp passed to every fetch in the loop below.
				adapter.setMailStatus(MailStatus.TO_SEND, MailStatus.PROCESSING, 
						processingTime, newsletterId);
				answerProperties.put("processingDate", 
						Long.toString(processingTime.getTime()));
				// Fetch and send the newsletter's mails one at a time until none are left
				while(true) {
					// Each round asks for at most one mail, with arguments 0 and 1. The loop ends
					// only when this returns an empty list, so it stops only once handled mails no
					// longer match the query.
					List<NEMail> mails = adapter.getMailByNewsletterID(newsletterId, 
							processingTime, 0, 1);
					if (mails.isEmpty()) {
						adapter.updateNewsletterStatus(newsletterId, NewsletterStatus.COMPLETED);
						answerProperties.put("completedDate", 
								Long.toString(new Date().getTime()));
						logger.info("CUSTOMER MAIL SENDER TASK HAVE FINISHED");
						break;
					} else {
						for(NEMail mail : mails) {
							try {
								List<NEMailAttachment> mailAttachments = 
										adapter.getMailAttachments(mail.getId());
								mail.setNeMailAttachments(mailAttachments);
								adapter.sendEmail(mail);
								adapter.updateMailStatus(mail.getId(), MailStatus.SENT, new Date());
								adapter.incNewsletterMailSent(newsletterId);
								sleepBetweenSendingEmails();
							} catch (Exception e) {
								// A failure on one mail marks only that mail ERROR, increments the
								// newsletter's error count and moves on to the next fetch.
								logger.error(e.getMessage());
								adapter.updateMailStatus(mail.getId(), MailStatus.ERROR, 
										new Date(), e.getMessage());
								adapter.incNewsletterMailError(newsletterId);
							}
						}
					}
				}
			} catch (Exception e) {
				// Reached when a status update or fetch outside the per-mail catch fails; the
				// newsletter is marked ERROR and the error time and message are recorded for the
				// answer.
				try {
					adapter.updateNewsletterStatus(newsletterId, NewsletterStatus.ERROR);
					answerProperties.put("errorDate", 
							Long.toString(new Date().getTime()));
					answerProperties.put("errorMsg", 
							e.getMessage());
				} catch (NewsletterEngineException e1) {
					logger.error(e1.getMessage());
					Thread.interrupted();
				}
				Thread.interrupted();
			}
		} else if (properties.get("mailId") != null) {
			Integer mailID = Integer.parseInt(properties.get("mailId"));
			answerProperties.put("mailId", properties.get("mailId"));
			try {
				Date processingDate = new Date();
				// The mail is marked PROCESSING before it is loaded. If getMailByID returns null,
				// nothing is sent and the answer carries only mailId and processingDate.
				adapter.updateMailStatus(mailID, MailStatus.PROCESSING, processingDate);
				answerProperties.put("processingDate", 
						Long.toString(processingDate.getTime()));
				NEMail mail = adapter.getMailByID(mailID);
				if (mail != null) {
					List<NEMailAttachment> mailAttachments = 
							adapter.getMailAttachments(mail.getId());
					mail.setNeMailAttachments(mailAttachments);
					adapter.sendEmail(mail);
					Date sentDate = new Date();
					answerProperties.put("sentDate", 
							Long.toString(sentDate.getTime()));
					adapter.updateMailStatus(mail.getId(), MailStatus.SENT, sentDate);
					sleepBetweenSendingEmails();
				}
			} catch (Exception e) {
				logger.error(e.getMessage());
				try {
					Date errorDate = new Date();
					answerProperties.put("errorDate", 
							Long.toString(errorDate.getTime()));
					answerProperties.put("errorMsg", e.getMessage());
					adapter.updateMailStatus(mailID, MailStatus.ERROR, 
							errorDate, e.getMessage());
				} catch (NewsletterEngineException e1) {
					logger.error(e1.getMessage());
					Thread.interrupted();
				}
				Thread.interrupted();
			}
		}
		// Runs after either branch, on success or error, so the reply reports whichever dates were
		// collected.
		if (properties.get("spoolMsgAnswerName") != null)
			this.sentAnswerMessage(answerProperties, properties.get("spoolMsgAnswerName"));
		// Returns the dbUrl entry, or null if the map lacks it.
		return properties.get("dbUrl");
	}
	
	/**
	 * Always uses the bean named jmsTemplate, whatever template carried the request. It builds the
	 * queue directly from the given name instead of looking it up as a bean.
	 */
	public void sentAnswerMessage(Map<String, String> properties, String spoolAnswerName) {
		logger.info(String.format("sentAnswerMessage(SpoolAnswerName = %s) CALLED", spoolAnswerName));
		JmsTemplate template = (JmsTemplate) ctx.getBean("jmsTemplate");
		Destination destination = new ActiveMQQueue(spoolAnswerName);
		NESpoolMessageCreator messageCreator = new NESpoolMessageCreator(properties);
		template.send(destination, messageCreator);
	}
	
	/**
	 * Converts seconds to milliseconds: a setting of 3 sleeps 3000 ms, and null sleeps 2000 ms.
	 */
	public void sleepBetweenSendingEmails() {
		try {
			Integer timeToSleep = null;
			if (this.timeToSleepBetweenEveryMailInt != null)
		        timeToSleep = this.timeToSleepBetweenEveryMailInt * 1000;
			else
				timeToSleep = DEFAULT_TIME_TO_SLEEP * 1000;
			Thread.sleep(timeToSleep);
		} catch (InterruptedException e) {
			// An interrupt ends the pause and stays set; the mail already sent keeps its status.
			Thread.currentThread().interrupt();
		}
	}
	
	/**
	 * Always sleeps 2000 ms; an interrupt is rethrown as a RuntimeException that carries only the
	 * original message.
	 */
	public static void sleepBetweenSendingEmailsDefault() {
		try {
			Thread.sleep(DEFAULT_TIME_TO_SLEEP * 1000);
		} catch (InterruptedException e) {
			throw new RuntimeException(e.getMessage());
		}
	}

}
