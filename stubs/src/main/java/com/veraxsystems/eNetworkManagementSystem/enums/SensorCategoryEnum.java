/* Stand-in for the Verax NMS API: the host program that loads this plug-in. */
package com.veraxsystems.eNetworkManagementSystem.enums;

public enum SensorCategoryEnum {
	MODULE_SPECIFIC_SENSORS("moduleSpecificSensors");

	private final String token;

	SensorCategoryEnum(String token) {
		this.token = token;
	}

	public String getToken() {
		return token;
	}
}
