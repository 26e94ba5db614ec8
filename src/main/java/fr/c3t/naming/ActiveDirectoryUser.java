/*
 * Models an Active Directory user entry as a read-only view over its LDAP attributes, and offers
 * static lookups that bind to a domain controller with the caller's credentials. List lookups
 * search one level under CN=Users plus the domain's DC components through ActiveDirectoryUtil, and
 * the shared USER_HANDLER turns each result into a user. The current-domain variants take their
 * settings from the Windows environment, and authentication succeeds only when a search for the
 * escaped account name finds exactly one user.
 */
package fr.c3t.naming;

import fr.c3t.naming.ActiveDirectoryUtil.ActiveDirectoryAttribute;
import fr.c3t.naming.ActiveDirectoryUtil.ActiveDirectoryFilter;
import fr.c3t.naming.NamingUtil.AttributesHandler;
import fr.c3t.naming.NamingUtil.ListSearchResultHandler;
import fr.c3t.naming.NamingUtil.SearchResultHandler;
import fr.c3t.util.Strings;

import java.util.Collections;
import java.util.List;

import javax.naming.NamingException;
import javax.naming.directory.Attributes;

public class ActiveDirectoryUser extends ActiveDirectoryItem
{
	/**
	 * Attribute descriptors read by the getters below; MEMBER_OF is read as a multi-valued list,
	 * the rest as single values.
	 */
	public static final ActiveDirectoryAttribute ATTRIBUTES[] =
	{
		ActiveDirectoryAttribute.SAM_ACCOUNT_NAME,
		ActiveDirectoryAttribute.GIVEN_NAME,
		ActiveDirectoryAttribute.SN,
		ActiveDirectoryAttribute.TELEPHONE_NUMBER,
		ActiveDirectoryAttribute.MAIL,
		ActiveDirectoryAttribute.DISTINGUISHED_NAME,
		ActiveDirectoryAttribute.USER_PRINCIPAL_NAME,
		ActiveDirectoryAttribute.HOME_PHONE,
		ActiveDirectoryAttribute.MOBILE,
		ActiveDirectoryAttribute.MEMBER_OF
	};
	
	/**
	 * Stateless handler shared by every lookup here; it wraps each entry's Attributes into a user
	 * and never returns null, so list results keep every entry found.
	 */
	private static final AttributesHandler<ActiveDirectoryUser> USER_HANDLER =
		new AttributesHandler<ActiveDirectoryUser>()
		{
			@Override
			public ActiveDirectoryUser handle(Attributes attributes) throws NamingException, Exception
			{
				return new ActiveDirectoryUser(attributes);
			}
		};

	ActiveDirectoryUser(Attributes attributes)
	{
		super(attributes);
	}
	
	public String getsAMAccountName()
	{
		return get(ActiveDirectoryAttribute.SAM_ACCOUNT_NAME);
	}
	
	public String getLogin()
	{
		return getsAMAccountName();
	}
	
	public String getFirstName()
	{
		return get(ActiveDirectoryAttribute.GIVEN_NAME);
	}
	
	public String getLastName()
	{
		return get(ActiveDirectoryAttribute.SN);
	}

	public String getTelephonenumber()
	{
		return get(ActiveDirectoryAttribute.TELEPHONE_NUMBER);
	}

	public String getMail()
	{
		return get(ActiveDirectoryAttribute.MAIL);
	}
	
	public String getDistinguishedName()
	{
		return get(ActiveDirectoryAttribute.DISTINGUISHED_NAME);
	}
	
	public String getUserPrincipalName()
	{
		return get(ActiveDirectoryAttribute.USER_PRINCIPAL_NAME);
	}

	public String getHomePhone()
	{
		return get(ActiveDirectoryAttribute.HOME_PHONE);
	}
	
	public String getMobile()
	{
		return get(ActiveDirectoryAttribute.MOBILE);
	}
	
	/**
	 * Return list of groups where this user is a member of.
	 * Return groups distinguished name.
	 * @return list of groups where this user is a member of
	 */
	public List<String> getGroups()
	{
		// Empty rather than null when the entry carries no memberOf values.
		return getList(ActiveDirectoryAttribute.MEMBER_OF);
	}
	
	/**
	 * A failed bind, a search error, no match or several matches all yield false, since each makes
	 * the lookup return null.
	 */
	public static boolean isAuthenticated(String userName, String password)
	{
		return getActiveDirectoryUser(userName, password) != null;
	}

	public static ActiveDirectoryUser getActiveDirectoryUser(String userName, String password)
	{
		List<ActiveDirectoryUser> users = getActiveDirectoryUsers (userName, password,
				ActiveDirectoryAttribute.SAM_ACCOUNT_NAME.getName() + '=' + escapeFilterValue(userName));
		// Null both when the search failed (null list) and when zero or more than one account
		// matched, so an ambiguous name never picks a user.
		return users != null && users.size() == 1 ? users.get(0) : null;
	}

	/**
	 * Escape LDAP filter special characters so that value is matched literally.
	 */
	private static String escapeFilterValue(String value)
	{
		// For example "a*b(" becomes "a\2ab\28", so a wildcard or parenthesis in a user name is
		// matched as a literal character instead of changing the filter.
		if (value == null)
			return null;
		StringBuilder sb = new StringBuilder();
		for (char c : value.toCharArray())
		{
			switch (c)
			{
				case '\\': sb.append("\\5c"); break;
				case '*':  sb.append("\\2a"); break;
				case '(':  sb.append("\\28"); break;
				case ')':  sb.append("\\29"); break;
				case '\0': sb.append("\\00"); break;
				default:   sb.append(c);
			}
		}
		return sb.toString();
	}

	public static ActiveDirectoryUser getActiveDirectoryUser(
		String domainName, String userName, String password,
		String activeDirectoryServer, String distinguishedName)
	{
		// Reads the entry at the given distinguished name directly, with all attributes since the
		// names array is null; returns null on any failure.
		return ActiveDirectoryUtil.getActiveDirectoryItem(domainName, userName, password, activeDirectoryServer,
		                              distinguishedName, null, USER_HANDLER);
	}

	public static List<ActiveDirectoryUser> getActiveDirectoryUsers(String userName, String password)
	{
		return getActiveDirectoryUsers(userName, password, null);
	}

	private static List<ActiveDirectoryUser> getActiveDirectoryUsers(String userName, String password,
	                                                                 String customFilter)
	{
		String domainName = ActiveDirectoryUtil.getCurrentWindowsDomain();
		String ldapDomain = ActiveDirectoryUtil.getCurrentWindowsLdapDomain();
		String activeDirectoryServer = ActiveDirectoryUtil.getCurrentWindowsDomainServer();
		// Outside Windows NT these values are null, so the search is skipped and an empty list is
		// returned; a failed search further down returns null.
		if (domainName == null || ldapDomain == null || activeDirectoryServer == null)
			return Collections.emptyList();
		
		SearchResultHandler<List<ActiveDirectoryUser>> searchResultHandler = new ListSearchResultHandler<>(USER_HANDLER);
		String base = "CN=Users";
		// With ldapDomain "DC=corp,DC=local" the base becomes "CN=Users, DC=corp,DC=local"; only
		// direct children of that container are searched.
		if (!Strings.isEmpty(ldapDomain))
			base += ", " + ldapDomain;
		
		String filter = "objectClass=user";
		// With a custom filter of sAMAccountName=abc the result is
		// (&(objectClass=user)(sAMAccountName=abc)); without one the bare objectClass=user filter
		// is used.
		if (!Strings.isEmpty(customFilter))
			filter = "(&(" + filter + ")(" + customFilter + "))";
		
		return ActiveDirectoryUtil.search(domainName, userName, password, activeDirectoryServer,
				searchResultHandler, base, filter, null);
	}
	
	public static List<ActiveDirectoryUser> getActiveDirectoryUsers(
			String domainName, String ldapDomain, String userName, String password, String activeDirectoryServer,
			ActiveDirectoryFilter ... filterAttributes)
	{
		SearchResultHandler<List<ActiveDirectoryUser>> searchResultHandler = new ListSearchResultHandler<>(USER_HANDLER);
		String base = "CN=Users";
		if (!Strings.isEmpty(ldapDomain))
			base += ", " + ldapDomain;
		
		// Matches by attribute values rather than a filter string: objectClass must be user, and
		// each non-null filter adds a key/value pair that must also match.
		return ActiveDirectoryUtil.search(domainName, userName, password, activeDirectoryServer,
				      searchResultHandler, base, null,
				      "user",
				      filterAttributes);
	}
}
