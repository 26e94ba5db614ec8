import fr.c3t.security.SecurityUtil;
import fr.c3t.util.Duration;
import fr.c3t.util.ErlangCalculator;
import fr.c3t.util.LiteralNumber;

import java.util.Locale;

/**
 * A caller of the fr.c3t library: digests a password, formats durations, writes a number in French words and
 * sizes a call centre.
 */
public class Example {

	public static void main(String[] args) {
		String digest = SecurityUtil.encrypt("password");
		System.out.println("digest of 'password': " + digest);
		System.out.println("matches: " + SecurityUtil.match(digest, "password"));
		System.out.println("3723000 ms: " + Duration.toString(3723000));
		System.out.println("90061000 ms: " + Duration.format(90061000));
		System.out.println("1234: " + LiteralNumber.getLiteralNumberInstance(Locale.FRENCH).convertToLiteralString(1234));
		System.out.println("Erlang C, 2 erlangs, 3 agents: " + ErlangCalculator.erlangC(2.0, 3));
	}
}
