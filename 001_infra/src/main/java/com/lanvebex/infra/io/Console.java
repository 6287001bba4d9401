/*
 * Reads a password from the system console without echoing it, or returns null when the process
 * has no console.
 */
package com.lanvebex.infra.io;

public class Console {
    
    public static char[] readPassword() {
        char[] password = null;
        java.io.Console systemConsole = System.console();
 
        if (systemConsole != null) {
            // Read a password silently 
            password =  systemConsole.readPassword();
        }
        return password;
    }

}
