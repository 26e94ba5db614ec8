package fr.c3t.lang;

/**
 * Tells the operating system the virtual machine runs on (from the <code>os.name</code> property).
 */
public final class OsSpecific {

	private OsSpecific() {
	}

	private static String getOsName() {
		return System.getProperty("os.name", "");
	}

	/**
	 * @return <code>true</code> on any Windows
	 */
	public static boolean isWindows() {
		return getOsName().startsWith("Windows");
	}

	/**
	 * @return <code>true</code> on Windows 95, 98 or Me
	 */
	public static boolean isWindows9x() {
		String osName = getOsName();
		return isWindows() && (osName.contains("95") || osName.contains("98") || osName.contains("Me"));
	}

	/**
	 * @return <code>true</code> on a Windows of the NT family (NT, 2000, XP, Vista, 7 and later, Server)
	 */
	public static boolean isWindowsNt() {
		return isWindows() && !isWindows9x();
	}

	/**
	 * @return <code>true</code> on any other system than Windows
	 */
	public static boolean isUnix() {
		return !isWindows();
	}
}
