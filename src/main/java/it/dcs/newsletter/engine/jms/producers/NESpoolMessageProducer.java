/*
 * Builds and sends JMS spool messages through Spring. Each method looks up a JmsTemplate bean and
 * a Destination bean by name in the application context, then passes a NESpoolMessageCreator to
 * JmsTemplate.send. The newsletter and simple-mail methods pack their arguments into a string map
 * under fixed keys for the receiver to read back. The shorter overloads delegate with a null
 * answer-queue name. The ID key is "newsletterId" or "mailId", which is how CustomerMailSenderTask
 * tells the two kinds of job apart.
 */
package it.dcs.newsletter.engine.jms.producers;

import it.dcs.newsletter.engine.enums.ServiceName;
import it.dcs.newsletter.engine.jms.creators.NESpoolMessageCreator;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Resource;
import javax.jms.Destination;
import javax.jms.JMSException;

import org.springframework.context.ApplicationContext;
import org.springframework.jms.core.JmsTemplate;
import org.springframework.stereotype.Component;

@Component("neSpoolMessageProducer")
public class NESpoolMessageProducer {
	/**
	 * The context serves as a name-based registry for templates and queues, and every send looks
	 * the beans up again instead of caching them.
	 */
	@Resource
	private ApplicationContext ctx;
	
	/**
	 * Takes a creator the caller has already built; only the bean lookups and the send happen
	 * here.
	 */
	public void sendMessage(NESpoolMessageCreator messageCreator, String jmsTemplate, 
			String activeMQQueue) throws JMSException {
		// Both names must refer to beans of the cast types, otherwise getBean throws or the cast
		// fails with ClassCastException, and nothing is sent.
		Destination destination = (Destination) ctx.getBean(activeMQQueue);
		JmsTemplate template = (JmsTemplate) ctx.getBean(jmsTemplate);
		template.send(destination, messageCreator);
	}
	
	public void sendNewsletter(String jmsTemplate, String activeMQQueue, 
			ServiceName serviceName, String serviceClass, Integer newsletterID, 
			String dbUrl, String dbUsername, String dbPassword, 
			String mailPswdKeyFile, String repositoryFolder) throws JMSException {
		this.sendNewsletter(jmsTemplate, activeMQQueue, serviceName, serviceClass, 
				newsletterID, dbUrl, dbUsername, dbPassword, 
				mailPswdKeyFile, repositoryFolder, null);
	}
	
	public void sendNewsletter(String jmsTemplate, String activeMQQueue, 
			ServiceName serviceName, String serviceClass, Integer newsletterID, 
			String dbUrl, String dbUsername, String dbPassword, 
			String mailPswdKeyFile, String repositoryFolder, String spoolAnswerMsgName) 
			throws JMSException {
		JmsTemplate template = (JmsTemplate) ctx.getBean(jmsTemplate);
		Destination destination = (Destination) ctx.getBean(activeMQQueue);
		Map<String, String> properties = new HashMap<String, String>();
		// newsletterID and serviceName are dereferenced, so a null in either throws
		// NullPointerException before sending. The other values go into the HashMap as given,
		// nulls included.
		properties.put("newsletterId", newsletterID.toString());
		properties.put("serviceName", serviceName.name());
		properties.put("serviceClass", serviceClass);
		properties.put("dbUrl", dbUrl);
		properties.put("dbUsername", dbUsername);
		properties.put("dbPassword", dbPassword);
		properties.put("mailPswdKeyFile", mailPswdKeyFile);
		properties.put("repositoryFolder", 
				repositoryFolder);
		// The reply-queue entry is added only when a name is given; spoolMsgAnswerName is the key
		// CustomerMailSenderTask checks to decide whether to send an answer.
		if (spoolAnswerMsgName != null)
			properties.put("spoolMsgAnswerName", spoolAnswerMsgName);
		NESpoolMessageCreator messageCreator = new NESpoolMessageCreator(properties);
		template.send(destination, messageCreator);
	}
	
	public void sendSimpleMail(String jmsTemplate, String activeMQQueue, 
			ServiceName serviceName, String serviceClass, Integer mailID, 
			String dbUrl, String dbUsername, String dbPassword, 
			String mailPswdKeyFile, String repositoryFolder) throws JMSException {
		this.sendSimpleMail(jmsTemplate, activeMQQueue, serviceName, serviceClass, 
				mailID, dbUrl, dbUsername, dbPassword, 
				mailPswdKeyFile, repositoryFolder, null);
	}
	
	public void sendSimpleMail(String jmsTemplate, String activeMQQueue, 
			ServiceName serviceName, String serviceClass, Integer mailID, 
			String dbUrl, String dbUsername, String dbPassword, 
			String mailPswdKeyFile, String repositoryFolder, String spoolAnswerMsgName) 
					throws JMSException {
		JmsTemplate template = (JmsTemplate) ctx.getBean(jmsTemplate);
		Destination destination = (Destination) ctx.getBean(activeMQQueue);
		Map<String, String> properties = new HashMap<String, String>();
		// Same layout as sendNewsletter except that the ID key is mailId, which steers
		// CustomerMailSenderTask onto its single-mail path because it checks newsletterId first.
		properties.put("mailId", mailID.toString());
		properties.put("serviceName", serviceName.name());
		properties.put("serviceClass", serviceClass);
		properties.put("dbUrl", dbUrl);
		properties.put("dbUsername", dbUsername);
		properties.put("dbPassword", dbPassword);
		properties.put("mailPswdKeyFile", mailPswdKeyFile);
		properties.put("repositoryFolder", 
				repositoryFolder);
		if (spoolAnswerMsgName != null)
			properties.put("spoolMsgAnswerName", spoolAnswerMsgName);
		NESpoolMessageCreator messageCreator = new NESpoolMessageCreator(properties);
		template.send(destination, messageCreator);
	}
}
