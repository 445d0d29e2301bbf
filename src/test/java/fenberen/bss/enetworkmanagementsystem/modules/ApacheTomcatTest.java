/*
 * Starts an embedded Tomcat with one empty /test context and a JMX RMI connector server over the
 * platform MBean server. Both are bound to the loopback address on ports picked at runtime. One
 * shared ApacheTomcatExample is pointed at that JMX port, and every test reaches the module's
 * plugin, counter, sensor and actions through it, so all tests depend on startTomcat having run
 * first. A second example built on a port that nothing listens on checks the messages the module
 * gives when no server answers.
 */
package fenberen.bss.enetworkmanagementsystem.modules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.veraxsystems.eNetworkManagementSystem.core.dto.CounterTemplateDTO;
import com.veraxsystems.eNetworkManagementSystem.core.dto.ManagedObjectDTO;
import com.veraxsystems.eNetworkManagementSystem.core.dto.ManagedObjectSpecificDataDTO;
import com.veraxsystems.eNetworkManagementSystem.core.dto.ProbingObjectParameterAdditionalPropertyDTO;
import com.veraxsystems.eNetworkManagementSystem.core.dto.ProbingObjectParameterDefinitionDTO;
import com.veraxsystems.eNetworkManagementSystem.core.exception.VxGeneralException;
import com.veraxsystems.eNetworkManagementSystem.core.service.ModuleService;
import com.veraxsystems.eNetworkManagementSystem.probing.SelfDescribing;

import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.rmi.registry.LocateRegistry;
import java.rmi.server.RMIServerSocketFactory;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import javax.management.remote.JMXConnectorServer;
import javax.management.remote.JMXConnectorServerFactory;
import javax.management.remote.JMXServiceURL;
import javax.management.remote.rmi.RMIConnectorServer;

import org.apache.catalina.connector.Connector;
import org.apache.catalina.startup.Tomcat;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import example.ApacheTomcatExample;
import fenberen.bss.enetworkmanagementsystem.modules.action.OpenApacheTomcatService;
import fenberen.bss.enetworkmanagementsystem.modules.action.OpenWebpageForApacheTomcatVersion;

/**
 * Runs each job of the module against a real Tomcat started in this JVM and reached over JMX RMI, joined as the example joins it.
 */
public class ApacheTomcatTest {
	/**
	 * Every socket below binds to this address, and the RMI stubs advertise it, so the module
	 * connects over loopback only.
	 */
	private static final String HOST = "127.0.0.1";
	/**
	 * Counter path format: quoted domain, quoted key properties, attribute, then an item of a
	 * composite value. Here that is java.lang, type=Memory, HeapMemoryUsage, used.
	 */
	private static final String HEAP_USED = "\"java.lang\".\"type=Memory\".\"HeapMemoryUsage\".\"used\"";
	/**
	 * Set once in startTomcat and shared by all tests; nothing resets them between tests.
	 */
	private static Tomcat tomcat;
	private static JMXConnectorServer jmxServer;
	private static int httpPort;
	private static ApacheTomcatExample nms;

	@BeforeClass
	public static void startTomcat() throws Exception {
		// Must be set before the registry and connector export their objects, or the stubs they
		// hand out could name another host.
		System.setProperty("java.rmi.server.hostname", HOST);
		// A backlog of 0 makes ServerSocket use its default queue length; only the bind address
		// matters here.
		RMIServerSocketFactory loopback = port -> new ServerSocket(port, 0, InetAddress.getByName(HOST));
		tomcat = new Tomcat();
		// A temporary base directory keeps Tomcat's work files out of the working directory.
		tomcat.setBaseDir(Files.createTempDirectory("tomcat").toString());
		// jmxTree and counterProbe look for MBeans under the Catalina domain, so these names must
		// stay in step with those tests.
		tomcat.getEngine().setName("Catalina");
		tomcat.getService().setName("Catalina");
		httpPort = freePort();
		// An explicit connector fixes both address and port, which counterProbe rebuilds into the
		// thread pool name http-nio-<address>-<port>.
		Connector connector = new Connector();
		connector.setPort(httpPort);
		connector.setProperty("address", HOST);
		tomcat.setConnector(connector);
		// The properties test expects this context back as web module //localhost/test with path
		// /test.
		tomcat.addContext("/test", null);
		tomcat.start();

		int jmxPort = freePort();
		// Passing null as the client factory uses the default client sockets; only the server side
		// is forced onto loopback.
		LocateRegistry.createRegistry(jmxPort, null, loopback);
		// Without this entry the connector's own RMI server object would be exported on a socket
		// that is not tied to HOST.
		Map<String, Object> env = Collections.singletonMap(RMIConnectorServer.RMI_SERVER_SOCKET_FACTORY_ATTRIBUTE, loopback);
		// The connector binds itself in the registry above under the name jmxrmi, and clients look
		// it up there. The empty host before /jndi lets RMI pick the export port.
		jmxServer = JMXConnectorServerFactory.newJMXConnectorServer(new JMXServiceURL("service:jmx:rmi:///jndi/rmi://" + HOST + ":" + jmxPort + "/jmxrmi"),
				env, ManagementFactory.getPlatformMBeanServer());
		jmxServer.start();
		// The env has no authenticator, so the empty user and password are accepted.
		nms = new ApacheTomcatExample(HOST, String.valueOf(jmxPort), "", "");
	}

	@AfterClass
	public static void stopTomcat() throws Exception {
		jmxServer.stop();
		tomcat.stop();
		tomcat.destroy();
	}

	/**
	 * Port 0 asks the OS for any free port; the socket is closed on return, so the number is only
	 * known to have been free at that moment.
	 */
	private static int freePort() throws IOException {
		try (ServerSocket socket = new ServerSocket(0, 0, InetAddress.getByName(HOST))) {
			return socket.getLocalPort();
		}
	}

	/**
	 * The value of a property row, in either of the two layouts that the module saves: type, name, value or type, sub type, name, value.
	 */
	private static Object property(Collection<Object> rows, String type, String name) {
		// Returns the first match in iteration order. A three-field row matches on data[1]; a
		// four-field row matches on data[2]. For example, {"general","serverInfo",v} gives v.
		for (Object row : rows) {
			Object[] data = (Object[]) row;
			if (type.equals(data[0]) && name.equals(data[1])) {
				return data[2];
			}
			if (type.equals(data[0]) && name.equals(data[2])) {
				return data[3];
			}
		}
		return null;
	}

	/**
	 * expectedResult is left out when null, which the sensor reads as "any result" (see
	 * sensorUnexpectedResults).
	 */
	private static Map<String, Object> params(String counter, String expectedResult) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("counter", counter);
		if (expectedResult != null) {
			params.put("expectedResult", expectedResult);
		}
		return nms.probeParams(params);
	}

	private static String probe(String counter) throws Throwable {
		// Passes no device and no timeout; host, port and credentials come only from the merged
		// params.
		return nms.counter.probeStatistics(null, nms.mo.getId(), params(counter, null), null);
	}

	@Test
	public void identityAndRegistration() {
		assertEquals(ApacheTomcat.class.getName(), nms.plugin.getDeviceClass());
		assertEquals("ApacheTomcat", nms.plugin.getDeviceType());
		assertEquals("apachetomcat-module.jar", nms.plugin.getJarFile());
		assertNotNull(nms.sensor);
		assertNotNull(nms.counter);
		// The discovered plugin must share the very same core object, hence assertSame rather than
		// equality.
		ApacheTomcat discovered = nms.plugin.discoverDevice(HOST);
		assertSame(nms.core, discovered.getCoreReference());
		assertEquals("Apache Tomcat", discovered.getPluginName());
	}

	@Test
	public void managedObjectParameters() {
		List<String> parameters = new ArrayList<String>();
		for (ManagedObjectSpecificDataDTO data : nms.plugin.getMoSpecificData()) {
			parameters.add(data.getDataOrder() + " " + data.getCode() + "=" + data.getValue());
		}
		// The host still shows %IP%, so the values the example constructor wrote into an earlier
		// result do not carry over to this call.
		assertEquals("[1 host=%IP%, 2 port=9999, 3 user=, 4 password=]", parameters.toString());
	}

	/**
	 * Leaves two threads of this JVM, the one that the tests monitor, deadlocked for good.
	 */
	private static void deadlock() throws InterruptedException {
		Object first = new Object(), second = new Object();
		// The barrier makes each thread hold its first lock before reaching for the second, so the
		// crossed order always ends in deadlock.
		CyclicBarrier bothLocked = new CyclicBarrier(2);
		for (Object[] locks : new Object[][]{{first, second}, {second, first}}) {
			Thread thread = new Thread(() -> {
				synchronized (locks[0]) {
					try {
						bothLocked.await();
					} catch (Exception e) {
						return;
					}
					synchronized (locks[1]) {
						// never reached: the other thread holds this lock and waits for ours
					}
				}
			}, "deadlocked");
			// Daemon threads let the JVM exit even though these threads never finish.
			thread.setDaemon(true);
			thread.start();
		}
		// findDeadlockedThreads returns null while no deadlock exists, so this waits until the JVM
		// reports the cycle.
		while (ManagementFactory.getThreadMXBean().findDeadlockedThreads() == null) {
			Thread.sleep(10);
		}
	}

	@Test
	public void properties() throws Exception {
		// The deadlock must exist before properties are loaded so that the thread rows include it.
		deadlock();
		ApacheTomcat other = nms.plugin.discoverDevice(HOST);
		ExecutorService pool = Executors.newFixedThreadPool(2);
		// invokeAll waits for both loads, one from the shared plugin and one from a newly
		// discovered one, run at the same time; each result must pass the same checks.
		List<Future<Collection<Object>>> loads = pool.invokeAll(Arrays.<Callable<Collection<Object>>>asList(
				() -> nms.plugin.loadManagedObjectPropertiesData(nms.mo), () -> other.loadManagedObjectPropertiesData(nms.mo)));
		pool.shutdown();
		for (Future<Collection<Object>> load : loads) {
			Collection<Object> rows = load.get();
			assertTrue(((String) property(rows, "general", "serverInfo")).startsWith("Apache Tomcat/"));
			assertEquals(String.valueOf(httpPort), property(rows, "connector", "httpConnectorPort"));
			assertEquals(HOST, property(rows, "general", "address"));
			Object[] module = (Object[]) property(rows, "web", "modules");
			assertEquals("//localhost/test", module[2]);
			assertEquals("/test", module[5]);
			assertEquals("0", module[6]);
			List<Object> deadlocked = new ArrayList<Object>();
			for (Object row : rows) {
				Object[] data = (Object[]) row;
				// Thread rows keep the thread name at index 0 of data[3]. Only this test calls
				// deadlock, so exactly its two threads are expected, each with 1 at index 5.
				if ("threadsData".equals(data[2]) && "deadlocked".equals(((Object[]) data[3])[0])) {
					deadlocked.add(((Object[]) data[3])[5]);
				}
			}
			assertEquals(Arrays.asList(1, 1), deadlocked);
		}
	}

	@Test
	public void counterTemplates() throws Throwable {
		Collection<CounterTemplateDTO> templates = nms.plugin.getDeviceCounterTemplatesV2();
		// The template name is the assertion message, so a failure names the template that lacks a
		// counter.
		assertEquals(15, templates.size());
		for (CounterTemplateDTO template : templates) {
			assertNotNull(template.getName(), template.getParams().get("counter"));
		}
		// Relies on the templates coming back in a fixed order with heap used first.
		CounterTemplateDTO heap = templates.iterator().next();
		assertEquals(HEAP_USED, heap.getParams().get("counter"));
		assertTrue(Long.parseLong(nms.counter.probeStatistics(null, nms.mo.getId(), nms.probeParams(heap.getParams()), null)) > 0);
	}

	@Test
	public void jmxTree() {
		for (SelfDescribing probing : new SelfDescribing[]{nms.counter, nms.sensor}) {
			// Only the first parameter and its first additional property are checked, for both the
			// counter and the sensor.
			ProbingObjectParameterDefinitionDTO counter = probing.getDefinition("en", nms.mo.getId(), HOST, true).getParameters().iterator().next();
			assertEquals("counter", counter.getName());
			ProbingObjectParameterAdditionalPropertyDTO tree = counter.additionalProperties.get(0);
			assertEquals("apacheTomcatTree", tree.getName());
			assertTrue(tree.getValue().contains("<node name=\"java.lang\" selectable=\"false\""));
			assertTrue(tree.getValue().contains("<node name=\"Catalina\" selectable=\"false\""));
			// The line break between nodes is part of the expected text: a composite attribute
			// allows one selection, and its items are the selectable leaves.
			assertTrue(tree.getValue().contains("<node name=\"HeapMemoryUsage\" selectable=\"false\" selection=\"one\">\n<node name=\"committed\" selectable=\"true\">"));
		}
	}

	@Test
	public void counterProbe() throws Throwable {
		assertTrue(Integer.parseInt(probe("\"java.lang\".\"type=Threading\".\"ThreadCount\"")) > 0);
		assertTrue(Long.parseLong(probe(HEAP_USED)) > 0);
		String connector = "name=\"http-nio-" + HOST + "-" + httpPort + "\"\"";
		// The running flag is expected back as 1.
		assertEquals("1", probe("\"Catalina\".\"type=ThreadPool," + connector + ".\"running\""));
		// No request may have reached Tomcat yet, so zero is accepted.
		assertTrue(Long.parseLong(probe("\"Catalina\".\"type=GlobalRequestProcessor," + connector + ".\"requestCount\"")) >= 0);
	}

	@Test
	public void sensorProbe() throws Throwable {
		assertTrue(nms.sensor.probe(null, nms.mo.getId(), params(HEAP_USED, null), 5000, false, true) > 0);
		String processors = String.valueOf(Runtime.getRuntime().availableProcessors());
		// Passing the local processor count as the expected result makes the comparison succeed on
		// any machine.
		assertTrue(nms.sensor.probe(null, nms.mo.getId(), params("\"java.lang\".\"type=OperatingSystem\".\"AvailableProcessors\"", processors), 5000,
				false, true) > 0);
	}

	@Test
	public void actions() {
		// Both placeholders are filled from the live server's properties: address and HTTP
		// connector port.
		assertEquals("http://" + HOST + ":" + httpPort + "/",
				new OpenApacheTomcatService(nms.moduleService).openApacheTomcatService("http://%ADDRESS%:%PORT%/", "%ADDRESS%", "%PORT%", nms.mo));
		assertEquals("https://tomcat.apache.org/tomcat-9.0-doc/", new OpenWebpageForApacheTomcatVersion(nms.moduleService)
				.openWebpageForApacheTomcatVersion("https://tomcat.apache.org/tomcat-%VERSION%-doc/", "%VERSION%", nms.mo));
		ModuleService moduleService = new ModuleService();
		ManagedObjectDTO mo = new ManagedObjectDTO();
		mo.setDeviceSubtype("ApacheTomcat");
		// The version keeps major and minor only: 10.1.5 gives 10.1. A value without a slash, or a
		// version with no minor part, gives the error message instead.
		for (String[] version : new String[][]{{"Apache Tomcat/10.1.5", "https://tomcat.apache.org/tomcat-10.1-doc/"},
				{"Apache Tomcat", "Cannot obtain Apache Tomcat version."}, {"Apache Tomcat/9", "Cannot obtain Apache Tomcat version."}}) {
			// Registering under the same subtype replaces the previous lambda, so each pass sees
			// only its own serverInfo row.
			moduleService.registerPlugin("ApacheTomcat", managedObject -> Collections.<Object>singletonList(new Object[]{"general", "serverInfo", version[0], ""}));
			String result;
			try {
				result = new OpenWebpageForApacheTomcatVersion(moduleService).openWebpageForApacheTomcatVersion("https://tomcat.apache.org/tomcat-%VERSION%-doc/",
						"%VERSION%", mo);
			} catch (RuntimeException e) {
				result = e.getMessage();
			}
			// version[0] is the failure message, naming the case that failed.
			assertEquals(version[0], version[1], result);
		}
	}

	@Test
	public void serverNotResponding() throws Throwable {
		// A port that nothing listens on; this example has its own core, so nms is left untouched.
		ApacheTomcatExample down = new ApacheTomcatExample(HOST, String.valueOf(freePort()), "", "");
		String message = "Apache Tomcat server is not responding.";
		assertEquals(message, property(down.plugin.loadManagedObjectPropertiesData(down.mo), "error", "connection"));
		try {
			new OpenApacheTomcatService(down.moduleService).openApacheTomcatService("http://%ADDRESS%:%PORT%/", "%ADDRESS%", "%PORT%", down.mo);
			fail();
		} catch (RuntimeException e) {
			assertEquals(message, e.getMessage());
		}
		try {
			// The template holds only the placeholder because the error must come before any
			// substitution.
			new OpenWebpageForApacheTomcatVersion(down.moduleService).openWebpageForApacheTomcatVersion("%VERSION%", "%VERSION%", down.mo);
			fail();
		} catch (RuntimeException e) {
			assertEquals(message, e.getMessage());
		}
		Map<String, String> params = Collections.singletonMap("counter", HEAP_USED);
		try {
			down.counter.probeStatistics(null, down.mo.getId(), down.probeParams(params), null);
			fail();
		} catch (VxGeneralException e) {
			assertTrue(e.getMessage().contains("Connection refused"));
		}
	}

	@Test
	public void sensorUnexpectedResults() throws Exception {
		try {
			// Verbose is false here, which the sensor reports as 0, so the expected 1 fails.
			nms.sensor.probe(null, nms.mo.getId(), params("\"java.lang\".\"type=Memory\".\"Verbose\"", "1"), 5000, false, true);
			fail();
		} catch (VxGeneralException e) {
			assertEquals("Unexpected result for Apache Tomcat sensor, expected: 1, got: 0", e.getMessage());
		}
		try {
			// A missing attribute gives null, which fails even with no expected result.
			nms.sensor.probe(null, nms.mo.getId(), params("\"java.lang\".\"type=Memory\".\"NoSuchAttribute\"", null), 5000, false, true);
			fail();
		} catch (VxGeneralException e) {
			assertEquals("Unexpected result for Apache Tomcat sensor, expected any result, got: null", e.getMessage());
		}
	}

	@Test
	public void validateParam() {
		for (SelfDescribing probing : new SelfDescribing[]{nms.counter, nms.sensor}) {
			assertEquals("", probing.validateParam("counter", HEAP_USED));
			assertEquals("counter", probing.validateParam("counter", ""));
			assertEquals(String.valueOf("host".hashCode()), probing.validateParam("host", HOST));
		}
		// expectedResult is checked only on the sensor.
		assertEquals("", nms.sensor.validateParam("expectedResult", "1"));
	}
}
