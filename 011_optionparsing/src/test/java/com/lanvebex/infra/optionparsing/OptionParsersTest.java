/*
 * These tests give one option set to three parser front ends: servlet request parameters, an XML
 * file and lines sent over TCP. The set has "period" (alias "p", default "60") and a "verbose"
 * flag. Each test builds its parser from options(), sets an input, calls parseArguments and then
 * reads parser.options and parser.arguments. In the TCP test the server answers each line as soon
 * as it arrives, but the line's values only reach options on the next parseArguments call.
 */
package com.lanvebex.infra.optionparsing;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class OptionParsersTest {

    @TempDir
    Path dir;

    /**
     * Builds a new parser on each call, so no test sees option values left by another. After the
     * name (and alias for period), the settings come as Field/value pairs.
     */
    static CommandLineOptionParser options() {
        CommandLineOptionParser parser = new CommandLineOptionParser();
        parser.addOption("period", "p", OptionParser.Field.help, "pull period", OptionParser.Field.action, OptionParser.Action.STORE,
                OptionParser.Field.destination, "period", OptionParser.Field.defaultValue, "60", OptionParser.Field.hidden, false);
        parser.addOption("verbose", OptionParser.Field.action, OptionParser.Action.STORE_TRUE, OptionParser.Field.destination, "verbose",
                OptionParser.Field.defaultValue, false, OptionParser.Field.hidden, false);
        return parser;
    }

    @Test
    void l9ServletRequestParametersAndHtmlHelp() throws Exception {
        Map<String, String[]> parameters = new LinkedHashMap<>();
        // Parameter names with a leading underscore map to options. The value-less "_verbose" sets
        // the flag, and "report", which has no underscore, is expected among the plain arguments.
        parameters.put("_period", new String[] { "5" });
        parameters.put("_verbose", new String[0]);
        parameters.put("report", new String[0]);
        StringWriter page = new StringWriter();
        // The proxy answers getParameterMap with the live map and returns null for every other
        // method.
        HttpServletRequest request = (HttpServletRequest) java.lang.reflect.Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] { HttpServletRequest.class }, (p, m, a) -> m.getName().equals("getParameterMap") ? parameters : null);
        // Each getWriter call wraps the same StringWriter with autoflush, so everything the parser
        // writes ends up in page.
        HttpServletResponse response = (HttpServletResponse) java.lang.reflect.Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] { HttpServletResponse.class }, (p, m, a) -> m.getName().equals("getWriter") ? new PrintWriter(page, true) : null);

        ServletOptionParser parser = new ServletOptionParser();
        parser.copy(options());
        parser.setInput(request);
        parser.setOutput(response);
        // The page text is the failure message, so a failed parse shows what the parser wrote.
        assertTrue(parser.parseArguments(), page.toString());
        assertEquals("5", parser.options.get("period"));
        assertEquals(Boolean.TRUE, parser.options.get("verbose"));
        assertTrue(parser.arguments.contains("report"));

        // The same map is read again on the next parse, and the unknown "_nope" makes it fail and
        // write HTML help listing each option with its aliases.
        parameters.put("_nope", new String[] { "x" });
        assertFalse(parser.parseArguments());
        assertTrue(page.toString().contains("<h2>Options</h2>") && page.toString().contains("_period, _p</b>"), page.toString());
    }

    @Test
    void l9XmlFileOptionsAndUnknownElements() throws Exception {
        XMLOptionParser parser = new XMLOptionParser(options());
        // Files.write returns the path it wrote. The element name selects the option, and the v
        // attribute of the nested value element gives its value.
        parser.setInput(Files.write(dir.resolve("a.xml"), "<period><value v=\"7\"/></period>".getBytes()).toString());
        assertTrue(parser.parseArguments());
        assertEquals("7", parser.options.get("period"));

        parser.setInput(Files.write(dir.resolve("b.xml"), "<unknown/>".getBytes()).toString());
        assertFalse(parser.parseArguments());
        parser.setInput(dir.resolve("missing.xml").toString());
        assertFalse(parser.parseArguments());
    }

    /**
     * Writes one line, then reads until the server closes the connection and returns the last line
     * read, or null if nothing came back.
     */
    static String send(int port, String line) throws Exception {
        try (Socket socket = new Socket("127.0.0.1", port)) {
            new PrintStream(socket.getOutputStream(), true).println(line);
            String answer = null;
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
            for (String l; (l = in.readLine()) != null;)
                answer = l;
            return answer;
        }
    }

    @Test
    void l9TcpLinesAnsweredOkKoOrNotAvailable() throws Exception {
        int port;
        // Port 0 lets the system choose a free port, which is released again before the parser
        // binds it.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        TCPOptionParser parser = new TCPOptionParser(options(), port);
        parser.start();
        try {
            assertEquals("ok", send(port, "-period 9"));
            // A second change sent while the first is still waiting for parseArguments is answered
            // "na".
            assertEquals("na", send(port, "-verbose"), "the change is not taken yet");
            assertTrue(parser.parseArguments(), "the change is taken");
            assertEquals("9", parser.options.get("period"));
            assertEquals("ko", send(port, "-nope"));
            assertEquals("ok", send(port, "-verbose"));
            assertTrue(parser.parseArguments());
            assertEquals("9", parser.options.get("period"), "an option not on the line keeps its value");
        } finally {
            // Stopping in finally releases the listening port even when an assertion fails.
            parser.stop();
        }
    }
}
