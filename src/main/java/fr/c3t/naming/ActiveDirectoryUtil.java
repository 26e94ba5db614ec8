package fr.c3t.naming;

import fr.c3t.lang.OsSpecific;
import fr.c3t.util.Strings;

import java.util.Hashtable;
import java.util.List;

import javax.naming.NamingException;
import javax.naming.directory.Attributes;
import javax.naming.directory.BasicAttributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.SearchControls;
import javax.naming.ldap.InitialLdapContext;
import javax.naming.ldap.LdapContext;
import javax.naming.ldap.LdapName;

import org.apache.log4j.Logger;

public class ActiveDirectoryUtil
{
	private static final Logger logger = Logger.getLogger(ActiveDirectoryUtil.class);

	/**
	 * getName is the LDAP attribute name used for reads and filters; getLabel is display text
	 * only.
	 */
	public static enum ActiveDirectoryAttribute implements NamingUtil.AttributeDescriptor
	{
		MEMBER_OF("memberOf", "Groupes"),
		MOBILE("mobile", "Téléphone mobile"),
		HOME_PHONE("homePhone", "Téléphone domicile"),
		USER_PRINCIPAL_NAME("userPrincipalName", "Nom principal"),
		DISTINGUISHED_NAME("distinguishedName", "Nom distinctif"),
		MAIL("mail", "Mail"),
		TELEPHONE_NUMBER("telephonenumber", "Téléphone"),
		SN("sn", "Nom"),
		GIVEN_NAME("givenName", "Prénom"),
		SAM_ACCOUNT_NAME("sAMAccountName", "Nom de compte"),
		MEMBER("member", "Utilisateurs"),
		INFO("info", "Informations"),
		DESCRIPTION("description", "Description"),
		NAME("name", "Nom"),
		DNS_HOST_NAME("dNSHostName", "Nom DNS"),
		OPERATING_SYSTEM("operatingSystem", "OS"),
		OPERATING_SYSTEM_SERVICE_PACK("operatingSystemServicePack", "Service Pack"),
		OPERATING_SYSTEM_VERSION("operatingSystemVersion", "Version");

		private final String name;
		private final String label;

		private ActiveDirectoryAttribute(String name, String label)
		{
			this.name = name;
			this.label = label;
		}

		@Override
		public String getLabel()
		{
			return label;
		}

		@Override
		public String getName()
		{
			return name;
		}

		public String get(Attributes attributes)
		{
			return NamingUtil.getStringAttribute(attributes, name);
		}
		
		public List<String> getList(Attributes attributes)
		{
			return NamingUtil.getStringAttributes(attributes, name);
		}
	}
	
	/**
	 * key must be non-null, since search calls key.getName(). value is matched by equality.
	 */
	public static class ActiveDirectoryFilter
	{
		private ActiveDirectoryAttribute key;
		private String value;
		
		public ActiveDirectoryFilter(ActiveDirectoryAttribute key, String value)
		{
			this.key = key;
			this.value = value;
		}
	}

	private ActiveDirectoryUtil()
	{
		// utility class
	}
	
	/**
	 * Get an active directory context on activeDirectoryServer.
	 * @param domainName domain name
	 * @param userName user name
	 * @param password password
	 * @param activeDirectoryServer active directory server NetBIOS computer name
	 * @return active directory context on activeDirectoryServer
	 * @throws NamingException if context cannot be created
	 */
	public static LdapContext getActiveDirectoryContext(String domainName, String userName, String password,
	                                                    String activeDirectoryServer) throws NamingException
	{
		String user = Strings.isEmpty(domainName) ? "" : domainName + "\\";
		user += userName;
		// Plain LDAP on port 389, with credentials passed as given to createLdapEnvironment.
		Hashtable<String, String> env = NamingUtil.createLdapEnvironment ("ldap://" + activeDirectoryServer + ":389", user, password);
		return new InitialLdapContext(env, null);
	}
	
	/**
	 * Get an active directory attribute.
	 * Connect and close a new active directory context. 
	 * @param domainName domain name
	 * @param userName user name
	 * @param password password
	 * @param activeDirectoryServer active directory server NetBIOS computer name
	 * @param distinguishedName distinguish name of the item
	 * @param attributeName attribute name
	 * @return attribute value or null if not found.
	 */
	public static String getActiveDirectoryAttribute(String domainName, String userName, String password,
	                                                 String activeDirectoryServer, String distinguishedName,
	                                                 String attributeName)
	{
		DirContext context = null;
		try
		{
			context = getActiveDirectoryContext(domainName, userName, password, activeDirectoryServer);
			return NamingUtil.getNamingAttribute(context, distinguishedName, attributeName);
		}
		catch (NamingException e)
		{
			logger.error("cannot get active Directory attribute " + distinguishedName + " ?!", e);
			return null;
		}
		finally
		{
			NamingUtil.closeContext(context);
		}
	}

	/**
	 * Perform LDAP search with name and filter.
	 * Search scope is set to SearchControls.ONELEVEL_SCOPE
	 * @param domainName domain name
	 * @param userName user name
	 * @param password password
	 * @param activeDirectoryServer active directory server NetBIOS computer name
	 * @param searchResultHandler handler to handle result
	 * @param name name target naming entity
	 * @param filter filter
	 * @param returningAttributes attributes to return
	 * @return result of searchResultHandler
	 */
	public static <T> List<T> search(String domainName, String userName, String password, String activeDirectoryServer,
	                                 NamingUtil.SearchResultHandler<List<T>> searchResultHandler, String name, String filter,
	                                 String[] returningAttributes)
	{
		LdapContext context = null;
		try
		{
			context = getActiveDirectoryContext(domainName, userName, password, activeDirectoryServer);
			// ONELEVEL_SCOPE returns only direct children of name, not deeper entries.
			return NamingUtil.search(context, name, filter, returningAttributes, SearchControls.ONELEVEL_SCOPE, searchResultHandler);
		}
		catch (NamingException e)
		{
			logger.error("cannot get ActiveDirectory Context on " + activeDirectoryServer + " ?!", e);
			// Failures are logged and turned into null rather than an empty list.
			return null;
		}
		finally
		{
			NamingUtil.closeContext(context);
		}
	}
	
	public static <T> List<T> search(String domainName, String userName, String password, String activeDirectoryServer,
	                                 NamingUtil.SearchResultHandler<List<T>> searchResultHandler, String name,
	                                 String[] returningAttributes, String objectClassFilter,
	                                 ActiveDirectoryFilter ... filterAttributes)
	{
		LdapContext context = null;
		try
		{
			context = getActiveDirectoryContext(domainName, userName, password, activeDirectoryServer);
			// true makes attribute IDs case-insensitive. put replaces an existing ID, so a later
			// filter on the same attribute, or on objectClass, overrides the earlier one.
			Attributes attributes = new BasicAttributes(true);
			attributes.put("objectClass", objectClassFilter);
			if (filterAttributes != null)
				for (ActiveDirectoryFilter activeDirectoryFilter : filterAttributes)
					if (activeDirectoryFilter != null)
						attributes.put(activeDirectoryFilter.key.getName(), activeDirectoryFilter.value);
			return NamingUtil.search(context, name, attributes, returningAttributes, searchResultHandler);
		}
		catch (NamingException e)
		{
			logger.error("cannot get ActiveDirectory context on " + activeDirectoryServer + " ?!", e);
			return null;
		}
		finally
		{
			NamingUtil.closeContext(context);
		}
	}
	
	/**
	 * Get active directory item.
	 * @param domainName domain name
	 * @param userName user name
	 * @param password password
	 * @param activeDirectoryServer active directory server NetBIOS computer name
	 * @param distinguishedName distinguished name
	 * @param attributeNames attributes to get (all if null)
	 * @param attributesHandler handler to transform attributes into item
	 * @return requested item.
	 */
	public static <T extends ActiveDirectoryItem> T getActiveDirectoryItem
	(
		String domainName, String userName, String password, String activeDirectoryServer,
		String distinguishedName, String [] attributeNames,
		NamingUtil.AttributesHandler<T> attributesHandler
	)
	{
		// Checked before connecting, so a null DN never opens a context.
		if (distinguishedName == null)
			throw new IllegalArgumentException("name is null");
		LdapContext context = null;
		try
		{
			context = getActiveDirectoryContext(domainName, userName, password, activeDirectoryServer);
			return attributesHandler.handle
			(
				context.getAttributes(new LdapName(distinguishedName), attributeNames)
			);
		}
		catch (Exception e)
		{
			logger.error("cannot get ActiveDirectory Context on " + activeDirectoryServer + " ?!", e);
			return null;
		}
		finally
		{
			NamingUtil.closeContext(context);
		}
	}

	public static String getCurrentWindowsDomain()
	{
		// Null off Windows NT. The two methods below follow the same rule.
		return OsSpecific.isWindowsNt() ? System.getenv("USERDOMAIN") : null;
	}

	public static String getCurrentUser()
	{
		return OsSpecific.isWindowsNt() ? System.getenv("USERNAME") : null;
	}

	public static String getCurrentWindowsLdapDomain()
	{
		if (!OsSpecific.isWindowsNt())
			return null;
		String userDnsDomain = System.getenv("USERDNSDOMAIN");
		if (Strings.isEmpty(userDnsDomain))
		{
			logger.error("cannot get domain ?!");
			return null;
		}
		// Example: USERDNSDOMAIN "a.b.c" gives "DC=a,DC=b,DC=c" with no spaces, unlike toDCString.
		return "DC=" + userDnsDomain.replace(".", ",DC=");
	}

	public static String getCurrentWindowsDomainServer()
	{
		// Not gated on the OS check; returns null whenever LOGONSERVER is unset.
		String domainServer = System.getenv("LOGONSERVER");
		if (domainServer != null)
			domainServer = domainServer.replace("\\", "");
		return domainServer;
	}

	/**
	 * Joins tokens with ", " into "DC=a, DC=b".
	 */
	public static String toDCString(String dns)
	{
		StringBuilder sb = new StringBuilder();
		for (String token : Strings.parseList(dns, "."))
		{
			if (sb.length() > 0)
				sb.append(", ");
			sb.append("DC=");
			sb.append(token);
		}
		return sb.toString();
	}
	
	public static String getDomain(String netbiosName)
		throws IllegalArgumentException
	{
		int index = netbiosName.indexOf("\\");
		if (index == -1)
			return null;
		return netbiosName.substring(0, index);
	}
}
