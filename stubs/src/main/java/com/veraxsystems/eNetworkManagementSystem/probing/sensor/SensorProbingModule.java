/* Stand-in for the Verax NMS API: the host program that loads this plug-in. */
package com.veraxsystems.eNetworkManagementSystem.probing.sensor;

import com.veraxsystems.eNetworkManagementSystem.core.dto.DeviceDTO;
import com.veraxsystems.eNetworkManagementSystem.core.exception.TimeoutException;

import java.io.Serializable;
import java.util.Map;

public interface SensorProbingModule extends Serializable {
	Float probe(DeviceDTO device, Long parentMoId, Map<String, Object> params, Integer timeout, boolean discoveryLauncher,
			boolean acquireSingleSample) throws TimeoutException;
}
