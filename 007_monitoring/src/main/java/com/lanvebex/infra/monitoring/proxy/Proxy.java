package com.lanvebex.infra.monitoring.proxy;

import com.lanvebex.infra.monitoring.util.bus.BusClient;
import com.lanvebex.infra.monitoring.util.bus.Message;

import java.io.IOException;
import java.io.Serializable;

/**
 * 
 * This class allows to pass messages between JVMs through the bus
 * 
 *
 */
abstract class Proxy extends BusClient {

	final String destinationId;
	final String _sourceId;
	
	static int count = 0;
	
	/**
	 * this proxy does communicate with the Bus (BusClient)
	 * and implement a call method for messages received from the bus and for methods to be forwarded to the bus
	 * 
	 * creates the client for the Bus and starts a thread reading from it
	 * 
	 * @throws IOException 
	 * @throws ClassNotFoundException 
	 */
	public Proxy(String sourceId, String destinationId) throws IOException, ClassNotFoundException {
		// Connects to the bus under sourceId before the reader thread starts.
		super(sourceId);
		
		logger.info("launching MonitoringPullSourceSerializerProxy with sourceId={} destinationId={}", sourceId, destinationId);
		
		this._sourceId = sourceId;
		
		this.destinationId = destinationId;
		
		// The reader thread starts inside the constructor, so subclass fields may not be set yet
		// when the first message arrives.
		this.run();
		
		// Registered so end() runs at JVM shutdown.
		ShutDownHook.register(this);
	}
	
	boolean isAlive() {
		return thread.isAlive();
	}

	static class IdentifiedCall implements Serializable {
		private static final long serialVersionUID = 6550713141135004584L;
		String name;

		Serializable object;

		public IdentifiedCall(String name, Serializable object) {
			this.name = name;
			this.object = object;
		}

		@Override
		public String toString() {
			return new StringBuffer("IdentifiedCall(").append(name).append(" : ").append(object).append(")").toString();
		}
	}
				    
    public class ProxyThread extends Thread {
		public ProxyThread() {
			start();
		}

		boolean running = true;
		
		public void end() {
			running = false;
		}
		
		@Override
		public void run() {
			while (running) {
				try {
					Message message = read();
					// Null reads are retried immediately, so this loop spins while nothing
					// arrives.
					if (message == null)
						continue;
					Object object = message.content;
					if (object instanceof IdentifiedCall) {
						// Dispatch by content type: IdentifiedCall to the named handler, String to
						// call(String), anything else to call(Object).
						callIdentified((IdentifiedCall) object);
					} else if (object instanceof String) {
						call((String) object);
					} else {
						call(object);
					}
				} catch (Exception e) {
					Trace.traceException(e);
				}
			}
		}
	}
    public ProxyThread thread;

	public void run() {
		thread = new ProxyThread();
	}

	
	protected void send(Object object) {
		try {
			// The object must be Serializable; a failed cast or write is only traced.
			write(new Message(destinationId, (Serializable) object));
		} catch (Exception e) {
			Trace.traceException(e);
		}
	}
	
	// sends the name of the calling method
	protected void send() {
		// Frame 2 of the stack is the method that called send(), e.g. "stopNow" or "ready".
		send(Thread.currentThread().getStackTrace()[2].getMethodName());
	}

	public void sendIdentified(Object object) {
		try {
			// Frame 3 skips getStackTrace, this method and the Trace wrapper, naming the Trace
			// method called, e.g. "traceInfo"; calling this directly names the wrong frame.
			write(new Message(destinationId, new IdentifiedCall(Thread.currentThread().getStackTrace()[3].getMethodName(), (Serializable) object)));
		} catch (Exception e) {
			Trace.traceException(e);
		}
	}
	
	/*
	 * called for string messages received from the bus
	 */
	public abstract void call(String line);

	public void call(Object object) {
    // do nothing for other type of objects
  }

	public void callIdentified(IdentifiedCall call) {
		call(call.name, call.object);
	}

	/*
	 * to be overriden by subclass
	 */
	public void call(String name, Object argument) {
    // do nothing by default
  }

	public void end() {
		super.end();
		// Stops the loop flag and interrupts, so a blocked read may be woken.
		thread.end();
		thread.interrupt();
	}
}
