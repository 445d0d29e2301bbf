/* Stand-in for the Verax NMS API: the host program that loads this plug-in. */
package com.veraxsystems.eNetworkManagementSystem.module;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Keeps a plug-in's sensors or counters by category and name.
 */
public class ModuleManager implements Serializable {
	private static final long serialVersionUID = 1L;
	private final Map<String, Map<String, Object>> modules = new HashMap<>();

	public void add(String category, Object module, String name) {
		modules.computeIfAbsent(category, key -> new HashMap<>()).put(name, module);
	}

	public Object get(String category, String name) {
		Map<String, Object> categoryModules = modules.get(category);
		return categoryModules == null ? null : categoryModules.get(name);
	}
}
