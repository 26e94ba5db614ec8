/*
 * Base type for directory entries, holding the entry's Attributes through NamingItem; subclasses
 * add typed getters. The static lookup fetches one entry by distinguished name and wraps it as a
 * plain item through ATTRIBUTES_HANDLER, whatever the entry's type.
 */
package fr.c3t.naming;

import fr.c3t.naming.NamingUtil.AttributesHandler;

import javax.naming.NamingException;
import javax.naming.directory.Attributes;

public class ActiveDirectoryItem extends NamingItem{

    private static final AttributesHandler<ActiveDirectoryItem> ATTRIBUTES_HANDLER = new AttributesHandler<ActiveDirectoryItem>() {
        @Override
        public ActiveDirectoryItem handle(Attributes attributes) throws NamingException, Exception {
            return new ActiveDirectoryItem(attributes);
        }
    };


    /**
     * Protected so that computer, group and other subclasses can pass their Attributes up.
     */
    protected ActiveDirectoryItem(Attributes attributes) {
        super(attributes);
    }

    public static ActiveDirectoryItem getActiveDirectoryItem(
            String domainName,
            String userName,
            String password,
            String activeDirectoryServer,
            String distinguishedName) {
        return ActiveDirectoryUtil.getActiveDirectoryItem(
                domainName, userName, password, activeDirectoryServer,
                distinguishedName, null, ATTRIBUTES_HANDLER);
    }

}
