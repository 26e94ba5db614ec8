/*
 * Defines a file filter that can also be serialized, and a nested filter that accepts a file when
 * its regular expression is found anywhere in the file name.
 */
package fr.c3t.io.remote;

import java.io.File;
import java.io.FileFilter;
import java.io.Serializable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A FileFilter that are serializable.
 */
public interface SerializableFileFilter extends FileFilter, Serializable {

	/**
	 * A FileFilter that filters file against a regular expression.
	 */
	public static class RegexFileFilter implements SerializableFileFilter {
		private static final long serialVersionUID = 1L;

		private String pattern;
		/**
		 * Transient, so it is null after deserialization; the first accept call then compiles
		 * pattern again, and later calls reuse it through reset.
		 */
		private transient Matcher matcher;

		public RegexFileFilter(String pattern) {
			this.pattern = pattern;
		}

		public boolean accept(File file) {
			if (matcher == null) {
				matcher = Pattern.compile(this.pattern).matcher(file.getName());
			} else {
				matcher.reset(file.getName());
			}
			return matcher.find();
		}
	}

}
