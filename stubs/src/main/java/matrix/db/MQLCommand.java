/* Stand-in for the platform kernel's client library (matrix.db.MQLCommand): an MQL command run by the kernel of a Context. */
package matrix.db;

import matrix.util.MatrixException;

public class MQLCommand {
	private String result;
	private String error;

	/** Runs the command with $1, $2… replaced by the arguments. */
	public static String exec(Context context, String command, String[] args) throws MatrixException {
		for (int i = args.length; i > 0; i--)
			command = command.replace("$" + i, args[i - 1]);
		return context.execute(command);
	}

	public boolean executeCommand(Context context, String command) throws MatrixException {
		try {
			result = context.execute(command);
			error = null;
			return true;
		} catch (MatrixException e) {
			result = null;
			error = e.getMessage();
			return false;
		}
	}

	public String getResult() {
		return result;
	}

	public String getError() {
		return error;
	}
}
