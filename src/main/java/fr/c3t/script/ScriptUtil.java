package fr.c3t.script;

import fr.c3t.io.StreamUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.util.HashMap;
import java.util.Map;

import javax.script.Compilable;
import javax.script.CompiledScript;
import javax.script.Invocable;
import javax.script.ScriptContext;
import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;
import javax.script.ScriptException;
import javax.script.SimpleBindings;

import org.apache.log4j.Logger;

/**
 * Javascript utilities
 */
public abstract class ScriptUtil {

    private static final Logger logger = Logger.getLogger(ScriptUtil.class);

    /**
     * keeps a map of compiled scripts in order to avoid unnecessary compilations
     */
    private static Map<File, CompiledScript> compiledScripts = new HashMap<File, CompiledScript>();

    /**
     * Evaluates a script in a javascript context (with optionnal binding).
     * 
     * @param javascriptCode the code to execute
     * @param binding optional javascript (browser) objects, can be null
     * @return the object returned by the script, can be null
     */
    public static Object evalScript(String javascriptCode, Map<String, Object> binding) {
        // A new engine is built on every call, so globals defined by one evaluation are never seen
        // by the next.
        ScriptEngine engine = getJavaScriptEngine(binding);
        try {
            return engine.eval(javascriptCode);
        } catch (ScriptException e) {
            // Syntax and runtime errors are only logged and turned into null, so a failed script
            // looks like one that returned null.
            logger.error("cannot eval " + javascriptCode + " ?!", e);
            return null;
        }
    }

    /**
     * Evaluates a script in a javascript context (with optionnal binding).
     * 
     * @param javascriptFile the file to execute
     * @param binding optional javascript (browser) objects, can be null
     * @return the object returned by the script, can be null
     */
    public static Object evalScript(File javascriptFile, Map<String, Object> binding) {
        ScriptEngine engine = getJavaScriptEngine(binding);
        FileReader reader = null;
        Object result = null;
        try {
            reader = new FileReader(javascriptFile);
            // The result stays null when the file is missing or the script fails, and both cases
            // are only logged.
            result = engine.eval(reader);
        } catch (FileNotFoundException e) {
            logger.error("cannot find javascript file " + javascriptFile + " ?!", e);
        } catch (ScriptException e) {
            logger.error("cannot eval " + javascriptFile + " ?!", e);
        }
        StreamUtil.close(reader);
        return result;
    }

    /**
     * Invoques a method stored in the javascrip file.
     * 
     * @param javascriptFile the file containing function to execute to execute
     * @param name the name of the function to invoke
     * @param args arguments to pass to the function
     * @return the object returned by the function, can be null
     */
    public static Object invokeFunction(File javascriptFile, String name, Object... args) {
        ScriptEngine engine = getJavaScriptEngine(null);
        FileReader reader = null;
        Object result = null;
        try {
            reader = new FileReader(javascriptFile);
            // The file is evaluated first so that its function declarations exist in the engine
            // before invokeFunction looks them up.
            engine.eval(reader);
            Invocable invocable = (Invocable) engine;
            // A name with no matching function raises NoSuchMethodException, which is logged, and
            // the result stays null.
            result = invocable.invokeFunction(name, args);
        } catch (FileNotFoundException e) {
            logger.error("cannot find javascript file " + javascriptFile + " ?!", e);
        } catch (ScriptException e) {
            logger.error("cannot eval " + javascriptFile + " ?!", e);
        } catch (NoSuchMethodException e) {
            logger.error("cannot invoke " + name + " with " + args + " ?!", e);
        }
        StreamUtil.close(reader);
        return result;
    }

    /**
     * Evaluates a script in a javascript context (with optionnal binding) by using precompiled scripts.
     * 
     * @param javascriptFile the file to execute
     * @param binding optional javascript (browser) objects, can be null
     * @return the object returned by the script, can be null
     */
    public static Object evalCompiledScript(File javascriptFile, Map<String, Object> binding) {
        // The cache is keyed by File, so "a.js" and "./a.js" are compiled separately. A file
        // edited after its first compilation keeps running the cached version.
        CompiledScript compiledScript = compiledScripts.get(javascriptFile);
        Object result = null;
        try {
            if (compiledScript == null) {
                compiledScript = compileScript(javascriptFile);
                if (compiledScript != null) {
                    // Only successful compilations are cached, so a missing file or a compile
                    // error is tried again on the next call.
                    compiledScripts.put(javascriptFile, compiledScript);
                }
            }
            if (compiledScript != null) {
                // Without a map, each run gets a new empty bindings object, so its top-level
                // variables are not seen by the next run.
                result = compiledScript.eval(binding != null ? new SimpleBindings(binding) : new SimpleBindings());
            }
        } catch (FileNotFoundException e) {
            logger.error("cannot find javascript file " + javascriptFile + " ?!", e);
        } catch (ScriptException e) {
            logger.error("cannot eval " + javascriptFile + " ?!", e);
        }
        return result;
    }

    /**
     * return the javascript engine. This engine can be modified (binding)
     * 
     * @param binding can be null
     * @return a javascript engine
     */
    public static ScriptEngine getJavaScriptEngine(Map<String, Object> binding) {
        ScriptEngineManager factory = new ScriptEngineManager();
        // A JavaScript engine must be available at runtime, since getEngineByName returns null
        // when none is registered.
        ScriptEngine engine = factory.getEngineByName("JavaScript");
        if (binding != null) {
            // change the engine scope bindings. This enables to change javascript objects (alert for instance)
            engine.setBindings(new SimpleBindings(binding), ScriptContext.ENGINE_SCOPE);
        }
        return engine;
    }

    /**
     * Compiles a JavaScript file
     * 
     * @param javascriptFile
     * @return a compiled script
     * @throws ScriptException
     * @throws FileNotFoundException
     */
    private static CompiledScript compileScript(File javascriptFile) throws ScriptException, FileNotFoundException {
        // The cast assumes that the JavaScript engine implements Compilable.
        Compilable compilable = (Compilable) getJavaScriptEngine(null);
        FileReader reader = null;
        try {
            reader = new FileReader(javascriptFile);
            // The finally block closes the reader whether compile succeeds or throws. Exceptions
            // go on to evalCompiledScript.
            return compilable.compile(reader);
        } finally {
            StreamUtil.close(reader);
        }
    }
}
