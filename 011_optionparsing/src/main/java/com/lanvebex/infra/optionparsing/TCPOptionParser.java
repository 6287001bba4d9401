/*
 * Runs a loopback TCP service that receives one command line per connection and applies it as
 * options. onStart binds the socket and prepares an inner command-line parser; _run then accepts
 * clients until stop clears running and onStop closes the sockets, which breaks a blocked accept.
 * Each reply is ok, ko, or na when an earlier change has not yet been consumed through
 * parseArguments.
 */
package com.lanvebex.infra.optionparsing;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TCPOptionParser extends ServiceOptionParser {
	
	public static final String OK = "ok";
	public static final String KO = "ko";
	public static final String NOT_AVAILABLE = "na";
	
	public static final int DEFAULT_PORT = 35432;
	
	int port;
	ServerSocket serverSocket;
	Socket clientSocket;
	OptionParser parser;
	
	public TCPOptionParser(OptionParser op) {
		super(op);
		port = DEFAULT_PORT;
	}

	public TCPOptionParser(OptionParser op, int p) {
		super(op);
		port = p;
	}
	
	// Split on whitespace, keeping single- or double-quoted parts together
	protected static String[] quotedSplit(String input) {
	    // For example, -p 8080 "a b" 'c' yields [-p, 8080, a b, c]. A quote inside a word splits
	    // it there, and null gives an empty array.
	    if ( input == null )
	        return new String[0];
	    List<String> split = new ArrayList<String>();
	    Matcher matcher = Pattern.compile( "[^\\s\"']+|\"([^\"]*)\"|'([^']*)'" ).matcher( input );
	    while ( matcher.find() ) {
	        if ( matcher.group( 1 ) != null ) {
	            split.add( matcher.group( 1 ) );
	        }
	        else if ( matcher.group( 2 ) != null ) {
	            split.add( matcher.group( 2 ) );
	        }
	        else {
	            split.add( matcher.group() );
	        }
	    }	    
	    String rt[] = new String[split.size()];
	    int i = 0;
	    for (String s : split) {
	    	rt[i++] = s;
	    }	
	    return rt;
	}
	
	@Override
	protected void _run() {	
		// A failed bind in onStart leaves no socket, so the service thread ends at once.
		if (serverSocket == null)
			return;
 
		while (running) {
			try {
					clientSocket = serverSocket.accept();
				
	            // Initialize printed output stream
	            PrintStream pout = new PrintStream(clientSocket.getOutputStream());
				
			    // Create buffered reader
				BufferedReader in = new BufferedReader(
					    new InputStreamReader(clientSocket.getInputStream()));
	
				String line;
					
	            // Read the command line sent by the client
                line = in.readLine();
				parser.setInput(quotedSplit(line));
				parser.setOutput(pout);

				// While a change is pending, the command is answered na and not applied. On
				// success its options are copied into this service and flagged as changed.
				if (changed.get()) 
					pout.println(NOT_AVAILABLE);
				else if (!parsed(parser)) {
					pout.println(KO);
				}
				else {
					pout.println(OK);					
					copy(parser);
					changed.set(true);
				}
				// After every reply, whatever the outcome, this service's state is copied back
				// into the inner parser before the next client is served.
				parser.copy(this);
				pout.close();
				in.close();
				clientSocket.close();
			} 
			catch (IOException e) {
				try {
					if (clientSocket != null)
						clientSocket.close();
				} catch (IOException ce) {
				}
			}
		}
	}

	/** False when the parser refuses an option or its value, as for an unknown option. */
	protected static boolean parsed(OptionParser parser) {
		try {
			return parser.parseArguments();
		} catch (CastException e) {
			return false;
		}
	}

	@Override
	public void setOutput(Object output) {
	}

	@Override
	public void setInput(Object input) {
	}

	@Override
	public void onStop() {
		try {
            if (clientSocket != null)
                clientSocket.close();
            if (serverSocket != null)
                serverSocket.close();
         }
         catch (IOException ioExp) {
            ioExp.printStackTrace();
         }
	}

	@Override
	public void onStart() {
        try {
			// this machine's own clients only: the options rewrite the service's configuration
			serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
			// A fresh inner parser is built on every start from this service's state.
			parser = new CommandLineOptionParser();
			parser.copy(this);
		} catch (IOException e) {
			serverSocket = null;
			e.printStackTrace();
		}
	}
}
