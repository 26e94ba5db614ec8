/*
 * Checks ScriptUtil: evalScript runs code given as text with an optional map of bindings,
 * invokeFunction calls a named function defined in a script file, and evalCompiledScript keeps one
 * compilation per file.
 */
package fr.c3t.script;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ScriptUtilTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void evaluatesCodeAndInvokesFunctionsOfAFile() throws Exception {
		assertEquals(3, ((Number) ScriptUtil.evalScript("1+2", null)).intValue());
		// The binding a becomes a script variable, so a+'b' gives ab; null means no bindings.
		assertEquals("ab", ScriptUtil.evalScript("a+'b'", bindings("a", "a")));

		File file = folder.newFile("f.js");
		Files.write(file.toPath(), "function f(a, b) { return a + b; }".getBytes("UTF-8"));
		assertEquals(5, ((Number) ScriptUtil.invokeFunction(file, "f", 2, 3)).intValue());
	}

	@Test
	public void compiledScriptIsCachedPerFile() throws Exception {
		File file = folder.newFile("x.js");
		Files.write(file.toPath(), "x*2".getBytes("UTF-8"));
		// 21 × 2 = 42, compiled from the file's first content.
		assertEquals(42, ((Number) ScriptUtil.evalCompiledScript(file, bindings("x", 21))).intValue());

		// the second call runs the cached compilation, not the changed file
		Files.write(file.toPath(), "x*3".getBytes("UTF-8"));
		assertEquals(42, ((Number) ScriptUtil.evalCompiledScript(file, bindings("x", 21))).intValue());
		// evalScript reads the file anew, so the changed x*3 gives 21 × 3 = 63.
		assertEquals(63, ((Number) ScriptUtil.evalScript(file, bindings("x", 21))).intValue());
	}

	/**
	 * A single-entry map of script variables.
	 */
	private static Map<String, Object> bindings(String name, Object value) {
		Map<String, Object> bindings = new HashMap<String, Object>();
		bindings.put(name, value);
		return bindings;
	}
}
