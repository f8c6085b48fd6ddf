package it.dcs.newsletter.engine.enums;

/**
 * Enum Mail Status.<br>
 *
 */

public enum MailStatus {

	/**
	 * Stored by name(), so renaming a constant orphans existing rows.
	 */
	TO_SEND, PROCESSING, SENT, ERROR

}
