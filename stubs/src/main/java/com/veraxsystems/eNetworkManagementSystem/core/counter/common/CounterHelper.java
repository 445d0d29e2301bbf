/* Stand-in for the Verax NMS API: the host program that loads this plug-in. */
package com.veraxsystems.eNetworkManagementSystem.core.counter.common;

import com.veraxsystems.eNetworkManagementSystem.core.dto.CounterTemplateDTO;

import java.util.Map;

public class CounterHelper {
	/**
	 * Builds a counter template; this stand-in keeps its name, unit, interval, counter type and params only.
	 */
	public static CounterTemplateDTO makeCounterTemplateMultiParams(String name, int arg1, int arg2, int arg3, float arg4, float arg5,
			float arg6, float arg7, int arg8, String arg9, String unit, int interval, String counterType, Map<String, String> params,
			boolean arg10, boolean arg11) {
		CounterTemplateDTO template = new CounterTemplateDTO();
		template.setName(name);
		template.setUnit(unit);
		template.setInterval(interval);
		template.setCounterType(counterType);
		template.setParams(params);
		return template;
	}
}
