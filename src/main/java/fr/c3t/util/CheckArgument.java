package fr.c3t.util;

/**
 * Classe for validate parameters.
 */
public final class CheckArgument {

	private CheckArgument() {
	}

	/**
	 * Check if an object is not null.
	 * @param object the object to check.
	 * @throws IllegalArgumentException if the object is null.
	 */
	public static void nonNull(Object object) {
		nonNull(object, "argument cannot be null ?!");
	}

	/**
	 * Check if an object is not null.
	 * @param object the object to check.
	 * @param message the exception message if the object is null ; if it is a Java identifier, a standard suffix is appended.
	 * @throws IllegalArgumentException if the object is null.
	 */
	public static void nonNull(Object object, String message) {
		if (object == null) {
			// A message that is an identifier, such as "address", becomes "address argument cannot
			// be null ?!"; any other text is kept as is.
			throw new IllegalArgumentException(message + (isJavaIdentifier(message) ? " argument cannot be null ?!" : ""));
		}
	}

	/**
	 * Check if a string is not null or empty.
	 * @param string the string to check.
	 * @throws IllegalArgumentException if the string is null or empty.
	 */
	public static void notEmpty(String string) {
		// The default message "string" is an identifier, so the standard suffix is always added.
		notEmpty(string, "string");
	}

	/**
	 * Check if a string is not null or empty.
	 * @param string the string to check.
	 * @param message the exception message if the string is null or empty ; if it is a Java identifier, a standard suffix is appended.
	 * @throws IllegalArgumentException if the string is null or empty.
	 */
	public static void notEmpty(String string, String message) {
		nonNull(string, message);
		// Only length is tested, so " " passes; notBlank rejects it.
		if (string.length() == 0) {
			throw new IllegalArgumentException(message + (isJavaIdentifier(message) ? " argument cannot be null or empty ?!" : ""));
		}
	}

	/**
	 * Check if a string is not null, empty or blank (spaces only).
	 * @param string the string to check.
	 * @throws IllegalArgumentException if the string is null, empty or blank.
	 */
	public static void notBlank(String string) {
		notBlank(string, "string");
	}

	/**
	 * Check if a string is not null, empty or blank (spaces only).
	 * @param string the string to check.
	 * @param message the exception message if the string is null, empty or blank (spaces only) ;
	 * if it is a Java identifier, a standard suffix is appended.
	 * @throws IllegalArgumentException if the string is null, empty or blank.
	 */
	public static void notBlank(String string, String message) {
		nonNull(string, message);
		// trim strips every char up to U+0020, so tabs and newlines also count as blank.
		if (string.trim().length() == 0) {
			throw new IllegalArgumentException(message + (isJavaIdentifier(message) ? " argument cannot be null, empty or blank ?!" : ""));
		}
	}

	/**
	 * Check if a condition is validated.
	 * @param condition the condition.
	 * @param message the message of the exception if the condition is not validated.
	 * @throws IllegalArgumentException if the condition is not validated.
	 */
	public static void check(boolean condition, String message) {
		if (!condition) {
			throw new IllegalArgumentException(message);
		}
	}

	/**
	 * Tells whether the string is a valid Java identifier.
	 */
	private static boolean isJavaIdentifier(String string) {
		// Null or empty is not an identifier, so such a message gets no suffix.
		if ((string == null) || (string.length() == 0) || !Character.isJavaIdentifierStart(string.charAt(0))) {
			return false;
		}
		for (int i = 1; i < string.length(); i++) {
			if (!Character.isJavaIdentifierPart(string.charAt(i))) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Check if an a-primitive-object is not null.
	 * For an Array, recursively check that it's not null or
	 * (if not a primitive component type) not containing any null item.
	 * Cette méthode peut s'utiliser ainsi :
	 * <tt>notNull(fieldOfMethod, "field?");</tt>
	 * @param input l'object pour lequel on veut vérifier le non-null.
	 * @param message l'exception renvoyée.
	 * @param <T> le type de l'objet.
	 * @return l'object passé en entrée. (permet de chaîner les appels si besoin)
	 * @throws IllegalArgumentException si input est null.
	 */
	public static <T> T notNull(T input, String message) {
		// Unlike nonNull, the message here is never given a suffix.
		if (input == null) {
			throw new IllegalArgumentException(message);
		} else if (input.getClass().isArray() && !input.getClass().getComponentType().isPrimitive()) {
			T[] array = (T[]) input;
			for (int i = 0; i < array.length; i++) {
				notNull(array[i], message);
			}
		}
		return input;
	}
}
