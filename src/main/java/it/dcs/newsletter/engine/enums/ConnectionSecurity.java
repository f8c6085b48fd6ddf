/*
 * Enumerates connection security modes with display labels; only NONE's label differs from its
 * constant name.
 */
package it.dcs.newsletter.engine.enums;

/**
 * 
 * Enum ConnectionSecurity.<br>
 *
 */

public enum ConnectionSecurity {
	
	NONE("NESSUNA"),SSL_TLS("SSL_TLS"),TLS("TLS");
	
	private String description;
	
	private ConnectionSecurity(){
		
	}
	
	private ConnectionSecurity(String description){
		this.description=description;
	}
	
	public String getDescription(){
		return this.description;
	}

}
