package fr.c3t.util;

import java.util.Calendar;

import org.apache.log4j.Logger;

/**
 * Logs the copyright of a product, read from the manifest of its package.
 */
public final class CopyrightUtil {
	private static Logger logger = Logger.getLogger(CopyrightUtil.class);

	private CopyrightUtil() {
	}

	/**
	 * Log the title, the version and the copyright of the package's product.
	 * @param classPackage the package of the product; may be null.
	 */
	public static void logCopyright(Package classPackage) {
		String title = null;
		String version = null;
		String vendor = null;
		if (classPackage != null) {
			title = classPackage.getImplementationTitle();
			version = classPackage.getImplementationVersion();
			vendor = classPackage.getImplementationVendor();
			// Without an Implementation-Title in the manifest, the package name is used. Version
			// and vendor have no fallback and print as "null".
			if (title == null) {
				title = classPackage.getName();
			}
		}
		// The end year is read from the clock at each call, so it follows the current year.
		logger.info(title + " version " + version + ". Copyright (c) 2001-" + Calendar.getInstance().get(Calendar.YEAR)
				+ " " + vendor + ", All Rights Reserved.");
	}
}
