/*
 * Command-line harness that logs on to ENOVIA with credentials taken from the arguments, runs one
 * ProbeKernelAccess probe on that session and logs its name, thematic, severity, message and
 * result map. main parses the flags and passes them to run, which performs the logon and the
 * probe. The process exits with status 10 when the logon returns no context or the probe raises an
 * alert; other exceptions are only logged.
 */
package com.lanvebex.infra.vpm.probes;

import com.matrixone.vplm.corecommands.VPLMLogon;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Set;

import matrix.db.Context;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

public class TestProbeRunner 
{
    private static final XLogger _logger = XLoggerFactory.getXLogger(TestProbeRunner.class);


    /**
     * the main method.
     * @param args the arg
     */
    public static void main(String[] args) 
    {
        String user = null;
        String pwd = null;
        String securityContext = null;
        // Declare parameters
        _logger.info("ProbeRunner::main begin");
        _logger.info("Arguments number: <{}>", args.length);
        
        // Each flag takes the next argument as its value. A flag given last has no value and is
        // ignored, a repeated flag keeps its last value, and unknown arguments are only logged.
        for( int i = 0; i < args.length; i++ )
        {
            // never log the password value
            _logger.info("  Argument[{}] : <{}>", i , (i > 0 && "-pwd".equals(args[i - 1])) ? "****" : args[i]);
            
            String val = args[i];
            if ( val.equals("-user")){ if ( i + 1 < args.length ) if ( null != args[i + 1]  )  user= args[i + 1];}
            if ( val.equals("-pwd")){ if ( i + 1 < args.length )   if ( null != args[i + 1] )  pwd= args[i + 1];}
            if ( val.equals("-securitycontext")){ if ( i + 1 < args.length )   if ( null != args[i + 1] )  securityContext= args[i + 1];}
        }
        try 
        {
            TestProbeRunner probeRunner = new TestProbeRunner(); // default setup
            probeRunner.run(user, pwd,securityContext);
        } 
        catch(Exception e) 
        {
            _logger.catching(e);
        }
    }

    public void run(String user, String pwd, String securityContext) 
    {
    	try {
    		
    	    _logger.info("user   : {}", user);
    	    _logger.info("pwd   : {}", (null == pwd) ? null : "****");
    	    _logger.info("context   : {}", securityContext);
    	    
    		
    	    // build the 'map' required to connect to ENOVIA using VPLMLogon
    	    Hashtable<String, String> loginParams = new Hashtable<String, String> ();
    	    // Hashtable rejects null values, so only the credentials actually supplied are added.
    	    if ( null != user )loginParams.put("user", user);
    	    if ( null != pwd )loginParams.put("pwd", pwd);
    	    if ( null != securityContext )loginParams.put("securitycontext", securityContext);

    	    // Fill context
    	    Context context = VPLMLogon.connect(loginParams);
	
    	    if ( null == context )
    	    {
    	      _logger.error(":   ===========================================================");
    	      _logger.error(":   Matrix Context reterned by connect method is null ");
    	      _logger.error(":   -----------------------------------------------------------");
    	      _logger.error(":   ===========================================================");
    	      // System.exit ends the JVM here, so the probe never runs with a null context and the
    	      // catch below is not reached.
    	      System.exit( 10 );
    	    }
    	
    	    IProbeComponent probeComponent = new ProbeKernelAccess(context);
    		      
    		HashMap<String, String> vals = probeComponent.executeProbe();
    		
    		_logger.info("Name: {}",  probeComponent.getName());
    		_logger.info("Thematic: {}", probeComponent.getThematic());
    		_logger.info("Severity: {}", probeComponent.getSeverity());
    		_logger.info("Message: {}", probeComponent.getMessage());

    		// On alert the process exits before the key/value map is logged, so the per-check
    		// statuses are printed only for a run without an alert.
    		if(probeComponent.isAlert()) 
    		{
    		    _logger.error("ALERT Found!!!");
    			System.exit( 10 );
    		}

    		
            _logger.info("------------");
            if ( vals != null )
            {	            
                _logger.info("Key: Values");  
                _logger.info("------------");
                
                // HashMap keys come back in no fixed order, so the listing order can differ
                // between runs.
                Set<String> keySet = vals.keySet();
                for ( String key : keySet)
                {
                    _logger.info("{}: {}", key,vals.get(key));
                }
                _logger.info("------------");
            }		
    	}
    	catch(Exception e)
    	{
    	   _logger.catching(e);
    	}
    }
}
