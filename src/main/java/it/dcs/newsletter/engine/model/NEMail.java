/*
 * Carries one email to send: its database ID, the from, reply-to, to, return-path and cc header
 * fields, subject, body text, the sending account and a list of attachments.
 * CustomerMailSenderTask loads the attachments and sets them just before it sends.
 */
package it.dcs.newsletter.engine.model;

import java.util.List;

public class NEMail {
	private Integer id;
	
	private String fromField;
	
	private String replyTo;
	
	private String toField;
	
	private String returnPath;
	
	private String ccField;
	
	private String subjectField;
	
	private String messageField;
	
	private NEAccount newsletterEngineAccount;
	
	/**
	 * Null until set; CustomerMailSenderTask fills it from the adapter right before sendEmail.
	 */
	private List<NEMailAttachment> neMailAttachments;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getFromField() {
		return fromField;
	}

	public void setFromField(String fromField) {
		this.fromField = fromField;
	}

	public String getReplyTo() {
		return replyTo;
	}

	public void setReplyTo(String replyTo) {
		this.replyTo = replyTo;
	}

	public String getToField() {
		return toField;
	}

	public void setToField(String toField) {
		this.toField = toField;
	}

	public String getReturnPath() {
		return returnPath;
	}

	public void setReturnPath(String returnPath) {
		this.returnPath = returnPath;
	}

	public String getCcField() {
		return ccField;
	}

	public void setCcField(String ccField) {
		this.ccField = ccField;
	}

	public String getSubjectField() {
		return subjectField;
	}

	public void setSubjectField(String subjectField) {
		this.subjectField = subjectField;
	}

	public String getMessageField() {
		return messageField;
	}

	public void setMessageField(String messageField) {
		this.messageField = messageField;
	}

	/**
	 * Labels the output NewsletterEngineMail and leaves out the account and attachments; the full
	 * body is included, so a large message gives a long string.
	 */
	@Override
	public String toString() {
		return "NewsletterEngineMail [id=" + id + ", fromField=" + fromField
				+ ", replyTo=" + replyTo + ", toField=" + toField
				+ ", returnPath=" + returnPath + ", ccField=" + ccField
				+ ", subjectField=" + subjectField + ", messageField="
				+ messageField + "]";
	}

	public void setNewsletterEngineAccount(NEAccount newsletterEngineAccount) {
		this.newsletterEngineAccount = newsletterEngineAccount;
	}

	public NEAccount getNewsletterEngineAccount() {
		return newsletterEngineAccount;
	}

	public void setNeMailAttachments(List<NEMailAttachment> neMailAttachments) {
		this.neMailAttachments = neMailAttachments;
	}

	public List<NEMailAttachment> getNeMailAttachments() {
		return neMailAttachments;
	}
}
