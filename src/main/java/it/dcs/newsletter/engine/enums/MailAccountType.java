package it.dcs.newsletter.engine.enums;

/**
 * Enum Mail Account Type.<br>
 *
 */

public enum MailAccountType {
}
