package fr.c3t.lang;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.log4j.Logger;

/**
 * Helpers on child processes.
 */
public final class ProcessUtil {

	private static Logger logger = Logger.getLogger(ProcessUtil.class);

	private ProcessUtil() {
	}

	/**
	 * Reads the standard and error outputs of the process on daemon threads, writing
	 * their lines to the log, so that the process never blocks on a full pipe.
	 * @param process the process
	 * @throws IOException never here, kept for the callers
	 */
	public static void redirectProcessIO(Process process) throws IOException {
		redirect(process.getInputStream(), "out");
		redirect(process.getErrorStream(), "err");
	}

	private static void redirect(final InputStream inputStream, final String name) {
		Thread thread = new Thread("process " + name + " reader") {
			public void run() {
				try {
					BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
					try {
						String line;
						while ((line = reader.readLine()) != null) {
							if (logger.isDebugEnabled()) {
								logger.debug(name + " : " + line);
							}
						}
					} finally {
						reader.close();
					}
				} catch (IOException e) {
					logger.debug("process " + name + " closed : " + e);
				}
			}
		};
		thread.setDaemon(true);
		thread.start();
	}

	/**
	 * @param process a process, may be <code>null</code>
	 * @return <code>true</code> if the process is still running
	 */
	public static boolean isRunning(Process process) {
		return process != null && process.isAlive();
	}
}
