/*
 * Connects two bus Endpoints over a loopback socket pair. The receiving Endpoint is built in
 * another thread so both constructors can finish. A String[] message must arrive intact. A message
 * carrying a class from outside the bus must fail on read with InvalidClassException.
 */
package com.lanvebex.infra.monitoring.util.bus;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.InvalidClassException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

/** C4: what an endpoint of the bus reads from its socket. */
class EndpointTest {

    @Test
    void c4AnEndpointReadsMessagesAndRefusesClassesFromOutsideTheProject() throws Exception {
        InetAddress loopback = InetAddress.getLoopbackAddress();
        // Port 0 takes any free port and backlog 1 is enough for the single client; the three
        // resources close in reverse order.
        try (ServerSocket server = new ServerSocket(0, 1, loopback); Socket client = new Socket(loopback, server.getLocalPort());
                Socket accepted = server.accept()) {
            // each end waits for the other's stream header
            CompletableFuture<Endpoint> receiving = CompletableFuture.supplyAsync(() -> {
                try {
                    return new Endpoint("receiver", accepted);
                } catch (Exception e) {
                    throw new CompletionException(e);
                }
            });
            Endpoint sender = new Endpoint("sender", client);
            // Fails with a timeout if the receiver's construction has not finished within 30 s.
            Endpoint receiver = receiving.get(30, TimeUnit.SECONDS);

            sender.write(new Message("receiver", new String[] { "color", "red" }));
            assertEquals("color", ((String[]) receiver.read().content)[0]);
            sender.write(new Message("receiver", new org.opentest4j.AssertionFailedError("not a class of the bus")));
            assertThrows(InvalidClassException.class, receiver::read);
        }
    }
}
