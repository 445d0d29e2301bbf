package fenberen.bss.enetworkmanagementsystem.modules.action;

import com.veraxsystems.eNetworkManagementSystem.core.dto.ManagedObjectDTO;
import com.veraxsystems.eNetworkManagementSystem.core.service.ModuleService;

import java.util.Collection;

import org.apache.log4j.Logger;

/**
 * <p>This class is used to open Apache Tomcat service.</p>
 */
public class OpenApacheTomcatService {
	private static final Logger logger = Logger.getLogger(OpenApacheTomcatService.class);
	private ModuleService moduleService;
	
	public OpenApacheTomcatService(ModuleService moduleService){
		this.moduleService = moduleService;
	}
	
	/**
	 * <p>Generates address to web Apache Tomcat service.</p>
	 * 
	 * @param url
	 *            web address template
	 * @param addressRegExHandler
	 *            substring of url which should be replaced with the address
	 * @param portRegExHandler
	 *            substring of url which should be replaced with the port
	 * @param mo
	 *            result should be returned for this managed object
	 * @return generated url
	 */
	public String openApacheTomcatService(String url, String addressRegExHandler, String portRegExHandler, ManagedObjectDTO mo) {
		Collection<Object> properties = moduleService.loadManagedObjectPropertiesData(mo
				.getDeviceSubtype(), mo);
        String addressValue=getPropertyValue(properties,"general","address");
        String httpConnectorPortValue=getPropertyValue(properties,"connector","httpConnectorPort");
		String result="";
        if (addressValue!=null && httpConnectorPortValue!=null )
		{
			result=url.replace(addressRegExHandler,addressValue);
			result=result.replace(portRegExHandler, httpConnectorPortValue);
			logger.debug("Opening webpage: "+result);
			return result;
		}
		else
		{
			String errorMessage=getPropertyValue(properties,"error","connection");
			if(errorMessage != null && !errorMessage.isEmpty())
			{
				throw new RuntimeException(errorMessage);
			}
			else
			{
				throw new RuntimeException("Cannot obtain Apache Tomcat address.");
			}
		}
	}


    /**
     *  Get value specified property from sensor/module/counter and groups of parameters
     * @param properties sensor/module/counter and groups of parameters
     * @param propType	group of parameters
     * @param propName	property name
     * @return property value
     */
    private String getPropertyValue(Collection<Object> properties, String propType, String propName)
    {
        for(Object o : properties)
        {
            Object[] objTab=(Object[])o;
            String type=(String)objTab[0];
            String name=(String)objTab[1];
            String value=(String)objTab[2];
            if (type.equals(propType) && name.equals(propName))
            {
                return value;
            }
        }
        return null;

    }

    /**
     *  Get Name and value first property from the specified sensor/module/counter
     * @param properties sensor/module/counter and groups of parameters
     * @param propType	group of parameters
     * @return property name and value
     */
    private String getPropertyNameAndValue(Collection<Object> properties, String propType)
    {
        for(Object o : properties)
        {
            Object[] objTab=(Object[])o;
            String type=(String)objTab[0];
            String name=(String)objTab[1];
            String value=(String)objTab[2];
            if (type.equals(propType))
            {
                return name+" "+value;
            }
        }
        return null;

    }
}
