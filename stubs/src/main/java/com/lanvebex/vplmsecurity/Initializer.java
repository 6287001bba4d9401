/* Stand-in for the platform's security library (com.lanvebex.vplmsecurity.Initializer): the kernel's anonymous context. */
package com.lanvebex.vplmsecurity;

import matrix.db.Context;
import matrix.util.MatrixException;

public class Initializer {
	/** A context of the kernel at server ("" for the kernel of this JVM) for its anonymous person, not yet logged in. */
	public static Context getAnonymousContext(String server) throws MatrixException {
		Context context = new Context(server);
		context.setUser("anonymous");
		return context;
	}
}
