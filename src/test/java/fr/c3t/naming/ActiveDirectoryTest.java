/*
 * Starts one in-memory LDAP directory for the whole class, seeded with two users (alice and bob),
 * one group (staff, with alice as its member) and one computer (PC1), then runs the generic LDAP
 * helpers and the Active Directory user, group, computer and item lookups against it. A bind
 * interceptor turns "TEST\name" bind names into user DNs, so the Active Directory helpers can log
 * in with a domain, a login and a password. No test writes to the directory, so the tests do not
 * depend on their order. The server starts once before all tests and shuts down once after them.
 */
package fr.c3t.naming;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import fr.c3t.naming.ActiveDirectoryUtil.ActiveDirectoryAttribute;
import fr.c3t.naming.ActiveDirectoryUtil.ActiveDirectoryFilter;

import java.util.ArrayList;
import java.util.List;

import javax.naming.directory.DirContext;
import javax.naming.ldap.LdapContext;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;
import com.unboundid.ldap.listener.interceptor.InMemoryInterceptedSimpleBindRequest;
import com.unboundid.ldap.listener.interceptor.InMemoryOperationInterceptor;
import com.unboundid.ldap.sdk.Attribute;
import com.unboundid.ldap.sdk.SimpleBindRequest;

/**
 * LDAP and Active Directory jobs against an in-memory directory shaped like an Active Directory domain
 * "TEST" (DC=test,DC=local) on 127.0.0.1:389, the port ActiveDirectoryUtil always uses.
 */
public class ActiveDirectoryTest {

	/**
	 * Every DN is built from BASE, so alice's memberOf value and staff's member value point at
	 * entries that really exist.
	 */
	private static final String BASE = "DC=test,DC=local";
	private static final String USERS = "CN=Users," + BASE;
	private static final String ALICE = "CN=alice," + USERS;
	private static final String STAFF = "CN=staff," + USERS;
	private static final String PC1 = "CN=PC1,CN=Computers," + BASE;
	private static final String SERVER = "127.0.0.1";

	private static InMemoryDirectoryServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig(BASE);
		// A null schema turns off schema checking, so entries may use Active Directory classes and
		// attributes such as user, sAMAccountName and memberOf.
		config.setSchema(null);
		config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap", java.net.InetAddress.getByName(SERVER), 389, null));
		// These root DSE values are what RootDSE.getRooDSE reads back in genericLdapHelpers.
		List<Attribute> rootDse = new ArrayList<>();
		rootDse.add(new Attribute("defaultNamingContext", BASE));
		rootDse.add(new Attribute("rootDomainNamingContext", BASE));
		rootDse.add(new Attribute("dnsHostName", "dc1.test.local"));
		config.setCustomRootDSEAttributes(rootDse);
		// Active Directory accepts a "DOMAIN\\name" bind name
		config.addInMemoryOperationInterceptor(new InMemoryOperationInterceptor() {
			@Override
			public void processSimpleBindRequest(InMemoryInterceptedSimpleBindRequest request) {
				SimpleBindRequest bind = request.getRequest();
				String name = bind.getBindDN();
				// Example: "TEST\alice" loses its first five characters "TEST\", so it binds as
				// "CN=alice,CN=Users,DC=test,DC=local" and the server checks her userPassword.
				// Names without the prefix, such as full DNs, pass through unchanged.
				if (name.startsWith("TEST\\")) {
					request.setRequest(new SimpleBindRequest("CN=" + name.substring(5) + "," + USERS, bind.getPassword().getValue()));
				}
			}
		});
		server = new InMemoryDirectoryServer(config);
		// Entries are added parent first: the base, then each container, then its children,
		// because an LDAP entry needs an existing parent.
		server.add("dn: " + BASE, "objectClass: domain", "dc: test");
		server.add("dn: " + USERS, "objectClass: container", "cn: Users");
		server.add("dn: " + ALICE, "objectClass: user", "cn: alice", "sAMAccountName: alice", "givenName: Alice",
				"sn: Martin", "mail: alice@test.local", "distinguishedName: " + ALICE, "memberOf: " + STAFF,
				"userPassword: secret");
		// bob has no mail and no group, so he counts in user searches but carries no membership
		// data.
		server.add("dn: CN=bob," + USERS, "objectClass: user", "cn: bob", "sAMAccountName: bob", "userPassword: bobpw");
		server.add("dn: " + STAFF, "objectClass: group", "cn: staff", "sAMAccountName: staff", "name: staff",
				"distinguishedName: " + STAFF, "member: " + ALICE);
		server.add("dn: CN=Computers," + BASE, "objectClass: container", "cn: Computers");
		server.add("dn: " + PC1, "objectClass: computer", "cn: PC1", "name: PC1", "dNSHostName: pc1.test.local",
				"operatingSystem: Windows 10", "distinguishedName: " + PC1);
		server.startListening();
	}

	@AfterClass
	public static void stopServer() {
		// The true argument also closes client connections that are still open.
		server.shutDown(true);
	}

	@Test
	public void genericLdapHelpers() throws Exception {
		String url = "ldap://" + SERVER + ":389";
		// An empty DN and an empty password give an anonymous bind, and the search below expects
		// both users to be visible to it.
		DirContext anonymous = NamingUtil.createContext(url, "", "");
		try {
			List<NamingItem> users = NamingUtil.search(anonymous, USERS, "(objectClass=user)", null);
			// Only alice and bob match under CN=Users, because staff is a group.
			assertEquals(2, users.size());
		} finally {
			NamingUtil.closeContext(anonymous);
		}
		// Binds as ALICE with the given password and reads the mail of ALICE; a wrong password is
		// expected to give null, not an exception.
		assertEquals("alice@test.local", NamingUtil.getNamingAttribute(url, ALICE, "secret", ALICE, "mail"));
		assertNull(NamingUtil.getNamingAttribute(url, ALICE, "wrong", ALICE, "mail"));

		// The domain "TEST" and the login "alice" reach the server as "TEST\alice" and are
		// rewritten by the interceptor.
		LdapContext context = ActiveDirectoryUtil.getActiveDirectoryContext("TEST", "alice", "secret", SERVER);
		try {
			RootDSE rootDSE = RootDSE.getRooDSE(context);
			assertEquals(BASE, rootDSE.getDefaultNamingContext());
			assertEquals("dc1.test.local", rootDSE.getDnsHostName());
		} finally {
			NamingUtil.closeContext(context);
		}
	}

	@Test
	public void activeDirectoryUsers() {
		// The search starts at BASE, and only alice and bob count: the group and the computer are
		// not expected among users.
		List<ActiveDirectoryUser> users = ActiveDirectoryUser.getActiveDirectoryUsers("TEST", BASE, "alice", "secret", SERVER);
		assertEquals(2, users.size());

		users = ActiveDirectoryUser.getActiveDirectoryUsers("TEST", BASE, "alice", "secret", SERVER,
				new ActiveDirectoryFilter(ActiveDirectoryAttribute.SAM_ACCOUNT_NAME, "alice"));
		assertEquals(1, users.size());
		ActiveDirectoryUser alice = users.get(0);
		assertEquals("alice", alice.getLogin());
		assertEquals("Alice", alice.getFirstName());
		assertEquals("Martin", alice.getLastName());
		// getGroups holds alice's memberOf DNs, here only STAFF.
		assertEquals("[" + STAFF + "]", alice.getGroups().toString());

		// bob binds with his own password and reads alice's entry by its DN.
		assertEquals("alice@test.local", ActiveDirectoryUser.getActiveDirectoryUser("TEST", "bob", "bobpw", SERVER, ALICE).getMail());
		// A failed bind is expected to give null, not an empty list.
		assertNull(ActiveDirectoryUser.getActiveDirectoryUsers("TEST", BASE, "alice", "wrong", SERVER));
	}

	@Test
	public void groupsAndTheirUsers() {
		// staff is the only group, and getUsers holds its member DNs.
		List<ActiveDirectoryGroup> groups = ActiveDirectoryGroup.getActiveDirectoryGroups("TEST", BASE, "bob", "bobpw", SERVER);
		assertEquals(1, groups.size());
		assertEquals("[" + ALICE + "]", groups.get(0).getUsers().toString());

		// Going from the group DN, each member DN is resolved into a full user, so its
		// sAMAccountName can be read.
		List<ActiveDirectoryUser> members = ActiveDirectoryGroup.getUsers("TEST", "bob", "bobpw", SERVER, STAFF);
		assertEquals(1, members.size());
		assertEquals("alice", members.get(0).getsAMAccountName());

		// The reverse lookup goes from a user to the groups named in its memberOf.
		groups = ActiveDirectoryGroup.getActiveDirectoryGroups("TEST", "bob", "bobpw", SERVER, members.get(0));
		assertEquals("staff", groups.get(0).getName());
	}

	@Test
	public void computersAndItems() {
		List<ActiveDirectoryComputer> computers = ActiveDirectoryComputer.getActiveDirectoryComputers("TEST", BASE, "bob", "bobpw", SERVER);
		assertEquals(1, computers.size());
		assertEquals("Windows 10", computers.get(0).getOperatingSystem());
		assertEquals("pc1.test.local", ActiveDirectoryComputer.getActiveDirectoryComputer("TEST", "bob", "bobpw", SERVER, PC1).getdNSHostName());
		// The generic item is a map of attribute names to values.
		assertEquals("PC1", ActiveDirectoryItem.getActiveDirectoryItem("TEST", "bob", "bobpw", SERVER, PC1).get("name"));
		assertEquals("Windows 10", ActiveDirectoryUtil.getActiveDirectoryAttribute("TEST", "bob", "bobpw", SERVER, PC1, "operatingSystem"));
		// Each dot-separated part becomes a "DC=" part, joined by a comma and a space, unlike
		// BASE, which has no space.
		assertEquals("DC=test, DC=local", ActiveDirectoryUtil.toDCString("test.local"));
		// The domain is the text before the backslash.
		assertEquals("TEST", ActiveDirectoryUtil.getDomain("TEST\\alice"));
	}

	@Test
	public void windowsSessionLoginOnLinux() {
		assertTrue(ActiveDirectoryUser.getActiveDirectoryUsers("alice", "secret").isEmpty());
		assertFalse(ActiveDirectoryUser.isAuthenticated("alice", "secret"));
		assertNull(ActiveDirectoryUtil.getCurrentWindowsDomain());
	}
}
