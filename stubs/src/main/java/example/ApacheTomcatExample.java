/* Example that plays the Verax NMS host: it loads the Apache Tomcat module the way the NMS does and runs each of its jobs. */
package example;

import com.veraxsystems.eNetworkManagementSystem.core.dto.CounterTemplateDTO;
import com.veraxsystems.eNetworkManagementSystem.core.dto.ManagedObjectDTO;
import com.veraxsystems.eNetworkManagementSystem.core.dto.ManagedObjectSpecificDataDTO;
import com.veraxsystems.eNetworkManagementSystem.core.dto.ProbingObjectDefinitionDTO;
import com.veraxsystems.eNetworkManagementSystem.core.dto.ProbingObjectParameterAdditionalPropertyDTO;
import com.veraxsystems.eNetworkManagementSystem.core.dto.ProbingObjectParameterDefinitionDTO;
import com.veraxsystems.eNetworkManagementSystem.core.service.ModuleService;
import com.veraxsystems.eNetworkManagementSystem.enums.CounterCategoryEnum;
import com.veraxsystems.eNetworkManagementSystem.enums.SensorCategoryEnum;
import com.veraxsystems.eNetworkManagementSystem.module.CoreModule;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import fenberen.bss.enetworkmanagementsystem.modules.ApacheTomcat;
import fenberen.bss.enetworkmanagementsystem.modules.action.OpenApacheTomcatService;
import fenberen.bss.enetworkmanagementsystem.modules.action.OpenWebpageForApacheTomcatVersion;
import fenberen.bss.enetworkmanagementsystem.modules.counter.ApacheTomcatCounter;
import fenberen.bss.enetworkmanagementsystem.modules.sensor.ApacheTomcatSensor;

public class ApacheTomcatExample {
	public final CoreModule core = new CoreModule();
	public final ModuleService moduleService = new ModuleService();
	public final ManagedObjectDTO mo = new ManagedObjectDTO();
	public final ApacheTomcat plugin;
	public final ApacheTomcatSensor sensor;
	public final ApacheTomcatCounter counter;

	/**
	 * Loads the module for one managed object, an Apache Tomcat at host:port.
	 */
	public ApacheTomcatExample(String host, String port, String user, String password) {
		ApacheTomcat.pluginInitialize();
		plugin = new ApacheTomcat(core, null, null);
		Collection<ManagedObjectSpecificDataDTO> specificData = plugin.getMoSpecificData();
		for (ManagedObjectSpecificDataDTO data : specificData) {
			switch (data.getCode()) {
			case "host":
				data.setValue(data.getValue().replace("%IP%", host));
				break;
			case "port":
				data.setValue(port);
				break;
			case "user":
				data.setValue(user);
				break;
			case "password":
				data.setValue(password);
				break;
			}
		}
		mo.setId(1L);
		mo.setDeviceSubtype(plugin.getDeviceType());
		core.setManagedApplicationSpecificParameters(mo.getId(), specificData);
		sensor = (ApacheTomcatSensor) plugin.getSensorManager().get(SensorCategoryEnum.MODULE_SPECIFIC_SENSORS.getToken(), ApacheTomcatSensor.getName());
		counter = (ApacheTomcatCounter) plugin.getCounterManager().get(CounterCategoryEnum.APPLICATION_COUNTERS.getToken(), ApacheTomcatCounter.getName());
		sensor.setCoreReference(core);
		counter.setCoreReference(core);
		moduleService.registerPlugin(plugin.getDeviceType(), plugin);
	}

	/**
	 * The params that a probe gets: the given ones with the managed object's host, port, user and password merged in.
	 */
	public Map<String, Object> probeParams(Map<String, String> params) {
		Map<String, Object> result = new HashMap<String, Object>(params);
		for (ManagedObjectSpecificDataDTO data : core.getManagedApplicationSpecificParameters(mo.getId())) {
			result.put(data.getCode(), data.getValue());
		}
		return result;
	}

	private interface Job {
		Object run() throws Throwable;
	}

	private static void run(String name, Job job) {
		try {
			System.out.println(name + ": " + job.run());
		} catch (Throwable t) {
			System.out.println(name + ": " + t.getMessage());
		}
	}

	private static void printDefinition(ProbingObjectDefinitionDTO definition) {
		System.out.println(definition.getName() + " definition:");
		for (ProbingObjectParameterDefinitionDTO param : definition.getParameters()) {
			System.out.println("  parameter " + param.getName());
			if (param.additionalProperties != null) {
				for (ProbingObjectParameterAdditionalPropertyDTO property : param.additionalProperties) {
					System.out.println("  " + property.getName() + ":\n" + property.getValue());
				}
			}
		}
	}

	/**
	 * Arguments: host, JMX port, user, password, then optionally a counter path and an expected result.
	 */
	public static void main(String[] args) {
		final String host = args[0];
		final ApacheTomcatExample nms = new ApacheTomcatExample(host, args[1], args[2], args[3]);
		final String path = args.length > 4 ? args[4] : null;
		final String expectedResult = args.length > 5 ? args[5] : null;

		run("device class", () -> nms.plugin.getDeviceClass());
		run("device type", () -> nms.plugin.getDeviceType());
		run("jar file", () -> nms.plugin.getJarFile());
		run("sensor", () -> ApacheTomcatSensor.getName() + " registered: " + (nms.sensor != null));
		run("counter", () -> ApacheTomcatCounter.getName() + " registered: " + (nms.counter != null));
		run("discovered", () -> nms.plugin.discoverDevice(host).getPluginName());
		for (ManagedObjectSpecificDataDTO data : nms.plugin.getMoSpecificData()) {
			System.out.println("parameter " + data.getDataOrder() + ": " + data.getCode() + " (" + data.getName() + ") = " + data.getValue());
		}
		run("properties", () -> {
			for (Object row : nms.plugin.loadManagedObjectPropertiesData(nms.mo)) {
				System.out.println("  " + Arrays.deepToString((Object[]) row));
			}
			return "done";
		});
		run("counter templates", () -> {
			for (CounterTemplateDTO template : nms.plugin.getDeviceCounterTemplatesV2()) {
				System.out.println("  " + template.getName() + " = "
						+ nms.counter.probeStatistics(null, nms.mo.getId(), nms.probeParams(template.getParams()), null) + " " + template.getUnit());
			}
			return "done";
		});
		run("counter tree", () -> {
			printDefinition(nms.counter.getDefinition("en", nms.mo.getId(), host, true));
			return "done";
		});
		run("sensor tree", () -> {
			printDefinition(nms.sensor.getDefinition("en", nms.mo.getId(), host, true));
			return "done";
		});
		if (path != null) {
			Map<String, String> params = new HashMap<String, String>();
			params.put("counter", path);
			if (expectedResult != null) {
				params.put("expectedResult", expectedResult);
			}
			run("validateParam(counter)", () -> "'" + nms.counter.validateParam("counter", path) + "'");
			run("counter probe", () -> nms.counter.probeStatistics(null, nms.mo.getId(), nms.probeParams(params), null));
			run("sensor probe (ms)", () -> nms.sensor.probe(null, nms.mo.getId(), nms.probeParams(params), 10000, false, true));
		}
		run("Apache Tomcat service", () -> new OpenApacheTomcatService(nms.moduleService)
				.openApacheTomcatService("http://%ADDRESS%:%PORT%/", "%ADDRESS%", "%PORT%", nms.mo));
		run("Apache Tomcat version web page", () -> new OpenWebpageForApacheTomcatVersion(nms.moduleService)
				.openWebpageForApacheTomcatVersion("https://tomcat.apache.org/tomcat-%VERSION%-doc/", "%VERSION%", nms.mo));
	}
}
