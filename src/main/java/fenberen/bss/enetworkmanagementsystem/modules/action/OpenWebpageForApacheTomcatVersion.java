package fenberen.bss.enetworkmanagementsystem.modules.action;

import com.veraxsystems.eNetworkManagementSystem.core.dto.ManagedObjectDTO;
import com.veraxsystems.eNetworkManagementSystem.core.service.ModuleService;

import java.util.Collection;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

/**
 * <p>This class is used to open a webpage for the Apache Tomcat version number.</p>
 */
public class OpenWebpageForApacheTomcatVersion {
	private static final Logger logger = Logger.getLogger(OpenWebpageForApacheTomcatVersion.class);
	private ModuleService moduleService;

	public OpenWebpageForApacheTomcatVersion(ModuleService moduleService){
		this.moduleService = moduleService;
	}
	
	/**
	 * <p>Generates a webpage address containing the Apache Tomcat version number.</p>
	 * 
	 * @param url
	 *            web address template
	 * @param regExHandler
	 *            substring of url which should be replaced with the version
	 * @param mo
	 *            result should be returned for this managed object
	 * @return generated url
	 */
	public String openWebpageForApacheTomcatVersion(String url, String regExHandler, ManagedObjectDTO mo) {
		// Each element is expected to be an Object[] of three Strings: parameter group, property
		// name, value.
		Collection<Object> properties = moduleService.loadManagedObjectPropertiesData(mo
				.getDeviceSubtype(), mo);
        String value=getPropertyValue(properties,"general","serverInfo");
		String result="";
        //We cut the major.minor version that follows the slash(/).
        Matcher version=Pattern.compile("[^/]*/(\\d+\\.\\d+).*").matcher(value!=null ? value : "");
        // matches() needs the whole string to fit, so "Apache Tomcat/7.0.52" yields "7.0". A
        // missing serverInfo becomes "" and fails here.
        if (version.matches())
		{
			// The placeholder is replaced literally, not as a regular expression, at every
			// occurrence.
			result=url.replace(regExHandler,version.group(1));
			logger.debug("Opening webpage: "+result);
			return result;
		}
		else
		{
			// Without a version, a connection error recorded under error/connection is reported in
			// preference to the generic message.
			String errorMessage=getPropertyValue(properties,"error","connection");
			if(errorMessage != null && !errorMessage.isEmpty())
			{
				throw new RuntimeException(errorMessage);
			}
			else
			{
				throw new RuntimeException("Cannot obtain Apache Tomcat version.");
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
        // The first row matching both group and name wins, and null is returned when none does. A
        // row with a null group or name throws NullPointerException.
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
        // Returns the first row of the group as "name value", or null when the group is absent.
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
