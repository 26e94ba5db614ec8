/*
 * Stand-in for DJ Native Swing (chrriis.dj.nativeswing), which no package registry serves.
 * It is not the real library: only the members that fr.c3t.mail calls, in plain Swing.
 */
package chrriis.dj.nativeswing.swtimpl;

/**
 * Opens the native interface (stand-in: the components are plain Swing, there is nothing to open).
 */
public class NativeInterface {

    private NativeInterface() {
    }

    /**
     * Starts nothing, unlike DJ Native Swing, which starts its native interface.
     */
    public static void open() {
        // nothing native to start
    }
}
