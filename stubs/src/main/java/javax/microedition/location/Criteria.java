/*
 * Stand-in for JSR-179's javax.microedition.location.Criteria (the Location API is not served by
 * any registry): the requirements the app sets for choosing a provider. The stand-in's one
 * provider meets any of them.
 */
package javax.microedition.location;

public class Criteria {

	public static final int NO_REQUIREMENT = 0;

	private boolean costAllowed = true;

	private int powerConsumption = NO_REQUIREMENT;

	private boolean speedAndCourseRequired;

	private boolean altitudeRequired;

	private boolean addressInfoRequired;

	public Criteria() {
	}

	public void setCostAllowed(boolean costAllowed) {
		this.costAllowed = costAllowed;
	}

	public void setPreferredPowerConsumption(int level) {
		this.powerConsumption = level;
	}

	public void setSpeedAndCourseRequired(boolean required) {
		this.speedAndCourseRequired = required;
	}

	public void setAltitudeRequired(boolean required) {
		this.altitudeRequired = required;
	}

	public void setAddressInfoRequired(boolean required) {
		this.addressInfoRequired = required;
	}
}
