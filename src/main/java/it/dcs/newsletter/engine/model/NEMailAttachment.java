package it.dcs.newsletter.engine.model;

/**
 * One attachment of a mail: the file is repositoryFolder + relativePath + name, and it is
 * attached under fileName.
 */
public class NEMailAttachment {
	/**
	 * name is the file on disk and fileName is what the recipient sees, as when f1.txt arrives as
	 * report.txt.
	 */
	private String name;
	private String relativePath;
	private String fileName;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getRelativePath() {
		return relativePath;
	}

	public void setRelativePath(String relativePath) {
		this.relativePath = relativePath;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
}
