/*
 * Connects a monitoring plugin to a remote JVM over JMX and turns what its MBeans expose into flat
 * property records and counter templates. loadManagedObjectPropertiesData reads the host, port,
 * user and password parameters declared by getMoSpecificData and opens one connection into the
 * static javaUtils while holding the class lock. It then runs the static loaders in a fixed order:
 * JVM properties, JVM threads, JVM memory, general properties, then web, connector and module data
 * for each Catalina domain found. Every loader appends four-element records through the
 * saveAttribute overloads into one list, which is returned. getJMXNodes builds an XML tree of
 * selectable MBean attributes over its own connection, and getDeviceCounterTemplatesV2 supplies
 * counter paths written in that tree's domain, object, attribute and key order.
 */
package fenberen.bss.enetworkmanagementsystem.modules;

import com.veraxsystems.eNetworkManagementSystem.core.counter.common.CounterHelper;
import com.veraxsystems.eNetworkManagementSystem.core.dto.CounterTemplateDTO;
import com.veraxsystems.eNetworkManagementSystem.core.dto.ManagedObjectDTO;
import com.veraxsystems.eNetworkManagementSystem.core.dto.ManagedObjectSpecificDataDTO;
import com.veraxsystems.eNetworkManagementSystem.enums.CounterCategoryEnum;
import com.veraxsystems.eNetworkManagementSystem.enums.SensorCategoryEnum;
import com.veraxsystems.eNetworkManagementSystem.module.CounterTemplateProvider;
import com.veraxsystems.eNetworkManagementSystem.module.ICoreModule;
import com.veraxsystems.eNetworkManagementSystem.module.IPluginApplication;
import com.veraxsystems.eNetworkManagementSystem.module.MoSpecificDataAware;
import com.veraxsystems.eNetworkManagementSystem.module.Plugin;
import com.veraxsystems.eNetworkManagementSystem.utils.RawSqlSupport;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.management.MBeanAttributeInfo;
import javax.management.ObjectName;
import javax.management.openmbean.CompositeData;
import javax.management.openmbean.CompositeDataSupport;
import javax.management.openmbean.TabularDataSupport;

import org.apache.log4j.Logger;

import fenberen.bss.enetworkmanagementsystem.modules.counter.ApacheTomcatCounter;
import fenberen.bss.enetworkmanagementsystem.modules.sensor.ApacheTomcatSensor;
import fenberen.bss.enetworkmanagementsystem.modules.utils.JavaUtils;

/**
 * Registers one sensor and one counter when constructed, and answers the core's requests for
 * connection parameters, property data and counter templates. All JMX reading is done by private
 * static loaders that share the static javaUtils field. They are called only from
 * loadManagedObjectPropertiesData, inside its class lock, while the connection it opened is live.
 */
@RawSqlSupport(MySQL = true, Oracle = true)
public class ApacheTomcat extends Plugin implements IPluginApplication, CounterTemplateProvider, MoSpecificDataAware {

    // Serial Version Unique ID
    private static final long serialVersionUID = 0L;

    // Logging class instance
    private static final Logger logger = Logger.getLogger(ApacheTomcat.class);

    // Plugin class
    public static final String MODULE_CLASS = ApacheTomcat.class.getName();

    /**
     * Simple class name, used as the device type and as the stem of the asset names built in the
     * core-reference constructor.
     */
    public static final String MODULE_CLASS_NAME = ApacheTomcat.class.getSimpleName();

    // Plugin jar
    public static final String MODULE_FILE = "apachetomcat-module.jar";

    // Name of the plugin type
    public static final String MODULE_NAME = "Apache Tomcat";

    // Descripton of the plugin type
    public static final String MODULE_DESCRIPTION = "Apache Tomcat";

    /**
     * Shared JMX helper for the static loaders. Each call to loadManagedObjectPropertiesData
     * replaces it with a new instance, connects it and closes it, all under the ApacheTomcat.class
     * lock. Reading it outside that lock could see another load's connection.
     */
    private static JavaUtils javaUtils;

    /**
     * Relies on the superclass no-argument constructor but still registers the sensor and counter,
     * so a bare instance offers the same monitors as one built with a core reference.
     */
    public ApacheTomcat() {
        this.initializeSensors();
        this.initializeCounters();
    }

    /**
     * {@link Plugin#Plugin(String, String, String, String, String, String, ICoreModule)}
     */
    public ApacheTomcat(final ICoreModule coreReference, final Class localActionResponseDTO, final Class deviceDTO) {
        // Asset names come from the simple class name; for example ApacheTomcat plus "Plugin.swf"
        // gives ApacheTomcatPlugin.swf, and plus "-small.png" gives ApacheTomcat-small.png.
        super(
                MODULE_NAME, MODULE_DESCRIPTION, MODULE_CLASS_NAME + "Plugin.swf", MODULE_CLASS_NAME + "PluginLocale.swf", MODULE_CLASS_NAME + ".png",
                MODULE_CLASS_NAME + "-small.png",
                coreReference);

        // Same registration as the no-argument constructor, done once the superclass has been set
        // up with the name and core reference.
        this.initializeSensors();
        this.initializeCounters();

    }

    /**
     * Static lifecycle hooks that do no work and always report success.
     */
    public static boolean pluginInitialize() {
        return true;
    }

    public static boolean pluginFinalize() {
        return true;
    }

    // *****************************************************************
    // IPLUGIN METHODS ********************************************

    /**
     * Returns Plugin Class ApacheTomcat.class.getName()
     */
    public String getDeviceClass() {
        return MODULE_CLASS;
    }

    /**
     * Returns Plugin type ApacheTomcat.class.getSimpleName()
     */
    public String getDeviceType() {
        return MODULE_CLASS_NAME;
    }

    /**
     * Returns Plugin jar file name
     */
    public String getJarFile() {
        return MODULE_FILE;
    }

    /**
     * Perform discovery upon newly created device.
     *
     * @param ipAddress IP address of device.
     * @return ApacheTomcat - discovered plugin.
     */
    public ApacheTomcat discoverDevice(final String ipAddress) {
        // Builds a fresh instance bound to this one's core reference. The ipAddress argument plays
        // no part, and no connection is attempted here.
        return new ApacheTomcat(this.getCoreReference(), null, null);
    }

    // *****************************************************************
    // IPLUGIN HANDLERS METHODS **********************************************

    /**
     * Initialize module sensors.
     */
    public void initializeSensors() {
        logger.info("Sensor initialization for: " + this.getPluginName());
        // sensorManager comes from the superclass. One ApacheTomcatSensor is added under the
        // module-specific category and keyed by the sensor class's own name.
        sensorManager.add(SensorCategoryEnum.MODULE_SPECIFIC_SENSORS.getToken(), new ApacheTomcatSensor(),
                ApacheTomcatSensor.getName());
        logger.info("Sensor initialization for: " + this.getPluginName() + " done.");
    }

    /**
     * Initialize module counters.
     */
    public void initializeCounters() {
        logger.info("Counter initialization for: " + this.getPluginName());
        // The counter is keyed by ApacheTomcatCounter.getName(), the same string that
        // getDeviceCounterTemplatesV2 writes as the counter type of every template, so those
        // templates are served by this counter.
        counterManager.add(CounterCategoryEnum.APPLICATION_COUNTERS.getToken(), new ApacheTomcatCounter(),
                ApacheTomcatCounter.getName());
        logger.info("Counter initialization for: " + this.getPluginName() + " done.");
    }

    // *****************************************************************
    // MODULE-SPECIFIC DATA
    // *****************************************************************

    @Override
    public Collection<ManagedObjectSpecificDataDTO> getMoSpecificData() {
        // The codes host, port, user and password are the exact keys that
        // loadManagedObjectPropertiesData matches when it reads the stored values back. Renaming a
        // code here without changing it there leaves that setting at its fallback. dataOrder runs
        // 1 to 4 in the order the items are added.
        final Collection<ManagedObjectSpecificDataDTO> result = new ArrayList<ManagedObjectSpecificDataDTO>();

        ManagedObjectSpecificDataDTO param = new ManagedObjectSpecificDataDTO();
        param.setDataOrder(1);
        param.setName("Host");
        param.setCode("host");
        param.setValue("%IP%");
        result.add(param);

        param = new ManagedObjectSpecificDataDTO();
        param.setDataOrder(2);
        param.setName("Port");
        param.setCode("port");
        // The default port 9999 is also the value the loader falls back to when the stored port
        // text does not parse as an integer.
        param.setValue("9999");
        result.add(param);

        param = new ManagedObjectSpecificDataDTO();
        param.setDataOrder(3);
        param.setName("User");
        param.setCode("user");
        param.setValue("");
        // User and password default to empty strings and carry the config marker EMPTY. The
        // password is additionally flagged to be shown masked.
        param.setConfig("EMPTY");
        result.add(param);

        param = new ManagedObjectSpecificDataDTO();
        param.setDataOrder(4);
        param.setName("Password");
        param.setCode("password");
        param.setValue("");
        param.setConfig("EMPTY");
        param.setDisplayAsPassword(true);
        result.add(param);
        return result;
    }

    /**
     * Reads Runtime, OperatingSystem, ClassLoading and Threading attributes as string arrays and
     * stores each array as one jvm record with an empty subtype, for example subtype "" and name
     * "runtime". Arrays that come back null are dropped by saveAttribute. The input arguments are
     * read as a single Object and go through the plain-value overload.
     */
    private static void loadJVMProperties(List<Object> pluginProperties) {
        String[] serverAttributes = javaUtils.getAttributes("java.lang:type=Runtime",
                new String[]{"VmName", "VmVendor", "VmVersion", "Name", "ClassPath", "BootClassPath", "LibraryPath", "Uptime", "StartTime"});
        saveAttribute("jvm", "runtime", serverAttributes, pluginProperties);
        String[] systemAttributes = javaUtils.getAttributes("java.lang:type=OperatingSystem",
                new String[]{"TotalPhysicalMemorySize", "FreePhysicalMemorySize", "TotalSwapSpaceSize", "FreeSwapSpaceSize"});
        saveAttribute("jvm", "system", systemAttributes, pluginProperties);
        try {
            // Runs after the runtime array has already been added. The list holds the same array
            // object, so replacing element 8 here still changes the stored record. The code reads
            // element 8 as StartTime, the ninth name requested, and turns its epoch milliseconds
            // into Date.toString text. A null array or non-numeric text is caught and the raw
            // value is kept.
            Date date = new Date(Long.parseLong(serverAttributes[8]));
            serverAttributes[8] = date.toString();
        } catch (Throwable t) {
            logger.debug("Apache Tomcat StartTime conversion error: " + t.getMessage());
        }
        Object inputArguments = javaUtils.getAttribute("java.lang:type=Runtime", "InputArguments");
        saveAttribute("jvm", "inputArguments", inputArguments, pluginProperties);
        Object classesAttributes = javaUtils.getAttributes("java.lang:type=ClassLoading", new String[]{"LoadedClassCount", "UnloadedClassCount"});
        saveAttribute("jvm", "classes", classesAttributes, pluginProperties);
        String[] threadsAttributes = javaUtils.getAttributes("java.lang:type=Threading",
                new String[]{"ThreadCount", "PeakThreadCount", "DaemonThreadCount", "TotalStartedThreadCount"});
        saveAttribute("jvm", "threads", threadsAttributes, pluginProperties);
    }

    private static void loadJVMMemory(List<Object> pluginProperties) {
        // Each composite is asked for used, max, init and committed, in that order. Each value is
        // cast to Long and divided by 1048576 to give megabytes as a float; for example 268435456
        // bytes becomes 256.0. A negative max stays negative after the division.
        CompositeDataSupport heapMemoryUsage = (CompositeDataSupport) javaUtils.getAttribute("java.lang:type=Memory", "HeapMemoryUsage");
        if (heapMemoryUsage != null) {
            Object[] heapMemoryUsageData = heapMemoryUsage.getAll(new String[]{"used", "max", "init", "committed"});
            for (int i = 0; i < heapMemoryUsageData.length; i++) {
                // bytes in MB..
                heapMemoryUsageData[i] = ((Long) heapMemoryUsageData[i]).floatValue() / (1024 * 1024);
            }
            // Stored with type jvmMemory, an empty subtype, the fixed name "Heap Memory" and the
            // four-float array as the value. The non-heap record below has the same shape.
            saveAttribute("jvmMemory", "", "Heap Memory", heapMemoryUsageData, pluginProperties);
        }
        CompositeDataSupport nonHeapMemoryUsage = (CompositeDataSupport) javaUtils.getAttribute("java.lang:type=Memory", "NonHeapMemoryUsage");
        if (nonHeapMemoryUsage != null) {
            Object[] nonHeapMemoryUsageData = nonHeapMemoryUsage.getAll(new String[]{"used", "max", "init", "committed"});
            for (int i = 0; i < nonHeapMemoryUsageData.length; i++) {
                // bytes in MB..
                nonHeapMemoryUsageData[i] = ((Long) nonHeapMemoryUsageData[i]).floatValue() / (1024 * 1024);
            }
            saveAttribute("jvmMemory", "", "Non-Heap Memory", nonHeapMemoryUsageData, pluginProperties);
        }

        // Each memory pool MBean gives one record. Its Usage is converted to megabytes the same
        // way, and its Name attribute becomes the record name. The pool's Type decides the
        // subtype: "HEAP" maps to Heap, and any other value, null included, maps to Non-Heap. A
        // pool whose Usage is null is skipped entirely.
        Set<ObjectName> memoryPools = javaUtils.query("java.lang:type=MemoryPool,*", null);
        if (memoryPools != null) {
            for (ObjectName memoryPool : memoryPools) {
                CompositeDataSupport memoryUsage = (CompositeDataSupport) javaUtils.getAttribute(memoryPool.getCanonicalName(), "Usage");
                if (memoryUsage != null) {
                    Object[] memoryUsageData = memoryUsage.getAll(new String[]{"used", "max", "init", "committed"});
                    for (int i = 0; i < memoryUsageData.length; i++) {
                        // bytes in MB..
                        memoryUsageData[i] = ((Long) memoryUsageData[i]).floatValue() / (1024 * 1024);
                    }
                    String memoryName = (String) javaUtils.getAttribute(memoryPool.getCanonicalName(), "Name");
                    String memoryType = (String) javaUtils.getAttribute(memoryPool.getCanonicalName(), "Type");
                    if ("HEAP".equals(memoryType)) {
                        memoryType = "Heap";
                    } else {
                        memoryType = "Non-Heap";
                    }
                    saveAttribute("jvmMemory", memoryType, memoryName, memoryUsageData, pluginProperties);
                }
            }
        }
        // One jvmGarbageCollector record per collector MBean, holding Name, CollectionCount,
        // CollectionTime and Valid as read.
        Set<ObjectName> garbageCollectors = javaUtils.query("java.lang:type=GarbageCollector,*", null);
        if (garbageCollectors != null) {
            for (ObjectName garbageCollector : garbageCollectors) {
                Object[] garbageCollectorData = javaUtils.getAttributes(garbageCollector.getCanonicalName(),
                        new String[]{"Name", "CollectionCount", "CollectionTime", "Valid"});
                if (garbageCollectorData != null) {
                    saveAttribute("jvmGarbageCollector", "", garbageCollectorData, pluginProperties);
                }
            }
        }
    }

    /**
     * Builds one jvm/threadsData record per live thread: name, state, blocked count, waited count,
     * CPU time in microseconds, and 1 if the thread is deadlocked or 0 if not. Any failure, such
     * as the dump not being available, is logged at debug level and leaves whatever rows were
     * already added.
     */
    private static void loadJVMThreads(List<Object> pluginProperties) {
        try {
            Object threads = javaUtils
                    .invoke("java.lang:type=Threading", "dumpAllThreads", new Object[]{true, true}, new String[]{"boolean", "boolean"});
            // findDeadlockedThreads returns null when no thread is deadlocked, which the null
            // check below treats as no deadlocks.
            long[] deadlockedThreads = (long[]) javaUtils.invoke("java.lang:type=Threading", "findDeadlockedThreads", null, null);
            if (threads != null) {
                CompositeData threadsList[] = (CompositeData[]) threads;

                for (int i = 0; i < threadsList.length; i++) {
                    Object[] threadsData = threadsList[i]
                            .getAll(new String[]{"threadId", "threadName", "threadState", "blockedCount", "waitedCount"});

                    Long threadCPUTime;
                    try {
                        // Queried per thread id. A negative result is clamped to 0, and
                        // nanoseconds are divided by 1000; for example 2,500,000 ns becomes 2500.
                        // A failed call for one thread records 0 without stopping the loop.
                        threadCPUTime = (Long) javaUtils.invoke("java.lang:type=Threading", "getThreadCpuTime", new Object[]{threadsData[0]},
                                new String[]{"long"});
                        // a negative value means CPU time is not available
                        if (threadCPUTime < 0) {
                            threadCPUTime = 0L;
                        }
                        // ns to us
                        threadCPUTime = threadCPUTime / 1000;
                    } catch (Throwable t) {
                        threadCPUTime = 0L;
                    }
                    int deadlock = 0;
                    if (deadlockedThreads != null) {
                        for (int j = 0; j < deadlockedThreads.length; j++) {
                            // threadsData[0] is a boxed Long and the array element is autoboxed to
                            // Long, so equals compares the ids by value.
                            if (threadsData[0].equals(deadlockedThreads[j])) {
                                deadlock = 1;
                                break;
                            }
                        }
                    }
                    // Drops the thread id, which is used only for the CPU and deadlock lookups,
                    // and keeps a six-column row.
                    threadsData = new Object[]{threadsData[1], threadsData[2], threadsData[3], threadsData[4], threadCPUTime, deadlock};
                    saveAttribute("jvm", "threadsData", threadsData, pluginProperties);
                }
            }
        } catch (Throwable e) {
            logger.debug("Apache Tomcat java threads could not be loaded: " + e.getMessage());
        }
    }

    private static void loadWebProperties(List<Object> pluginProperties, String branchName) {
        // Reads baseDir and defaultHost from the domain's Engine MBean into one web/server record.
        // If the array is null, no record is added.
        String[] engine = javaUtils.getAttributes(branchName + ":type=Engine", new String[]{"baseDir", "defaultHost"});
        if (engine != null) {
            saveAttribute("web", "server", engine, pluginProperties);
        }
    }

    private static void loadGeneralProperties(List<Object> pluginProperties) {
        // Server info and control port are always read from the fixed Catalina domain, even when
        // other Catalina-prefixed domains were found. The operating-system values are indexed
        // directly further down.
        String[] serverInfo = javaUtils.getAttributes("Catalina:type=Server", new String[]{"serverInfo", "port"});
        String[] operatingSystemParams = javaUtils.getAttributes("java.lang:type=OperatingSystem",
                new String[]{"Name", "Arch", "Version", "AvailableProcessors"});
        // Walks the Runtime MBean's attribute metadata to find SystemProperties. When its type is
        // tabular, the method scans the rows for the catalina.home entry and saves its value as
        // general/catalinaHome.
        Set<ObjectName> objects = javaUtils.query("java.lang:type=Runtime", null);
        for (ObjectName object : objects) {
            MBeanAttributeInfo infos[] = javaUtils.getAttributeInfo(object);
            MBeanAttributeInfo info = null;
            for (int i = 0; i < infos.length; i++) {
                if (infos[i].getName().equals("SystemProperties")) {
                    info = infos[i];
                    break;
                }
            }
            if (info.getType().contains("TabularData")) {
                TabularDataSupport tabularData = (TabularDataSupport) javaUtils.getAttribute(object.getCanonicalName(), info.getName());
                Set<Map.Entry<Object, Object>> rows = tabularData.entrySet();
                for (Map.Entry<Object, Object> row : rows) {
                    String key = row.getKey().toString();
                    // A row's key is its index list rendered as text, so the property name appears
                    // in brackets.
                    if (key.equals("[catalina.home]")) {
                        CompositeDataSupport composite = (CompositeDataSupport) row.getValue();
                        Collection<?> val = composite.values();
                        // CompositeDataSupport.values() returns item values in ascending item-name
                        // order. Index 1 is therefore the value item, which sorts after the key
                        // item.
                        String catalinaHome = val.toArray()[1].toString();
                        saveAttribute("general", "catalinaHome", catalinaHome, pluginProperties);
                        break;
                    }
                }
            }

        }

        // Joins three values into one string, giving for example "Linux amd64, 6.1". Available
        // processors goes into its own record.
        saveAttribute("general", "operatingSystem", operatingSystemParams[0] + " " + operatingSystemParams[1] + ", " + operatingSystemParams[2],
                pluginProperties);
        saveAttribute("general", "availableProccessors", operatingSystemParams[3], pluginProperties);
        saveAttribute("general", "serverInfo", serverInfo[0], pluginProperties);
        saveAttribute("general", "controlPort", serverInfo[1], pluginProperties);
        // Both this record and the earlier one are kept. This five-argument form puts serverInfo
        // in the subtype, the info text in the name and an empty string in the value.
        saveAttribute("general", "serverInfo", serverInfo[0], "", pluginProperties);
    }

    private static void loadConnectorProperties(List<Object> pluginProperties, String branchName) {
        // Each Connector MBean gets a numeric id in iteration order, starting at 1. A connector
        // whose attributes come back null still uses up an id.
        Set<ObjectName> connectorsData = javaUtils.query(branchName + ":type=Connector,*", null);
        if (connectorsData != null) {
            Integer id = 0;
            for (ObjectName connector : connectorsData) {
                id++;
                try {
                    Hashtable<String, String> protocolTable = connector.getKeyPropertyList();
                    protocolTable.put("type", "protocolHandlerClassName");
                } catch (Throwable e) {
                    logger.error(e.getMessage(), e);
                }
                String[] connectorData = javaUtils
                        .getAttributes(connector.getCanonicalName(), new String[]{"protocol", "scheme", "address", "port", "redirectPort"});
                // Only protocols whose lowercased text starts with "http" qualify; for example
                // "HTTP/1.1" matches and "AJP/1.3" does not. A match adds a connector record with
                // subtype httpConnectorPort, the port (element 3) as the name, and an empty value.
                if (connectorData != null && connectorData.length > 3 && connectorData[0] != null
                        && connectorData[0].toLowerCase().startsWith("http")) {
                    saveAttribute("connector", "httpConnectorPort", connectorData[3], "", pluginProperties);
                }
                if (connectorData != null) {
                    // The id goes into the name slot and the five connector attributes into the
                    // value, under subtype connectors.
                    saveAttribute("web", "connectors", id.toString(), connectorData, pluginProperties);
                }
            }
        }
        // Per-processor request and error counts, keyed by the MBean's name property.
        Set<ObjectName> requestsCount = javaUtils.query(branchName + ":type=GlobalRequestProcessor,*", null);
        if (requestsCount != null) {
            String[] params = new String[]{"name", "requestCount", "errorCount"};
            for (ObjectName request : requestsCount) {
                String[] requestData = javaUtils.getAttributes(request.getCanonicalName(), params);
                String name = request.getKeyProperty("name");
                saveAttribute("web", "requestsCount", name, requestData, pluginProperties);
            }
        }
        // Each thread-pool attribute is fetched on its own, so a missing one does not lose the
        // others. For example, if "paused" fails, the row becomes running, "N/A", then the three
        // counts. A null result array also ends up as "N/A", because indexing it throws.
        Set<ObjectName> threads = javaUtils.query(branchName + ":type=ThreadPool,*", null);
        if (threads != null) {
            String[] params = new String[]{"running", "paused", "currentThreadsBusy", "currentThreadCount", "maxThreads"};
            for (ObjectName thread : threads) {
                String[] threadData = new String[params.length];
                for (int i = 0; i < params.length; i++) {
                    String[] currentParam = new String[]{params[i]};
                    try {
                        threadData[i] = javaUtils.getAttributes(thread.getCanonicalName(), currentParam)[0];
                    } catch (Exception e) {
                        // don't show if not defined
                        threadData[i] = "N/A";
                    }
                }
                String name = thread.getKeyProperty("name");
                saveAttribute("web", "threads", name, threadData, pluginProperties);
            }
        }
        // Reads the same GlobalRequestProcessor MBeans again, this time as name/value pairs. The
        // id is advanced only for MBeans that returned data, so these ids count successful reads,
        // unlike connector ids.
        Set<ObjectName> requests = javaUtils.query(branchName + ":type=GlobalRequestProcessor,*", null);
        if (requests != null) {
            Integer id = 0;
            for (ObjectName request : requests) {
                String[] params = new String[]{"bytesSent", "bytesReceived", "processingTime", "maxTime", "requestCount"};
                String[] result = javaUtils
                        .getAttributes(request.getCanonicalName(), params);
                if (result != null) {
                    id++;
                    // A 5-by-2 table whose rows look like {"bytesSent", value}. It uses the
                    // two-dimensional overload, so the whole table is stored as one record.
                    String[][] requestData = new String[params.length][2];
                    for (int i = 0; i < params.length; i++) {
                        requestData[i][0] = params[i];
                        requestData[i][1] = result[i];
                    }
                    saveAttribute("web", "requests", id.toString(), requestData, pluginProperties);
                }
            }
        }
        // Reads the same ThreadPool MBeans a second time, in one call with the pool name first. A
        // null result drops that pool from connectorsState.
        Set<ObjectName> connectorsState = javaUtils.query(branchName + ":type=ThreadPool,*", null);
        if (connectorsState != null) {
            for (ObjectName connector : connectorsState) {
                String[] connectorData = javaUtils
                        .getAttributes(connector.getCanonicalName(), new String[]{"name", "running", "currentThreadsBusy", "currentThreadCount", "maxThreads"});
                if (connectorData != null) {
                    saveAttribute("web", "connectorsState", connectorData, pluginProperties);
                }
            }
        }
        // Per-worker request statistics. Each row starts with the MBean's name and worker key
        // properties, followed by the 13 attributes in the order requested, for 15 columns in all.
        Set<ObjectName> workers = javaUtils.query(branchName + ":type=RequestProcessor,*", null);
        if (workers != null) {
            for (ObjectName worker : workers) {
                String name = worker.getKeyProperty("name");
                String workerName = worker.getKeyProperty("worker");
                String[] attr = javaUtils
                        .getAttributes(worker.getCanonicalName(), new String[]{"bytesSent", "bytesReceived", "processingTime", "requestCount", "requestBytesSent",
                                "requestBytesReceived", "requestProcessingTime", "maxTime", "maxRequestUri", "lastRequestProcessingTime", "currentUri",
                                "currentQueryString", "workerThreadName"});
                if (attr != null) {
                    String[] workerData = new String[]{name, workerName, attr[0], attr[1], attr[2], attr[3], attr[4], attr[5], attr[6], attr[7], attr[8], attr[9], attr[10],
                            attr[11], attr[12]};
                    saveAttribute("web", "workers", workerData, pluginProperties);
                }
            }
        }
    }

    /**
     * Collects web module, servlet and JSP rows, then numeric and boolean statistics of Cache and
     * Manager MBeans. Rows carry the server, application and module key properties read from each
     * ObjectName.
     */
    private static void loadModuleProperties(List<Object> pluginProperties, String branchName) {
        final int MODULE_UP = 1;
        Set<ObjectName> modules = javaUtils.query(branchName + ":j2eeType=WebModule,*", null);
        if (modules != null) {
            for (ObjectName module : modules) {
                String[] moduleAtributes = javaUtils.getAttributes(module.getCanonicalName(), new String[]{"startTime", "startupTime", "path", "state"});
                if (moduleAtributes != null) {
                    String name = module.getKeyProperty("name");
                    String j2eeServer = module.getKeyProperty("J2EEServer");
                    String j2eeApplication = module.getKeyProperty("J2EEApplication");
                    Date startTime = null;
                    try {
                        // If startTime is not numeric, the Date stays null, and that null is
                        // stored in the row as is.
                        startTime = new Date(Long.parseLong(moduleAtributes[0]));
                    } catch (Throwable t) {
                        logger.debug("Apache Tomcat StartTime for modules conversion error: " + t.getMessage());
                    }

                    String startupTime = "";
                    // Guards against a shorter result array, leaving startupTime and path as empty
                    // strings.
                    if (moduleAtributes.length > 1) {
                        startupTime = moduleAtributes[1];
                    }
                    String path = "";
                    if (moduleAtributes.length > 2) {
                        path = moduleAtributes[2];
                    }
                    String state;
                    // The state is inverted into a status code: a numeric state equal to MODULE_UP
                    // gives "0", and any other value gives "1". A state that is not numeric throws
                    // out of this loader. The outer handler then records that as an error and
                    // skips the remaining loaders.
                    if (moduleAtributes.length > 3 && moduleAtributes[3] != null && Integer.parseInt(moduleAtributes[3]) == MODULE_UP) {
                        state = "0";
                    } else if (moduleAtributes.length > 3) {
                        state = "1";
                    } else {
                        // With fewer than four values, the textual stateName is used instead,
                        // where "STARTED" gives "0" and anything else gives "1".
                        moduleAtributes = javaUtils.getAttributes(module.getCanonicalName(), new String[]{"stateName"});
                        if (moduleAtributes[0].equals("STARTED")) {
                            state = "0";
                        } else {
                            state = "1";
                        }
                    }

                    // Seven-column module row: server, application, name, start time, startup
                    // time, path and status.
                    Object[] moduleData = new Object[]{j2eeServer, j2eeApplication, name, startTime, startupTime, path, state};
                    saveAttribute("web", "modules", moduleData, pluginProperties);
                }
            }
        }
        Set<ObjectName> servlets = javaUtils.query(branchName + ":j2eeType=Servlet,*", null);
        if (servlets != null) {
            for (ObjectName servlet : servlets) {
                String[] servletAtributes = javaUtils.getAttributes(servlet.getCanonicalName(),
                        new String[]{"processingTime", "maxTime", "loadTime", "errorCount", "requestCount"});
                if (servletAtributes != null) {
                    String name = servlet.getKeyProperty("name");
                    String j2eeServer = servlet.getKeyProperty("J2EEServer");
                    String module = servlet.getKeyProperty("WebModule");
                    String j2eeApplication = servlet.getKeyProperty("J2EEApplication");
                    // Nine-column servlet row: the four identifying key properties followed by the
                    // five attributes in the order requested.
                    Object[] servletData = new Object[]{j2eeServer, j2eeApplication, module, name, servletAtributes[0], servletAtributes[1], servletAtributes[2],
                            servletAtributes[3], servletAtributes[4]};
                    saveAttribute("web", "servlets", servletData, pluginProperties);
                }
            }
        }
        Set<ObjectName> jsps = javaUtils.query(branchName + ":type=JspMonitor,*", null);
        if (jsps != null) {
            for (ObjectName jsp : jsps) {
                String[] jspAtributes = javaUtils.getAttributes(jsp.getCanonicalName(), new String[]{"jspCount", "jspReloadCount"});
                if (jspAtributes != null) {
                    String name = jsp.getKeyProperty("name");
                    String j2eeServer = jsp.getKeyProperty("J2EEServer");
                    String module = jsp.getKeyProperty("WebModule");
                    String j2eeApplication = jsp.getKeyProperty("J2EEApplication");
                    // Six-column JSP row: the four identifying key properties followed by the JSP
                    // and reload counts.
                    Object[] jspData = new Object[]{j2eeServer, j2eeApplication, module, name, jspAtributes[0], jspAtributes[1]};
                    saveAttribute("web", "jsps", jspData, pluginProperties);
                }
            }
        }

        // Cache and Manager statistics both go to web/moduleStatistics, so the consumer tells them
        // apart only by the attribute names inside each row.
        Set<ObjectName> cacheStatistics = javaUtils.query(branchName + ":type=Cache,*", null);
        saveCounters(cacheStatistics, "web", "moduleStatistics", pluginProperties);

        Set<ObjectName> managerStatistics = javaUtils.query(branchName + ":type=Manager,*", null);
        saveCounters(managerStatistics, "web", "moduleStatistics", pluginProperties);

    }

    /**
     * Stores one four-string row (object name, attribute, description, value) for every readable
     * attribute of each MBean whose type looks integral or boolean. A failure on one attribute is
     * logged and that attribute skipped. A failure outside that step ends the whole scan. A null
     * set adds nothing.
     */
    private static void saveCounters(Set<ObjectName> objects, String type, String param, List<Object> pluginProperties) {
        try {
            if (objects != null) {
                for (ObjectName object : objects) {
                    MBeanAttributeInfo infos[] = javaUtils.getMBeanInfo(object.getCanonicalName());
                    // Without a path key the name is rebuilt from host and context; for example
                    // host localhost and context /app give "//localhost/app".
                    String name = object.getKeyProperty("path");
                    if (name == null) {
                        name = "//" + object.getKeyProperty("host") + object.getKeyProperty("context");
                    }
                    for (int i = 0; i < infos.length; i++) {
                        MBeanAttributeInfo info = infos[i];
                        // The type test is a lowercase substring match. It passes int, long,
                        // boolean and their java.lang wrapper class names, and rejects
                        // java.lang.String and composite types.
                        if (info.isReadable() && (info.getType().toLowerCase().contains("int") || info.getType().toLowerCase().contains("long") || info.getType()
                                .toLowerCase().contains("bool"))) {
                            String attribute = info.getName();
                            String desc = info.getDescription();
                            try {
                                Object value = javaUtils.getAttribute(object.getCanonicalName(), attribute);
                                // A null value makes toString throw. The catch below then skips
                                // just that attribute.
                                String[] statistic = new String[]{name, attribute, desc, value.toString()};
                                saveAttribute(type, param, statistic, pluginProperties);
                            } catch (Throwable e) {
                                logger.debug("Apache Tomcat saveCounters error: " + e.getMessage());
                            }
                        }
                    }
                }
            }
        } catch (Throwable e) {
            logger.debug("Apache Tomcat saveCounters error: " + e.getMessage());
        }
    }

    @Override
    public Collection<Object> loadManagedObjectPropertiesData(final ManagedObjectDTO managedObject) {
        logger.info("Load Apache Tomcat module properties Data");
        ArrayList<Object> pluginProperties = new ArrayList<Object>();
        String host = "";
        String pass = "";
        String user = "";
        Integer port = 0;
        Collection<ManagedObjectSpecificDataDTO> applicationProperties = this.getCoreReference()
                .getManagedApplicationSpecificParameters(managedObject.getId());
        // Picks the connection settings out of the stored parameters by code. A port that fails to
        // parse becomes 9999, while a missing port parameter leaves it at 0.
        for (ManagedObjectSpecificDataDTO mosdDTO : applicationProperties) {
            if ("host".equals(mosdDTO.getCode())) {
                host = mosdDTO.getValue();
            } else if ("user".equals(mosdDTO.getCode())) {
                user = mosdDTO.getValue();
            } else if ("password".equals(mosdDTO.getCode())) {
                pass = mosdDTO.getValue();
            } else if ("port".equals(mosdDTO.getCode())) {
                try {
                    port = Integer.parseInt(mosdDTO.getValue());
                } catch (Throwable e) {
                    port = 9999;
                }
            }
        }
        // Host and port fill the RMI JNDI path of a standard JMX service URL.
        String connectionString = "service:jmx:rmi:///jndi/rmi://" + host + ":" + port + "/jmxrmi";
        String errorType = "";
        // javaUtils is shared by all instances, so one load at a time
        synchronized (ApacheTomcat.class) {
            try {
                try {
                    // Only a failure to create or connect the helper sets errorType to connection.
                    // Later failures reach the outer catch with errorType still "".
                    javaUtils = new JavaUtils();
                    javaUtils.connect(connectionString, user, pass);
                } catch (Throwable e) {
                    errorType = "connection";
                    throw new Exception("Apache Tomcat server is not responding.");
                }
                // An empty pattern lists every MBean. The domain of each name starting with
                // Catalina, the text before the first colon, is collected; for example
                // "Catalina:type=Engine" gives "Catalina". The set removes duplicates, so each
                // domain is loaded once.
                Set<ObjectName> objects = javaUtils.query("", null);
                Set<String> catalinaBranches = new HashSet<String>();
                for (ObjectName object : objects) {
                    String name = object.getCanonicalName();
                    if (name.startsWith("Catalina")) {
                        catalinaBranches.add(name.substring(0, name.indexOf(":")));
                    }
                }
                // JVM data is loaded before general properties and per-domain data, so records
                // appear in the returned list in that order.
                loadJVMProperties(pluginProperties);
                loadJVMThreads(pluginProperties);
                loadJVMMemory(pluginProperties);
                loadGeneralProperties(pluginProperties);
                for (String branchName : catalinaBranches) {
                    loadWebProperties(pluginProperties, branchName);
                    loadConnectorProperties(pluginProperties, branchName);
                    loadModuleProperties(pluginProperties, branchName);
                }
                // The host is written in the name slot with an empty value, so the record is kept
                // even when the host string is empty.
                saveAttribute("general", "address", host, "", pluginProperties);
            } catch (Throwable t) {
                logger.error("Load Apache Tomcat properties error: " + t.getMessage());
                // Error records use subtype connection or "", the exception message as the name
                // and "" as the value. Records added before the failure stay in the list.
                saveAttribute("error", errorType, t.getMessage(), "", pluginProperties);
            } finally {
                // Closed on both paths, so the shared helper never stays connected after the lock
                // is released.
                javaUtils.close();
            }
        }
        logger.info("Load Apache Tomcat module properties - DONE");
        return pluginProperties;
    }

    @Override
    public Collection<CounterTemplateDTO> getCommonCounterTemplatesV2() {
        return null;
    }

    /**
     * Builds an XML tree of the java.lang and Catalina domains for choosing counters. Each MBean
     * becomes a non-selectable group, and its integral or boolean attributes, plus the item keys
     * of its composite attributes, become selectable leaves. Lines are joined with "\n". Any
     * failure clears the list and returns an empty string.
     */
    public static String getJMXNodes(String connectionString, String user, String pass) {
        String result = "";

        ArrayList<String> domainNames = new ArrayList<String>();
        domainNames.add("java.lang");
        domainNames.add("Catalina");

        ArrayList<String> counters = new ArrayList<String>();

        // A local helper that shadows the static field, so this method needs no class lock and
        // does not disturb a load in progress.
        JavaUtils javaUtils = new JavaUtils();

        try {
            try {
                javaUtils.connect(connectionString, user, pass);
            } catch (Throwable e) {
                throw new Exception("Could not connect to the Apache Tomcat server.");
            }

            counters.add("<?xml version=\"1.0\" encoding=\"windows-1250\"?>");
            counters.add("<root>");

            String[] domains = javaUtils.getDomains();

            // Sorting puts uppercase-led names first, so Catalina is listed before java.lang.
            Arrays.sort(domains);

            for (String domain : domains) {
                if (domainNames.contains(domain)) {
                    counters.add("<node name=\"" + domain + "\" selectable=\"false\" selection=\"one\">");
                    Set<ObjectName> objects = javaUtils.query(domain + ":*", null);
                    for (ObjectName object : objects) {
                        MBeanAttributeInfo infos[] = javaUtils.getAttributeInfo(object);
                        // The domain prefix is stripped and double quotes become &quot; so the
                        // name fits inside the attribute value; for example
                        // "java.lang:type=Memory" gives "type=Memory".
                        String objectName = object.toString().replace(domain + ":", "").replace("\"", "&quot;");
                        boolean groupAdded = false;
                        for (int i = 0; i < infos.length; i++) {
                            MBeanAttributeInfo info = infos[i];
                            if (info.isReadable() && (info.getType().toLowerCase().contains("int") || info.getType().toLowerCase().contains("long") || info.getType()
                                    .toLowerCase().contains("bool"))) {
                                // The group node is opened only when the first qualifying
                                // attribute is found, so MBeans with nothing selectable produce no
                                // node.
                                if (!groupAdded) {
                                    groupAdded = true;
                                    counters.add("<node name=\"" + objectName + "\" selectable=\"false\" selection=\"one\">");
                                }
                                counters.add("<node name=\"" + info.getName() + "\" selectable=\"true\">");
                                counters.add("</node>");
                            } else if (info.getType().contains("CompositeData")) {
                                CompositeDataSupport composite = (CompositeDataSupport) javaUtils.getAttribute(object.getCanonicalName(), info.getName());
                                if (composite != null) {
                                    Set<String> keys = composite.getCompositeType().keySet();
                                    if (keys != null) {
                                        if (!groupAdded) {
                                            groupAdded = true;
                                            counters.add("<node name=\"" + objectName + "\" selectable=\"false\" selection=\"one\">");
                                        }
                                        counters.add("<node name=\"" + info.getName() + "\" selectable=\"false\" selection=\"one\">");
                                        for (String name : keys) {
                                            counters.add("<node name=\"" + name + "\" selectable=\"true\">");
                                            counters.add("</node>");
                                        }
                                        counters.add("</node>");
                                    }
                                }
                            }
                        }
                        if (groupAdded) {
                            counters.add("</node>");
                        }
                    }
                    counters.add("</node>");
                }
            }

            counters.add("</root>");
        } catch (Throwable t) {
            // Clearing discards a half-built tree, so callers get either a complete document or
            // "".
            counters.clear();
        } finally {
            javaUtils.close();
        }

        for (String str : counters) {
            result += str + "\n";
        }

        return result;

    }

    /**
     * Create all counter templates for the device.
     */
    @Override
    public Collection<CounterTemplateDTO> getDeviceCounterTemplatesV2() {
        // Each template names one counter path as quoted domain, object keys, attribute and, for
        // composites, an item key. These are the same levels that getJMXNodes lays out. The other
        // template arguments are identical across templates except the display name and unit.
        final String counterType = ApacheTomcatCounter.getName();

        final Collection<CounterTemplateDTO> result = new ArrayList<CounterTemplateDTO>();
        Map<String, String> counterParams;
        CounterTemplateDTO template;

        counterParams = new HashMap<String, String>();
        counterParams.put("counter", "\"java.lang\".\"type=Memory\".\"HeapMemoryUsage\".\"used\"");
        template = CounterHelper
                .makeCounterTemplateMultiParams("Heap Memory usage", -1, -1, 1, 0f, 0f, 0f, 0f, 4, "10", "B",
                        300000, counterType, counterParams, false, false);
        result.add(template);

        counterParams = new HashMap<String, String>();
        counterParams.put("counter", "\"java.lang\".\"type=Memory\".\"NonHeapMemoryUsage\".\"used\"");
        template = CounterHelper
                .makeCounterTemplateMultiParams("Non-Heap Memory Usage", -1, -1, 1, 0f, 0f, 0f, 0f, 4, "10", "B",
                        300000, counterType, counterParams, false, false);
        result.add(template);

        counterParams = new HashMap<String, String>();
        counterParams.put("counter", "\"java.lang\".\"type=OperatingSystem\".\"FreePhysicalMemorySize\"");
        template = CounterHelper
                .makeCounterTemplateMultiParams("Free Physical Memory Size", -1, -1, 1, 0f, 0f, 0f, 0f, 4, "10", "B",
                        300000, counterType, counterParams, false, false);
        result.add(template);

        counterParams = new HashMap<String, String>();
        counterParams.put("counter", "\"java.lang\".\"type=OperatingSystem\".\"FreeSwapSpaceSize\"");
        template = CounterHelper
                .makeCounterTemplateMultiParams("Free Swap Space Size", -1, -1, 1, 0f, 0f, 0f, 0f, 4, "10", "B",
                        300000, counterType, counterParams, false, false);
        result.add(template);

        counterParams = new HashMap<String, String>();
        counterParams.put("counter", "\"java.lang\".\"type=OperatingSystem\".\"ProcessCpuTime\"");
        template = CounterHelper
                .makeCounterTemplateMultiParams("Process Cpu Time", -1, -1, 1, 0f, 0f, 0f, 0f, 4, "10", "ms", 300000,
                        counterType, counterParams, false, false);
        result.add(template);

        counterParams = new HashMap<String, String>();
        // These paths name specific pool and collector MBeans, so they resolve only where the
        // monitored JVM registers MBeans with exactly those names.
        counterParams.put("counter", "\"java.lang\".\"type=MemoryPool,name=PS Perm Gen\".\"Usage\".\"used\"");
        template = CounterHelper
                .makeCounterTemplateMultiParams("PS Perm Gen Usage", -1, -1, 1, 0f, 0f, 0f, 0f, 4, "10", "B", 300000,
                        counterType, counterParams, false, false);
        result.add(template);

        counterParams = new HashMap<String, String>();
        counterParams.put("counter", "\"java.lang\".\"type=MemoryPool,name=PS Old Gen\".\"Usage\".\"used\"");
        template = CounterHelper
                .makeCounterTemplateMultiParams("PS Old Gen Usage", -1, -1, 1, 0f, 0f, 0f, 0f, 4, "10", "B", 300000,
                        counterType, counterParams, false, false);
        result.add(template);

        counterParams = new HashMap<String, String>();
        counterParams.put("counter", "\"java.lang\".\"type=MemoryPool,name=PS Eden Space\".\"Usage\".\"used\"");
        template = CounterHelper
                .makeCounterTemplateMultiParams("PS Eden Space Usage", -1, -1, 1, 0f, 0f, 0f, 0f, 4, "10", "B", 300000,
                        counterType, counterParams, false, false);
        result.add(template);

        counterParams = new HashMap<String, String>();
        counterParams.put("counter", "\"java.lang\".\"type=MemoryPool,name=PS Survivor Space\".\"Usage\".\"used\"");
        template = CounterHelper
                .makeCounterTemplateMultiParams("PS Survivor Space Usage", -1, -1, 1, 0f, 0f, 0f, 0f, 4, "10", "B",
                        300000, counterType, counterParams, false, false);
        result.add(template);

        counterParams = new HashMap<String, String>();
        counterParams.put("counter", "\"java.lang\".\"type=GarbageCollector,name=PS Scavenge\".\"CollectionCount\"");
        template = CounterHelper
                .makeCounterTemplateMultiParams("PS Scavenge Collection Count", -1, -1, 1, 0f, 0f, 0f, 0f, 4, "10",
                        "count", 300000, counterType, counterParams, false, false);
        result.add(template);

        counterParams = new HashMap<String, String>();
        counterParams.put("counter", "\"java.lang\".\"type=GarbageCollector,name=PS MarkSweep\".\"CollectionCount\"");
        template = CounterHelper
                .makeCounterTemplateMultiParams("PS MarkSweep Collection Count", -1, -1, 1, 0f, 0f, 0f, 0f, 4, "10",
                        "count", 300000, counterType, counterParams, false, false);
        result.add(template);

        counterParams = new HashMap<String, String>();
        counterParams.put("counter", "\"java.lang\".\"type=Threading\".\"ThreadCount\"");
        template = CounterHelper
                .makeCounterTemplateMultiParams("Thread Count", -1, -1, 1, 0f, 0f, 0f, 0f, 4, "10", "count", 300000,
                        counterType, counterParams, false, false);
        result.add(template);

        counterParams = new HashMap<String, String>();
        counterParams.put("counter", "\"java.lang\".\"type=Threading\".\"DaemonThreadCount\"");
        template = CounterHelper
                .makeCounterTemplateMultiParams("Daemon Thread Count", -1, -1, 1, 0f, 0f, 0f, 0f, 4, "10", "count",
                        300000, counterType, counterParams, false, false);
        result.add(template);

        counterParams = new HashMap<String, String>();
        counterParams.put("counter", "\"java.lang\".\"type=ClassLoading\".\"LoadedClassCount\"");
        template = CounterHelper
                .makeCounterTemplateMultiParams("Loaded Class Count", -1, -1, 1, 0f, 0f, 0f, 0f, 4, "10", "count",
                        300000, counterType, counterParams, false, false);
        result.add(template);

        counterParams = new HashMap<String, String>();
        counterParams.put("counter", "\"java.lang\".\"type=ClassLoading\".\"UnloadedClassCount\"");
        template = CounterHelper
                .makeCounterTemplateMultiParams("Unloaded Class Count", -1, -1, 1, 0f, 0f, 0f, 0f, 4, "10", "count",
                        300000, counterType, counterParams, false, false);
        result.add(template);

        return result;
    }

    /**
     * The three short overloads fill the subtype with "". The second string is the record name,
     * not the subtype.
     */
    private static void saveAttribute(final String paramType, final String paramName, final Object paramValue, Collection<Object> pluginProperties) {
        saveAttribute(paramType, "", paramName, paramValue, pluginProperties);
    }

    private static void saveAttribute(final String paramType, final String paramName, final Object[] paramValue, Collection<Object> pluginProperties) {
        saveAttribute(paramType, "", paramName, paramValue, pluginProperties);
    }

    private static void saveAttribute(final String paramType, final String paramName, final Object[][] paramValue, Collection<Object> pluginProperties) {
        saveAttribute(paramType, "", paramName, paramValue, pluginProperties);
    }

    /**
     * Records are Object[4] of type, subtype, name and value. A null value or array adds nothing,
     * which is how the loaders drop failed reads without checking each result.
     */
    private static void saveAttribute(final String paramType, final String paramSubType, final String paramName, final Object paramValue,
            Collection<Object> pluginProperties) {
        if (paramValue != null) {
            Object[] data = {paramType, paramSubType, paramName, paramValue};
            pluginProperties.add(data);
        }
    }

    private static void saveAttribute(final String paramType, final String paramSubType, final String paramName, final Object[] paramValues,
            Collection<Object> pluginProperties) {
        if (paramValues != null) {
            Object[] data = {paramType, paramSubType, paramName, paramValues};
            pluginProperties.add(data);
        }
    }

    private static void saveAttribute(final String paramType, final String paramSubType, final String paramName, final Object[][] paramValues,
            Collection<Object> pluginProperties) {
        if (paramValues != null) {
            Object[] data = {paramType, paramSubType, paramName, paramValues};
            pluginProperties.add(data);
        }
    }

}
