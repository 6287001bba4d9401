package com.lanvebex.infra.io;

public class Console {
    
    public static char[] readPassword() {
        // Stays null when no console is attached, for example when input is redirected.
        char[] res = null;
        java.io.Console Jconsole = System.console();
 
        if (Jconsole != null) {
            // Read a password silently 
            res =  Jconsole.readPassword();
        }
        return res;
    }

}
