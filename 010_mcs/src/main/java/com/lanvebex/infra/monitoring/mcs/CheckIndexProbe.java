/*
 * Checks database indexes by running mql's "validate index" and reports a check.index event. Its
 * result measure is 0, 1 or 2 on a completed check and -1 otherwise. init picks credentials from
 * the keystore unless the dynamic-credentials marker file exists. pull either replays the last
 * line of a log file modified within 12 hours or calls execute, which runs mql and appends a new
 * line. executeMQLCommand stores mql's output in outputMQL and extracts index names into missing,
 * modified and created. It then drops the names the whitelist allows and marks those named in
 * "create unique index" lines. These lists are instance state shared by the helper methods, and
 * clean empties them after every run.
 */
package com.lanvebex.infra.monitoring.mcs;

import com.lanvebex.infra.monitoring.agent.AbstractProbe;
import com.lanvebex.infra.monitoring.model.Event;
import com.lanvebex.infra.monitoring.model.EventFactory;
import com.lanvebex.infra.monitoring.probe.CredentialsStore;
import com.lanvebex.infra.monitoring.probe.Failure;
import com.lanvebex.infra.monitoring.probe.MonitoringKeyStore;
import com.lanvebex.infra.monitoring.probe.itf.ISerializer;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *
 * Executes MQL COMMAND : "set context user ... ; validate index;"
 *
 * result : 0 => no error / 1 => error but no unique index error / 2 => unique index error
 *
 * Monitoring probe
 */

public class CheckIndexProbe extends AbstractProbe  {

	private long startTime;
	private Logger logger;
	private Event event;
	private boolean ok;
	private String errorMsg;
	private int result;
	private String user;
	private String pwd;
	private String MatrixRMI;
	private String whitelist;
	private String log;
	private File logFile;
	private File bootstrap;
	
	/**
	 * These hold mql's standard output lines, plus the index names parsed from its missing,
	 * non-standard definition and non-standard index reports. getMessage and countError fill them.
	 */
	private ArrayList<String> outputMQL = new ArrayList<String>();
	private ArrayList<String> missing = new ArrayList<String>();
	private ArrayList<String> modified = new ArrayList<String>();
	private ArrayList<String> created = new ArrayList<String>();
	
	/**
	 * These hold the index names the whitelist exempts, by kind: removed, modified and added. They
	 * are re-read on each run that finds errors, so an edited whitelist takes effect on the next
	 * run.
	 */
	private ArrayList<String> deletion = new ArrayList<String>();
	private ArrayList<String> modification = new ArrayList<String>();
	private ArrayList<String> creation = new ArrayList<String>();

	/**
	 * The marker file is checked on every call, not cached. Its presence switches both init and
	 * executeMQLCommand to the "creator" file-based login.
	 */
	private boolean isDynamicCredentialsActivated() {
		return new File("/etc/DynamicCredentialsActivated").exists();
	}
	
	@Override
	public void init() {
		
		startTime=System.currentTimeMillis();
	
		logger = LoggerFactory.getLogger(CheckIndexProbe.class);
		logger.debug("CheckIndexProbe initializing");
		
		// pull saves this event only while MATRIX-R is absent. Otherwise it creates a fresh one.
		event = EventFactory.createEvent("check.index");
		ok = false;
		errorMsg = "";
		result = -1;
		user=null;
		pwd=null;

		MatrixRMI = parameters.get("MatrixRMI");
		whitelist = "/CheckIndexProbeWhiteList.txt";
		log = "/tmp/CheckIndex.log";
		logFile=new File(log);
		
		bootstrap=new File(MatrixRMI+"/MATRIX-R");
		
		if(!isDynamicCredentialsActivated())
		{
			// Without the marker file, init fails with an INVALID_CONFIGURATION Failure when the
			// keystore is missing or the CheckIndex login or password is empty.
			CredentialsStore cs=MonitoringKeyStore.getInstance().getCredentialsStore();
			if (cs==null){
				this.errorMsg="Missing keystore credentials";
				logger.error("ERROR : "+errorMsg);
				throw new Failure("ERROR : "+this.errorMsg, Failure.INVALID_CONFIGURATION);
			}
			
			String login="CheckIndex";
			user=cs.getLogin("CheckIndex");
			pwd=new String(cs.getPassword("CheckIndex"));
			
			if (user==null || user.isEmpty() || pwd==null || pwd.isEmpty()){
				this.errorMsg="Cannot get user/password in keystore for service "+login;
				logger.error("ERROR : "+errorMsg);
				throw new Failure("ERROR : "+this.errorMsg, Failure.INVALID_CONFIGURATION);
			}
		}
		logger.debug("CheckIndexProbe initialized with MatrixRMI = "+MatrixRMI);
	}
	
	@Override
	public void pull(ISerializer serializer) {
		
		logger.debug("CheckIndexProbe starting pull");
		
		// Until MATRIX-R exists, every pull saves the same OK event from init and never runs mql.
		if(!bootstrap.exists()) {
			logger.info("MATRIX-R doesn't exist yet. Creating default event with OK status");		
			event.setStatus(Event.Status.OK);
			event.setMessage("MATRIX-R doesn't exist yet");
			serializer.save(event);
			return;
		}

		event = EventFactory.createEvent("check.index");
		startTime=System.currentTimeMillis();
		ok = false;
		errorMsg = "";
		result = -1;

		//Check if the log file exists
		if (logFile.exists()) {
			//Check if the last modification of the file is less than 12 hours
			if(System.currentTimeMillis() - logFile.lastModified() < 43200000) {
				// 43200000 ms is 12 × 3600 × 1000. For a younger log, ok, result and errorMsg are
				// restored from its last line instead of from a new mql run.
				String logContent = Read();
				AnalyzeLogFileContent(logContent);
			}
			else
				execute();	
		} 
		else {
			execute();
		}
		
		// Any error text forces KO, even when result is 0; mql stderr lines are one source.
		if (!errorMsg.isEmpty()) 
			ok=false;
		
		
		if (ok)
			event.setStatus(Event.Status.OK);
		else
			event.setStatus(Event.Status.KO);
		
		String message="Creation event isOK=" + "["+ok+"]" + " errorMsg="+"["+errorMsg+"]";
		long duration=System.currentTimeMillis()-startTime;
		logger.info(message+" duration="+"["+duration+" ms]");
		// This summary replaces any message that handleException put on the event.
		event.setMessage(message);
		event.addIntMeasure("result", result);
		serializer.save(event);

		logger.debug("CheckIndexProbe pull done");
	}

	public void execute() {
		try {
			// Waits 20 seconds before running mql. An interrupt is only logged, and the check
			// still runs.
			Thread.sleep(20000);
		} catch (InterruptedException e) {
			logger.error(e.getMessage());
		}
		
		executeMQLCommand();
		
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss,SSS");
		// The values are enclosed in backticks, the format AnalyzeLogFileContent splits on. A
		// backtick inside errorMsg would shift its fields.
		String logMessage =  sdf.format(new Date())+ " - "+"Creation event isOK=" + "`"+ok+"`" + " result="+"`"+result+"`" + " errorMsg="+"`"+errorMsg+"`" +
				" duration="+"`"+(System.currentTimeMillis()-startTime)+" ms`";
		Write(logMessage);
	}

	public void executeMQLCommand(){

		String file = MatrixRMI + "/scripts/mql";
		 
		ProcessBuilder pb =null;
		String input = null;
		// Without dynamic credentials, the keystore user and password go to mql's standard input,
		// not its command line, which other users can list. With them, user "creator"
		// authenticates through the file MatrixRMI/.creator instead.
		if(!isDynamicCredentialsActivated()) {
			pb = new ProcessBuilder(file, "-t");
			input = "set context user "+user+" password "+pwd+"; validate index;\n";
		}
		else {
			user="creator";
			pb = new ProcessBuilder(file, "-t", "-c", "set context user "+user+" filename "+MatrixRMI+"/."+user+" ; validate index;");
		}
		pb.environment().put("HOME", MatrixRMI + "/scripts");

		Process proc = null;
		
		try{
			proc = pb.start();
			if (input != null) {
				// Closing stdin after writing the commands ends mql's input.
				try (OutputStream stdin = proc.getOutputStream()) {
					stdin.write(input.getBytes());
				}
			}
			// Standard output is read to its end before the error stream is read.
			this.getMessage(proc.getInputStream(), false);
			this.getMessage(proc.getErrorStream(), true);
			
			// With no reported errors, or only whitelisted ones, result is 0. Otherwise it is 2 if
			// any remaining name appears in a "create unique index" line, else 1. For example,
			// totals of 2 missing and 1 non-standard index, with one missing name whitelisted,
			// leave 2 errors.
			if (countError() != 0) {
				readWhiteList();
				int errorCount = checkIfAuthorized();
				if (errorCount != 0) {
					int uniqueCount = countUniqueIndex();
					if (uniqueCount != 0) {
						result = 2;
						errorMsg= errorCount + " index error(s) with " + uniqueCount + " UNIQUE index error(s) found";
						logger.error(errorMsg);
					}
					else {
						result = 1;
						errorMsg= errorCount + " index error(s) found";
						logger.error(errorMsg);
					}
				} else {
					ok = true;
					result = 0;
					logger.debug("### No unauthorized index error found ###");
				}
			} else {
				ok = true;
				result = 0;
			}
		}
		catch (IOException e) {
			// A whitelist syntax error or a failed read also ends here, leaving ok false and
			// result -1.
			this.handleException(e);
		}
		finally{
			// clean runs even after an exception, so the next run starts with empty lists.
			this.clean();
			if (proc != null) {
				try {
					proc.getInputStream().close();
					proc.getErrorStream().close();
				} catch (IOException e) { }
				
				proc.destroy();
			}
		}
	}
	
	//clean lists at the end of the execution
	public void clean() {
		if(!outputMQL.isEmpty())
			outputMQL.clear();
		if(!missing.isEmpty())
			missing.clear();
		if(!modified.isEmpty())
			modified.clear();
		if(!created.isEmpty())
			created.clear();
		if(!deletion.isEmpty())
			deletion.clear();
		if(!modification.isEmpty())
			modification.clear();
		if(!creation.isEmpty())
			creation.clear();
	}
	
	//to count the number of missing, modified and added index in the ArrayList filled with the output of the MQL command
	private int countError() { 
		// The returned count comes only from the "Total" lines; per-index lines only fill the name
		// lists. The text after ": " on a Total line must be a bare integer, for example 3 in
		// "Total missing indexes: 3".
		int missingNb = 0, modifiedNb = 0, createdNb = 0;
		for(String ligne : outputMQL) {
			if(ligne.startsWith("Total")) {
				if(ligne.contains("missing")) {
					missingNb = Integer.parseInt(ligne.substring(ligne.indexOf(": ")+2));
				}
				else if(ligne.contains("non-standard definitions")) {
					modifiedNb = Integer.parseInt(ligne.substring(ligne.indexOf(": ")+2));
				}
				else if(ligne.contains("non-standard indexes")) {
					createdNb = Integer.parseInt(ligne.substring(ligne.indexOf(": ")+2));
				}
			} else {
				if(ligne.startsWith("*** Missing index")) {
					// The name is the text between the first ": " and the first " on", so "***
					// Missing index: idx_a on t1" gives "idx_a".
					missing.add(ligne.substring(ligne.indexOf(": ")+2, ligne.indexOf(" on")));
				}
				else if(ligne.startsWith("*** Non-standard definition of index")) {
					modified.add(ligne.substring(ligne.indexOf(": ")+2, ligne.indexOf(" on")));
				}
				else if(ligne.startsWith("*** Non-standard index")) {
					created.add(ligne.substring(ligne.indexOf(": ")+2, ligne.indexOf(" on")));
				}
			}
		}
		return missingNb+modifiedNb+createdNb;
	}
	
	//to read the whitelist file and fill the different ArrayList with the index to be exempt from monitoring
	private void readWhiteList() throws IOException {
		// If the whitelist file does not exist, nothing is exempt, and no error is raised.
		File f = new File(whitelist);
		//test if the file exists before reading it
		if(f.exists()) {
			logger.debug("### Found whitelist "+f+" ###");
			BufferedReader br = new BufferedReader(new FileReader(f));
			String line, substring = "";
			while((line = br.readLine()) != null) {
				logger.info(line);
				if(line.startsWith("Removed index")) {
					// The trimmed text after the first ":" must equal the name mql reports, case
					// included. For example, "Removed index: idx_a" exempts a missing idx_a.
					substring = line.substring((line.indexOf(":")+1)).trim();
					deletion.add(substring);
				}
				else if(line.startsWith("Modified index")) {
					substring = line.substring((line.indexOf(":")+1)).trim();
					modification.add(substring);
				}
				else if(line.startsWith("Added index")) {
					substring = line.substring((line.indexOf(":")+1)).trim();
					creation.add(substring);
				}
				else if(line.startsWith("#") || line.isEmpty()) {
					//skip comments and empty lines
				} else {
					// Any other line stops the read with an IOException, which executeMQLCommand
					// reports as the error.
					br.close();
					throw new IOException("Syntax error at this line : "+line);
				}
			}
			br.close();
		}
	}
	
	//parse the ArrayLists to check if there's any index error that is not allowed by the whitelist
	private int checkIfAuthorized() {
		// Decrementing i after a removal re-checks the element that shifted into slot i, so
		// adjacent whitelisted names are all removed.
		for(int i=0;i<missing.size();i++) {
			if(deletion.contains(missing.get(i))) {
				missing.remove(i);
				i--;
			}
		}
		for(int i=0;i<modified.size();i++) {
			if(modification.contains(modified.get(i))) {
				modified.remove(i);
				i--;
			}
		}
		for(int i=0;i<created.size();i++) {
			if(creation.contains(created.get(i))) {
				created.remove(i);
				i--;
			}
		}
		return missing.size()+modified.size()+created.size();
	}
	
	//check and count the number of UNIQUE index error from the remaining errors
	private int countUniqueIndex() {
		int uniqueNb = 0, count = 1;
		// Each "create unique index" line marks at most one remaining name, searched in missing
		// and then in modified, by case-insensitive substring match. count serves as the found
		// flag. A marked name gets a "unique " prefix, and created names are never searched.
		if(outputMQL.stream().anyMatch(line -> line.contains("unique"))) {
			for(String ligne : outputMQL) {
				if(ligne.startsWith("create unique index")) {
					count = 1;
					for(int i=0;count!=0 && i<missing.size();i++) {
						if(ligne.toLowerCase().contains(missing.get(i).toLowerCase())) {
							missing.set(i, "unique "+missing.get(i));
							count = 0;
							uniqueNb++;
						}
					}
					for(int i=0;count!=0 && i<modified.size();i++) {
						if(ligne.toLowerCase().contains(modified.get(i).toLowerCase())) {
							modified.set(i, "unique "+modified.get(i));
							count = 0;
							uniqueNb++;
						}
					}
				}
			}
		}
		return uniqueNb;
	}

	//stores standard output lines in outputMQL, appends error output lines to errorMsg
	public void getMessage(InputStream in, boolean isError) throws IOException{

		BufferedReader reader=new BufferedReader(new InputStreamReader(in));
		String line;

		// A true isError means error stream; each line is appended to errorMsg followed by "; ".
		while((line=reader.readLine())!=null){
			if (isError){
				errorMsg=errorMsg+line +"; ";
				logger.error("ERROR : " + line);
			}
			else {
				outputMQL.add(line);
				logger.info(line);
			}
		}
		reader.close();
	}
	
	public void  handleException (Exception exception) {
		// This replaces earlier error text and also sets the event message, which pull later
		// overwrites with its summary.
		errorMsg=exception.getMessage();
		logger.error("ERROR : "+errorMsg);
		event.setMessage("ERROR : "+errorMsg);
	}

	public void Write(String s) {

		BufferedWriter bw = null;
		try {
			// The file is opened in append mode. Each run adds one line and refreshes the file's
			// modification time, which restarts the 12-hour window.
			bw = new BufferedWriter(new FileWriter(logFile, true));
			bw.write(s);
			bw.newLine();
		} catch (IOException e) {
			handleException(e);
		} finally {
			try {
				if (bw != null)
					bw.close();
			} catch (IOException e) {
				handleException(e);
			}
		}   
		return;
	}

	public String Read() {

		// Returns the last line, or null for an empty or absent file.
		String lastLine = null, line = "";
		BufferedReader br = null;

		if (logFile.exists()) {
			try {
				br = new BufferedReader(new FileReader(logFile));
				while((line =br.readLine())!=null)
					lastLine = line;
			} catch (IOException e) {
				handleException(e);
			} finally {
				try {
					if (br != null)
						br.close();
				} catch (IOException e) {
					handleException(e);
				}
			}
		}
		return lastLine;
	}

	//Parse the last line of the log file to get its ok status, int result and String error Message
	public String AnalyzeLogFileContent(String s) {

		String date="";

		// The first two space-separated tokens are the timestamp that execute writes.
		String tab[]= s.split(" ");
		date=tab[0] +" " +tab[1];

		// Splitting on backticks puts ok at index 1, result at 3, errorMsg at 5 and duration at 7.
		// For example, "D T - Creation event isOK=`true` result=`0` errorMsg=`` duration=`5 ms`"
		// gives "true", "0", "" and "5 ms".
		tab = s.split("`");  

		ok = Boolean.parseBoolean(tab[1]);
		errorMsg=tab[5];
		result = Integer.parseInt(tab[3]);

		String checkDate = "";

		//If the line carries a last check date (10th value divided by "`"),
		//it is used instead of the date at the start of the line
		try{
			// A line written by execute ends at index 7, because split drops the trailing empty
			// string. tab[9] then throws, and checkDate stays empty.
			checkDate = tab[9];
		}
		catch (Exception ex) {
		}
		if(!checkDate.equals("")){
			date = checkDate;
		}

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss,SSS");
		// The returned line uses the same backtick format and adds the check date as its tenth
		// field, the field read into checkDate above.
		String logMessage =  sdf.format(new Date())+ " - "+"Creation event isOK=" + "`"+ok+"`" + " result="+"`"+result+"`" + " errorMsg="+"`"+errorMsg+"`" +
				" duration="+"`"+(System.currentTimeMillis()-startTime)+" ms`" + " - "+ "Last check in database done : "+ "`"+date+"`";

		// Only the part before "," is logged, dropping the milliseconds.
		tab = date.split(",");
		date=tab[0];

		logger.info("Last check in database done : "+date);

		return logMessage;
	}
}
