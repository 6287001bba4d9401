/*
 * Stand-in for the platform kernel, a host server that no registry serves: a small server on a
 * loopback port (or in the caller's JVM for an in-place context) that checks a user and password
 * and answers the few MQL and monitor commands that the probes send, from its own data (system
 * inivars, stores with their sizes, tenants with their disk usage, indexes, persons and
 * their security contexts, server properties) and from its own JVM (the
 * monitor documents). Usage: Kernel <port> <user> <password> [program class]...: like the kernel,
 * it runs each program's mxMain(Context, String[]) in its JVM before serving.
 */
package matrix.db;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.LinkedHashMap;
import java.util.Map;

public class Kernel {
	final String user;
	final String password;
	final Map<String, String> inivars = new LinkedHashMap<>();
	final Map<String, Long> storesMb = new LinkedHashMap<>();
	final Map<String, Long> tenantsDiskUsage = new LinkedHashMap<>();
	/** Indexes as the kernel defines them and as its database holds them: one missing, one added. */
	final Map<String, String> standardIndexes = new LinkedHashMap<>();
	final Map<String, String> databaseIndexes = new LinkedHashMap<>();
	/** Its person and the anonymous person (no password), with their security context and last login. */
	final Map<String, Map<String, String>> persons = new LinkedHashMap<>();
	final Map<String, String> server = new LinkedHashMap<>();
	long commands;

	/** The kernel of this JVM, for in-place contexts (Context("")); its person from -Dkernel.user and -Dkernel.password. */
	public static Kernel local = new Kernel(System.getProperty("kernel.user", System.getProperty("user.name")), System.getProperty("kernel.password", ""));

	public Kernel(String user, String password) {
		this.user = user;
		this.password = password;
		inivars.put("MX_MEMORY_SYSTEM_LIMIT", "2048");
		inivars.put("MX_CACHE_SYSTEM_LIMIT", "512");
		storesMb.put("STORE", 120L);
		storesMb.put("IMAGES", 30L);
		tenantsDiskUsage.put("acme", 1500L);
		tenantsDiskUsage.put("globex", 250L);
		standardIndexes.put("IX_LXBO_ID", "unique index IX_LXBO_ID on lxbo (lxoid)");
		standardIndexes.put("IX_LXREL_FROM", "index IX_LXREL_FROM on lxrel (lxfromid)");
		databaseIndexes.put("IX_LXREL_FROM", "index IX_LXREL_FROM on lxrel (lxfromid)");
		databaseIndexes.put("IX_LXBO_TMP", "index IX_LXBO_TMP on lxbo (lxtype)");
		persons.put(user, new LinkedHashMap<>(Map.of("securitycontext", "VPLMAdmin.Company.Default")));
		persons.put("anonymous", new LinkedHashMap<>(Map.of("securitycontext", "VPLMViewer.Company.Default")));
		server.put("version", "1.0");
		server.put("repositoryid", "0001");
		server.put("repositoryname", "vplm");
		server.put("casesensitivity", "Sensitive");
		server.put("fulltextsearch", "OFF");
		server.put("installedtype", "OnPremise");
	}

	synchronized boolean login(String u, String p) {
		boolean ok = (user.equals(u) && password.equals(p)) || (u.equals("anonymous") && p.isEmpty());
		if (ok)
			persons.get(u).put("lastlogin", new java.util.Date().toString());
		return ok;
	}

	/** The answer to a command, or a MatrixException's message after "Error: ". */
	synchronized String execute(String command) {
		commands++;
		String c = command.trim();
		if (c.startsWith("print system inivar ") && c.endsWith(" dump")) {
			String value = inivars.get(c.substring("print system inivar ".length(), c.length() - " dump".length()).trim());
			return value == null ? "Error: no inivar in " + c : value;
		}
		if (c.matches("print (person \\S+|server) select \\w+ dump")) {
			String[] words = c.split(" ");
			Map<String, String> fields = words[1].equals("server") ? server : persons.getOrDefault(words[2], Map.of());
			String value = fields.get(words[words.length - 2]);
			return value == null ? "Error: nothing for " + c : value;
		}
		StringBuilder out = new StringBuilder();
		if (c.equals("list store * select name size.mb dump \",\"")) {
			storesMb.forEach((name, size) -> out.append(name).append(',').append(size).append('\n'));
		} else if (c.equals("list tenant select diskusage")) {
			tenantsDiskUsage.forEach((name, usage) -> out.append("tenant ").append(name).append("\n    diskusage = ").append(usage).append('\n'));
		} else if (c.equals("list tenant")) {
			tenantsDiskUsage.keySet().forEach(name -> out.append(name).append('\n'));
		} else if (c.equals("validate index")) {
			return validateIndex();
		} else if (c.equals("monitor server")) {
			return monitorServer();
		} else if (c.equals("monitor context")) {
			return monitorContext();
		} else {
			return "Error: unknown command " + c;
		}
		return out.toString();
	}

	/** The database's indexes against the kernel's definitions, with the statement that restores each missing or changed one. */
	String validateIndex() {
		StringBuilder out = new StringBuilder();
		int missing = 0, modified = 0, added = 0;
		for (Map.Entry<String, String> index : standardIndexes.entrySet()) {
			String present = databaseIndexes.get(index.getKey());
			if (!index.getValue().equals(present)) {
				if (present == null)
					missing++;
				else
					modified++;
				out.append(present == null ? "*** Missing index : " : "*** Non-standard definition of index : ").append(index.getKey())
						.append(table(index.getValue())).append("\ncreate ").append(index.getValue()).append(";\n");
			}
		}
		for (Map.Entry<String, String> index : databaseIndexes.entrySet()) {
			if (!standardIndexes.containsKey(index.getKey())) {
				added++;
				out.append("*** Non-standard index : ").append(index.getKey()).append(table(index.getValue())).append('\n');
			}
		}
		return out.append("Total missing indexes : ").append(missing).append("\nTotal non-standard definitions : ").append(modified)
				.append("\nTotal non-standard indexes : ").append(added).append('\n').toString();
	}

	/** " on table (columns)" of an index definition. */
	static String table(String definition) {
		return definition.substring(definition.indexOf(" on "));
	}

	String monitorServer() {
		return "<monitorServer><header><product>Kernel stand-in</product><version>" + server.get("version") + "</version><startdatetime>"
				+ ManagementFactory.getRuntimeMXBean().getStartTime() / 1000 + "</startdatetime><active>"
				+ ManagementFactory.getRuntimeMXBean().getUptime() / 1000 + "</active><pid>" + ProcessHandle.current().pid()
				+ "</pid></header><summary><activeThreads>" + Thread.activeCount() + "</activeThreads></summary></monitorServer>";
	}

	public String monitorContext() {
		Runtime runtime = Runtime.getRuntime();
		long used = runtime.totalMemory() - runtime.freeMemory();
		long[] values = { 1, ManagementFactory.getThreadMXBean().getThreadCount(), 1, 0, 0, commands, commands, 0, 0, 0, commands,
				0, 1, commands, commands, 0, 0, 0, 2, 5, 1, 1, 0, 0, 0, 0, 0, runtime.totalMemory(), used, used / 64, runtime.totalMemory(),
				runtime.totalMemory() / 64, Long.parseLong(inivars.get("MX_MEMORY_SYSTEM_LIMIT")), runtime.totalMemory(), runtime.maxMemory(),
				runtime.freeMemory(), used, runtime.availableProcessors(), ManagementFactory.getRuntimeMXBean().getStartTime() / 1000,
				ManagementFactory.getRuntimeMXBean().getUptime() / 1000 };
		String[] names = { "sessionCacheSize", "numThreads", "dbConnects", "dbDisconnects", "dbConnectsExceedPool", "sqlStmtsExecuted",
				"sqlSelectStmtsExecuted", "sqlDeleteStmtsExecuted", "sqlUpdateStmtsExecuted", "sqlInsertStmtsExecuted", "sqlStmtsParsed",
				"stateful", "stateless", "transStarted", "transCommitted", "transAborted", "transTimedOut", "exceptions", "adminHandleOpen",
				"instanceHandleOpen", "maxProgramDepth", "freeTclInterp", "busyTclInterp", "systemAlerts", "systemAlertsQueued",
				"systemAlertsFlushed", "systemAlertsSent", "memoryHighwater", "memoryBytesAllocated", "memoryBlocksAllocated",
				"memoryBytesReserved", "memoryBlocksReserved", "memorySystemLimit", "jvmTotalMemory", "jvmMaxMemory", "jvmFreeMemory",
				"jvmMemoryInUse", "jvmAvailableProcessors", "startDateTime", "upTime" };
		StringBuilder xml = new StringBuilder("<monitorContext><objectCount>1</objectCount><contextObject><user>" + user
				+ "</user><loggedIn>true</loggedIn></contextObject><summary>");
		for (int i = 0; i < names.length; i++)
			xml.append('<').append(names[i]).append('>').append(values[i]).append("</").append(names[i]).append('>');
		return xml.append("</summary></monitorContext>").toString();
	}

	/** Serves each connection: a login (user, password) answered "ok" or an error, then commands and their answers. */
	public void serve(int port) throws IOException {
		try (ServerSocket server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress())) {
			while (true) {
				Socket socket = server.accept();
				new Thread(() -> {
					try (Socket s = socket; DataInputStream in = new DataInputStream(s.getInputStream());
							DataOutputStream out = new DataOutputStream(s.getOutputStream())) {
						boolean ok = login(in.readUTF(), in.readUTF());
						out.writeUTF(ok ? "ok" : "Error: bad user or password");
						while (ok)
							out.writeUTF(execute(in.readUTF()));
					} catch (IOException e) {
						// the client went away
					}
				}).start();
			}
		}
	}

	public static void main(String[] args) throws Exception {
		local = new Kernel(args[1], args[2]);
		for (int i = 3; i < args.length; i++) {
			Context context = new Context("");
			context.setUser(args[1]);
			context.setPassword(args[2]);
			context.connect();
			Object program = Class.forName(args[i]).getDeclaredConstructor().newInstance();
			program.getClass().getMethod("mxMain", Context.class, String[].class).invoke(program, context, new String[0]);
		}
		local.serve(Integer.parseInt(args[0]));
	}
}
