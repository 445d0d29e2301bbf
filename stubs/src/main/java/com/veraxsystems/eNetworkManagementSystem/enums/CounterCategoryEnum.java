/* Stand-in for the Verax NMS API: the host program that loads this plug-in. */
package com.veraxsystems.eNetworkManagementSystem.enums;

public enum CounterCategoryEnum {
	APPLICATION_COUNTERS("applicationCounters");

	private final String token;

	CounterCategoryEnum(String token) {
		this.token = token;
	}

	public String getToken() {
		return token;
	}
}
