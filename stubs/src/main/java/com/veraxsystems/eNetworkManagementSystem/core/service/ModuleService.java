/* Stand-in for the Verax NMS API: the host program that loads this plug-in. */
package com.veraxsystems.eNetworkManagementSystem.core.service;

import com.veraxsystems.eNetworkManagementSystem.core.dto.ManagedObjectDTO;
import com.veraxsystems.eNetworkManagementSystem.module.IPluginApplication;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * Hands each call to the plug-in registered under the managed object's device subtype.
 */
public class ModuleService {
	private final Map<String, IPluginApplication> plugins = new HashMap<>();

	public void registerPlugin(String deviceSubtype, IPluginApplication plugin) {
		plugins.put(deviceSubtype, plugin);
	}

	public Collection<Object> loadManagedObjectPropertiesData(String deviceSubtype, ManagedObjectDTO managedObject) {
		return plugins.get(deviceSubtype).loadManagedObjectPropertiesData(managedObject);
	}
}
