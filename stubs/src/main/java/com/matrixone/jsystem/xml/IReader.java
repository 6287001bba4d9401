/*
 * Stand-in for the platform's XML toolkit (com.matrixone.jsystem.xml): a pull reader.
 * next() returns START_TAG, END_TAG, TEXT or END_DOCUMENT (not the StAX numbers).
 */
package com.matrixone.jsystem.xml;

public interface IReader {
	int START_TAG = 1;
	int END_TAG = 2;
	int TEXT = 3;
	int END_DOCUMENT = 7;

	int next() throws ReaderException;

	String getName();

	String getLocalName();

	String getText();

	int getLine();

	int getAttributeCount();

	String getAttributeValue(int index);
}
