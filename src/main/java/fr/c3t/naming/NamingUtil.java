/*
 * Collects JNDI helpers for LDAP: building a connection environment, reading string values out of
 * Attributes, running searches, and closing contexts and enumerations. Searches hand the open
 * result enumeration to a SearchResultHandler. ListSearchResultHandler implements that handler by
 * passing each entry's Attributes to an AttributesHandler and collecting the results. Every search
 * method closes its enumeration in finally and turns any exception into a logged null, so callers
 * must treat null as failure; the context itself stays owned and closed by the caller.
 */
package fr.c3t.naming;

import fr.c3t.util.Strings;
import fr.c3t.util.TimeUnit;

import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;

import javax.naming.Context;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;

import org.apache.log4j.Logger;

/**
 * Utility methods for LDAP and JNDI management operations.
 *
 */
public abstract class NamingUtil
{
	private static final Logger logger = Logger.getLogger(NamingUtil.class);
	
	/**
	 * Attribute names read from the root DSE, each paired with a French display label.
	 */
	public static enum NamingAttribute implements AttributeDescriptor
	{
		NAMING_CONTEXTS("namingContexts", "Contextes de nommage"),
		SERVER_NAME("serverName", "Nom du serveur"),
		DNS_HOST_NAME("dnsHostName", "Nom DNS du serveur"),
		ROOT_DOMAIN_NAMING_CONTEXT("rootDomainNamingContext", "Racine du domaine de contexte de nommage"),
		DEFAULT_NAMING_CONTEXT("defaultNamingContext", "Contexte de nommage par défaut");
		
		private String name;
		private String label;
		
		private NamingAttribute(String name, String label)
		{
			this.name = name;
			this.label = label;
		}

		@Override
		public String getName()
		{
			return name;
		}

		@Override
		public String getLabel()
		{
			return label;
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
	 * Receives the live enumeration of a search; the search method closes it after handle returns,
	 * so results must be read inside handle.
	 */
	public interface SearchResultHandler<T>
	{
		public T handle(NamingEnumeration<SearchResult> namingEnumeration) throws NamingException, Exception;
	}
	
	/**
	 * Turns one entry's Attributes into a result object; ListSearchResultHandler drops null
	 * results.
	 */
	public interface AttributesHandler<T>
	{
		public T handle(Attributes attributes) throws NamingException, Exception;
	}

	public interface AttributeDescriptor
	{
		String getName();

		String getLabel();
	}

    public static DirContext createContext(String url, String userName, String password) throws NamingException
    {
    	return new InitialDirContext(createLdapEnvironment(url, userName, password));
    }

    public static Hashtable<String, String> createLdapEnvironment(String url, String user, String password)
    {
        Hashtable<String, String> env = new Hashtable<>();

        // Uses the JDK's LDAP provider and follows referrals, so a search can continue on another
        // server named by the directory.
        env.put(Context.INITIAL_CONTEXT_FACTORY,    "com.sun.jndi.ldap.LdapCtxFactory");
        env.put(Context.REFERRAL,                   "follow");
        env.put(Context.PROVIDER_URL,               url);
        
        // Anonymous binding only when both are empty; if either one is set, simple binding sends
        // both as given.
        if (Strings.isEmpty(user) && Strings.isEmpty(password))
        	env.put(Context.SECURITY_AUTHENTICATION,  "none");
        else
        {
        	env.put(Context.SECURITY_AUTHENTICATION, "Simple");
        	env.put(Context.SECURITY_PRINCIPAL, user);
        	env.put(Context.SECURITY_CREDENTIALS, password);
        }
        return env;
    }

    public static String getStringAttribute(Attributes attributes, String name)
    {
    	Attribute attribute = attributes.get(name);
    	try
    	{
    		// Attribute.get returns the first value only, so a multi-valued attribute yields just
    		// one string; an absent attribute or a null first value gives null.
    		return (attribute != null && attribute.get() != null) ? attribute.get().toString() : null;
    	}
    	catch (NamingException e)
    	{
    		logger.error("cannot get String attribute named " + name + " ?!", e);
    		return null;
    	}
    }

    public static List<String> getStringAttributes(Attributes attributes, String name)
    {
    	final Attribute attribute = attributes.get(name);
    	// The list is always returned, never null: empty when the attribute is absent, and holding
    	// whatever values were read before an error.
    	List<String> result = new LinkedList<>();
    	if (attribute != null)
    	{
    		NamingEnumeration<?> all = null;
    		try
    		{
    			all = attribute.getAll();
    			while (all.hasMoreElements())
    				result.add(all.nextElement().toString());
    		}
    		catch (NamingException e)
    		{
    			logger.error("cannot get String attributes named " + name + " ?!", e);
    		}
    		finally
    		{
    			closeEnumeration(all);
    		}
    	}
    	return result;
    }

    public static void closeContext(Context context)
    {
		if (context != null)
			try { context.close(); } catch (NamingException nex) { /* ignore */ }
	}

	public static void closeEnumeration(NamingEnumeration<?> namingEnumeration)
	{
		if (namingEnumeration != null)
			try { namingEnumeration.close(); } catch (NamingException nex) { logger.error("cannot close NamingEnumeration ?!", nex); }
	}
    
    /**
     * Adapts an AttributesHandler into a SearchResultHandler, consuming the whole enumeration and
     * keeping entries in the order it yields them.
     */
    public static class ListSearchResultHandler<T> implements SearchResultHandler<List<T>>
    {
    	private final AttributesHandler<T> attributesHandler;
    	
    	public ListSearchResultHandler(AttributesHandler<T> attributesHandler)
		{
			this.attributesHandler = attributesHandler;
		}
    	
		@Override
		public List<T> handle(NamingEnumeration<SearchResult> namingEnumeration) throws NamingException, Exception
		{
			List<T> objects = new LinkedList<>();
			while (namingEnumeration.hasMoreElements())
			{
				SearchResult searchResult = namingEnumeration.next();
				Attributes attributes = searchResult.getAttributes();
				T object = attributesHandler.handle(attributes);
				// Null handler results are skipped, so the list can be shorter than the number of
				// entries found.
				if (object != null)
					objects.add(object);
			}
			return objects;
		}
    }
	
	/**
	 * Perform LDAP search with name and filter.
	 * @param context context to search in
	 * @param name name target naming entity
	 * @param filter filter
	 * @param returningAttributes attributes to return
	 * @param scope search scope : {@link SearchControls#OBJECT_SCOPE},
	 *                             {@link SearchControls#ONELEVEL_SCOPE},
	 *                             {@link SearchControls#SUBTREE_SCOPE}
	 * @param searchResultHandler handler to handle result
	 * @return result of searchResultHandler
	 */
	public static <T> T search(DirContext context, String name, String filter, String[] returningAttributes,
	                           int scope, SearchResultHandler<T> searchResultHandler)
	{
        NamingEnumeration<SearchResult> namingEnumeration = null;
		try
		{
			SearchControls searchControls = getDefaultSearchControls(returningAttributes, scope);
	    	namingEnumeration = context.search(name, filter, searchControls);
	    	// The handler runs before finally closes the enumeration, so it sees every result; any
	    	// exception from the search or the handler, including an exceeded time limit, is
	    	// logged and returned as null.
	    	return searchResultHandler.handle(namingEnumeration);
		}
		catch (Exception e)
		{
			logger.error("cannot search with name " + name + " and filter " + filter + " ?!", e);
			return null;
		}
		finally
        {
        	closeEnumeration(namingEnumeration);
        }
	}

	public static <T> T search(DirContext context, String name, Attributes filter, String[] returningAttributes,
	                           SearchResultHandler<T> searchResultHandler)
	{
        NamingEnumeration<SearchResult> namingEnumeration = null;
		try
		{
	    	// This matching-attributes search looks only at the named context's direct children,
	    	// and no SearchControls are passed, so the time limit set by getDefaultSearchControls
	    	// does not apply.
	    	namingEnumeration = context.search(name, filter, returningAttributes);
	    	return searchResultHandler.handle(namingEnumeration);
		}
		catch (Exception e)
		{
			logger.error("cannot search with name " + name + " and filter " + filter + " ?!", e);
			return null;
		}
		finally
        {
        	closeEnumeration(namingEnumeration);
        }
	}
	
	public static List<NamingItem> search(DirContext context, String name, String filter, String[] returningAttributes)
	{
		// Wraps every entry in a plain NamingItem; the search below uses a one-level scope.
		AttributesHandler<NamingItem> attributesHandler = new AttributesHandler<NamingItem>()
				{
			@Override
			public NamingItem handle(Attributes attributes) throws NamingException, Exception
			{
				return new NamingItem(attributes);
			}
		};
		return search(context, name, filter, returningAttributes, SearchControls.ONELEVEL_SCOPE,
				      new ListSearchResultHandler<NamingItem>(attributesHandler));
	}
	
	public static List<NamingItem> search(DirContext context, String name, Attributes filter, String[] returningAttributes)
	{
		AttributesHandler<NamingItem> attributesHandler = new AttributesHandler<NamingItem>()
		{
			@Override
			public NamingItem handle(Attributes attributes) throws NamingException, Exception
			{
				return new NamingItem(attributes);
			}
		};
		return search(context, name, filter, returningAttributes,
		              new ListSearchResultHandler<NamingItem>(attributesHandler));
	}

    public static String getNamingAttribute(String url, String userName, String password, String distinguishedName, String attributeName)
    {
    	DirContext context = null;
    	try
    	{
    		// Opens a context for this single read and closes it in finally, even when the read
    		// fails.
    		context = createContext(url, userName, password);
    		return getNamingAttribute(context, distinguishedName, attributeName);
    	}
    	catch (NamingException e)
    	{
    		logger.error("cannot get naming attribute " + distinguishedName + " ?!", e);
    		return null;
    	}
    	finally
    	{
    		closeContext(context);
    	}
    }

    public static String getNamingAttribute(DirContext context, String distinguishedName, String attributeName) throws NamingException
    {
		// Reads all attributes of the entry, then keeps the first value of the one requested; a
		// missing entry throws NamingException to the caller.
		return getStringAttribute(context.getAttributes(distinguishedName), attributeName);
    }

    public static SearchControls getDefaultSearchControls(String[] returningAttributes, int scope)
	{
		SearchControls searchControls = new SearchControls();
	    searchControls.setSearchScope(scope);
	    // A null returningAttributes asks for every attribute of each entry.
	    searchControls.setReturningAttributes(returningAttributes);
	    // Thirty seconds converted to milliseconds, the unit setTimeLimit expects.
	    searchControls.setTimeLimit((int) TimeUnit.SECONDS.toMillis(30L));
		return searchControls;
	}
}
