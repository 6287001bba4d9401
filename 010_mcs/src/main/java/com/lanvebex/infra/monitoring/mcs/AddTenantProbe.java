/*
 * Counts the available BT_OID tenants by running a shell script, and reports the count as the
 * nbAvailableTenant measure of a tenant.add event. init reads the MatrixRMI parameter, which is
 * passed to the script as its only argument. Each pull resets the shared fields and calls
 * executeMQLCommand, which fills nbAvailableTenant and errorMsg. pull then builds and saves the
 * event. Any non-empty errorMsg turns the status to KO and becomes the event message.
 */
package com.lanvebex.infra.monitoring.mcs;

import com.lanvebex.infra.monitoring.agent.AbstractProbe;
import com.lanvebex.infra.monitoring.model.Event;
import com.lanvebex.infra.monitoring.model.EventFactory;
import com.lanvebex.infra.monitoring.probe.itf.ISerializer;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *
 * Runs count_BTOID_tenants.sh and reports the number of available BT_OID tenants
 *
 * nbAvailableTenant : Number of available BT_OID tenants
 */

public class AddTenantProbe extends AbstractProbe  {

	private long startTime;
	private Logger logger;
	private Event event;
	private boolean isOK;
	private String errorMsg;
	int nbAvailableTenant;
	private String MatrixRMI;

	@Override
	public void init() {
	
		logger = LoggerFactory.getLogger(AddTenantProbe.class);
		logger.debug("AddTenantProbe initialization");
		
		MatrixRMI = parameters.get("MatrixRMI");
		logger.debug("AddTenantProbe initialized with MatrixRMI path = " + MatrixRMI);
	}
	
	@Override
	public void pull(ISerializer serializer) {
		
		logger.debug("AddTenantProbe starting pull");
		
		// The fields keep their values between pulls, so each pull resets them. The count stays at
		// -1 when the script fails or its output cannot be parsed.
		errorMsg = "";
		nbAvailableTenant = -1;
		isOK=true;
		
		startTime=System.currentTimeMillis();
	
		executeMQLCommand();
		
		event = EventFactory.createEvent("tenant.add");
		event.addIntMeasure("nbAvailableTenant", nbAvailableTenant);
		
		// errorMsg can come from the script's stderr, from the threshold check, from a caught
		// exception or from cleanup.
		if (!errorMsg.isEmpty())
			isOK=false;
		if (!isOK) 
			event.setMessage(errorMsg);
		event.setStatus(isOK ? Event.Status.OK : Event.Status.KO);
		
		serializer.save(event);
		
		String message="Creation event isOK=" + "["+isOK+"]" + " errorMsg="+"["+errorMsg+"]";
		long duration=System.currentTimeMillis()-startTime;
		logger.info(message+" duration="+"["+duration+" ms]");
		
		logger.debug("AddTenantProbe pull done");
		
		return;
	}

	public void executeMQLCommand(){

		String command = "/opt/data/scripts/count_BTOID_tenants.sh";
		
		// MatrixRMI is the script's single argument. The HOME override applies only to the child
		// process's environment.
		ProcessBuilder pb = new ProcessBuilder(command, MatrixRMI);
		pb.environment().put("HOME", "/opt/data/scripts");

		Process proc = null;
		BufferedReader out=null;
		BufferedReader err=null;
		File outFile = null;
		File errFile = null;
		
		try {
			// The script's output goes to files, read once it ended: on pipes, a script that
			// writes much would block while the probe waits for it.
			outFile = File.createTempFile("count_BTOID_tenants", ".out");
			errFile = File.createTempFile("count_BTOID_tenants", ".err");
			pb.redirectOutput(outFile).redirectError(errFile);
			proc = pb.start();
			// waitFor blocks until the script exits, so both files hold the complete output when
			// they are opened below.
			int rc = proc.waitFor();
			out = Files.newBufferedReader(outFile.toPath());
			err = Files.newBufferedReader(errFile.toPath());
			logger.info("count_BTOID_tenants.sh ended with RC="+rc);
			if (rc==0) {
				// Only the first stdout line is read, and it must be a bare integer. Empty output
				// makes readLine return null, and parseInt then throws NumberFormatException, so
				// the catch leaves the count at -1.
				nbAvailableTenant=Integer.parseInt(out.readLine());
				logger.info("nbAvailableTenant = "+nbAvailableTenant);
			}
			else {
				String ligne;
				// Each stderr line is logged and appended after a space, so lines "a" and "b" give
				// " a b".
				while((ligne = err.readLine()) != null) {
					logger.error(ligne);
					errorMsg=errorMsg+" "+ligne;
				}
			} 
		    String instruction="Run maintenance operation 'Provision 10 Inactive Tenants' from Metadata VM";
		    // This check runs after either branch. A count of 12 only logs info, 3 replaces
		    // errorMsg with the "< 10" text and 0 with the "No more" text. A count of -1 from a
		    // failed run matches no branch, so the stderr text is kept.
		    if(nbAvailableTenant>=10) 
		    	logger.info("INFO: "+nbAvailableTenant+" BT_OID tenants are still available."); 
		    else {
		        if (nbAvailableTenant<10 && nbAvailableTenant > 0) {
		        	errorMsg="ERROR: # of BT_OID tenants available < 10. "+instruction;
		        	logger.error(errorMsg);
		        }
		        else if(nbAvailableTenant==0) {
		        	errorMsg="ERROR: No more BT_OID tenant available. "+instruction;
		        	logger.error(errorMsg);
		        }
		    }
		} catch (NumberFormatException | IOException | InterruptedException e) {
			// The exception message replaces whatever errorMsg held so far.
			this.handleException(e);
		}
		finally {
			// Cleanup runs on success and failure alike: it closes the streams and readers,
			// destroys the process and deletes both temporary files. An IOException here replaces
			// errorMsg with its message before pull checks it.
			try {
				if (null != proc){
				  proc.getInputStream().close();
				  proc.getErrorStream().close();
				}
				if (null != out){
					out.close();
				}
				if (null != err){
					err.close();
				}
				if (null != proc){
					proc.destroy();
				}
				if (null != outFile)
					outFile.delete();
				if (null != errFile)
					errFile.delete();
			} catch (IOException e) {
				logger.error(e.getMessage());
				this.errorMsg=e.getMessage();
			}
		}
	}
	
	public void  handleException (Exception exception) {
		errorMsg = exception.getMessage();

		logger.error("ERROR Exception caught : "+errorMsg);
	}
}
