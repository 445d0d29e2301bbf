/* Stand-in for the Verax NMS API: the host program that loads this plug-in. */
package com.veraxsystems.eNetworkManagementSystem.module;

import com.veraxsystems.eNetworkManagementSystem.core.dto.ManagedObjectSpecificDataDTO;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * The host's core: holds each managed object's specific data in memory.
 */
public class CoreModule implements ICoreModule {
	private final Map<Long, Collection<ManagedObjectSpecificDataDTO>> specificData = new HashMap<>();

	public void setManagedApplicationSpecificParameters(Long managedObjectId, Collection<ManagedObjectSpecificDataDTO> parameters) {
		specificData.put(managedObjectId, parameters);
	}

	@Override
	public Collection<ManagedObjectSpecificDataDTO> getManagedApplicationSpecificParameters(Long managedObjectId) {
		return specificData.get(managedObjectId);
	}
}
