package com.lanvebex.infra.globbing;

import java.io.File;
import java.util.Vector;

/**
 * SpecialFilePath interprets XX/toto*n.sh/yyy/toto.cfg as a list of existing files
 * XX/toto0n.sh/yyy/toto.cfg XX/toto1n.sh/yyy/toto.cfg ... XX/totoXn.sh/yyy/toto.cfg
 */
public class SpecialFilePath {

	/**
	 * Callback for entries of a listed directory whose names do not match the pattern.
	 */
	public static abstract class IfFileDontMatchAction {
		public abstract void apply(String filename, String pattern);
	}

	/**
	 * Shared static state: setting it affects every caller of listSpecialNamedFiles.
	 */
	public static IfFileDontMatchAction ifFileDontMatchAction = null;

	public final static char WILDCARD = '*';

	/**
	 * Test if a string contains a special character
	 * 
	 * @param strg
	 */
	protected static boolean containsSpecialCharacters(String strg) {
		return strg.indexOf(WILDCARD) != -1;
	}

	/**
	 * List the files and directories in the directory dir that match the given
	 * pattern; the call back ifFileDontMatchAction, if set, is applied on every
	 * entry that does not match
	 * 
	 * @param dir
	 * @param pattern
	 * @param stopAtOne
	 */
	protected static Vector<String> listSpecialNamedFiles(String dir, String pattern, boolean stopAtOne) {
		// A null listing, for a missing or unreadable directory, gives an empty result. An empty
		// head, for a relative pattern, lists the current directory.
		String[] expanded = (new File(dir.isEmpty() ? "." : dir)).list();
		Vector<String> ret = new Vector<String>();

		if (expanded != null) {
			for (int i = 0; i < expanded.length; i++) {
				String expandedEntry = (new File(expanded[i])).getName();
				if (PatternMatching.matchesPattern(expandedEntry, pattern))
					ret.add(dir + expandedEntry);
				else if (ifFileDontMatchAction != null)
					ifFileDontMatchAction.apply(dir + expandedEntry, pattern);
			}
		}

		return ret;
	}

	/**
	 * Interprete the pattern given in the pathDef parameter, the search starts
	 * at indexStart in the string; each path element containing a wildcard is
	 * expanded and the method is called recursively on the rest of the path
	 * 
	 * @param pathDef
	 * @param indexStart
	 */
	protected static Vector<String> interpreteVector(String pathDef, int indexStart) {
		// Past the end of the string there is nothing left to expand; only an existing path is
		// kept.
		if (indexStart >= pathDef.length()) {
			Vector<String> ret = new Vector<String>();
			File testExists = new File(pathDef);
			if (testExists.exists())
				ret.add(pathDef);

			return ret;
		}

		int pathSeparator = pathDef.indexOf(File.separatorChar, indexStart);
		boolean isContainerFile = false;
		// No further separator means this is the last path element.
		if (pathSeparator == -1) {
			isContainerFile = true;
			pathSeparator = pathDef.length();
		}
		String expandedDefinition = pathDef.substring(indexStart, pathSeparator);

		if (containsSpecialCharacters(expandedDefinition)) {
			// The head keeps its trailing separator, as listSpecialNamedFiles needs.
			String subHead = pathDef.substring(0, indexStart);

			if (isContainerFile)
				return listSpecialNamedFiles(subHead, expandedDefinition, false);
			else {
				Vector<String> interpreted = new Vector<String>();
				for (String oneExpanded : listSpecialNamedFiles(subHead, expandedDefinition, true)) {
					String subTail = pathDef.substring(pathSeparator + 1);
					// Recursion resumes right after the expanded element, so later wildcards are
					// expanded for each match.
					interpreted.addAll(interpreteVector(oneExpanded + File.separatorChar + subTail, oneExpanded.length() + 1));
				}
				return interpreted;
			}
		} else {
			// A literal element is skipped and the scan continues after its separator.
			return interpreteVector(pathDef, pathSeparator + 1);
		}
	}

	protected static Vector<String> interpreteVector(String pathDefinition) {
		Vector<String> expanded = new Vector<String>();
		// A path without a wildcard is returned as is, without checking it exists.
		if (containsSpecialCharacters(pathDefinition))
			expanded.addAll(interpreteVector(pathDefinition, 0));
		else
			expanded.add(pathDefinition);
		return expanded;
	}

	public static String[] interprete(String pathDefinition) {
		Vector<String> interpreted = interpreteVector(pathDefinition);
		String[] ret = new String[interpreted.size()];
		for (int i = 0; i < ret.length; i++)
			ret[i] = interpreted.get(i);

		return ret;
	}

	public static String[] interprete(String[] pathDefinition) {
		Vector<String> interpreted = new Vector<String>();
		for (int i = 0; i < pathDefinition.length; i++)
			interpreted.addAll(interpreteVector(pathDefinition[i]));
		String[] ret = new String[interpreted.size()];
		for (int i = 0; i < ret.length; i++)
			ret[i] = interpreted.get(i);

		return ret;
	}
}
