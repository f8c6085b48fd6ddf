/*
 * Handles each spool message from the queue. It reads the property map that NESpoolMessageCreator
 * stored and builds the NEAdapter subclass named in it through its (Map, ApplicationContext)
 * constructor. It then hands the map, the adapter and the configured delay to
 * MailSenderBean.startElaboration. The message is acknowledged only after that call returns; any
 * failure is logged and rethrown unchecked, so the message is not acknowledged.
 */
package it.dcs.newsletter.engine.jms.listeners;

import it.dcs.newsletter.central.blogic.interfaces.IConfigurationService;
import it.dcs.newsletter.engine.blogic.services.MailSenderBean;
import it.dcs.newsletter.engine.blogic.services.NEAdapter;

import static it.dcs.newsletter.engine.jms.creators.NESpoolMessageCreator.SERVICE_CLASS;
import static it.dcs.newsletter.engine.jms.creators.NESpoolMessageCreator.SERVICE_NAME;
import static it.dcs.newsletter.engine.jms.creators.NESpoolMessageCreator.SPOOL_MSG_NAME;

import java.lang.reflect.Constructor;
import java.util.Map;

import javax.annotation.Resource;
import javax.jms.MapMessage;
import javax.jms.Message;
import javax.jms.MessageListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationContext;
import org.springframework.stereotype.Component;

/**
 * 
 * Classe che estende una MessageListener.<br>
 * 
 * Inizia l'elaborazione quando trova un messagio sulla Coda.<br>
 * 
 * Dopo aver configurato i parametri lo passa al {@link MailSenderBean} per iniziare l'invio.
 *
 */

@Component("neSpoolMessageListener")
public class NESpoolMessageListener implements MessageListener {

	private Logger logger = LoggerFactory.getLogger(NESpoolMessageListener.class);

	@Resource
	private ApplicationContext ctx;

	@SuppressWarnings("unchecked")
	@Override
	public void onMessage(Message message) {

		try {
			MapMessage mapMessage = (MapMessage) message;
			// The whole map sits under SPOOL_MSG_NAME as one object, as
			// NESpoolMessageCreator.createMessage put it there.
			Map<String, String> properties = (Map<String, String>) mapMessage
					.getObject(SPOOL_MSG_NAME);

			IConfigurationService iConfigurationService = (IConfigurationService) ctx
					.getBean("configurationService");

			String timeToSleep = iConfigurationService
					.getString("timeToSleepBetweenEveryMail");

			// A missing setting gives null rather than a default; a non-numeric value throws
			// NumberFormatException, which the catch turns into a RuntimeException.
			Integer timeToSleepBetweenEveryMailInt = (timeToSleep != null) ? Integer
					.parseInt(timeToSleep) : null;

			// Loads the class without initializing it; asSubclass throws ClassCastException if the
			// class does not extend NEAdapter.
			Class<? extends NEAdapter> clazz = Class.forName(
					properties.get(SERVICE_CLASS), false,
					NESpoolMessageListener.class.getClassLoader()).asSubclass(
					NEAdapter.class);

			if (clazz == null) {
				logger.error(String.format("Attantion!!! Class(%s) is not present in the NEWSLETTER-ENGINE project. You have to recreate engine JAR file for %s service, add the JAR to NEWSLETTER-ENGINE.",
						properties.get(SERVICE_CLASS),properties.get(SERVICE_NAME)));

			}

			// build dynamically the adapter class named in the message
			Constructor constructor = clazz.getConstructor(Map.class,
					ApplicationContext.class);
			// The subclass needs a public (Map, ApplicationContext) constructor; NEAdapter's
			// constructor opens the database connection there, so a failure arrives wrapped in
			// InvocationTargetException.
			NEAdapter neAdapterNewsletter = (NEAdapter) constructor
					.newInstance(properties, ctx);

			MailSenderBean mailSenderBean = (MailSenderBean) ctx
					.getBean("mailSenderBean");

			mailSenderBean.startElaboration(properties, neAdapterNewsletter,
					timeToSleepBetweenEveryMailInt);

			message.acknowledge();

		} catch (Exception e) {

			logger.error(e.getMessage(), e);
			throw new RuntimeException(e.getMessage());
		}

	}

}
