/*
 * Polls a caller's condition every period milliseconds until it holds or the timeout runs out,
 * returning its last result.
 */
package fr.c3t.util;

public final class Algorithms {

	private Algorithms() {
	}

	public static boolean poll(long timeout, int period, Condition condition) {
		CheckArgument.nonNull(condition, "condition");
		CheckArgument.check(timeout >= 0, "timeout must be positive ?!");
		CheckArgument.check(period > 0, "period must be positive ?!");
		// Integer division drops the remainder: timeout 2500, period 1000 gives two sleeps, then
		// one final check.
		long maxLoops = timeout / period;
		for (long i = 0; i < maxLoops; i++) {
			if (condition.check()) {
				return true;
			}
			try {
				Thread.sleep(period);
			} catch (InterruptedException e) {
			}
		}
		return condition.check();
	}

	public static interface Condition {

		public boolean check();
	}
}
