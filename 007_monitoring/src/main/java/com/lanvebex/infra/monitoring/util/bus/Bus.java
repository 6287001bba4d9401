package com.lanvebex.infra.monitoring.util.bus;

import com.lanvebex.infra.monitoring.util.Port;
import com.lanvebex.infra.trace.Trace;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The message bus: accepts clients on a loopback port (recorded in a port file by util.Port) and
 * routes each Message to the endpoint named by its destination. A client names itself in its
 * first message, Message(Bus.ID, clientId). Its traces go through Trace, which BusLauncher's class
 * loader sends on the bus to the agent; a message for no endpoint is only logged, since tracing it
 * could send another.
 */
public class Bus implements Runnable, Comparable<Boolean> {

    final static Logger logger = LoggerFactory.getLogger(Bus.class);

    public static final String ID = "Bus";
    static final int BASE_PORT = 5200;
    static final Port PORT = new Port("MonitoringBus", BASE_PORT);

    final Map<String, Endpoint> endpoints = new ConcurrentHashMap<>();
    volatile ServerSocket serverSocket = null;

    public Bus() {
    }

    public static String getHost() {
        return InetAddress.getLoopbackAddress().getHostAddress();
    }

    public static int getPort() throws Port.NotInitialized {
        return PORT.get();
    }

    /** 0 for true once the bus listens. */
    @Override
    public int compareTo(Boolean listening) {
        // compareTo(false) is 0 before the bus listens and again after it stops, since run resets
        // serverSocket.
        return Boolean.compare(serverSocket != null, listening);
    }

    @Override
    public void run() {
        try {
            PORT.initialize();
            // Bound to loopback only, so only local clients can connect; 50 is the accept backlog.
            try (ServerSocket server = new ServerSocket(PORT.get(), 50, InetAddress.getLoopbackAddress())) {
                // Set before the accept loop so compareTo reports listening as soon as clients can
                // connect.
                serverSocket = server;
                Trace.traceInfo("bus listening on " + getHost() + ":" + server.getLocalPort());
                while (!server.isClosed()) {
                    Socket socket = server.accept();
                    // One thread per client, so a blocking read on one endpoint does not hold up
                    // the others.
                    new Thread(() -> serve(socket), "bus-endpoint").start();
                }
            }
        } catch (Exception e) {
            Trace.traceException("bus stopped", e);
        } finally {
            // Reset and port cleanup run on every exit, a failed bind included.
            serverSocket = null;
            PORT.clean();
        }
    }

    void serve(Socket socket) {
        Endpoint endpoint = null;
        try {
            endpoint = new Endpoint(Endpoint.UNKNOWN, socket);
            // Registered under the id it has right now; messages for it can be routed only through
            // this map.
            endpoints.put(endpoint.id, endpoint);
            Trace.traceInfo("bus endpoint " + endpoint.id + " connected");
            while (true) {
                Message message = endpoint.read();
                Endpoint destination = endpoints.get(message.destination);
                if (destination == null)
                    logger.warn("no endpoint {} for {}", message.destination, message);
                else
                    try {
                        destination.write(message);
                    } catch (IOException e) {
                        logger.warn("could not send {}: {}", message, e.toString());
                    }
            }
        } catch (Exception e) {
            // Any exception, the end of the stream included, ends this client.
            Trace.traceInfo("bus endpoint " + (endpoint == null ? null : endpoint.id) + " disconnected: " + e);
        }
        if (endpoint != null) {
            // remove(key, value) drops the entry only if it is still this endpoint, so a newer
            // endpoint registered under the same id stays.
            endpoints.remove(endpoint.id, endpoint);
            try {
                endpoint.close();
            } catch (IOException e) {
            }
        }
    }
}
