/* Stand-in for the platform's XML toolkit (com.matrixone.jsystem.xml): how SAXReader validates. */
package com.matrixone.jsystem.xml;

public enum ValidationType {
	NONE, XSD
}
