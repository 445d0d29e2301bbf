/*
 * Holds one JMX client connection and reads MBean data through it. connect builds a service URL,
 * either from a "host:port" pair or from a full JMX URL, adds credentials when both are given, and
 * stores the connector and its MBeanServerConnection in fields that the query methods read.
 * connect must therefore succeed before any query, and close releases the connector afterwards.
 * Each query method logs at debug level and returns null when there is no connection or the remote
 * call fails, rather than throwing. getValue parses a quoted counter key into its parts, reads the
 * value through getAttribute and returns it as text, with booleans turned into 1 or 0.
 */
package fenberen.bss.enetworkmanagementsystem.modules.utils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Set;
import java.util.StringTokenizer;

import javax.management.AttributeList;
import javax.management.MBeanAttributeInfo;
import javax.management.MBeanServerConnection;
import javax.management.ObjectInstance;
import javax.management.ObjectName;
import javax.management.QueryExp;
import javax.management.openmbean.CompositeDataSupport;
import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;

import org.apache.log4j.Logger;

import fenberen.bss.enetworkmanagementsystem.modules.ApacheTomcat;

public class JavaUtils 
{
	/**
	 * Log output is written under the ApacheTomcat logger category rather than one for this class.
	 */
	private final Logger logger = Logger.getLogger(ApacheTomcat.class);
	
	/**
	 * Set only by connect; every query method checks it for null to decide whether to attempt the
	 * remote call.
	 */
	private MBeanServerConnection server = null;
	private JMXConnector connector = null;
	
	public void connect(String connectionString, String user, String password) throws Exception
	{
		try
		{
			// Stays null unless both user and password are non-null, in which case the connector
			// factory receives a null environment.
			HashMap<String, String[]> env = null;
			String host = null;
			String port = null;
			String serverURL = null;
			if (user != null && password != null)
			{
				env = new HashMap<String, String[]>();
	    		String[] credentials = new String[2];
	    		credentials[0] = user;
	    		credentials[1] = password;
	    		// Credentials go in as a two-element String array, user first and password second.
	    		env.put(JMXConnector.CREDENTIALS, credentials);
			}
    		if (connectionString != null && !connectionString.isEmpty())
    		{
    			// "host:port" is expanded to an RMI service URL, anything else is used as a full JMX URL
    			StringTokenizer stringTokenizer = new StringTokenizer(connectionString, ":");
    			if (stringTokenizer.countTokens() == 2)
    			{
    				host = stringTokenizer.nextToken();
    				port = stringTokenizer.nextToken();
    				// A non-numeric second token, as in "a:b", makes the whole string the URL
    				// instead.
    				if (isInteger(port))
    				{
    					serverURL = "service:jmx:rmi:///jndi/rmi://" + host + ":" + port + "/jmxrmi";
    				}
    				else
    				{
    					serverURL = connectionString;
    				}
    			}
    			else
    			{
    				serverURL = connectionString;
    			}
    		}
    		// If connectionString is null or empty, serverURL is still null here and the
    		// JMXServiceURL constructor throws, which lands in the catch below.
    		JMXServiceURL url = new JMXServiceURL(serverURL);
        	connector = JMXConnectorFactory.connect(url, env);
			server = connector.getMBeanServerConnection();
		}
		catch (Throwable e)
		{
         	// Every failure, Errors included, is logged and rethrown as a plain Exception that
         	// carries only the message text.
         	logger.debug("Java JNDI connection error: " + e.getMessage());
         	throw new Exception(e.getMessage());
		}		
	}
	
	public void close()
	{
		if (connector != null)
		{
			try
			{
				// A failed close is only logged, so callers never see an exception from this
				// method.
				connector.close();
			}
			catch (IOException e)
			{
	         	logger.debug("Java closing connection error: " + e.getMessage());
            }
		}
	}
	
	/**
	 * A null result covers an attribute whose value is null as well as a missing connection, a
	 * malformed object name or a failed remote call.
	 */
	public Object getAttribute(String object, String attribute)
	{
		Object result = null;
		if (server != null)
		{
			try 
	        {
	         	ObjectName objectName = new ObjectName(object);
	            result = server.getAttribute(objectName, attribute);
	        } 
	        catch (Throwable e) 
	        {
	         	logger.debug("Java getAttribute for " + object + " error: " + e.getMessage());
	         	result = null;
	        }
		}
		else
		{
         	logger.debug("Java getAttribute for " + object + " error: Server not connected");
		}
		return result;
	}
	
	public String[] getAttributes(String object, String[] attribute)
	{
		String[] result = null;
		if (server != null)
		{
			try 
	        {
	         	ObjectName objectName = new ObjectName(object);
	         	// JMX returns only the attributes it could read, so the result can be shorter than
	         	// the requested array and positions need not line up with it.
	         	AttributeList attributes = server.getAttributes(objectName, attribute);
	         	if (attributes != null)
	         	{
             		result = new String[attributes.size()];
	             	for (int i = 0; i < result.length; i++)
	             	{
	             		// Null values, and values whose toString throws, become empty strings, so
	             		// the array never holds null entries.
	             		if (attributes.asList().get(i).getValue() == null)
	             		{
	                 		result[i] = "";
	             		}
	             		else
	             		{
	             			try 
	             			{
		         				result[i] = attributes.asList().get(i).getValue().toString();
	             			}
	             			catch (Throwable e)
	             			{
	             				result[i] = "";
	             			}
	             		}
	             	}
	         	}
	        } 
	        catch (Throwable e) 
	        {
	         	logger.debug("Java getAttribute for " + object + " error: " + e.getMessage());
	         	result = null;
	        }
		}
		else
		{
         	logger.debug("Java getAttribute for " + object + " error: Server not connected");
		}
		return result;
	}
	
	public String[][] getMBeanAttributes(String object) 
	{
		String[][] result = null;
		if (server != null)
		{
			try 
	        {
	         	ObjectName objectName = new ObjectName(object);
				MBeanAttributeInfo[] infos = server.getMBeanInfo(objectName).getAttributes();
				String[] names = new String[infos.length];
				for (int i = 0; i < infos.length; i++) 
				{
					MBeanAttributeInfo info = infos[i];
					// Unreadable attributes and attributes whose type name contains "java.util.",
					// such as a java.util.Map, are not named here, so their slots in names stay
					// null.
					if (info.isReadable() && !info.getType().contains("java.util."))
					{
						names[i] = info.getName();
					}
				}		         	
	         	AttributeList attributes = server.getAttributes(objectName, names);
	         	if (attributes != null)
	         	{
             		// Each row is a pair: the attribute name at index 0 and its value as text at
             		// index 1.
             		result = new String[attributes.size()][2];
	             	for (int i = 0; i < result.length; i++)
	             	{
         				result[i][0] = attributes.asList().get(i).getName();
	             		if (attributes.asList().get(i).getValue() == null)
	             		{
	                 		result[i][1] = "";
	             		}
	             		else
	             		{
	             			try 
	             			{
		         				result[i][1] = attributes.asList().get(i).getValue().toString();
	             			}
	             			catch (Throwable e)
	             			{
	             				result[i][1] = "";
	             			}
	             		}
	             	}
	         	}
	        } 
	        catch (Throwable e) 
	        {
	         	logger.debug("Java getAttributes for " + object + " error: " + e.getMessage());
	         	result = null;
	        }
		}
		else
		{
         	logger.debug("Java getAttributes for " + object + " error: Server not connected");
		}
		return result;
	}
	
	/**
	 * Despite its name, this returns only the attribute descriptors from the MBean info.
	 */
	public MBeanAttributeInfo[] getMBeanInfo(String object) 
	{
		MBeanAttributeInfo[] result = null;
		if (server != null)
		{
			try 
	        {
	         	ObjectName objectName = new ObjectName(object);
	         	result = server.getMBeanInfo(objectName).getAttributes();
	        } 
	        catch (Throwable e) 
	        {
	         	logger.debug("Java getAttributes for " + object + " error: " + e.getMessage());
	         	result = null;
	        }
		}
		else
		{
         	logger.debug("Java getAttributes for " + object + " error: Server not connected");
		}
		return result;
	}
	
	public ObjectInstance getInstance(String object)
	{
		ObjectInstance result = null;
		if (server != null)
		{
			try 
	        {
	         	ObjectName objectName = new ObjectName(object);
	         	result = server.getObjectInstance(objectName);
	        } 
	        catch (Throwable e) 
	        {
	         	logger.debug("Java getInstance for " + object + " error: " + e.getMessage());
	         	result = null;
	        }
		}
		else
		{
         	logger.debug("Java getInstance for " + object + " error: Server not connected");
		}
		return result;
	}
	
	public String[] getDomains()
	{
		String[] result = null;
		if (server != null)
		{
			try 
	        {
	         	result = server.getDomains();
	        } 
	        catch (Throwable e) 
	        {
	         	logger.debug("Java getDomains error: " + e.getMessage());
	         	result = null;
	        }
		}
		else
		{
         	logger.debug("Java getDomains error: Server not connected");
		}
		return result;
	}
	
	/**
	 * Takes an ObjectName directly, so no name parsing can fail here.
	 */
	public MBeanAttributeInfo[] getAttributeInfo(ObjectName object)
	{
		MBeanAttributeInfo[] result = null;
		if (server != null)
		{
			try 
	        {
	         	result = server.getMBeanInfo(object).getAttributes();
	        } 
	        catch (Throwable e) 
	        {
	         	logger.debug("Java getAttributeInfo for " + object + " error: " + e.getMessage());
	         	result = null;
	        }
		}
		else
		{
         	logger.debug("Java getAttributeInfo for " + object + " error: Server not connected");
		}
		return result;
	}
	
	/**
	 * params and signature are passed through unchanged; signature must hold the parameter type
	 * names in the same order as params.
	 */
	public Object invoke(String object, String operationName, Object[] params, String[] signature)
	{
		Object result = null;
		if (server != null)
		{
			try 
	        {
	         	ObjectName objectName = new ObjectName(object);
	         	result = server.invoke(objectName, operationName, params, signature);
	        } 
	        catch (Throwable e) 
	        {
	         	logger.debug("Java invoke for " + object + " error: " + e.getMessage());
	         	result = null;
	        }
		}
		else
		{
         	logger.debug("Java invoke for " + object + " error: Server not connected");
		}
		return result;
	}
	
	/**
	 * object may be an ObjectName pattern such as "d:type=X,*"; a null query matches every name
	 * that fits the pattern.
	 */
	public Set<ObjectName> query(String object, QueryExp query)
	{
		Set<ObjectName> result = null;
		if (server != null)
		{
			try 
	        {
	         	ObjectName objectName = new ObjectName(object);
	         	result = server.queryNames(objectName, query);
	        } 
	        catch (Throwable e) 
	        {
	         	logger.debug("Java query for " + object + " error: " + e.getMessage());
	         	result = null;
	        }
		}
		else
		{
         	logger.debug("Java query for " + object + " error: Server not connected");
		}
		return result;
	}
	
	/**
	 * For example, "java.lang"."type=Memory"."HeapMemoryUsage"."used" becomes
	 * java.lang|type=Memory|HeapMemoryUsage|used, which splits into four parts; this reads the
	 * HeapMemoryUsage attribute of java.lang:type=Memory and then its "used" item.
	 */
	public String getValue(String counterKey) 
	{
		String result = null;
		if (counterKey != null)
		{
			// Key format: "domain"."object"."counter" or "domain"."object"."composite"."counter"
			counterKey = counterKey.replace("\".\"", "|");
			counterKey = counterKey.replace("\"", "");
			// Runs after the bare quotes are stripped, so an encoded &quot; survives as a literal
			// quote inside a name.
			counterKey = counterKey.replace("&quot;", "\"");
			// A line break run plus any tabs after it collapses to one space, so keys wrapped over
			// several lines still match names.
			counterKey = counterKey.replaceAll("\n+\t*", " ");
			String[] keys = counterKey.split("\\|");
			String domain = null;
			String object = null;
			String composite = null;
			String counter = null;
			// Any other number of parts leaves domain, object, composite and counter all null.
			if (keys.length == 3)
			{
				domain = keys[0];
				object = keys[1];
				counter = keys[2];
			}
			else if (keys.length == 4)
			{
				domain = keys[0];
				object = keys[1];
				composite = keys[2];
				counter = keys[3];
			}
			if (counter != null && counter.contains(";"))
			{
				// Only the last segment is kept, so "a;b;Count" becomes "Count".
				String[] counterList = counter.split("\\;");
				counter = counterList[counterList.length - 1];
			}
			Object value = null;
			if (composite == null)
			{
				value = this.getAttribute(domain + ":" + object, counter);
			}
			else
			{
				// The composite attribute must be a CompositeDataSupport; this cast sits outside
				// any try block, so another type throws out of getValue.
				CompositeDataSupport compositeData = (CompositeDataSupport)this.getAttribute(domain + ":" + object, composite);
				if (compositeData != null)
				{
					value = compositeData.get(counter);
				}
			}
			if (value != null)
			{
				// Booleans are reported as numbers, so true yields "1" and false yields "0".
				if (value instanceof Boolean)
				{
					if ((Boolean)value)
					{
						value = 1;
					}
					else
					{
						value = 0;
					}
				}
				result = value.toString();
			}
		}
		return result;
	}

	/**
	 * Uses Integer.parseInt, so a port such as "+8080" counts as an integer, while a value beyond
	 * int range, such as "99999999999", does not and the whole connection string is then used as
	 * the URL.
	 */
	private boolean isInteger(String input) 
	{
	    try 
	    {
	    	Integer.parseInt(input);
	        return true;
	    } 
	    catch (Exception e) 
	    {
	        return false;
	    }
	}
}
