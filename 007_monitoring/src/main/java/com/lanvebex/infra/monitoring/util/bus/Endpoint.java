/*
 * Message connection over a socket using object streams, with incoming classes limited by FILTER.
 * An endpoint created with an unknown id takes its id from the first message it reads.
 */
package com.lanvebex.infra.monitoring.util.bus;

import java.io.IOException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.Socket;
import java.net.SocketException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class Endpoint {

    protected final static Logger logger = LoggerFactory.getLogger(Endpoint.class);

    static int TIMEOUT = 20*60*1000;
    static String UNKNOWN = null;
    // what may travel on the bus: the project's messages, with the JDK's values and exceptions in them
    static final ObjectInputFilter FILTER = ObjectInputFilter.Config.createFilter("java.**;javax.**;com.lanvebex.**;!*");

    Socket socket;

    String id;
    String tid = "unset: ";
    ObjectOutputStream out;
    ObjectInputStream in;

    public Endpoint(String id, Socket socket) throws IOException, ClassNotFoundException {
        initialize (id, socket);
    }

    public Endpoint() {

    }

    public void initialize (String id, Socket socket) throws IOException, ClassNotFoundException {

        this.socket = socket;
        this.socket.setSoTimeout(TIMEOUT);
        // Output is created first because the ObjectInputStream constructor blocks until the
        // peer's stream header arrives; if both ends opened input first they would wait on each
        // other.
        out = new ObjectOutputStream(this.socket.getOutputStream());
        in = new ObjectInputStream(this.socket.getInputStream());
        in.setObjectInputFilter(FILTER);
        // UNKNOWN is null, so a null id blocks here for the first message and uses its content as
        // the id.
        if (id == UNKNOWN) {
            this.id = (String) read().content;
        } else {
            this.id = id;
        }
        this.tid = this.id + ": ";
        traceVerbose("constructing endpoint");
    }

    public void write(Message message) throws IOException{
        synchronized(out){
            traceVerbose("sending " + message);
            out.writeObject(message);
            out.flush();
            // reset makes the next writeObject send each object in full, not as a back-reference
            // to an earlier one.
            out.reset();
            traceVerbose("sent "+ message);
        }
    }

    public Message read() throws IOException, ClassNotFoundException {
        Object o;
        traceVerbose("reading");
        Message m;
        try {
            synchronized(in) {
                o = in.readObject();
            }
            if (!(o instanceof Message)) {
                throw new IOException("received " + o + " which is not a Message.");
            }
            m = (Message) o;
        } catch (SocketException se){
            traceVerbose(se.getMessage() + ": starting reading again.");
            in = new ObjectInputStream(socket.getInputStream());
            in.setObjectInputFilter(FILTER);
            m = read();
        }
        traceVerbose("received " + m);
        return m;
    }

    public void close() throws IOException {
        // Each close is tried separately so one failure does not skip the others.
        try { in.close(); } catch(IOException e) { traceException(e); }
        try { out.close(); } catch(IOException e) { traceException(e); }
        try { socket.close(); } catch(IOException e) { traceException(e); }
    }

    
    /**
     * These hooks are empty here; tracing calls have effect only in a subclass that overrides
     * them.
     */
    public void traceInfo(String msg){
    }
    
    public void traceVerbose(String msg){
    }

    public void traceException(Throwable e){
    }
}
