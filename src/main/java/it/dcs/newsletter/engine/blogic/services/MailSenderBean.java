package it.dcs.newsletter.engine.blogic.services;

import it.dcs.newsletter.engine.tasks.CustomerMailSenderTask;

import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.annotation.Resource;

import org.apache.log4j.Logger;
import org.springframework.context.ApplicationContext;

/**
 * Bean mailSenderBean: avvia in un executor l'invio richiesto da un messaggio della coda.
 */
public class MailSenderBean {

	private Logger logger = Logger.getLogger(MailSenderBean.class);

	/**
	 * With a cached pool, each request gets a thread at once, and nothing bounds how many sends
	 * run together.
	 */
	private ExecutorService executor = Executors.newCachedThreadPool();

	@Resource
	private ApplicationContext ctx;

	/**
	 * Sottomette un {@link CustomerMailSenderTask} per la richiesta e chiude l'adapter alla sua fine.
	 * 
	 * @param properties - le proprietà del messaggio
	 * @param adapter - l'adapter del servizio
	 * @param timeToSleepBetweenEveryMailInt - secondi di attesa fra due mail
	 */
	public void startElaboration(Map<String, String> properties, final NEAdapter adapter,
			Integer timeToSleepBetweenEveryMailInt) {
		// If serviceName is absent, the log shows null.
		logger.info(String.format("startElaboration(Service name = %s) CALLED",
				properties.get("serviceName")));
		// From here the adapter belongs to the task, and it is closed once the task ends.
		final CustomerMailSenderTask task = new CustomerMailSenderTask(properties, adapter,
				timeToSleepBetweenEveryMailInt, ctx);
		// the adapter is closed when its task is over
		executor.submit(new Callable<String>() {
			@Override
			public String call() {
				// The finally block runs on return and on exception alike, so the adapter is
				// closed however the task ends.
				try {
					return task.call();
				} finally {
					adapter.close();
				}
			}
		});
	}
}
