package it.dcs.newsletter.engine.jms.creators;

import java.util.Map;

import javax.jms.JMSException;
import javax.jms.MapMessage;
import javax.jms.Message;
import javax.jms.Session;

import org.springframework.jms.core.MessageCreator;

/**
 * 
 * Classe usata per creare un MapMessage.<br>
 * Nella mappa inviamo un Properties con le relative chiavi del tipo final String.<br>
 * Questi messagi vengono spediti su una coda che poi verrà letta da una classe che implemente MessageListener
 * 
 * @see MapMessage
 *
 */

public class NESpoolMessageCreator implements MessageCreator {

	/**
	 * These keys are shared between the message producer and NEAdapter and NESpoolMessageListener,
	 * so renaming one breaks both ends.
	 */
	public static final String DB_URL = "dbUrl";
	public static final String DB_USERNAME = "dbUsername";
	public static final String DB_PASSWORD = "dbPassword";
	public static final String NEWSLETTER_ID = "newsletterId";
	public static final String MAIL_ID = "mailId";
	public static final String SERVICE_CLASS = "serviceClass";
	public static final String SERVICE_NAME = "serviceName";
	public static final String SPOOL_MSG_NAME = "spoolMsgName";
	public static final String SPOOL_MSG_ANSWER_NAME = "spoolMsgAnswerName";
	public static final String REPOSITORY_FOLDER = "repositoryFolder";
	public static final String MAIL_PSWD_KEY_FILE = "mailPswdKeyFile";
	public static final String DATE_PROCESSING = "processingDate";
	public static final String DATE_COMPLETED = "completedDate";
	public static final String DATE_ERROR = "errorDate";
	public static final String DATE_SENT = "sentDate";
	public static final String DATE_RUNNING = "runningDate";
	public static final String ERROR_MSG = "errorMsg";

	// key -> property, value -> value
	Map<String, String> properties;

	/**
	 * The map is held by reference, so changes made before createMessage runs end up in the
	 * message.
	 */
	public NESpoolMessageCreator(Map<String, String> properties) {
		this.properties = properties;
	}

	@Override
	public Message createMessage(Session session) throws JMSException {

		// each message is a map of strings
		MapMessage mapMessage = session.createMapMessage();

		// put the properties in the message under the spool message key
		mapMessage.setObject(SPOOL_MSG_NAME, properties);

		return mapMessage;
	}

}
