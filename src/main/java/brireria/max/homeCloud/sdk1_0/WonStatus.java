/*
 * Plain mutable pair of strings with package-visible fields that other classes in the package can
 * also set directly; both start null and nothing is checked or converted on set or get.
 */
package brireria.max.homeCloud.sdk1_0;

/**
 * WonStatus holds a status value and its time.
 * <p>
 * The major responsibility of this class includes:
 * <ul>
 * <li> Get the status</li>
 * <li> Setting the status</li>
 * </ul>
 * </p>
 * 
 */

public class WonStatus {
	String wonStatus;
	/**
	 * Stored as a plain string, with no time format enforced.
	 */
	String wonTime;
	/**
	 * The attribute of wonStatus
	 * @return the wonStatus
	 */
	public String getWonStatus() {
		return wonStatus;
	}
	/**
	 * @param wonStatus the wonStatus to set
	 */
	public void setWonStatus(String wonStatus) {
		this.wonStatus = wonStatus;
	}
	/**
	 * @return the wonTime
	 */
	public String getWonTime() {
		return wonTime;
	}
	/**
	 * @param wonTime the wonTime to set
	 */
	public void setWonTime(String wonTime) {
		this.wonTime = wonTime;
	}
	
	
}
