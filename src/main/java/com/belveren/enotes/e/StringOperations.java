/*
 * Joins the non-null arguments with delim and leaves no trailing delimiter, e.g. join(", ", "a",
 * null, "b") gives "a, b".
 */
package com.belveren.enotes.e;

public class StringOperations {

	StringOperations() {

	}
	
	public static String join(String delim, String... args) {
		int valInd = 0;
		StringBuilder builder = new StringBuilder(128);
		for (int i = 0; i < args.length; i++) {
			String e = args[i];
			if (e != null) {
				builder.append(e);
				valInd = builder.length();
				builder.append(delim);
			}
		}
		return builder.substring(0, valInd);
	}

}
