package it.dcs.newsletter.engine;

import org.apache.log4j.Logger;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * Avvia il motore: carica applicationContext.xml e resta in ascolto sulla coda di spool fino
 * all'arresto.
 */
public class NewsletterEngine {

	private static Logger logger = Logger.getLogger(NewsletterEngine.class);

	public static void main(String[] args) {
		ClassPathXmlApplicationContext ctx = new ClassPathXmlApplicationContext(
				"applicationContext.xml");
		// main returns right after startup; the hook closes the context when the JVM shuts down.
		ctx.registerShutdownHook();
		logger.info("Newsletter engine listening on " + ctx.getBean("spoolQueue"));
	}
}
