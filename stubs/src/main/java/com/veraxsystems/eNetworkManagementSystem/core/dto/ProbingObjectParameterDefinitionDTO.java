/* Stand-in for the Verax NMS API: the host program that loads this plug-in. */
package com.veraxsystems.eNetworkManagementSystem.core.dto;

import java.util.List;

public class ProbingObjectParameterDefinitionDTO {
	public List<ProbingObjectParameterAdditionalPropertyDTO> additionalProperties;
	private final String name;
	private boolean required;

	public ProbingObjectParameterDefinitionDTO(String name, String type, String defaultValue, boolean required) {
		this.name = name;
		this.required = required;
	}

	public String getName() {
		return name;
	}

	public void setRequired(boolean required) {
		this.required = required;
	}
}
