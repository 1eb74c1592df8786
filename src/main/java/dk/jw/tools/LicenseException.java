package dk.jw.tools;

/**
 * A license that is invalid, or does not belong to this key and product.
 */
public class LicenseException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * Catching this also catches LicenseExpiredException, its subclass.
	 */
	public LicenseException(String message) {
		super(message);
	}
}
