/*
 * Runs an MQL command against a tenant's context and returns its text result, or null on any
 * failure after logging it. A static override, when set, is returned instead without opening any
 * context.
 */
package com.lanvebex.infra.monitoring.mcs;

import com.lanvebex.infra.trace.Trace;

import matrix.db.Context;
import matrix.db.MQLCommand;
import matrix.util.MatrixException;

public class MQLCommandUtil {

    /**
     * Static and shared: while non-null, every call to the tenant-id run returns this string and
     * executes nothing.
     */
    public static String commandResultOverride = null;
    
    public static void setCommandResultOverride(String cmdResult) {
        commandResultOverride = cmdResult;
    }
    
    /**
     * Returns null when executeCommand reports failure (its error text is logged) or throws a
     * MatrixException (its message is logged); a successful command with a null result is also
     * logged as an error.
     */
    protected static String run(Context context, String cmd) 
    {
        String result = null;
        MQLCommand mqlCommand = new MQLCommand();
        
        String errmsg = null;
        boolean success = false;
        try
        {
        	success = mqlCommand.executeCommand(context, cmd);
        	if(!success) {
        	    errmsg = mqlCommand.getError();
        	}
        	else {
	            result = mqlCommand.getResult();
	            Trace.traceVerbose("MQL command: " + cmd + " returned value: " + result);
        	}
        }
        catch(MatrixException e)
        {
            errmsg = e.getMessage(); 
        }
        if (!success || result == null) {
        	Trace.traceError("Failed to execute the following MQL command: " + cmd + ", error: " + errmsg);
        }
        return result;
    }
    
    /**
     * The context comes from ENOServer.getContext and is closed by try-with-resources; a failed
     * connect is only traced, and any other exception yields null.
     */
    public static String run(String tenantConnectionId, String cmd)
    {
        Trace.traceVerbose("MQLCommandUtil.run() called with cmd=" + cmd);
        if (commandResultOverride != null) {
            return commandResultOverride;
        }
        String result = null;
        /*
         * We use try-with-resources
         * to auto-close the context
         */
        try (Context context = ENOServer.getContext(tenantConnectionId)) {
            try 
            {
                context.connect();
            }
            catch (MatrixException e) {
                // ignore and try the command without an active connection
                Trace.traceException(e);
            }
            result = MQLCommandUtil.run(context, cmd);
        }
        catch (Exception e)
        {
            Trace.traceException("Failed to get n!volve monotenant diskusage, caught exception:", e);
        }
        Trace.traceVerbose("MQLCommandUtil.run() result: " + result);
        return result;
    }
    
}
