/*
 * Holds the settings of one outgoing mail account: login credentials, SMTP server and port, the
 * from, reply-to and return-path addresses, a demo address, and enum choices for authentication,
 * connection security and account type. All of it is plain mutable state behind getters and
 * setters, and a copy constructor duplicates one account into another.
 */
package it.dcs.newsletter.engine.model;

import it.dcs.newsletter.engine.enums.AuthenticationMethod;
import it.dcs.newsletter.engine.enums.ConnectionSecurity;
import it.dcs.newsletter.engine.enums.MailAccountType;

public class NEAccount {
	private String accountName;
	private String username;
	private String password;
	private String smtpServer;
	private String returnPath;
	private String emailFrom;
	private String replyTo;
	private String demoMail;
	private AuthenticationMethod authenticationMethod;
	private ConnectionSecurity connectionSecurity;
	/**
	 * The port is stored as a String, so any parsing or range check is left to the code that reads
	 * it.
	 */
	private String port;
	private MailAccountType type;
	
	/**
	 * Leaves every field null; callers set what they need before use.
	 */
	public NEAccount() {
	}
	
	/**
	 * Copies the source field by field through its getters. The fields are strings and enums, so
	 * later setter calls on either object do not affect the other. A null argument throws
	 * NullPointerException.
	 */
	public NEAccount(NEAccount neAccount) {
		this.accountName = neAccount.getAccountName();
		this.username = neAccount.getUsername();
		this.password = neAccount.getPassword();
		this.smtpServer = neAccount.getSmtpServer();
		this.returnPath = neAccount.getReturnPath();
		this.emailFrom = neAccount.getEmailFrom();
		this.replyTo = neAccount.getReplyTo();
		this.demoMail = neAccount.getDemoMail();
		this.authenticationMethod = neAccount.getAuthenticationMethod();
		this.connectionSecurity = neAccount.getConnectionSecurity();
		this.port = neAccount.getPort();
		this.type = neAccount.getType();
	}

	public String getAccountName() {
		return accountName;
	}

	public void setAccountName(String accountName) {
		this.accountName = accountName;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getSmtpServer() {
		return smtpServer;
	}

	public void setSmtpServer(String smtpServer) {
		this.smtpServer = smtpServer;
	}

	public String getReturnPath() {
		return returnPath;
	}

	public void setReturnPath(String returnPath) {
		this.returnPath = returnPath;
	}

	public String getEmailFrom() {
		return emailFrom;
	}

	public void setEmailFrom(String emailFrom) {
		this.emailFrom = emailFrom;
	}

	public String getReplyTo() {
		return replyTo;
	}

	public void setReplyTo(String replyTo) {
		this.replyTo = replyTo;
	}

	public String getDemoMail() {
		return demoMail;
	}

	public void setDemoMail(String demoMail) {
		this.demoMail = demoMail;
	}

	public AuthenticationMethod getAuthenticationMethod() {
		return authenticationMethod;
	}

	public void setAuthenticationMethod(
			AuthenticationMethod authenticationMethod) {
		this.authenticationMethod = authenticationMethod;
	}

	public ConnectionSecurity getConnectionSecurity() {
		return connectionSecurity;
	}

	public void setConnectionSecurity(ConnectionSecurity connectionSecurity) {
		this.connectionSecurity = connectionSecurity;
	}

	public String getPort() {
		return port;
	}

	public void setPort(String port) {
		this.port = port;
	}

	public MailAccountType getType() {
		return type;
	}

	public void setType(MailAccountType type) {
		this.type = type;
	}
}
