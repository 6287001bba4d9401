/* Stand-in for the platform's security library (com.lanvebex.vplmsecurity.PLMSecurityManager): security contexts of the kernel's persons. */
package com.lanvebex.vplmsecurity;

import matrix.db.Context;
import matrix.db.MQLCommand;
import matrix.util.MatrixException;

public class PLMSecurityManager {
	private final Context context;
	private Context connected;

	public PLMSecurityManager(Context context) {
		this.context = context;
	}

	/** The preferred security context of the context's person; null when the kernel refuses the context. */
	public String getPreferredSecurityContext() throws MatrixException {
		if (!context.checkContext())
			return null;
		return MQLCommand.exec(context, "print person $1 select securitycontext dump", new String[] { context.getUser() });
	}

	/** Whether the context logs in under its person's preferred security context. */
	public boolean connect(Context context) {
		try {
			if (new PLMSecurityManager(context).getPreferredSecurityContext() == null)
				return false;
			connected = context;
			return true;
		} catch (MatrixException e) {
			return false;
		}
	}

	public void disconnect() {
		if (connected != null)
			connected.close();
		connected = null;
	}
}
