/* Stand-in for the Verax NMS API: the host program that loads this plug-in. */
package com.veraxsystems.eNetworkManagementSystem.module;

import com.veraxsystems.eNetworkManagementSystem.core.dto.ManagedObjectDTO;

import java.util.Collection;

public interface IPluginApplication {
	Collection<Object> loadManagedObjectPropertiesData(ManagedObjectDTO managedObject);
}
