/* Stand-in for the platform's logon commands (com.matrixone.vplm.corecommands.VPLMPropertyMgt): the kernel's server properties, null when the kernel does not answer. */
package com.matrixone.vplm.corecommands;

import matrix.db.Context;
import matrix.db.MQLCommand;
import matrix.util.MatrixException;

public class VPLMPropertyMgt {
	private final Context context;

	public VPLMPropertyMgt(Context context) {
		this.context = context;
	}

	private String print(String command, String... args) {
		try {
			return MQLCommand.exec(context, command, args);
		} catch (MatrixException e) {
			return null;
		}
	}

	public String getPhysicalRepositoryID() {
		return print("print server select repositoryid dump");
	}

	public String getServerVersion() {
		return print("print server select version dump");
	}

	public String getPhysicalRepositoryName() {
		return print("print server select repositoryname dump");
	}

	public String getServerCaseSensitivity() {
		return print("print server select casesensitivity dump");
	}

	public String getFullTextSearchState() {
		return print("print server select fulltextsearch dump");
	}

	public String getServerInstalledType() {
		return print("print server select installedtype dump");
	}

	public String getLoginDate() {
		return print("print person $1 select lastlogin dump", context.getUser());
	}
}
