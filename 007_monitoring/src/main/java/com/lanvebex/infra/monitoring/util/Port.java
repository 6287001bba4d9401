package com.lanvebex.infra.monitoring.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.List;

/** 
 * Managing of a port for a daemon. 
 * Reads it from a .port file, or finds an available one starting from the base port
 * (wrapping around to 0) and records it in the .port file.
 */
public class Port {
	
	private static final int UNLOADED = -1;
	private static String PORT_FILE_SUFFIX = ".port";
	
	String processName;
	Path portPath;
	int port = UNLOADED;
	int basePort;
	
	protected static boolean dynamic = true;
	/**
	 * Default directory differs per platform, chosen by the path separator.
	 */
	private static String PORT_FILE_PREFIX = (File.separatorChar == '/') ? "/var/run" : "c:\\temp";
	static String ALTERNATE_PORT_FILE_PREFIX = (File.separatorChar == '/') ? "." : System.getProperty("java.io.tmpdir");
	private static final int MAX_PORT_NUMBER = 65535;
	/**
	 * Shared by all instances and read by portIsAvailable; not synchronized.
	 */
	private static final List<Integer> forbiddenPorts = new ArrayList<>();
	
	public Port(String processName, int basePort) {
		this.basePort = basePort;
		// With dynamicity off, portPath stays null and get() returns basePort.
		if(!dynamic) {
            return;
        }
		
		this.processName = processName;
		String portFile = processName + PORT_FILE_SUFFIX;
		portPath = Paths.get(PORT_FILE_PREFIX, portFile);
		// Falls back to the alternate directory when the default one is not writable.
		if (! Files.isWritable(portPath.getParent())) {
		    portPath = Paths.get(ALTERNATE_PORT_FILE_PREFIX, portFile);   // if the default location isn't writable, use an other one
		}
	}

	public static void setPortFilePrefix(String value) {
        PORT_FILE_PREFIX = value;
    }
	
	public class NoneAvailable extends Exception {
		private static final long serialVersionUID = 589548961577626064L;
	}

	public class NotInitialized extends Exception {
		private static final long serialVersionUID = -1274349578184307309L;

		public NotInitialized(Exception e) {
			super(e);
		}

		public NotInitialized(String message) {
		    super(message);
		}
	}

	public class FailedRegistering extends Exception {
		private static final long serialVersionUID = -2978389077534422709L;

		public FailedRegistering(Exception e) {
			super(e);
		}
	}

	/** 
	 * Adds to the global list of forbidden ports
	 */
	public static void addForbiddenPort(int port) {
        forbiddenPorts.add(port);
    }

	/**
	 * Adds to the global list of forbidden ports
	 */
    public static void addForbiddenPorts(int[] ports) {
        for (int aPort : ports) {
            forbiddenPorts.add(aPort);
        }
    }
	
	/** Clean entry and set new entry value*/
	public void initialize() throws NoneAvailable, FailedRegistering {
		if(!dynamic) {
            return;
        }
        
		// The old file is removed first because createPortFile uses CREATE_NEW and would otherwise
		// fail.
		clean();
		port = findAvailablePort(basePort);
		try {
			createPortFile();
		} catch (IOException e) {
			throw new FailedRegistering(e);
		}
	}
	
	public static void disableDynamicity() {
	    dynamic=false;
	}
	
	/**
	 * Get the value of the port as an int
	 * 
	 * @return int of the port (if not yet read, loads it from the port file)
	 */
	public int get() throws NotInitialized {
		if(!dynamic) {
            return basePort;
        }
		
		// An unloaded port is read from the file, which may have been written by another process.
		if (port == UNLOADED) {
            loadPort();
        }
		
		return port;
	}

	/**
	 * delete port file 
	 */
	public void clean(){
		try {
			// Delete errors are ignored; a leftover file makes the next createPortFile fail.
			Files.deleteIfExists(portPath);
		} catch (IOException e) { }   
	}
	
	protected int findAvailablePort(int baseport) throws NoneAvailable {
		// Scans basePort up to 65534, then wraps to 0 up to basePort - 1, so each port is tried
		// once; 65535 itself is never tried.
		for (int port = baseport; port < MAX_PORT_NUMBER; port++) {
			if (portIsAvailable(port)) {
				return port;
			}
		}
		// Port 0 binds to any free port, so it always looks available and ends the wrap-around
		// scan.
		for (int port = 0; port < baseport; port++) {
			if (portIsAvailable(port)) {
				return port;
			}
		}
		throw new NoneAvailable();
	}

	protected boolean portIsAvailable(int port) {
	    if (forbiddenPorts.contains(port)) {
	        return false;
	    }
	    
		boolean portAvailable = false;
		// A port counts as free if a ServerSocket can bind to it; the socket is closed at once, so
		// another process can take it before the daemon does.
		try (ServerSocket ss = new ServerSocket(port)) {
			portAvailable = true;
		} catch (IOException e) { }
		
		return portAvailable;
	}

	/** Load the port value if a port file already exists */
	protected void loadPort() throws NotInitialized {
		try {
		    try(DataInputStream in = new DataInputStream(new BufferedInputStream(Files.newInputStream(portPath)))){
		        // The file holds one 4-byte big-endian int, matching writeInt in createPortFile.
		        port = in.readInt();
		    }
		} catch (Exception e) {
			throw new NotInitialized(e);
		}
	}

	/** 
	 * Create the port file; fails if it already exists
	 */
	protected void createPortFile() throws IOException {
	    try(DataOutputStream out = new DataOutputStream(new BufferedOutputStream(Files.newOutputStream(portPath, StandardOpenOption.CREATE_NEW)))){
		    out.writeInt(port);
	    }
	}
}
