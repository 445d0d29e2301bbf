/*
 * Checks a Tomcat JMX attribute over an RMI connector and reports, as the sensor value, how many
 * milliseconds the check took. probe rebuilds the counter path the same way as
 * ApacheTomcatCounter, reads the attribute through JavaUtils, compares it with the optional
 * expected result and closes the connection before the time is measured. A mismatch surfaces as
 * VxUnexpectedValueException, other failures as VxGeneralException. getDefinition exposes a
 * tree-selected counter and an optional expectedResult string; the tree comes from getSensors,
 * which needs the core reference set through setCoreReference.
 */
package fenberen.bss.enetworkmanagementsystem.modules.sensor;

import com.veraxsystems.eNetworkManagementSystem.core.dto.DeviceDTO;
import com.veraxsystems.eNetworkManagementSystem.core.dto.ManagedObjectSpecificDataDTO;
import com.veraxsystems.eNetworkManagementSystem.core.dto.ProbingObjectDefinitionDTO;
import com.veraxsystems.eNetworkManagementSystem.core.dto.ProbingObjectParameterAdditionalPropertyDTO;
import com.veraxsystems.eNetworkManagementSystem.core.dto.ProbingObjectParameterDefinitionDTO;
import com.veraxsystems.eNetworkManagementSystem.core.exception.TimeoutException;
import com.veraxsystems.eNetworkManagementSystem.core.exception.VxGeneralException;
import com.veraxsystems.eNetworkManagementSystem.core.exception.VxUnexpectedValueException;
import com.veraxsystems.eNetworkManagementSystem.enums.CredentialType;
import com.veraxsystems.eNetworkManagementSystem.module.CoreReferenceRequired;
import com.veraxsystems.eNetworkManagementSystem.module.ICoreModule;
import com.veraxsystems.eNetworkManagementSystem.probing.SelfDescribing;
import com.veraxsystems.eNetworkManagementSystem.probing.sensor.SensorProbingModule;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

import org.apache.log4j.Logger;

import fenberen.bss.enetworkmanagementsystem.modules.ApacheTomcat;
import fenberen.bss.enetworkmanagementsystem.modules.utils.JavaUtils;

/**
 * <p>This class is used by the system to retrieve values from Apache Tomcat sensors</p>
 */
public class ApacheTomcatSensor implements SensorProbingModule,
		CoreReferenceRequired, SelfDescribing {

	/**
	 * Returned by getName and used as both the name and the type of the definition.
	 */
	private static final String sensorName = "Apache Tomcat Sensor";
	private static final long serialVersionUID = 1L;
	private static final Logger logger = Logger
			.getLogger(ApacheTomcatSensor.class);
	/**
	 * Set through setCoreReference; getSensors dereferences it, so it must be set before
	 * getDefinition populates parameters.
	 */
	private ICoreModule coreReference = null;

	private DeviceDTO device;

	public static String getName() {
		return sensorName;
	}

	@Override
	public CredentialType getCredentialType() {
		return CredentialType.NO_CREDENTIAL;
	}

	@Override
	public void setCoreReference(ICoreModule coreReference) {
		this.coreReference = coreReference;
	}

	public ICoreModule getCoreReference() {
		return coreReference;
	}

	@Override
	public Float probe(DeviceDTO device, Long parentMoId,
			Map<String, Object> params, Integer timeout,
			boolean discoveryLauncher, boolean acquireSingleSample)
			throws TimeoutException {
		this.device = device;
		long start = 0L;
		long timeElapsed = 0;
		boolean timeoutException = false;
		Float value = null;
		String host = (String)params.get("host");
		String user = (String)params.get("user");
		String pass = (String)params.get("password");
		// Optional; when null or empty any non-empty value counts as success.
		String expectedResult = (String)params.get("expectedResult");
		int port = 0;
		try
		{
			// A missing or non-numeric port falls back to 9999; parseInt on a null value also
			// throws and lands here.
			port = Integer.parseInt((String)params.get("port"));
		} catch (Throwable e){
			port = 9999;
		}
		
		logger.info("Apache Tomcat sensor started");
		// The clock starts before the path is rebuilt, so the reported time covers rebuilding,
		// connecting, reading and closing.
		start = System.currentTimeMillis();
		try {
			String sensor = (String)params.get("counter");
	    	//Tomcat has a tricky approach to JMX statistics. So we have to play with the counter parameter a little
	    	//Here we change the counter to the correct form (mBeanName is in one piece) keeping the "XXXXXX"."YYYYY"."ZZZZZZZ" nodes style
	    	String sensorParts[] = sensor.split("\"\\.\"");
	    	// The path is rebuilt node by node: "A"."B" splits into "A and B", each part gets its
	    	// outer quote restored, and quotes inside a node become &quot;. A null counter throws
	    	// at the split and is wrapped below.
	    	StringBuilder finalSensor = new StringBuilder();
	    	for(int i=0; i<sensorParts.length; i++)
	    	{
	    		finalSensor.append("\"");
	    		if(i==0)
	    		{
	    			// The first node drops its leading quote and is followed by a quote and a dot.
	    			finalSensor.append(sensorParts[i].substring(1,sensorParts[i].length()).replace("\"", "&quot;"));
	    			finalSensor.append("\".");
	    		}
	    		else if (i<sensorParts.length -1)
	    		{
	    			// Middle nodes keep their text, with inner quotes escaped, e.g. a"b becomes
	    			// a&quot;b.
	    			finalSensor.append(sensorParts[i].replace("\"", "&quot;"));
	    			finalSensor.append("\".");
	    		}
	    		else
	    		{
	    			// The last node drops its trailing quote and gets only the closing quote, so a
	    			// plain path comes back unchanged.
	    			finalSensor.append(sensorParts[i].substring(0,sensorParts[i].length()-1).replace("\"", "&quot;"));
	    			finalSensor.append("\"");
	    		}
	    	}
		    	
	    	//We can connect now
	    	JavaUtils javaUtils = new JavaUtils();
	    	try {
	    		String connectionString = "service:jmx:rmi:///jndi/rmi://"+host+":"+Integer.toString(port)+"/jmxrmi";
	    		javaUtils.connect(connectionString,user,pass);
	    		String result = javaUtils.getValue(finalSensor.toString());
	    		// With an expected result the read value must match it exactly; expecting 1 and
	    		// reading 0 throws with 0 attached.
	    		if (expectedResult!=null && !expectedResult.equals(""))
	    		{
	    			if (result==null || !result.equals(expectedResult))
	    			{
	    				logger.error("Unexpected result for counter: "+sensor+", expected: "+expectedResult+", got: "+result);
	    				throw new VxUnexpectedValueException("Unexpected result for Apache Tomcat sensor, expected: "+expectedResult+", got: "+result,result);
	    			}
	    		}
	    		else
	    		{
	    			// Without an expected result, only a null or empty value fails.
	    			if (result==null || result.equals(""))
	    			{
	    				logger.error("Unexpected result for counter: "+sensor+", expected any result, got: "+result);
	    				throw new VxUnexpectedValueException("Unexpected result for Apache Tomcat sensor, expected any result, got: "+result,result);
	    			}
	    		}
	    	} finally {
	    		// Closing happens before the elapsed time is taken, so its cost is included.
	    		javaUtils.close();
	    	}
			timeElapsed = System.currentTimeMillis() - start;
			logger.info("Apache Tomcat sensor finished");
		} catch (Throwable t) {
			// A mismatch is rethrown as is, keeping the read value it carries; other throwables
			// are wrapped in VxGeneralException with the original as cause.
			if (t instanceof VxUnexpectedValueException) {
				throw (VxUnexpectedValueException) t;
			} else if (!timeoutException) {
				throw new VxGeneralException(t.getMessage(), t);
			} else {
				throw new TimeoutException("Apache Tomcat does not respond in "
						+ timeout + "ms.");
			}
		}

		// A probe that finishes within the same millisecond would report 0, so the minimum value
		// is 1.
		if (timeElapsed == 0) {
			timeElapsed = 1;
		}
		value = (float) timeElapsed;
		return value;
	}

	@Override
	public Map<String, Object> getParams(Long managedObjectId,
			Map<String, Object> queryContext) {
		return null;
	}

	@Override
	public ProbingObjectDefinitionDTO getDefinition(String lang,Long managedObjectId,String address,
			boolean populateParameters) {
		ProbingObjectDefinitionDTO result = new ProbingObjectDefinitionDTO();
		result.setCredentialType(getCredentialType());
		result.setName(getName());
		result.setType(getName());
		if (populateParameters) {
			Collection<ProbingObjectParameterDefinitionDTO> params = new ArrayList<ProbingObjectParameterDefinitionDTO>();
			// The counter parameter is a tree selector whose tree, under the key apacheTomcatTree,
			// is fetched from the server while the definition is built.
			ProbingObjectParameterDefinitionDTO param = new ProbingObjectParameterDefinitionDTO("counter", "TreeSelector", "", true);
			ProbingObjectParameterAdditionalPropertyDTO xmlTree = new ProbingObjectParameterAdditionalPropertyDTO("apacheTomcatTree", getSensors(managedObjectId));
			param.additionalProperties = new ArrayList<ProbingObjectParameterAdditionalPropertyDTO>();
			param.additionalProperties.add(xmlTree);
			params.add(param);
			
			// Plain string compared exactly with the value read in probe.
			param = new ProbingObjectParameterDefinitionDTO("expectedResult", "String", "", false);
			params.add(param);
			
			result.setParameters(params);
		}
		
		return result;
	}

	@Override
	public String validateParam(String paramName, Object paramValue) {
		String result="";
		if(paramName.compareTo("counter")==0)//simple check for empty string.
		{
			if(paramValue == null || paramValue.toString().length()==0)
			{
				result = paramName;
			}
		}
		else if(paramName.compareTo("expectedResult")!=0)//the expected result is optional
		{
			result = String.valueOf(paramName.hashCode());//unknown parameters are reported by the hash code of their name
		}
		return result;
	}
	
	/**
	 * This method is used to get the XML-tree representing Apache Tomcat sensors
	 * @param managedObjectId managed object id
	 * @return XML-like string
	 */
	private String getSensors(Long managedObjectId)
	{
		String result = "";
		// Without a managed object id no connection is made and the tree is empty.
		if ( managedObjectId != null )
		{
			String host = "", pass = "", user = "";
			Integer port = 0;
			Collection<ManagedObjectSpecificDataDTO> applicationProperties = coreReference.getManagedApplicationSpecificParameters(managedObjectId);
			for ( ManagedObjectSpecificDataDTO mosdDTO : applicationProperties )
			{
				// Codes other than these four are ignored, and a repeated code keeps its last
				// value.
				if ( "host".equals(mosdDTO.getCode()) )
				{
					host = mosdDTO.getValue(); 
				} else if ( "user".equals(mosdDTO.getCode()) )
				{
					user = mosdDTO.getValue();
				} else if ( "password".equals(mosdDTO.getCode()) )
				{
					pass = mosdDTO.getValue();
				} else if ( "port".equals(mosdDTO.getCode()) )
				{
					try
					{
						port = Integer.parseInt(mosdDTO.getValue());
					} catch (Throwable e) {
						// An unparseable port becomes 1099; if no port entry exists at all, it
						// stays 0.
						port = 1099;
					}
				}
			}
			
			String connectionString = "service:jmx:rmi:///jndi/rmi://"+host+":"+port+"/jmxrmi";
			result = ApacheTomcat.getJMXNodes(connectionString,user,pass);
		}
		
		return result;
	}
}
