import it.dcs.newsletter.engine.blogic.services.NENewsletterAdapter;
import it.dcs.newsletter.engine.enums.ServiceName;
import it.dcs.newsletter.engine.jms.creators.NESpoolMessageCreator;
import it.dcs.newsletter.engine.jms.producers.NESpoolMessageProducer;

import javax.jms.MapMessage;

import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.jms.core.JmsTemplate;

/**
 * Example of a calling program: puts a newsletter request on the spool queue through
 * NESpoolMessageProducer, naming an answer queue, and prints the engine's answer.<br>
 * Arguments: newsletterId dbUrl dbUsername dbPassword mailPswdKeyFile repositoryFolder.
 */
public class SendNewsletter {

	public static void main(String[] args) throws Exception {
		// The context must define both the producer and a JmsTemplate; the answer is read with
		// that same template.
		ClassPathXmlApplicationContext ctx = new ClassPathXmlApplicationContext("jmsContext.xml");
		NESpoolMessageProducer producer = ctx.getBean(NESpoolMessageProducer.class);
		// args[0] must parse as an integer newsletter id, else NumberFormatException is thrown
		// before anything is sent. The last argument names the queue the engine answers on.
		producer.sendNewsletter("jmsTemplate", "spoolQueue", ServiceName.NEWSLETTER,
				NENewsletterAdapter.class.getName(), Integer.valueOf(args[0]), args[1], args[2],
				args[3], args[4], args[5], "newsletterAnswer");
		// The queue name must match the answer queue named in the request above.
		MapMessage answer = (MapMessage) ctx.getBean(JmsTemplate.class).receive("newsletterAnswer");
		System.out.println(answer.getObject(NESpoolMessageCreator.SPOOL_MSG_NAME));
		ctx.close();
	}
}
