package it.dcs.newsletter.engine.enums;

/**
 * Enum Newsletter Status.<br>
 *
 */

public enum NewsletterStatus {

	/**
	 * Stored by name() in newsletter.status, so names must stay stable.
	 */
	RUNNING, COMPLETED, ERROR

}
