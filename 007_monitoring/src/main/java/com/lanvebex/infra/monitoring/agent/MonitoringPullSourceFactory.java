/*
 * Finds the probe install folders once when the class loads, then reads every probe definition XML
 * under them. Each file is checked against the probe schema and becomes one template source, and
 * its option is registered with the dynamic configuration parser. Templates are then cloned into
 * instances, either from command-line values or from the configuration manager's probe instances.
 * The clones are built by reflection as Java probes or as the .NET proxy, and are registered with
 * Config. parseSourcesFromConfiguration must run first, since it creates extractedSources and
 * newSources and every later step reads them.
 */
package com.lanvebex.infra.monitoring.agent;

import com.lanvebex.infra.globbing.RunTimeViewConcatenationParser;
import com.lanvebex.infra.globbing.SpecialFilePath;
import com.lanvebex.infra.monitoring.configuration.ConfigurationManager;
import com.lanvebex.infra.monitoring.configuration.ProbeInstance;
import com.lanvebex.infra.monitoring.probe.itf.IMonitoringPullSource;
import com.lanvebex.infra.monitoring.util.FileUtility;
import com.lanvebex.infra.monitoring.util.ListingErrorHandler;
import com.lanvebex.infra.optionparsing.DynamicConfigurationParser;
import com.lanvebex.infra.optionparsing.MapWithOptionalMultipleValues;
import com.matrixone.jsystem.xml.SAXReader;
import com.matrixone.jsystem.xml.ValidationType;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.namespace.QName;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * MonitoringPullSourceFactory class can  be extended to implement custom behavior
 */

public class MonitoringPullSourceFactory {

    private static final Logger _logger = LoggerFactory.getLogger(MonitoringPullSourceFactory.class);

    /**
     * Replaced on every call to parse(String, InputStream, ...), so it holds the errors of the
     * most recent file only; handleParsingErrors reads it.
     */
    ListingErrorHandler listingErrorHandler;
    /**
     * Target of the parse in progress: set at the start of parse(String, ...), handed to the
     * content handler and returned on success.
     */
    protected MonitoringPullSource source;
    /**
     * File name without its directory, set by parse(File, ...); the stream overload does not set
     * it, so a direct stream parse sees the name left by the previous file.
     */
    protected String xmlConfName;
    /**
     * Handed to every content handler; the factory itself only reads it, looking up each
     * template's option by the template object.
     */
    protected Map<MonitoringPullSource, Option> options = new HashMap<>();

    /**
     * Returns null when no option was recorded for this key.
     */
    public Option getOption(MonitoringPullSource source){
        return options.get(source);
    };

    protected MonitoringAgentDynamicConfigurationParser dynamicConfigurationParser = null;
    /**
     * Lets a caller supply its own parser, so the options registered here land in that parser.
     */
    public MonitoringPullSourceFactory(MonitoringAgentDynamicConfigurationParser dynamicConfigurationParser) {
        this.dynamicConfigurationParser = dynamicConfigurationParser;
    }
    public MonitoringPullSourceFactory() {
       // Default parser is built with the agent version returned by Main.getVersion().
       this.dynamicConfigurationParser = new MonitoringAgentDynamicConfigurationParser(com.lanvebex.infra.monitoring.Main.getVersion());
    }

    
    /**
     * Instances cloned from templates: reset by parseSourcesFromConfiguration, appended by
     * parseMonitoringOption and addProbeInstancesUsingCfg, turned into runnable probes by
     * addSources.
     */
    List<MonitoringPullSource> newSources = null;
    /**
     * Templates, one per distinct pull source name; the first file parsed with a given name wins.
     */
    List<MonitoringPullSource> extractedSources = null;

    /**
     * Set only through init or the setters: probesRoot stays a plain path, while probesDllPath and
     * xsdPath hold file URLs.
     */
    static String probesRoot;
    static String probesDllPath;
    static String xsdPath;

    /**
     * Linear scan by pull source name; a null name never matches, so a source without a name is
     * never rejected as a duplicate.
     */
    protected boolean extractedSourcesContain(String instanceName) {
        if (instanceName == null)
            return false;
        if (extractedSources != null) {
            for (MonitoringPullSource src : extractedSources) {
                if (instanceName.equals(src.getPullSourceName()))
                    return true;
            }
        }
        return false;
    }

    /**
     * A new handler per parse, protected so a subclass can supply its own handler class.
     */
    protected MonitoringPullSourceContentHandler getContentHandler() {
        return new MonitoringPullSourceContentHandler(source, xmlConfName, options);
    }
    static String fileSeparator = java.io.File.separator;

    protected static boolean tryAndInitBasedOnJarPath() {
        // Code source
        // decoded, so an install folder whose name holds a space or another escaped character is found
        String path = FileUtility.getCodeSourcePath(MonitoringPullSourceFactory.class);
        // like : /C:/Monitoring/MonitoringAgent/docs/MonitoringAgent.jar or /opt/DassaultSystemes/CATEngine/docs/MonitoringAgent.jar

        if (path != null) {
            // Example: /opt/X/docs/MonitoringAgent.jar splits into "/opt/X" and
            // "MonitoringAgent.jar", giving prefix /opt/X. A path with no "/docs/", or with it
            // twice, gives a length other than 2 and this attempt fails.
            String[] p = path.split("/docs/");
            if (p.length == 2) {
                init(p[0]);
                return true;
            }
        }
        _logger.warn("init via jar path: wrong jar path: " + path);
        return false;
    }

    protected static boolean tryAndInitBasedOnCATInstallPath() {
        // A system property takes precedence over the environment variable of the same name.
        String catInstallPath = System.getProperty("CATInstallPath");
        if (catInstallPath == null)
            catInstallPath = System.getenv("CATInstallPath");
        if (catInstallPath != null) {
            init(catInstallPath);
            return true;
        }
        _logger.warn("init via CATInstallPath: CATInstallPath is " + catInstallPath);
        return false;
    }

    /**
     * Tries the jar location first, then CATInstallPath; if both fail, the static paths stay unset
     * and only an error is logged.
     */
    protected static void init() {
        // try to guess the install path based on the class we are running
        if (tryAndInitBasedOnJarPath())
            return;
        // conventional option
        if (tryAndInitBasedOnCATInstallPath())
            return;

        _logger.error("MonitoringPullSourceFactory: init failed");
    }

    /**
     * Example on Unix with prefix /opt/X: /opt/X/resources/monitoring/probes,
     * /opt/X/resources/monitoring/probe.xsd and /opt/X/code/clr, in that order, which init reads
     * by index 0, 1 and 2.
     */
    public static String[] getProbesPaths(String prefix) {
        // "/resources/monitoring/probes"
        String resourcesPath = prefix + fileSeparator + "resources" + fileSeparator + "monitoring"; // where to look for probe definitions
        String dbcPath = prefix + fileSeparator + "code" + fileSeparator + "clr"; // where dotnet probe code is located
        return new String[] { resourcesPath + fileSeparator + "probes", resourcesPath + fileSeparator + "probe.xsd", dbcPath };
    }

    public static void init(String prefix) {
        String[] paths = getProbesPaths(prefix);
        setProbesRoot(paths[0]);
        setXSDPath(paths[1]);
        setProbesDllPath(paths[2]);
    
    }

    public static void setProbesRoot(String path) {
        probesRoot = path;
    }

    public static String getProbesRoot() {
        return probesRoot;
    }
    /**
     * File.toURI gives an absolute, escaped file URL; if that cannot become a URL, the fallback
     * joins "file:/" with the path after turning separators into slashes.
     */
    public static void setProbesDllPath(String path) {
        try {
            probesDllPath =  new java.io.File(path).toURI().toURL().toString();
        } catch (MalformedURLException e) {
            _logger.error("problem with monitoring probes DLL path",e);
            probesDllPath = "file:/"+path.replace(File.separator,"/");
        }
        _logger.debug("DLL Path (as a URL) is " + probesDllPath);
    }
    public static String getProbesDllPath() {
        return probesDllPath;
    }
    public static void setXSDPath(String path) {
        try {
            // The URL string becomes the schema QName that each parse preloads.
            xsdPath =  new java.io.File(path).toURI().toURL().toString();
        } catch (MalformedURLException e) {
            _logger.error("problem with monitoring probes xsd path",e);
            xsdPath = "file:/"+path.replace(File.separator,"/");
        }
        _logger.debug("XSD Path (as a URL) is " + xsdPath);
    }

    /**
     * The stream is opened in try-with-resources so it is closed on every path; xmlConfName is set
     * before delegating because the delegate creates the content handler that receives it. Returns
     * null when the file cannot be opened, read or validated.
     */
    public MonitoringPullSource parse(File file, MonitoringPullSource source) {
        try (FileInputStream stream = new FileInputStream(file)) {
            _logger.debug("MonitoringPullSourceFactory: parsing " + file.getPath());
            xmlConfName = file.getName();
            MonitoringPullSource src = parse(file.getAbsolutePath(), stream, source);
            if (src != null)
                _logger.debug(src.toString());
            return src;
        } catch (FileNotFoundException e) {
            _logger.error("XML probe definition File is not found : " + "{}", file.getAbsolutePath());
        } catch (IOException e) {
            _logger.error("Couldn't read XML probe definition File : " + "{}", file.getAbsolutePath());
        }
        return null;
    }

 
    /**
     * A fresh SAXReader per call validates against the preloaded probe schema. Because source,
     * xmlConfName and listingErrorHandler are instance fields, one factory handles one parse at a
     * time.
     */
    public MonitoringPullSource parse(String fileName, InputStream is, MonitoringPullSource source) {
        this.source = source;
        try {
            SAXReader saxReader = new SAXReader();
            // Associate the probe schema with the definition file
            saxReader.preloadSchemas(new QName[] { new QName(xsdPath) });
            saxReader.setValidationType(ValidationType.XSD);

            // Validation errors are collected by this handler, so they are checked after parsing
            // rather than caught.
            listingErrorHandler = new ListingErrorHandler();
            saxReader.setErrorHandler(listingErrorHandler);

            MonitoringPullSourceContentHandler contentHandler = getContentHandler();
            saxReader.setContentHandler(contentHandler);

            // A failure raised as SAXException is handled by the catch below and logged as a
            // validation failure.
            saxReader.parse(is);

            // Any recorded error rejects the whole file before doFinal runs, so a partly valid
            // definition never yields a source.
            if (listingErrorHandler.hasExceptions()) {
                handleParsingErrors(fileName);
                return null;
            }
            contentHandler.doFinal();

            // getName is read from the caller's object, the same one this.source points to; a
            // definition without a name gets the handler's defaults.
            if (source.getName() == null)
                contentHandler.injectDefault();

            return this.source;
        } catch (SAXException e) {
            _logger.error("*************** PROBE DEFINITION XML VALIDATION FAILED ***************");
            _logger.error("Couldn't parse XML probe definition file {} because of SAXException.", fileName);
            _logger.error("{}", e.getMessage());
            _logger.error("************* ************* ************* ************* **************");
        } catch (IOException e) {
            _logger.error("Couldn't parse XML probe definition file {} because of IOException", fileName);
        }
        return null;
    }

    /**
     * Requires at least one recorded exception: get(0) would fail on an empty list. Only the first
     * error and its line are reported.
     */
    public void handleParsingErrors(String fileName) {
        SAXParseException exception = listingErrorHandler.getParseExceptions().get(0);
        String errorMessage = "At Line=" + exception.getLineNumber() + ": " + exception.getMessage();
        _logger.error("*************** PROBE DEFINITION XML VALIDATION FAILED ***************");
        _logger.error("Probe definition file {}", fileName);
        _logger.error(errorMessage);
        _logger.error("************* ************* ************* ************* **************");
    }

    public ListingErrorHandler getListingErrorHandler() {
        return listingErrorHandler;
    }


    public List<MonitoringPullSource> getSourcesExtractedFromConfiguration() {
        return extractedSources;
    }

    /**
     * Gets "-name" and "-shortName" for each registered option; a null short name is added as
     * "-null".
     */
    List<String> monitoringPullSourcesOptionsNames = new ArrayList<>();

    static {
        // Runs when the class loads, before any constructor, so the static paths are already set
        // when an instance parses.
        init(); // this initializes the probes directory and paths
    }

    /**
     * Parses the probe definition files found under the probes root.
     */
    public void parseSourcesFromConfiguration() {
        // Both lists are recreated first, so a second call discards earlier templates and
        // instances; when the root is missing they stay empty and share is not called.
        final File probeRootDir = new File(probesRoot);
        newSources = new ArrayList<MonitoringPullSource>();
        extractedSources = new ArrayList<MonitoringPullSource>();
        if (!probeRootDir.exists()) {
            _logger.warn("parseSourcesFromConfiguration: probeRootDir (" + probesRoot + ") does not exist");
            return;
        }

        String fileSeparator = java.io.File.separator;
        // Four levels up from probes (monitoring, resources, prefix) reaches the parent of the
        // install folder, which is searched for the relative path resources/monitoring/probes.
        String monitoringAgent = probesRoot + fileSeparator + ".." + fileSeparator + ".." + fileSeparator + ".." + fileSeparator + "..";
        
        // A static hook, in place only while this scan runs and cleared after the loop, so files
        // that do not match the pattern are logged as warnings.
        SpecialFilePath.ifFileDontMatchAction = new SpecialFilePath.IfFileDontMatchAction() {
            @Override
            public void apply(String fileName, String clazz) {
                _logger.warn("{} file in probe directory does not match {}", fileName, clazz);
            }
        };
        RunTimeViewConcatenationParser rte = new RunTimeViewConcatenationParser("*.xml", new String[] { "resources" + fileSeparator + "monitoring" + fileSeparator + "probes" });
        File[] probeFiles = rte.parseFiles(monitoringAgent);
        _logger.debug("concatenation:" + monitoringAgent);
        _logger.debug("No  of probe's Files scanned : " + probeFiles.length);
        // Each file is parsed into a fresh template; the order returned by parseFiles decides
        // which of two same-named definitions is kept.
        for (File probeConf : probeFiles) {
            try {
                MonitoringPullSource src = parse(probeConf, new MonitoringPullSource());
                if (src != null) {
                    if (extractedSourcesContain(src.getPullSourceName())) {
                        _logger.warn("parseSourcesFromConfiguration: parsing " + probeConf.getPath() + ": a source named " + src.getPullSourceName()
                                + " already exists, ignoring this one.");
                    } else {
                        extractedSources.add(src);

                        // Only an option with a name is registered with the parser and added to
                        // the names list.
                        Option option = options.get(src);
                        if (option != null && option.getName() != null) {
                            monitoringPullSourcesOptionsNames.add("-" + option.getName());
                            monitoringPullSourcesOptionsNames.add("-" + option.getShortName());
                            dynamicConfigurationParser.addMonitoringOption(option);
                        }

                    }
                }
            } catch (Exception e) {
                // Catching Exception keeps one failing file from stopping the scan of the rest.
                _logger.error("Problem while parsing probe configuration file " + probeConf.getAbsolutePath() + ": ", e);
            }
        }

        SpecialFilePath.ifFileDontMatchAction = null; // stop the warning
        // Runs once, after every option from the scan has been added to the parser.
        dynamicConfigurationParser.share();
    }

    public boolean parseArguments(String[] args) {
        // The position holder starts at 0.
        return parseArguments(args, new int[] { 0 });
    }

    /**
     * Shallow copy except that String[] values are copied, so editing an array in the copy leaves
     * the source map's arrays unchanged.
     */
    protected HashMap<String, Object> clone(HashMap<String, Object> src) {
        HashMap<String, Object> copy = new HashMap<String, Object>();
        for (Map.Entry<String, Object> entry : src.entrySet()) {
            Object obj = entry.getValue();
            if (obj instanceof String[]) {
                copy.put(entry.getKey(), ((String[]) obj).clone());
            } else {
                copy.put(entry.getKey(), obj);
            }
        }
        return copy;
    }

    /**
     * Clones the template and names both instance and subject after instancename. The type is
     * forced to "java", whatever the template's type. Null adds nothing and returns false. A
     * String goes to the first parameter, and any other value type adds the clone with no
     * parameters set.
     */
    protected boolean parseMonitoringOption(Object value, MonitoringPullSource am, String instancename) {
        MonitoringPullSource newSource = am.clone();
        newSource.setInstanceName(instancename);
        newSource.setSubject(instancename);
        newSource.setImplementationType("java");
        String mainkey = null;
        if (value == null)
            return false;
        if (value instanceof String[]) {
            int inp = 0;
            // here we do not support switches so do not test if "true" like strings
            // we get multi parameters
            int count = 0;
            boolean conflict = false;
            // The i-th array element goes to the i-th option parameter. Example with parameters
            // [host, port]: {"h", null} adds a source with port null; {null, "80"} sets conflict;
            // {null, null} makes count equal size. The last two return false, as does an empty
            // parameter list, since count 0 equals size 0.
            List<Parameter> params = options.get(am).getParameters();
            for (Parameter p : params) {
                mainkey = ((String[]) value)[inp++];
                if (mainkey == null) { // missing parameter value
                    count++;
                } else {
                    if (count > 0) {
                        conflict = true;
                    }
                }
                newSource.parameters.put(p.getName(), mainkey);
            }
            // if all parameter not found or a value follows a missing one we do nothing
            if (count == params.size()||conflict==true) {
                return false;
            }
        } else if (value instanceof String) {
            newSource.parameters.put(options.get(am).getParameters().get(0).getName(), (String) value);
        }
        if (_logger.isDebugEnabled()) _logger.debug(" addding source {} from parseMonitoringOption({},{},{})", newSource, value, am, instancename);
        newSources.add(newSource);
        return true;
    }
    /**
     * This method is for CLI
     */

    public boolean parseArguments(String[] args, int[] hold) {
        // The options reference is saved before parseCLI and put back afterwards, so the
        // command-line values stay in the parser only while sources are built here.
        int start = hold[0];
        boolean sourceFound = false;
        MapWithOptionalMultipleValues previousOptions = dynamicConfigurationParser.options;

        boolean parsed = dynamicConfigurationParser.parseCLI(args);
        // Shared with the CLI kind before the loop, then shared again after options are restored.
        dynamicConfigurationParser.share(DynamicConfigurationParser.ParserKind.CLI);

        for (MonitoringPullSource am : extractedSources) {
            // options.get(am) must be non-null for every template, or the lookup throws.
            String optionName = options.get(am).getName();

            // get matching instance names
            List<Object> computersNames = dynamicConfigurationParser.instancesNames.getMultiple(optionName);
            // Values pair with instance names by position. Example: names ["a", "b"] and three
            // values give instances "a", "b" and null.
            String[] arrayComputerNames = computersNames.toArray(new String[computersNames.size()]);
            if (_logger.isDebugEnabled())
                for (int ni = 0; ni < arrayComputerNames.length; ni++) {
                    _logger.debug("Probe Name:{},Implemetation class {},Intsance Name {}", optionName, am.getImplementationClass(), arrayComputerNames[ni]);
                }
            int instanceNameCount = 0;
            // get all options values (may be String or String[])
            List<Object> optionsForSource = dynamicConfigurationParser.options.getMultiple(optionName);

            for (Object entry : optionsForSource) {
                if (parseMonitoringOption(entry, am, getIfNotNull(arrayComputerNames, instanceNameCount++)))
                    sourceFound = true;
            }
        }

        dynamicConfigurationParser.options = previousOptions;
        dynamicConfigurationParser.share();

        if (!sourceFound)
            hold[0] = start;
        return parsed;
    }

     /**
      * Every active probe instance must match a template's option long name (not its short name).
      * Each match is cloned, filled with the instance's id, subject, condition and evaluated
      * parameters, and appended to newSources.
      */
     public void addProbeInstancesUsingCfg() {
        List<ProbeInstance> probeInstances = ConfigurationManager.getInstance().getProbeInstances();
        _logger.info("About to add {} probe instances from configuration manager", probeInstances.size());
        for (ProbeInstance probeInstance : ConfigurationManager.getInstance().getProbeInstances()) {
            if (probeInstance.isActive()) {
                String probeName = probeInstance.getName();
                boolean isOK = false;
                for (MonitoringPullSource am : extractedSources) {
                    String optionName = options.get(am).getName();
                    if (probeName.equals(optionName)) {
                        isOK = true;
                        MonitoringPullSource newSource = am.clone();                        
                        newSource.setInstanceName(probeInstance.getInstanceId());
                        newSource.setSubject(probeInstance.getSubject());
                        newSource.setCondition(probeInstance.getCondition());

                        for (String pName : probeInstance.getParameterNames()) {
                            String eParam = probeInstance.getEvaluatedParameter(pName);
                            newSource.parameters.put(pName, eParam);
                        }

                        // Only a positive period replaces the template's; jitter is always
                        // overwritten.
                        if (probeInstance.getPeriod()>0){
                            newSource.setPeriod(0,probeInstance.getPeriod(),0);
                        }
                        newSource.setJitter(probeInstance.getJitter());

                        newSources.add(newSource);
                        // The period is divided by 1000 for the log, so it is held in milliseconds
                        // (60000 logs as 60).
                        _logger.info("added MonitoringPullSource with instance name {}, subject {}, period {}s, unplug {} and jitter {}s", 
                             newSource.getInstanceName(), newSource.getSubject(),newSource.getPeriod()/1000,newSource.isUnpluggable(), newSource.getJitter());

                    }
                }
                if (!isOK) {
                    _logger.error("******************* MONITORING AGENT SHUTTING DOWN *******************\n"+
                    "Reasons:\n"+
                    "\t1. No matching probe definition found for probe name={}. Make sure that you have not used the probe's shortname. Only the value of <\\name> defined in your probe's XML OR Probe's XML definition file name must be used.\n"+
                    "\t2. Probe definition parsing failed for the probe {}.(In this case, see above parsing error)", probeName, probeName);
                    _logger.error("**********************************************************************");
                    // Stops the JVM with status 1 at the first unmatched active instance;
                    // instances after it are never processed.
                    System.exit(1);
                }
            }
        }
    }

    protected String getIfNotNull(String[] values, int index) {
        // Example: with a two-element array, index 2 returns null, as does a null array.
        return values == null ? null : ((values.length > index) ? values[index] : null);
    }

    public DynamicConfigurationParser getDynamicConfigurationParser() {
        return dynamicConfigurationParser;
    }

    /**
     * Builds the implementation class with its no-argument constructor, copies the configured
     * state into it with transfer, then runs initParameters. The class must extend
     * MonitoringPullSource for the casts to hold. On a reflection failure the configured source
     * itself is returned.
     */
    public IMonitoringPullSource forName(MonitoringPullSource newsource) {
        try {
            IMonitoringPullSource mps = (IMonitoringPullSource) (Class.forName(newsource.getImplementationClass())).newInstance();
                newsource.transfer((MonitoringPullSource) mps);
                ((MonitoringPullSource) mps).initParameters();
            return mps;
        } 
         catch (ClassNotFoundException | InstantiationException | IllegalAccessException  e) {
            _logger.error("error while generating an instance of " + newsource.getImplementationClass(), e);
        }

        return newsource;
    }
    public IMonitoringPullSource forNameDotnet(MonitoringPullSource newsource) {
        _logger.info("Found dotnet probe with class:{} and DLL:{}",newsource.getImplementationClass(),newsource.getImplementationExe());
        try {
            // Always the same proxy class, loaded by name at run time; the probe's own class and
            // DLL reach it only through transfer.
            IMonitoringPullSource mps = (IMonitoringPullSource) (Class.forName("com.lanvebex.infra.monitoring.dotnetbridge.MonitoringPullSourceDotnetProxy")).newInstance();
                newsource.transfer((MonitoringPullSource) mps);
                ((MonitoringPullSource) mps).initParameters();
            return mps;
        } 
         catch (ClassNotFoundException | InstantiationException | IllegalAccessException  e) {
            _logger.error("error while generating an instance of " + newsource.getImplementationClass(), e);
        }

        return newsource;
    }    
    /**
     * Types other than "java" and "dotnet" are dropped without a log entry.
     */
    public List<IMonitoringPullSource> forName(List<MonitoringPullSource> newsources) {
        List<IMonitoringPullSource> mps = new ArrayList<>();
        for (MonitoringPullSource newsource : newsources) {
            _logger.debug("NewSource {} parsing", newsource.getName());
            if (newsource.getImplementationType().equals("java")) {
                mps.add(forName(newsource));
            } else if (newsource.getImplementationType().equals("dotnet")) {
                mps.add(forNameDotnet(newsource));
            }
        }
        return mps;
    }



    /**
     * A null list is returned unchanged. Otherwise every entry in newSources is instantiated and
     * appended to the caller's list, which is returned.
     */
    public List<IMonitoringPullSource> addSources(List<IMonitoringPullSource> sources) {
        if (sources == null)
            return (sources);
        _logger.debug("  MonitoringPullSourceFactory.newSource.size()={}", newSources.size());
    
        List<IMonitoringPullSource> mps = forName(newSources);
        Config config = Config.getInstance();
        for (IMonitoringPullSource mp : mps) {
            // needKeyStore is ORed, so one probe that needs a key store sets it for the whole
            // agent.
            config.needKeyStore |= ((MonitoringPullSource) mp).needsKeyStore();
            if (((MonitoringPullSource) mp).getAddToConfig()) {
                config.addServer(mp);
            }
            sources.add(mp);
        }
        return sources;
    }

    /**
     * For each existing MonitoringPullSource, the first new entry with the same implementation
     * class is copied into the existing object and removed from mps, so mps keeps only sources
     * that are really new. Each existing source consumes at most one entry.
     */
    protected void updateExistingSources(List<IMonitoringPullSource> sources, List<IMonitoringPullSource> mps) {
        for (IMonitoringPullSource source : sources) {
            if (source instanceof MonitoringPullSource) {
                int i = 0;
                for (IMonitoringPullSource mp : mps) {
                    MonitoringPullSource pullSource = (MonitoringPullSource) mp;
                    if (pullSource.getImplementationClass().equals(source.getClass().getName())) {
                        _logger.debug("Updating existing source of class: " + source.getClass().getName());
                        pullSource.transfer((MonitoringPullSource) source);
                        // Removing by index inside the for-each is followed at once by break, so
                        // the iterator is not advanced after the list changes.
                        mps.remove(i);
                        break;
                    }
                    i++;
                }
            }
        }
    }
/**
 * Builds a runnable probe from a configured probe instance.
 */
    public IMonitoringPullSource toRunnableProbeInstance(ProbeInstance probeInstance) {

        // Same matching as addProbeInstancesUsingCfg, except that the first match is built and
        // registered with Config at once instead of being added to newSources.
        if (probeInstance.isActive()) {
            String probeDefName = probeInstance.getName();
            boolean isOk = false;
            for (MonitoringPullSource am : extractedSources) {
                String optionName = options.get(am).getName();
                _logger.trace("probeDefName: {}", optionName);
                if (probeDefName.equals(optionName)) {
                    isOk = true;
                    MonitoringPullSource newSource = am.clone();                        
                    newSource.setInstanceName(probeInstance.getInstanceId());
                    newSource.setSubject(probeInstance.getSubject());
                    newSource.setCondition(probeInstance.getCondition());

                    for (String pName : probeInstance.getParameterNames()) {
                        String eParam = probeInstance.getEvaluatedParameter(pName);
                        newSource.parameters.put(pName, eParam);
                    }


					if (probeInstance.getPeriod()>0){
                        newSource.setPeriod(0,probeInstance.getPeriod(),0);
                    }
                    newSource.setJitter(probeInstance.getJitter());

                    


                    IMonitoringPullSource runnableSource=null;
                    // Any type other than "dotnet" goes through forName, unlike forName(List),
                    // which drops unknown types.
                    if (newSource.getImplementationType().equals("dotnet")) {
                         runnableSource = forNameDotnet(newSource); // instanciate dotnet proxy 
                    } else {
                         runnableSource = forName(newSource);
                       
                    }
                    Config config = Config.getInstance();
                    config.needKeyStore |= ((MonitoringPullSource) runnableSource).needsKeyStore();
                    if (((MonitoringPullSource) runnableSource).getAddToConfig()) {
                        config.addServer(runnableSource);
                    }
                    _logger.info("added probe instance {} for probe name {} with subject {}",probeInstance.getInstanceId(),probeInstance.getName(),probeInstance.getSubject());
                    return runnableSource;
                }
            }
            // Called while the agent runs: an unknown probe is logged and null returned, the agent goes on.
            if (!isOk) {
                _logger.error("******************* PROBE INSTANCE NOT ADDED *******************\n"+
                "Reasons:\n"+
                "\t1. No matching probe definition found for probe name={}. Make sure that you have not used the probe's shortname. Only the value of <\\name> defined in your probe's XML OR Probe's XML definition file name must be used.\n"+
                "\t2. Probe definition parsing failed for the probe {}.(In this case, see above parsing error)", probeDefName, probeDefName);
                _logger.error("**********************************************************************");
            }
        }
        // Null for an inactive instance or one with no matching definition.
        return null;
    }
}
