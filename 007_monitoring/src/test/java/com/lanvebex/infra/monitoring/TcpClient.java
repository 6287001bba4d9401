package com.lanvebex.infra.monitoring;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.Socket;
import java.net.SocketException;

/** Sends one command line to a TCP option parser and returns its last answer line, sending again while it answers na
 * or drops the line unanswered, as it does while it restarts on the port after a change. */
public class TcpClient {
    public static String send(int port, String line) throws Exception {
        for (int attempt = 0;; attempt++) {
            try (Socket socket = new Socket("127.0.0.1", port)) {
                new PrintStream(socket.getOutputStream(), true).println(line);
                BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
                String answer = null;
                // The parser closes the connection after answering. Reading to end of stream keeps
                // only the last line.
                for (String l; (l = in.readLine()) != null;)
                    answer = l;
                if (answer != null && !"na".equals(answer))
                    return answer;
                Thread.sleep(200);
            } catch (SocketException e) {
                // About 100 refused connections at 100 ms each, roughly 10 s, before giving up.
                if (attempt > 100)
                    throw e;
                Thread.sleep(100);
            }
            // After 100 answers of na or of nothing at 200 ms each, roughly 20 s, the line counts
            // as unanswered.
            if (attempt > 100)
                throw new IllegalStateException("no answer to " + line);
        }
    }
}
