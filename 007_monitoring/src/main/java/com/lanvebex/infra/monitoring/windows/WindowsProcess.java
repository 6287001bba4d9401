package com.lanvebex.infra.monitoring.windows;

import java.io.ByteArrayOutputStream;

import org.apache.commons.exec.CommandLine;
import org.apache.commons.exec.DefaultExecuteResultHandler;
import org.apache.commons.exec.DefaultExecutor;
import org.apache.commons.exec.ExecuteWatchdog;
import org.apache.commons.exec.Executor;
import org.apache.commons.exec.PumpStreamHandler;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Class to get the information of Windows process.
 * devploped by using apache commons
 *
 */
public class WindowsProcess {
	
	static Logger logger = LoggerFactory.getLogger(WindowsProcess.class);
	
	/**
	 *
	 * @param pidStr :the pid of process
	 * @return true: exist,other situation: false.
	 */
	public static boolean existsProcess(String pidStr){
		
		logger.info("I:PID: {}",pidStr);
		
		// to get exist status
		boolean status = false;
		// to get exitValue
		DefaultExecuteResultHandler resultHandler = new DefaultExecuteResultHandler();
		
		try {
			// create command line string
			CommandLine commandLine = new CommandLine("tasklist.exe");
			@SuppressWarnings("all")
			boolean handleQuoting = false;
			commandLine.addArgument("/nh", handleQuoting);
			commandLine.addArgument("/fo", handleQuoting);
			commandLine.addArgument("csv", handleQuoting);
			commandLine.addArgument("/fi", handleQuoting);
			// Quoting is off, so the filter is passed with its quotes exactly as built; pidStr is
			// inserted as given.
			commandLine.addArgument("\"PID eq " + pidStr + "\"", handleQuoting);
			
			// setup thread to control the execution
			ExecuteWatchdog watchdog = new ExecuteWatchdog(5000);
			// setup Executor
			Executor executor = new DefaultExecutor();
			executor.setWatchdog(watchdog);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			
			executor.setStreamHandler(new PumpStreamHandler(out));
			
			// if it will return TRUE to exist the process, then we can get
			// the result from output.
			executor.execute(commandLine, resultHandler);
			
			// Blocks until the process ends or the watchdog kills it, because execute runs
			// asynchronously with this handler.
			resultHandler.waitFor();
			
			int exitValue = resultHandler.getExitValue();
			logger.info("I:Exit value: {}", exitValue);
			logger.info("I: Output is: {}", out.toString());
			
			if(exitValue == 0) {
				String output = out.toString();
				logger.info( "I: Output is: {}",output);
				
				if (output != null) {
					// tasklist exits with 0 even when nothing matches, so the process's absence is
					// found from its message rather than the exit code.
					if (!output.startsWith("INFO: No tasks are running which match the specified criteria.")) {
						
						// to match the command line form, the output
						// should follow the format such as:
						//
						// "":"1384","":"Console","":"1","":"244,468 K"
						//
						// if getting the strings mentioned above, that is
						// means the process is existed.
						
						status = true;
					}
				}
			} else {
				logger.info("I:exitVlaue is {}", exitValue);
			}
		} catch (Exception e) {
			// Any failure, including an interrupted wait, is logged and reported as not running.
			logger.error("failed to get running state of process pid={}", pidStr, e);
		}
		return status;
	}
	
	/**
	 *
	 * @param procName
	 * @return true: exist,other situation: false.
	 */
	public static boolean existsProcessByName(String procName) {
		// to get exist status
		boolean status = false;
		// to get exitValue
		DefaultExecuteResultHandler resultHandler = new DefaultExecuteResultHandler();
		
		try {
			// cread command line string
			CommandLine commandLine = new CommandLine("tasklist.exe");
			commandLine.addArgument("/nh", false);
			commandLine.addArgument("/fo", false);
			commandLine.addArgument("csv", false);
			commandLine.addArgument("/fi", false);
			commandLine.addArgument("\"Imagename eq " + procName + "\"", false);
			
			// setup thread to control the execution
			ExecuteWatchdog watchdog = new ExecuteWatchdog(1000);
			// setup Executor
			Executor executor = new DefaultExecutor();
			executor.setWatchdog(watchdog);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			
			executor.setStreamHandler(new PumpStreamHandler(out));
			
			// if it will return TRUE to exist the process, then we can get
			// the result from output.
			executor.execute(commandLine, resultHandler);
			
			resultHandler.waitFor();
			
			int exitValue = resultHandler.getExitValue();
			
			if(exitValue == 0) {
				
				String output = out.toString();
				if (output!=null) {
					// Unlike existsProcess, this compares the whole trimmed output for equality,
					// so any extra text counts as a match.
					if (!output.trim().equals( "INFO: No tasks are running which match the specified criteria.")) {
						
						// to match the command line form, the output
						// should follow the format such as:
						//
						// "":"1384","":"Console","":"1","":"244,468 K"
						//
						// if getting the strings mentioned above, that is
						// means the process is existed.
						status = true;
					}
				}
			}
		} catch (Exception e) {
			logger.error("failed to get running state of process name={}", procName, e);
		}
		
		return status;
	}
	
	public static void main(String[] args) {
		if (args.length!=2){
			System.out.println("Usage: [-pid|-name] value");
			return;
		}
		boolean running=false;
		switch(args[0]){
		case "-pid":
			running=existsProcess(args[1]);
			break;
		case "-name":
			running=existsProcessByName(args[1]);
			break;
		default:
			System.err.println("unknown option: "+args[0]);
		}
		// An unknown option still prints a result, which is false.
		System.out.println("iRunning("+args[0]+" "+args[1]+")="+running);
	}
}
