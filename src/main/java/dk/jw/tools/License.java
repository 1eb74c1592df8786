package dk.jw.tools;

import java.io.Serializable;
import java.util.Date;
import java.util.Properties;

/**
 * A license as the licensing tool signs it: the key and product it is issued for, an optional
 * expiration date and free-form properties such as "company". Instances only come from
 * LicenseReader, which checks the signature before handing one out.
 */
public class License implements Serializable {

	private static final long serialVersionUID = 1L;
	private String key;
	private String product;
	private Date expirationDate;
	private Properties properties = new Properties();

	/**
	 * The named property, or "" when the license has none.
	 */
	public String getProperty(String name) {
		// Gives "" rather than null, so callers can use the value without a null check.
		return properties.getProperty(name, "");
	}

	/**
	 * The date the license ends, or null when it does not expire.
	 */
	public Date getExpirationDate() {
		return expirationDate;
	}

	/**
	 * Refuses a license issued for another key or product, and one whose expiration date has
	 * passed.
	 */
	public void verify(String key, String product) throws LicenseException {
		if (!key.equals(this.key) || !product.equals(this.product)) {
			throw new LicenseException("The license is not issued for this key and product.");
		}
		// A null date means the license never expires; otherwise it fails once its date is before
		// the current time.
		if (expirationDate != null && expirationDate.before(new Date())) {
			throw new LicenseExpiredException("The license expired on " + expirationDate + ".");
		}
	}
}
