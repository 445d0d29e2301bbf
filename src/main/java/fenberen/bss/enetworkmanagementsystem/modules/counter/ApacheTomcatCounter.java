/*
 * Reads one Tomcat JMX attribute over an RMI connector as a counter value and describes the
 * counter's parameters to the platform. probeStatistics takes host, user, password, port and the
 * counter path from params, rebuilds the path's quoted nodes, connects through JavaUtils, reads
 * the value as a string and closes the connection in a finally block. getDefinition offers the
 * counter parameter as a tree selector whose tree getCounters builds by connecting with the
 * managed object's stored application parameters, so setCoreReference must have been called before
 * parameters are populated.
 */
package fenberen.bss.enetworkmanagementsystem.modules.counter;

import com.veraxsystems.eNetworkManagementSystem.core.dto.DeviceDTO;
import com.veraxsystems.eNetworkManagementSystem.core.dto.ManagedObjectSpecificDataDTO;
import com.veraxsystems.eNetworkManagementSystem.core.dto.ProbingObjectDefinitionDTO;
import com.veraxsystems.eNetworkManagementSystem.core.dto.ProbingObjectParameterAdditionalPropertyDTO;
import com.veraxsystems.eNetworkManagementSystem.core.dto.ProbingObjectParameterDefinitionDTO;
import com.veraxsystems.eNetworkManagementSystem.core.exception.VxGeneralException;
import com.veraxsystems.eNetworkManagementSystem.enums.CredentialType;
import com.veraxsystems.eNetworkManagementSystem.module.CoreReferenceRequired;
import com.veraxsystems.eNetworkManagementSystem.module.ICoreModule;
import com.veraxsystems.eNetworkManagementSystem.probing.SelfDescribing;
import com.veraxsystems.eNetworkManagementSystem.probing.counter.CounterProbingModule;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

import org.apache.log4j.Logger;

import fenberen.bss.enetworkmanagementsystem.modules.ApacheTomcat;
import fenberen.bss.enetworkmanagementsystem.modules.utils.JavaUtils;

/**
 * <p>This class is used by the system to retrieve counters from Apache Tomcat server</p>
 */
public class ApacheTomcatCounter implements CounterProbingModule,
		SelfDescribing, CoreReferenceRequired {
	/**
	 * Returned by getName and used as both the name and the type of the definition.
	 */
	private static final String counterName = "Apache Tomcat Counter";
	private static final long serialVersionUID = 1L;
	private static final Logger logger = Logger.getLogger(ApacheTomcatCounter.class);
	
	/**
	 * Set through setCoreReference and dereferenced by getCounters, so it must be set before
	 * getDefinition populates parameters.
	 */
	private ICoreModule coreReference = null;
	
	@Override
	public void setCoreReference(ICoreModule coreReference) {
		this.coreReference = coreReference;
	}

	public ICoreModule getCoreReference() {
		return coreReference;
	}
	
	public static String getName() {
		return counterName;
	}

	@Override
	public Map<String, Object> getParams(Long managedObjectId,
			Map<String, Object> queryContext) {
		return null;
	}

	@Override
	public CredentialType getCredentialType() {
		return CredentialType.NO_CREDENTIAL;
	}

	@Override
	public String[] probeStatisticsGroup(DeviceDTO device, Long managedObjectId,
			Map<String, Object> params, Integer timeout) throws Throwable {
		throw new RuntimeException("not implemented");
	}
	
	@Override
	public String probeStatistics(DeviceDTO device, Long managedObjectId,
			Map<String, Object> params, Integer timeout) throws Throwable {
		
		String value = null;
		String host = (String)params.get("host");
		String user = (String)params.get("user");
		String pass = (String)params.get("password");
		int port = 0;
		try
		{
			// A missing or non-numeric port falls back to 9999; parseInt on a null value also
			// throws and lands here.
			port = Integer.parseInt((String)params.get("port"));
		} catch (Throwable e){
			port = 9999;
		}
		
	    try {
	    	logger.info("Apache Tomcat counter started");
	    
	    	String counter = (String)params.get("counter");
	    	//Tomcat has a tricky approach to JMX statistics. So we have to play with the counter parameter a little
	    	JavaUtils javaUtils = new JavaUtils();
	    	
	    	//Here we change the counter to the correct form (mBeanName is in one piece) keeping the "XXXXXX"."YYYYY"."ZZZZZZZ" nodes style	
	    	try {
	    		// Splitting on the three characters quote-dot-quote separates the nodes; for
	    		// "Catalina:type=Server"."serverInfo" the parts are "Catalina:type=Server and
	    		// serverInfo" with one stray quote each. A null counter throws here and is wrapped
	    		// below.
	    		String counterParts[] = counter.split("\"\\.\"");
		    	StringBuilder finalCounter = new StringBuilder();
		    	for(int i=0; i<counterParts.length; i++)
		    	{
		    		finalCounter.append("\"");
		    		if(i==0)
		    		{
		    			// The first node drops its leading quote, and any quote left inside it
		    			// becomes &quot; so it cannot be read as a node boundary.
		    			finalCounter.append(counterParts[i].substring(1,counterParts[i].length()).replace("\"", "&quot;"));
		    			finalCounter.append("\".");
		    		}
		    		else if (i<counterParts.length -1)
		    		{
		    			// Middle nodes keep their text, with inner quotes escaped, e.g. a"b
		    			// becomes a&quot;b.
		    			finalCounter.append(counterParts[i].replace("\"", "&quot;"));
		    			finalCounter.append("\".");
		    		}
		    		else
		    		{
		    			// The last node drops its trailing quote and is closed without a dot, so
		    			// the example above comes back as "Catalina:type=Server"."serverInfo".
		    			finalCounter.append(counterParts[i].substring(0,counterParts[i].length()-1).replace("\"", "&quot;"));
		    			finalCounter.append("\"");
		    		}
		    	}
		    	
		    	//We can connect now
		    	String connectionString = "service:jmx:rmi:///jndi/rmi://"+host+":"+port+"/jmxrmi";
		    	javaUtils.connect(connectionString,user,pass);
		    	// The connection must be open before getValue is called.
		    	value = javaUtils.getValue(finalCounter.toString());
	    	} finally {
	    		// Runs even when connect or getValue throws, so the connection is not left open.
	    		javaUtils.close();
	    	}
			
			logger.info("Apache Tomcat counter finished");
    	}
    	catch(Throwable t)
    	{
    		// Any failure, from parsing the path to reading the value, reaches the caller as
    		// VxGeneralException with the original as cause.
    		throw new VxGeneralException (t.getMessage(), t);
    	}

    	// Whatever getValue returned is passed on unchanged, null included.
    	return value;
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
			ProbingObjectParameterDefinitionDTO param = new ProbingObjectParameterDefinitionDTO("counter", "TreeSelector", "", false);
			
			// The tree is fetched when the definition is built, so each call with
			// populateParameters opens a JMX connection to the managed object.
			ProbingObjectParameterAdditionalPropertyDTO xmlTree = new ProbingObjectParameterAdditionalPropertyDTO("apacheTomcatTree", getCounters(managedObjectId));
			param.additionalProperties = new ArrayList<ProbingObjectParameterAdditionalPropertyDTO>();
			param.additionalProperties.add(xmlTree);
			param.setRequired(true);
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
				// An empty counter is reported by its own name; a valid one leaves the empty
				// string.
				result = paramName;
			}
		}
		else
		{
			result = String.valueOf(paramName.hashCode());//unknown parameters are reported by the hash code of their name
		}
		return result;
	}
	
	/**
	 * This method is used to get Apache Tomcat counters tree in xml-like form
	 * @param managedObjectId managed object id
	 * @return XML-like string
	 */
	private String getCounters(Long managedObjectId)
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
