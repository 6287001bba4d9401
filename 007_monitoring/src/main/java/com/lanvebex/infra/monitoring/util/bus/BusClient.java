/*
 * Client end of the bus: it connects to the host and port given by Bus, announces its id, and
 * retries reads and writes once after reconnecting. getConnectedSocket keeps trying until a
 * connection succeeds or end clears running.
 */
package com.lanvebex.infra.monitoring.util.bus;

import java.io.EOFException;
import java.io.IOException;
import java.net.ConnectException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BusClient extends Endpoint {

    final static Logger _logger = LoggerFactory.getLogger(BusClient.class.getCanonicalName());

    /**
     * Each connect attempt waits up to one minute, and failed attempts are spaced one second
     * apart.
     */
    protected static int CONNECT_TIMEOUT = 60*1000;
    protected static int CONNECT_SLEEP = 1000;
    protected Socket socket = null;


    protected Socket getConnectedSocket() throws IOException{
        do {
            try {
               if (_logger.isTraceEnabled()) {
                   _logger.trace("About to connect to host:{} port:{}", 
                                    Bus.getHost(), 
                                    Bus.getPort());
               }
                // A new socket is built per attempt because a failed one is closed below.
                socket = new Socket();
                socket.connect(new InetSocketAddress(Bus.getHost(), Bus.getPort()), CONNECT_TIMEOUT);
                break;
             }catch (ConnectException e) {
                 logger.warn("bus connection failing (normal at agent startup and shutdown).");
             }catch(Throwable t) {
                 logger.error("Failed to connect to bus", t);
             }	   
             try { 
                 if (socket != null && ! socket.isClosed()) {
                     socket.close();
                 }
             }catch (IOException e) {
                logger.error("Failed to close connection to bus", e);
             }
                 
            try {
                Thread.sleep(CONNECT_SLEEP);
            }catch( InterruptedException e) {
               
            }
         } while (running);
         return socket;
    }

    public void initialize() throws IOException, ClassNotFoundException {
        super.initialize(id, getConnectedSocket());
        // Right after the streams exist, this client writes a Message built from Bus.ID and its
        // own id.
        write(new Message(Bus.ID, id));
    }

    /**
     * Reconnect failures are swallowed, so a caller sees them only when its retry fails.
     */
    protected void reinitialize(){
        try {
            socket.close();
            initialize();
        } catch (ClassNotFoundException | IOException e) {

        }
    }

    public BusClient(String id) throws IOException, ClassNotFoundException {
        this.id = id;
        initialize();
        stop = false;
    }

    /**
     * Static, so every BusClient shares it; each constructor sets it back to false after
     * connecting.
     */
    public static boolean stop = false; 

    public Message read() {
        // At most two attempts, the second after reconnecting; null when both fail or stop is set.
        int i = 2;
        for (int attempt = 0; !stop && attempt < i; attempt++)  {
            if (attempt > 0) {
                traceVerbose("reinitializing BusClient");
                try {reinitialize();} catch(Throwable t) { traceException(t); }
            }
            try {
                return super.read();
            }catch (EOFException e) {
                traceVerbose("message socket was closed");
            }catch(Throwable t) {
                traceException(t);
            }
        }
        return null;
    }
    
    /**
     * Only a SocketException leads to one reconnect and resend; if the resend fails, its exception
     * reaches the caller.
     */
    public void write(Message m) throws IOException {
        try {
            super.write(m);
        }catch (SocketException e) {
            traceInfo("reinitializing BusClient");
            try {reinitialize();} catch(Throwable t) { traceException(t); }
            super.write(m);
        }
    }

    boolean running = true;

    /**
     * The interrupt hits the calling thread only; a connect loop on another thread stops when it
     * next checks running.
     */
    public void end(){
        running = false;
        Thread.currentThread().interrupt();
    }
}
