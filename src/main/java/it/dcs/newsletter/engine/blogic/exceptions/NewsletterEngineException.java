package it.dcs.newsletter.engine.blogic.exceptions;

/**
 * Eccezione del motore newsletter, lanciata dagli adapter e dal task di invio.
 */
public class NewsletterEngineException extends Exception {

	private static final long serialVersionUID = 1L;

	public NewsletterEngineException() {
	}

	public NewsletterEngineException(String message) {
		super(message);
	}

	/**
	 * Wraps a JPA runtime exception so callers receive it as a checked failure that keeps its
	 * cause.
	 */
	public NewsletterEngineException(Throwable cause) {
		super(cause);
	}
}
