/*
 * Reads the root DSE, the server's top entry that lists its naming contexts and host names, and
 * exposes those values through NamingItem's getters.
 */
package fr.c3t.naming;

import java.util.List;

import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attributes;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;
import javax.naming.ldap.LdapContext;

public class RootDSE extends NamingItem
{
	/**
	 * Matches any entry; combined with the empty name and object scope, it selects the root entry
	 * alone.
	 */
	private static final String ROOT_DSE_FILTER = "(objectclass=*)";
	
	private RootDSE(Attributes attributes)
	{
		super(attributes);
	}
	
	public String getDefaultNamingContext()
	{
		return get(NamingUtil.NamingAttribute.DEFAULT_NAMING_CONTEXT);
	}
	
	public String getRootDomainNamingContext()
	{
		return get(NamingUtil.NamingAttribute.ROOT_DOMAIN_NAMING_CONTEXT);
	}
	
	public String getDnsHostName()
	{
		return get(NamingUtil.NamingAttribute.DNS_HOST_NAME);
	}
	
	public String getServerName()
	{
		return get(NamingUtil.NamingAttribute.SERVER_NAME);
	}
	
	public List<String> getNamingContexts()
	{
		// Every naming context the server reports; empty when the attribute was not returned.
		return getList(NamingUtil.NamingAttribute.NAMING_CONTEXTS);
	}
	
	public static RootDSE getRooDSE(LdapContext context) throws NamingException
	{
		// Object scope limits the search to the entry named by the empty string, and null
		// returning attributes asks for all of them.
		SearchControls searchControls = NamingUtil.getDefaultSearchControls(null, SearchControls.OBJECT_SCOPE);
		NamingEnumeration<SearchResult> answer = context.search("", ROOT_DSE_FILTER, searchControls);
		while (answer.hasMoreElements())
		{
			Attributes attributes = answer.next().getAttributes();
			if (attributes != null)
				return new RootDSE(attributes);
		}
		// Null when no result with attributes came back.
		return null;
	}
}
