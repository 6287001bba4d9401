/*
 * Loads a colon-separated text file from PATH into rows of fields and looks up one column by the
 * value in another. Subclasses set PATH, and extract must run before any lookup, or lookups find
 * nothing.
 */
package com.lanvebex.infra.proc;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

abstract class ListFile {

	ArrayList< String[] > userLines = new ArrayList< String[] >();

	String PATH;

	public void extract() {
		try {
			userLines.clear();
			String line;
			BufferedReader bufferedReader = new BufferedReader(
					new FileReader(PATH));
			try {
				while ((line = bufferedReader.readLine()) != null) {
					userLines.add(line.split(":"));
				}
			} finally {
				bufferedReader.close();
			}
		} catch (IOException e) {
		}
	}

	// récupérer la ligne dont une colonne a la valeur donnée.
	protected String[] getUserLineWithValue(String value, int col) {
		String[] userLine = null;
		for (String[] line : userLines) {
			// Rows too short to have column col are skipped, and the first match wins, so later
			// duplicate rows are never returned.
			if (col < line.length && line[col].equals(value)) {
				userLine = line;
				break;
			}
		}
		return userLine;
	}

	public String getCol1WhereCol2Equals(int col1, int col2, String value) {
		String[] field = this.getUserLineWithValue(value, col2);
		return field != null && col1 < field.length ? field[col1] : null;
	}
};
