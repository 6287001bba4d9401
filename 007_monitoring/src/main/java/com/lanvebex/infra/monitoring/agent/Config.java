/*
 * Holds the agent's settings as one lazily created, process-wide instance reached through
 * getInstance. Numeric settings use -1 as unset, and the getters replace it with a default on
 * first read (pull period 300 seconds, output file size 1024). The serializer and the process id
 * are likewise computed once and cached. PaaS properties come either from setPaaSProps or from a
 * file found through an environment variable, a system property or a platform default. reset
 * switches off every Thematic and Severity, and toString reports the settings on one line.
 */
package com.lanvebex.infra.monitoring.agent;

import com.lanvebex.infra.monitoring.model.Severity;
import com.lanvebex.infra.monitoring.model.Thematic;
import com.lanvebex.infra.monitoring.persistency.Factory;
import com.lanvebex.infra.monitoring.probe.Failure;
import com.lanvebex.infra.monitoring.probe.itf.IMonitoringPullSource;
import com.lanvebex.infra.monitoring.probe.itf.ISerializer;
import com.lanvebex.infra.trace.Trace;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.management.ManagementFactory;
import java.lang.management.RuntimeMXBean;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Config {

    final static Logger logger = LoggerFactory.getLogger(Config.class);


    /**
     * Holder idiom: INSTANCE is built when LazyHolder is first initialised, on the first
     * getInstance call, and JVM class initialisation makes that happen once even with several
     * threads.
     */
    private static class LazyHolder { 
        private static final Config INSTANCE = new Config();
    }

    public final static Config getInstance(){
        return LazyHolder.INSTANCE;        
    }

    //DEACTIVATE ALL THEMATICS AND SEVERITIES
    public static synchronized void reset() {
    	Thematic[] thematicList = Thematic.getThematicList();
    	for (int i=0; i < thematicList.length;i++) {
    		thematicList[i].setActive(false);
    	}
    	Severity[] severityList = Severity.getSeverityList();
    	for (int i=0; i < severityList.length;i++) {
    		severityList[i].setActive(false);
    	}
    	getInstance().needKeyStore = false;
    }


    //MEMBERS
    public static int PULL_PERIOD_DEFAULT = 300;
    /**
     * Used by getOutputFileMaxSize when no size was set; toString reports the value in MB.
     */
    public static int LOG_MAX_SIZE_DEFAULT = 1024;

    public int internalPeriod = 2;
    /**
     * Taken when the singleton is built, that is at the first getInstance call rather than at JVM
     * start.
     */
    public final long agentStartDate = System.currentTimeMillis();


    /**
     * -1 means unset; getPullPeriod then stores and returns PULL_PERIOD_DEFAULT. AgentTimer
     * multiplies it by 1000 for milliseconds.
     */
    private int pullPeriod = -1; //Seconds


    /**
     * -1 is the value AgentTimer.requestNumberReached treats as unlimited.
     */
    private int maxPullRequest = -1; //No limit
    /**
     * Duplicates are rejected by addServer using equals.
     */
    private List<IMonitoringPullSource> serverList = new ArrayList<IMonitoringPullSource>();

    public File outputFile;
    private String modeName = "production";
    private String modeMessage = null;
    private String shutdownStatus = "ok";


    private String tenantID = null;
    private String podID = null;
    /**
     * Stays -1 until getSelfPid parses it successfully.
     */
    private int selfPid = -1;
    private String pidPath = null;
    private int outputFileMaxSize = -1;
    private File configFile;
    private String cloudType;
    private String cloudProps;
    public boolean needKeyStore = false;
    public ISerializer serializer;
    /**
     * Built from java.io.tmpdir when the singleton is created; getStatusFile wraps it in a new
     * File on each call.
     */
    private String dumpFile = System.getProperty("java.io.tmpdir")
    		+File.separator+"MonitoringAgent.status";
    
    private Config(){}


    /**
     * Expects RuntimeMXBean.getName to return text like "12345@host", and parses the part before
     * '@' to give 12345. If '@' is missing or first, the whole name is parsed. A parse failure is
     * traced and selfPid stays -1, so the next call tries again.
     */
    public int getSelfPid() {
        if (selfPid == -1) {
            RuntimeMXBean runtime = 
                    ManagementFactory.getRuntimeMXBean();
            String pid = null;
            try {
                pid =runtime.getName();
                int arob = pid.indexOf('@');
                if (arob > 0) {
                    pid = pid.substring(0, arob);   //strip off host name 
                }
                selfPid = java.lang.Integer.parseInt(pid);
            } catch (NumberFormatException e) {
            Trace.traceError("Error parsing the agent's process ID: "+ pid);
            }
        }
        return selfPid;
    }



    /**
     * Created from Factory on first use and reused until stopSerializerNow clears it.
     */
    public ISerializer getSerializer(){
        if (serializer==null ) 
            {serializer = Factory.getSerializer();}
        return serializer;
    }


    /**
     * Clearing the field after stopNow makes the next getSerializer build a fresh serializer
     * instead of returning the stopped one.
     */
    public void stopSerializerNow(){
        if (serializer!=null) {
            serializer.stopNow();
            serializer=null;
        }
    }

    public void setPullPeriod(int p) {pullPeriod = p;}

    /**
     * The default is written back into pullPeriod, so later changes to PULL_PERIOD_DEFAULT have no
     * effect unless setPullPeriod(-1) is called first.
     */
    public int getPullPeriod() {
        if (pullPeriod == -1) {
            pullPeriod = PULL_PERIOD_DEFAULT;
        }
        return pullPeriod;
    }

    public void setMaxPullRequest(int m) {maxPullRequest = m;}

    public int getMaxPullRequest() {return maxPullRequest;}

    /**
     * Linear scan with equals; a duplicate is logged as a warning and not added.
     */
    public void addServer(IMonitoringPullSource s) {
        for (IMonitoringPullSource si : serverList) {
            if (si.equals(s)) {
                logger.warn("Server already referenced: " + s);
                return;
            }
        }
        logger.info("Registering server for monitoring: " + s);
        serverList.add(s);
    }

    public void setModeName(String m) {
        modeName = m;
    }

    public String getModeName() {
        return modeName;
    }

    public void setModeMessage(String m) {
        modeMessage = m;
    }

    public String getModeMessage() {
        return modeMessage;
    }

    public void setShutdownStatus(String s) {
        shutdownStatus = s;
    }

    public String getShutdownStatus() {
        return shutdownStatus;
    }

    /**
     * new File does not check that the path exists; only a failure building the File, such as a
     * null path, is turned into a Failure with INVALID_CONFIGURATION.
     */
    public void setOutputFile(String path) {
        try {
            outputFile = new File(path);
        } catch (Throwable e) {
            throw new Failure("Invalid output file path: " + path, Failure.INVALID_CONFIGURATION, e);
        }
    }

    public File getOutputFile() {
        return outputFile;
    }
 
    public void setOutputFileMaxSize(int maxSize) {
        outputFileMaxSize = maxSize;
    }

    public int getOutputFileMaxSize() {
        if (outputFileMaxSize == -1) {
            outputFileMaxSize = LOG_MAX_SIZE_DEFAULT;
        }
        return outputFileMaxSize;
    }
    
    
    
    /**
     * Same handling as setOutputFile: the file's existence is not checked here.
     */
    public void setConfigFile(String path) {
        try {
            configFile = new File(path);
            
        } catch (Throwable e) {
        	throw new Failure("Invalid configuration file path: " + path, Failure.INVALID_CONFIGURATION, e);
        }
    }

    public File getConfigFile() {
        return configFile;
    }

    public void setCloudEAVType(String s) {
        logger.debug("EAV type set to {}",s);
        cloudType = s;
    }

    public String getCloudEAVType() {
        return cloudType;
    }

    public void setCloudEAVProperties(String s) {
        cloudProps = s;
    }

    public String getCloudEAVProperties() {
        return cloudProps;
    }


    public String getTenantID(){
        return tenantID;
    }
    public void setTenantID(String Id){
        tenantID=Id;
    }

    public String getPodID(){
        return podID;
    }
    public void setPodId(String Id){
        podID=Id;
    }
    public void setPidPath(String path) {
        pidPath = path;
    }

    public String getPidPath() {
        return pidPath;
    }

    public long getAgentStartDate() { 
        return agentStartDate;
    }
    
    protected boolean eventsSerializedAsJMX=false ;
    
    public void setEventsSerializedAsJMX(boolean p) {
    	eventsSerializedAsJMX=p;
    }
    
    /**
     * Topic name logged as the default for Kafka serialization; it stays "main" until changed.
     */
    protected String defaultTopicName = "main";
    public void setDefaultTopicName(String s) {
    	logger.debug("using \""+s+"\" as default topic for kafka serialization");
    	defaultTopicName=s;
    }
    
    public String getDefaultTopicName() {return defaultTopicName;}
    
    public boolean eventsSerializedAsJMX() { 
        return eventsSerializedAsJMX;
    }

    /**
     * All entries are appended on a single line, separated by spaces. Because getOutputFileMaxSize
     * replaces -1 with LOG_MAX_SIZE_DEFAULT, an unset size is shown as 1024 rather than as not
     * configured.
     */
    @Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("Agent configuration:");
		if (getMaxPullRequest() != -1) {
			builder.append("  Maximum number of pull requests: "+ Integer.toString(getMaxPullRequest()));
		}
		Thematic[] thematicList = Thematic.getThematicList();
    	builder.append("  Activated thematic: ");
    	for (int i=0; i < thematicList.length;i++) {
    		Thematic thematic = thematicList[i];
			builder.append("    "+ thematic.getName() + ": " +thematic.isActive());
    	}
    	Severity[] severityList = Severity.getSeverityList();
    	builder.append("  Activated severity: ");
    	for (int i=0; i < severityList.length;i++) {
    		Severity severity = severityList[i];
    		builder.append("    "+ severity.getName() + ": " + severity.isActive());
    	}
		builder.append("  Output file: " + ((getOutputFile() != null) ? getOutputFile().getAbsolutePath() : "not configured"));
		builder.append("  Output file max size (in MB): " + ((getOutputFileMaxSize() != -1) ? Integer.toString(getOutputFileMaxSize()) : "not configured"));
		
		if (getCloudEAVType() != null) {
			builder.append("  Cloud EAV storage type: "+ getCloudEAVType());
		}
		if (getCloudEAVProperties() != null) {
			builder.append("  Cloud EAV properties string: "+ getCloudEAVProperties());
		}
		return builder.toString();
	}


	public File getStatusFile() {
		return new File(dumpFile );
	}

	private  Properties paasProps = null;
    public void setPaaSProps(Properties aPaaSProps){
    	paasProps = aPaaSProps;
    }
	/**
	 * Without setPaaSProps the file is read again on every call, since readPaaSProps does not
	 * store its result.
	 */
	public  Properties getPaaSProps(){
		if (paasProps == null)
			return readPaaSProps();
		else
			return paasProps;

	}

	/**
	 * Returns null when the file cannot be opened; if loading fails after opening, the partly
	 * filled Properties is returned. Errors are logged, not thrown.
	 */
	private Properties readPaaSProps(){
		Properties ret=null;
		Path  propsFilePath = getPaaSPropsFile();
		try ( InputStream is= Files.newInputStream(propsFilePath)){
			ret = new Properties();
			ret.load(is);
		} catch (IOException e ) {
			logger.error("can't load file {}",propsFilePath,e);
		}
		return ret;
	}
	
	/**
	 * Lookup order: the PAASPROPS_PATH environment variable, then the system property of the same
	 * name, then a default chosen by the separator: '/' selects the Unix path, anything else the
	 * Windows one.
	 */
	public Path getPaaSPropsFile(){
		String paaSPropsPath = System.getenv("PAASPROPS_PATH");
		if(paaSPropsPath== null)
		 paaSPropsPath = System.getProperty("PAASPROPS_PATH");
		if(paaSPropsPath== null)
			paaSPropsPath = (File.separatorChar=='/'?"/etc/pod/supervision.yaml":"c:\\TEMP\\supervision.yaml");
		
		return Paths.get(paaSPropsPath);
	}
	
	private Path OAPath ;
	public void setOAPath(Path aPath) {
		OAPath = aPath;
	}
	public Path getOAPath() {
		return OAPath;
	}
}
