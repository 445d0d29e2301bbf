/* Stand-in for the Verax NMS API: the host program that loads this plug-in. */
package com.veraxsystems.eNetworkManagementSystem.core.dto;

import java.util.Map;

public class CounterTemplateDTO {
	private String name;
	private String unit;
	private int interval;
	private String counterType;
	private Map<String, String> params;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	public int getInterval() {
		return interval;
	}

	public void setInterval(int interval) {
		this.interval = interval;
	}

	public String getCounterType() {
		return counterType;
	}

	public void setCounterType(String counterType) {
		this.counterType = counterType;
	}

	public Map<String, String> getParams() {
		return params;
	}

	public void setParams(Map<String, String> params) {
		this.params = params;
	}
}
