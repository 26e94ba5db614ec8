/*
 * Represents a directory group entry read from its attributes, with getters for single values and
 * the member list. Static lookups either search group entries under a CN=Users base or fetch one
 * group by distinguished name through GROUP_HANDLER. Two resolvers turn name lists into objects:
 * one reads each member of a group as a user, the other reads each group named by a user. Both
 * open one directory context, fetch every entry's full attributes on it, log and skip names that
 * do not parse, close the context in finally, and always return a list, possibly empty or partial.
 */
package fr.c3t.naming;

import fr.c3t.naming.ActiveDirectoryUtil.ActiveDirectoryAttribute;
import fr.c3t.naming.ActiveDirectoryUtil.ActiveDirectoryFilter;
import fr.c3t.naming.NamingUtil.AttributesHandler;
import fr.c3t.naming.NamingUtil.ListSearchResultHandler;
import fr.c3t.naming.NamingUtil.SearchResultHandler;
import fr.c3t.util.Strings;

import java.util.LinkedList;
import java.util.List;

import javax.naming.InvalidNameException;
import javax.naming.NamingException;
import javax.naming.directory.Attributes;
import javax.naming.ldap.LdapContext;
import javax.naming.ldap.LdapName;

import org.apache.log4j.Logger;

/**
 * Implementation of ActiveDirectory group
 */
public class ActiveDirectoryGroup extends ActiveDirectoryItem{

    private static final Logger logger = Logger.getLogger(ActiveDirectoryGroup.class);

    /**
     * List of all attributes used when searching for an ActiveDirectory item.
     */
    public static final ActiveDirectoryAttribute[] ATTRIBUTES = new ActiveDirectoryAttribute[]{
        ActiveDirectoryAttribute.SAM_ACCOUNT_NAME,
        ActiveDirectoryAttribute.NAME,
        ActiveDirectoryAttribute.MAIL,
        ActiveDirectoryAttribute.DISTINGUISHED_NAME,
        ActiveDirectoryAttribute.DESCRIPTION,
        ActiveDirectoryAttribute.INFO,
        ActiveDirectoryAttribute.MEMBER
    };

    /**
     * Builds a group from one result's Attributes; used by the search and by the single-entry
     * lookup.
     */
    private static final AttributesHandler<ActiveDirectoryGroup> GROUP_HANDLER = new AttributesHandler<ActiveDirectoryGroup>() {
        @Override
        public ActiveDirectoryGroup handle(Attributes attributes) throws NamingException, Exception {
            return new ActiveDirectoryGroup(attributes);
        }
    };

    /**
     * Creates the ActiveDirectoryGroup
     */
    private ActiveDirectoryGroup(Attributes attributes) {
        super(attributes);
    }

    public String getsAMAccountName() {
        return get(ActiveDirectoryAttribute.SAM_ACCOUNT_NAME);
    }

    public String getName() {
        return get(ActiveDirectoryAttribute.NAME);
    }

    public String getMail() {
        return get(ActiveDirectoryAttribute.MAIL);
    }

    public String getDistinguishedName() {
        return get(ActiveDirectoryAttribute.DISTINGUISHED_NAME);
    }

    public String getDescription() {
        return get(ActiveDirectoryAttribute.DESCRIPTION);
    }

    public String getInfo() {
        return get(ActiveDirectoryAttribute.INFO);
    }

    /**
     * Returns all values of the member attribute rather than a single value; the static getUsers
     * parses each one as an LDAP name.
     */
    public List<String> getUsers() {
        return getList(ActiveDirectoryAttribute.MEMBER);
    }

    /**
     * Retrieve the List of users of an ActiveDirectory group
     *
     * @param groupName distinguished name of the group
     * @return list of users of the group
     */
    public static List<ActiveDirectoryUser> getUsers(
            String domainName,
            String userName,
            String password,
            String activeDirectoryServer,
            String groupName) {
        // Starts empty, so an unknown group or a failed connection yields an empty list, never
        // null.
        List<ActiveDirectoryUser> users = new LinkedList<ActiveDirectoryUser>();
        ActiveDirectoryGroup activeDirectoryGroup = getActiveDirectoryGroup(domainName, userName, password, activeDirectoryServer, groupName);
        if (activeDirectoryGroup != null) {
            LdapContext context = null;
            try {
                // One context serves every member lookup instead of one connection per member.
                context = ActiveDirectoryUtil.getActiveDirectoryContext(domainName, userName, password, activeDirectoryServer);
                for (String member : activeDirectoryGroup.getUsers()) {
                    try {
                        // A null attribute-id array makes JNDI return all attributes of the member
                        // entry.
                        ActiveDirectoryUser activeDirectoryUser = new ActiveDirectoryUser(context.getAttributes(new LdapName(member), null));
                        users.add(activeDirectoryUser);
                    } catch (InvalidNameException e) {
                        logger.error("cannot get member " + member + " ?!", e);
                    }
                }
            } catch (NamingException e) {
                logger.error("cannot get ActiveDirectory Context on " + activeDirectoryServer + " ?!", e);
            } finally {
                // Runs on every path, including when the context was never obtained and is still
                // null.
                NamingUtil.closeContext(context);
            }
        }
        return users;
    }

    /**
     * Search ActiveDirectory groups matching provided filters, under CN=Users of the given LDAP domain.
     */
    public static List<ActiveDirectoryGroup> getActiveDirectoryGroups(
            String domainName,
            String ldapDomain,
            String userName,
            String password,
            String activeDirectoryServer,
            final ActiveDirectoryFilter... filterAttributes) {
        SearchResultHandler<List<ActiveDirectoryGroup>> searchResultHandler = new ListSearchResultHandler<ActiveDirectoryGroup>(GROUP_HANDLER);
        // Groups are searched under CN=Users, not a separate groups container; an empty ldapDomain
        // leaves the base as "CN=Users".
        String base = "CN=Users";
        if (!Strings.isEmpty(ldapDomain)){
            base += ", " + ldapDomain;
        }
        return ActiveDirectoryUtil.search(
                domainName, userName, password, activeDirectoryServer, searchResultHandler, base, null,
                "group", filterAttributes);
    }

    /**
     * Request ActiveDirectory server for an ActiveDirectory Group on its distinguishedName. If founded, return the group,
     * returns null otherwise.
     *
     * @return null if no ActiveDirectory group found.
     */
    public static ActiveDirectoryGroup getActiveDirectoryGroup(
            String domainName,
            String userName,
            String password,
            String activeDirectoryServer,
            String distinguishedName) {
        return ActiveDirectoryUtil.getActiveDirectoryItem(
                domainName, userName, password, activeDirectoryServer,
                distinguishedName, null, GROUP_HANDLER);
    }

    /**
     * Get the list of group of an ActiveDirectory user.
     */
    public static List<ActiveDirectoryGroup> getActiveDirectoryGroups(
            String domainName,
            String userName,
            String password,
            String activeDirectoryServer,
            ActiveDirectoryUser activeDirectoryUser) {
        // Stays empty on a connection failure, and keeps the groups already read if a lookup fails
        // partway.
        List<ActiveDirectoryGroup> groups = new LinkedList<ActiveDirectoryGroup>();
        LdapContext context = null;
        try {
            context = ActiveDirectoryUtil.getActiveDirectoryContext(domainName, userName, password, activeDirectoryServer);
            // Each entry returned by the user's getGroups is parsed as an LDAP name and read with
            // all attributes on the shared context.
            for (String group : activeDirectoryUser.getGroups()) {
                try {
                    ActiveDirectoryGroup activeDirectoryGroup = new ActiveDirectoryGroup(context.getAttributes(new LdapName(group), null));
                    groups.add(activeDirectoryGroup);
                } catch (InvalidNameException e) {
                    // A malformed group name is logged and skipped; the remaining groups are still
                    // read.
                    logger.error("cannot get group " + group + " ?!", e);
                }
            }
        } catch (NamingException e) {
            logger.error("cannot get ActiveDirectory Context on " + activeDirectoryServer + " ?!", e);
        } finally {
            NamingUtil.closeContext(context);
        }
        return groups;
    }

}
