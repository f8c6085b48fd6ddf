package it.dcs.newsletter.central.blogic.interfaces;

/**
 * Servizio di configurazione: restituisce il valore di una chiave.
 */
public interface IConfigurationService {

	/**
	 * @param key - la chiave
	 * @return il valore, null se la chiave manca
	 */
	String getString(String key);
}
