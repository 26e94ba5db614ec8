/*
 * Checks SecurityUtil.encrypt against fixed digests and SecurityUtil.match: null hashes like the
 * empty string, the password comparison is case-sensitive, and a null stored digest does not
 * match.
 */
package fr.c3t.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SecurityUtilTest {

	@Test
	public void digestIsBase64OfSha1AndMatches() {
		assertEquals("W6fj7Bn6Zy0XqzBWpTtzM59bl3z=", SecurityUtil.encrypt("password"));
		assertEquals("2jmj7l5rSw0yVb/vlWAYkK/YBwk=", SecurityUtil.encrypt(""));
		assertEquals(SecurityUtil.encrypt(""), SecurityUtil.encrypt(null));
		assertTrue(SecurityUtil.match("W6fj7Bn6Zy0XqzBWpTtzM59bl3z=", "password"));
		assertFalse(SecurityUtil.match("W6fj7Bn6Zy0XqzBWpTtzM59bl3z=", "Password"));
		assertFalse(SecurityUtil.match(null, ""));
	}
}
