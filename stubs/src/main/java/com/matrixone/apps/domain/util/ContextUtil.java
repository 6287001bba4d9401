/*
 * Stand-in for the platform's application library (com.matrixone.apps.domain.util.ContextUtil). The
 * kernel stand-in has no access rights, so a pushed context runs as before; a context that the
 * kernel refuses cannot be pushed.
 */
package com.matrixone.apps.domain.util;

import matrix.db.Context;
import matrix.util.MatrixException;

public class ContextUtil {
	public static void pushContext(Context context) throws MatrixException {
		if (!context.checkContext())
			throw new MatrixException("cannot push a context that the kernel refuses");
	}
}
