/*
 * Enumerates mail authentication methods, each paired with an Italian display label that
 * getDescription returns.
 */
package it.dcs.newsletter.engine.enums;

/**
 * Enum Authentication Method .<br>
 *
 */

public enum AuthenticationMethod {
	
	NONE("NESSUNA"),NORMAL_PASSWD("PASSWORD NORMALE"), CYPHER_PASSWD("PASSWORD CIFRATA"),KERBEROS("KERBEROS"),NTLM("NTLM");
	
	private String description;
	
	/**
	 * No constant uses this constructor; it would leave description null.
	 */
	private AuthenticationMethod(){
		
	}
	
	private AuthenticationMethod(String description){
		this.description=description;
	}
	
	public String getDescription(){
		return this.description;
	}

}
