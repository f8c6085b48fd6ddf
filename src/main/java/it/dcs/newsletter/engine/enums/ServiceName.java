/*
 * Maps each service name to its JPA persistence unit name, which NEAdapter looks up via valueOf
 * and passes to Persistence.createEntityManagerFactory.
 */
package it.dcs.newsletter.engine.enums;

/**
 * Enum ServiceName.<br>
 *
 */

public enum ServiceName {

	NEWSLETTER("newsletterJPAPersistence"), ISCRIVO("iscrivoJPAPersistence"), SHOP_BACKEND(
			"shopBackendJPAPersistence");

	private String servicePersistence;

	private ServiceName() {

	}

	private ServiceName(String servicePersistence) {
		setServicePersistence(servicePersistence);
	}

	/**
	 * Setto ServicePersistence.
	 * @param servicePersistence
	 */
	public void setServicePersistence(String servicePersistence) {
		// Constants are shared singletons, so a change here affects every later lookup.
		this.servicePersistence = servicePersistence;
	}

	/**
	 * Get servicePersistence.
	 * @return servicePersistence
	 */
	public String getServicePersistence() {
		return servicePersistence;
	}
}
