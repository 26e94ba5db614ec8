/*
 * Represents a directory computer entry as a read-only set of attributes, each getter reading one
 * named attribute from the inherited store. Instances are only built inside the class through
 * COMPUTER_HANDLER, which the two static lookups pass to ActiveDirectoryUtil: one searches
 * computer entries under a CN=Computers base with optional filters, the other fetches a single
 * entry by distinguished name.
 */
package fr.c3t.naming;

import fr.c3t.naming.ActiveDirectoryUtil.ActiveDirectoryAttribute;
import fr.c3t.naming.ActiveDirectoryUtil.ActiveDirectoryFilter;
import fr.c3t.naming.NamingUtil.AttributesHandler;
import fr.c3t.naming.NamingUtil.ListSearchResultHandler;
import fr.c3t.naming.NamingUtil.SearchResultHandler;
import fr.c3t.util.Strings;

import java.util.List;

import javax.naming.NamingException;
import javax.naming.directory.Attributes;

/**
 * Implementation of ActiveDirectory Computer
 */
public class ActiveDirectoryComputer extends ActiveDirectoryItem{

    /**
     * List of all attributes used when searching for an ActiveDirectory item.
     */
    public static final ActiveDirectoryAttribute[] ATTRIBUTES = new ActiveDirectoryAttribute[]{
        ActiveDirectoryAttribute.SAM_ACCOUNT_NAME,
        ActiveDirectoryAttribute.NAME,
        ActiveDirectoryAttribute.DNS_HOST_NAME,
        ActiveDirectoryAttribute.DISTINGUISHED_NAME,
        ActiveDirectoryAttribute.DESCRIPTION,
        ActiveDirectoryAttribute.OPERATING_SYSTEM,
        ActiveDirectoryAttribute.OPERATING_SYSTEM_SERVICE_PACK,
        ActiveDirectoryAttribute.OPERATING_SYSTEM_VERSION
    };

    /**
     * Turns one result's Attributes into a computer; both static lookups depend on it because the
     * constructor is private.
     */
    private static final AttributesHandler<ActiveDirectoryComputer> COMPUTER_HANDLER = new AttributesHandler<ActiveDirectoryComputer>() {
        @Override
        public ActiveDirectoryComputer handle(Attributes attributes) throws NamingException, Exception {
            return new ActiveDirectoryComputer(attributes);
        }
    };

    /**
     * Create the ActiveDirectory computer
     */
    private ActiveDirectoryComputer(Attributes attributes) {
        super(attributes);
    }

    public String getsAMAccountName() {
        return get(ActiveDirectoryAttribute.SAM_ACCOUNT_NAME);
    }

    public String getName() {
        return get(ActiveDirectoryAttribute.NAME);
    }

    public String getdNSHostName() {
        return get(ActiveDirectoryAttribute.DNS_HOST_NAME);
    }

    public String getDistinguishedName() {
        return get(ActiveDirectoryAttribute.DISTINGUISHED_NAME);
    }

    public String getDescription() {
        return get(ActiveDirectoryAttribute.DESCRIPTION);
    }

    public String getOperatingSystem() {
        return get(ActiveDirectoryAttribute.OPERATING_SYSTEM);
    }

    public String getOperatingSystemServicePack() {
        return get(ActiveDirectoryAttribute.OPERATING_SYSTEM_SERVICE_PACK);
    }

    public String getOperatingSystemVersion() {
        return get(ActiveDirectoryAttribute.OPERATING_SYSTEM_VERSION);
    }

    /**
     * Search ActiveDirectory Computers matching provided filters, under CN=Computers of the given LDAP domain.
     */
    public static List<ActiveDirectoryComputer> getActiveDirectoryComputers(
            String domainName,
            String ldapDomain,
            String userName,
            String password,
            String activeDirectoryServer,
            final ActiveDirectoryFilter... filterAttributes) {
        // Wraps the single-entry handler so that every search result becomes one list element.
        SearchResultHandler<List<ActiveDirectoryComputer>> searchResultHandler = new ListSearchResultHandler<ActiveDirectoryComputer>(COMPUTER_HANDLER);
        // Base is relative when ldapDomain is empty; with ldapDomain "DC=corp,DC=local" it becomes
        // "CN=Computers, DC=corp,DC=local".
        String base = "CN=Computers";
        if (!Strings.isEmpty(ldapDomain)){
            base += ", " + ldapDomain;
        }
        // "computer" is passed as the entry category, and the varargs filters are forwarded
        // unchanged, so no filters means all computer entries under the base.
        return ActiveDirectoryUtil.search(
                domainName, userName, password, activeDirectoryServer, searchResultHandler, base, null,
                "computer", filterAttributes);
    }

    /**
     * Request ActiveDirectory server for an ActiveDirectory Computer on its distinguishedName. If found, return the computer,
     * returns null otherwise.
     *
     * @return null if no ActiveDirectory computer found.
     */
    public static ActiveDirectoryComputer getActiveDirectoryComputer(
            String domainName,
            String userName,
            String password,
            String activeDirectoryServer,
            String distinguishedName) {
        // The handler's result is returned as is; the documented null covers the not-found case.
        return ActiveDirectoryUtil.getActiveDirectoryItem(
                domainName, userName, password, activeDirectoryServer,
                distinguishedName, null, COMPUTER_HANDLER);
    }

}
