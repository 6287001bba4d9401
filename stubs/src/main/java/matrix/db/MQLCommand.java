/*
 * Stand-in for the platform kernel's client library (matrix.db.MQLCommand): an MQL command run by the
 * kernel of a Context. Its main stands in for the kernel's mql command line (stubs/scripts/mql).
 */
package matrix.db;

import java.nio.file.Files;
import java.nio.file.Paths;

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

	/**
	 * mql [-t] -c "command; command; …" with -Dbootstrap=MATRIX-R, the file that names the kernel as
	 * "host:port user password": runs each command as that user, or as the user of the last
	 * "set context user U password P" (or "filename F", the file that holds the password), prints
	 * each answer on lines of its own and ends with 1 at the first error.
	 */
	public static void main(String[] args) throws Exception {
		String[] bootstrap = new String(Files.readAllBytes(Paths.get(System.getProperty("bootstrap")))).trim().split("\\s+");
		String commands = null;
		for (int i = 0; i < args.length - 1; i++)
			if (args[i].equals("-c"))
				commands = args[i + 1];
		// without -c, the commands come from the standard input
		if (commands == null)
			commands = new String(System.in.readAllBytes());
		Context context = null;
		try {
			for (String command : commands.split(";")) {
				String[] words = command.trim().split("\\s+");
				boolean setContext = words.length == 6 && command.trim().startsWith("set context user ")
						&& (words[4].equals("password") || words[4].equals("filename"));
				if (setContext || (context == null && !command.isBlank())) {
					if (context != null)
						context.close();
					if (setContext)
						bootstrap = new String[] { bootstrap[0], words[3],
								words[4].equals("password") ? words[5] : new String(Files.readAllBytes(Paths.get(words[5]))).trim() };
					context = new Context(bootstrap[0]);
					context.setUser(bootstrap[1]);
					context.setPassword(bootstrap[2]);
					context.connect();
				}
				if (!setContext && !command.isBlank()) {
					String answer = context.execute(command);
					System.out.print(answer.endsWith("\n") ? answer : answer + "\n");
				}
			}
		} catch (MatrixException e) {
			System.err.println(e.getMessage());
			System.exit(1);
		} finally {
			if (context != null)
				context.close();
		}
	}
}
