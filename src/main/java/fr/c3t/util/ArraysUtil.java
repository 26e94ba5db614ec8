package fr.c3t.util;

public class ArraysUtil {

	private ArraysUtil() {
	}

	/**
	 * Réordonne un buffer de bytes en String "byte1.byte2".
	 * @param buffer le tableau ayant des "96", "162", etc. (la <u>virgule</u> n'est pas à l'affichage)
	 */
	public static String toString(byte[] buffer) {
		if (buffer != null) {
			int count = buffer.length;
			if (count == 0) {
				return "";
			}
			// The initial capacity assumes 4 chars per item plus separators, so 3 items give 14;
			// it only sizes the buffer.
			StringBuffer stringBuffer = new StringBuffer(count * 4 + count - 1);
			for (int i = 0; i < count - 1; i++) {
				// Bytes print as signed decimals, so 0xA2 shows as -94.
				stringBuffer.append(buffer[i]);
				stringBuffer.append(".");
			}
			stringBuffer.append(buffer[count - 1]);
			return stringBuffer.toString();
		} else {
			return "";
		}
	}

	/**
	 * Réordonne un buffer de bytes en String "b8.ff".
	 * @param buffer le tableau ayant des "96", "162", etc. (la <u>virgule</u> n'est pas à l'affichage)
	 */
	public static String toHexString(byte[] buffer) {
		// A null array and an empty array both give "".
		if (buffer == null) {
			return "";
		}
		int count = buffer.length;
		if (count == 0) {
			return "";
		}
		StringBuffer stringBuffer = new StringBuffer(count * 4 + count - 1);
		for (int i = 0; i < count - 1; i++) {
			// Masking with 0xff keeps the value in 0..255, so -94 prints "a2" and not "ffffffa2".
			// There is no zero padding, so 0x05 prints "5".
			stringBuffer.append(Integer.toHexString(buffer[i] & (0xff)));
			stringBuffer.append(".");
		}
		stringBuffer.append(Integer.toHexString(buffer[count - 1] & 0xff));
		return stringBuffer.toString();
	}

	/**
	 * Réordonne un tableau en String "objet1.objet2".
	 * @param buffer le tableau d'objets
	 */
	public static String toString(Object[] buffer) {
		if (buffer != null) {
			int count = buffer.length;
			if (count == 0) {
				return "";
			}
			StringBuffer stringBuffer = new StringBuffer(count * 4 + count - 1);
			for (int i = 0; i < count - 1; i++) {
				// A null element prints as "null".
				stringBuffer.append(buffer[i]);
				stringBuffer.append(".");
			}
			stringBuffer.append(buffer[count - 1]);
			return stringBuffer.toString();
		} else {
			return "";
		}
	}
}
