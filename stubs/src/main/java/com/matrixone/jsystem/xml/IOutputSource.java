/* Stand-in for the platform's XML toolkit (com.matrixone.jsystem.xml): where a writer writes. */
package com.matrixone.jsystem.xml;

import java.io.OutputStream;

public interface IOutputSource {
	OutputStream getOutputStream();
}
