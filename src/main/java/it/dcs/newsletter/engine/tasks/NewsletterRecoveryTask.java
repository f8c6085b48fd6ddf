/*
 * Takes the Spring context by autowiring; checkAndRecovery fetches the bean named mailSenderBean
 * from it as a MailSenderBean.
 */
package it.dcs.newsletter.engine.tasks;

import it.dcs.newsletter.engine.blogic.services.MailSenderBean;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;

public class NewsletterRecoveryTask {

	@Autowired
	private ApplicationContext ctx = null;
	
	public void checkAndRecovery() {
		MailSenderBean mailSenderBean = (MailSenderBean) ctx.getBean("mailSenderBean");
	}
}
