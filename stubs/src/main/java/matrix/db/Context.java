/*
 * Stand-in for the platform kernel's client library (matrix.db.Context): a connection to the kernel
 * stand-in at "host:port" (matrix.db.Kernel), or to the kernel of this JVM for "", with its user
 * and password.
 */
package matrix.db;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;

import matrix.util.MatrixException;

public class Context implements AutoCloseable {
	final String host;
	final int port;
	String protocol = "";
	String user = "";
	String password = "";
	Socket socket;
	DataInputStream in;
	DataOutputStream out;
	boolean connected;

	public Context(String server) throws MatrixException {
		String hostPort = server.contains("/") ? server.substring(0, server.indexOf('/')) : server;
		if (hostPort.isEmpty()) {
			host = "";
			port = -1;
		} else {
			int colon = hostPort.lastIndexOf(':');
			try {
				host = hostPort.substring(0, colon);
				port = Integer.parseInt(hostPort.substring(colon + 1));
			} catch (RuntimeException e) {
				throw new MatrixException("bad server " + server + ": host:port expected");
			}
		}
	}

	public void setProtocol(String protocol) {
		this.protocol = protocol;
	}

	public void setUser(String user) throws MatrixException {
		this.user = user;
	}

	public void setPassword(String password) throws MatrixException {
		this.password = password;
	}

	public String getUser() {
		return user;
	}

	public String getPassword() {
		return password;
	}

	/** Whether the kernel takes this context; it logs in when not yet connected. */
	public boolean checkContext() {
		try {
			if (!connected)
				connect();
			return true;
		} catch (MatrixException e) {
			return false;
		}
	}

	public void connect() throws MatrixException {
		if (host.isEmpty()) {
			if (!Kernel.local.login(user, password))
				throw new MatrixException("Error: bad user or password");
			connected = true;
			return;
		}
		try {
			socket = new Socket(host, port);
			in = new DataInputStream(socket.getInputStream());
			out = new DataOutputStream(socket.getOutputStream());
			out.writeUTF(user);
			out.writeUTF(password);
			String answer = in.readUTF();
			if (!answer.equals("ok"))
				throw new MatrixException(answer);
			connected = true;
		} catch (IOException e) {
			close();
			throw new MatrixException("cannot connect to " + host + ":" + port + ": " + e.getMessage());
		}
	}

	/** The kernel's answer to a command; its errors as MatrixException. */
	String execute(String command) throws MatrixException {
		if (!connected)
			throw new MatrixException("context not connected");
		String answer;
		if (host.isEmpty()) {
			answer = Kernel.local.execute(command);
		} else {
			try {
				out.writeUTF(command);
				answer = in.readUTF();
			} catch (IOException e) {
				throw new MatrixException("connection to " + host + ":" + port + " lost: " + e.getMessage());
			}
		}
		if (answer.startsWith("Error: "))
			throw new MatrixException(answer);
		return answer;
	}

	public void shutdown() throws MatrixException {
		close();
	}

	@Override
	public void close() {
		connected = false;
		try {
			if (socket != null)
				socket.close();
		} catch (IOException e) {
			// already closed
		}
	}
}
