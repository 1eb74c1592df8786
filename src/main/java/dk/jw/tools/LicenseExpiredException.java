package dk.jw.tools;

/**
 * A license whose expiration date has passed.
 */
public class LicenseExpiredException extends LicenseException {

	private static final long serialVersionUID = 1L;

	/**
	 * Callers catching LicenseException get this too, so catch it first to tell expiry apart.
	 */
	public LicenseExpiredException(String message) {
		super(message);
	}
}
