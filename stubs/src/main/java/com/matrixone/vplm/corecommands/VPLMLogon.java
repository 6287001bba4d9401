/* Stand-in for the platform's logon commands (com.matrixone.vplm.corecommands.VPLMLogon), on the kernel of this JVM. */
package com.matrixone.vplm.corecommands;

import com.lanvebex.vplmsecurity.PLMSecurityManager;

import java.util.Hashtable;

import matrix.db.Context;
import matrix.util.MatrixException;

public class VPLMLogon {
	/**
	 * A context logged in with the "user" and "pwd" of params, under their "securitycontext" when one
	 * is given; null when the kernel refuses them or the person has no such security context.
	 */
	public static Context connect(Hashtable<String, String> params) {
		try {
			Context context = new Context("");
			context.setUser(params.getOrDefault("user", ""));
			context.setPassword(params.getOrDefault("pwd", ""));
			context.connect();
			String securityContext = params.get("securitycontext");
			if (securityContext == null || securityContext.equals(new PLMSecurityManager(context).getPreferredSecurityContext()))
				return context;
			context.close();
		} catch (MatrixException e) {
			// refused
		}
		return null;
	}

	public static void disconnect(Context context) {
		context.close();
	}
}
