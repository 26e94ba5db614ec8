package fr.c3t.lang;

import java.text.NumberFormat;

import org.apache.log4j.Logger;

/**
 * Information on the virtual machine.
 */
public final class SystemUtil {

	private static Logger logger = Logger.getLogger(SystemUtil.class);

	private SystemUtil() {
	}

	/**
	 * Logs the Java version and vendor, the virtual machine, the operating system, the user,
	 * the working folder, the encoding, the processors and the memory.
	 */
	public static void logJvmInformation() {
		Runtime runtime = Runtime.getRuntime();
		NumberFormat numberFormat = NumberFormat.getInstance();
		numberFormat.setMaximumFractionDigits(2);

		logger.info("Java " + System.getProperty("java.version") + " (" + System.getProperty("java.vendor") + ")");
		logger.info("VM " + System.getProperty("java.vm.name") + " " + System.getProperty("java.vm.version"));
		logger.info("OS " + System.getProperty("os.name") + " " + System.getProperty("os.arch") + " " + System.getProperty("os.version"));
		logger.info("utilisateur " + System.getProperty("user.name") + ", répertoire " + System.getProperty("user.dir") + ", encodage " + System.getProperty("file.encoding"));
		logger.info(runtime.availableProcessors() + " processeurs, mémoire : " + numberFormat.format(runtime.maxMemory() / 1024. / 1024.) + " Mo max, "
				+ numberFormat.format(runtime.totalMemory() / 1024. / 1024.) + " Mo alloués, " + numberFormat.format(runtime.freeMemory() / 1024. / 1024.) + " Mo libres");
	}

	/**
	 * @return <code>true</code> if the virtual machine is a Java 1.4 or later
	 */
	public static boolean isOneDotFourOrMore() {
		String version = System.getProperty("java.specification.version", "1.4");
		if (version.startsWith("1.")) {
			version = version.substring(2);
		}
		int index = version.indexOf('.');
		try {
			return Integer.parseInt(index == -1 ? version : version.substring(0, index)) >= 4;
		} catch (NumberFormatException e) {
			return true;
		}
	}
}
