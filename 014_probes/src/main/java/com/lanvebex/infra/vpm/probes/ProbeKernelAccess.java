/*
 * Runs a health check on an ENOVIA server and reports it two ways: as a map of named status
 * entries and through the severity, message and alert getters. executeProbe resets that state and
 * first puts "not executed" under every status key. It then runs three checks in order: a second
 * logon with the credentials of the given context, an anonymous connection that in turn reads
 * seven server properties, and a disk search for a named XML file under resources/sidlproc. Each
 * failing step sets the alert flag and Fatal severity and writes "Failed" into the map. Calls on
 * one instance share this state, so the getters reflect only the latest run.
 */
package com.lanvebex.infra.vpm.probes;

import com.lanvebex.vplmsecurity.Initializer;
import com.lanvebex.vplmsecurity.PLMSecurityManager;
import com.matrixone.apps.domain.util.ContextUtil;
import com.matrixone.vplm.corecommands.VPLMLogon;
import com.matrixone.vplm.corecommands.VPLMPropertyMgt;

import java.io.File;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Hashtable;

import matrix.db.Context;
import matrix.util.MatrixException;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

/**
 * This probe checks the output of kernel client tests
 * 
 *
 */
public class ProbeKernelAccess implements IProbeComponent
{

    /**
     * Only two values are set in this class: "Information" after a reset, and "Fatal" as soon as
     * any check fails; within one run it never goes back.
     */
    private String severity = "Information";
    /**
     * Set true by any failing check; executeProbe also reads it to decide whether the connection
     * alert entry is added.
     */
    private boolean isAlert = false;
    /**
     * Collects failure texts across the checks of one run, each ending in a newline; the file
     * lookup steps replace it instead of appending to it.
     */
    private String message = "";
    /**
     * Session to probe; when it is null, executeProbe returns an empty map without running any
     * check.
     */
    private matrix.db.Context context = null;

	private static final XLogger	_log	= XLoggerFactory.getXLogger(ProbeKernelAccess.class);
	
    /**
     * Must run at the start of every probe, so that an alert, severity or message left by a
     * previous call does not carry into the new result.
     */
    private void ResetStatus()
    {
        this.severity= "Information";
        this.isAlert=false;
        this.message="";

    }


	/**
	 * 
	 * @param context context used to run the checks
	 * 
	 */
    public ProbeKernelAccess(matrix.db.Context context)
    {
        _log.entry(context);
        this.context = context;
    }

    @Override
    public HashMap<String,String> executeProbe() throws Exception
    {

        _log.entry();
        // Reset comes before anything else, because the checks only ever set the alert and append
        // to the message.
        ResetStatus();
        /* return value */
        HashMap<String,String> data = new HashMap<String,String>();

        //init
        if(context == null)
        {
            // The map is empty, not null, so the caller gets a result with no keys rather than the
            // "not executed" defaults.
            return data;
        }

        // Every key gets a default first, so the result always lists the full set of checks; a
        // check that never runs keeps "not executed", for example the property reads when the
        // anonymous connection fails.
        data.put("processor_status","not executed");
        data.put("Processor_msg","");
        data.put("anonymouscontext_status","not executed");
        data.put("anonymouscontext_msg","");
        data.put("physicalrepositoryid_status","not executed");
        data.put("serverversion_status","not executed");
        data.put("physicalrepositoryname_status","not executed");
        data.put("servercasesensitivity_status","not executed");
        data.put("fulltextsearchstate_status","not executed");
        data.put("serverinstalledtype_status","not executed");
        data.put("logindate_status","not executed");
        data.put("rtv_status","not executed");
        data.put("rtv_msg","");

        //test Process connection from outside
        if(checkContextWithinEnovia(data))
        {
            data.put("processor_status","Successful");
            data.put("Processor_msg","");
        }

        //test Anonymous connection
        if(checkAnonymousContext(data))
        {
            data.put("anonymouscontext_status","Successful");
            data.put("anonymouscontext_msg","");
        }

        // At this point isAlert reflects only the two connection checks, because the file lookup
        // has not run yet.
        if(isAlert)
        {
            data.put("Alert Criteria"," Impossible to create, use a context or read informations from server.");
        }

        // The file lookup runs even when the connection checks failed, since it needs no server
        // session.
        if(retrieveXMLDir(data,"Logon1Processor.XMLSidl"))
        {
            data.put("rtv_status","Successful");
            data.put("rtv_msg","");
        }
        else
        {
            // only when the RTV lookup failed, so a connection problem keeps its own text
            data.put("Alert Criteria"," RTV problem : file not found.");
        }

        return data;
    }

    /**
     * Proves that a second session can be opened with the credentials of the probed context. It
     * checks the existing context, logs on again through VPLMLogon, checks the new context and
     * disconnects it. Returns true only when that whole path succeeds; each failure writes
     * "Failed" and the accumulated message into data.
     */
    private boolean checkContextWithinEnovia(HashMap<String,String> data)
    {
        try
        {
            _log.entry();

            if( null == context)
            {
                // executeProbe already returns early on a null context, so this guard only matters
                // for other callers.
                return false;
            }

            // The security manager is built here only to read the preferred security context for
            // the logon below.
            PLMSecurityManager plmSecurityManager = new PLMSecurityManager( context);
            String sUser = context.getUser();
            String sPassword = context.getPassword();
            String sSecurityContext = plmSecurityManager.getPreferredSecurityContext();

            //test context validity
            if(false == context.checkContext() )
            {
                // The existing session is checked before a second logon is tried, so a dead
                // context is reported here rather than as a logon failure.
                _log.error("Check Context Failed");
                isAlert = true;
                severity = "Fatal";
                message += "Check Context Failed\n";
                data.put("processor_status","Failed");
                data.put("Processor_msg",message);
                return false;
            }

            //if ok then connect with loggon
            Hashtable<String, String> loginParams = new Hashtable<String, String> ();
            // Hashtable rejects null values, so missing credentials are left out of the map
            // instead of being put as null.
            if ( sUser != null )loginParams.put("user", sUser);
            if ( sPassword != null )loginParams.put("pwd", sPassword);
            if ( sSecurityContext != null )loginParams.put("securitycontext", sSecurityContext);
            // A null result counts as a failed logon; exceptions from the call go to the Throwable
            // handler below.
            Context contextFromLog = VPLMLogon.connect(loginParams);

            if (null == contextFromLog)
            {
                _log.error("Connection via Logon FAILED" );
                isAlert = true;
                severity = "Fatal";
                message += "Connection via Logon FAILED\n";
                data.put("processor_status","Failed");
                data.put("Processor_msg",message);
                return false;
            }

            if(contextFromLog.checkContext())
            {
                _log.info("Check via Logon Successful" );
                // The second session serves only as a test, so it is closed before returning.
                VPLMLogon.disconnect(contextFromLog);
                return true;
            }
            else
            {
                _log.error("Check via Logon FAILED" );
                isAlert = true;
                severity = "Fatal";
                message += "Check via Logon FAILED\n";
                data.put("processor_status","Failed");
                data.put("Processor_msg",message);
                return false;
            }
        }
        catch (Throwable exception)
        {
            // Any Throwable, including errors from the security manager or logon calls, becomes a
            // Failed status; a null exception message is appended as the text "null".
            _log.error("Failed to create context for establishing ENOVIA server connection: ");
            _log.catching(exception);

            isAlert = true;
            severity = "Fatal";
            message += exception.getMessage() +"\n";
            data.put("processor_status","Failed");
            data.put("Processor_msg",message);
            return false;
        }
    }


    /**
     * Checks that an anonymous session can be created, pushed as the current context, validated
     * and connected through the security manager; the server properties are read only once it is
     * connected. The result does not depend on the property reads, so it can be true while some
     * property keys say "Failed" and the alert is set.
     */
    private boolean checkAnonymousContext(HashMap<String,String> data)
    {
        try
        {
            _log.entry();
            // A null context is reported here as a creation failure; an exception is handled by
            // the catch at the end instead.
            Context myAnonCTX = Initializer.getAnonymousContext("");


            if(null == myAnonCTX)
            {
                _log.error("Context creation failed");
                isAlert = true;
                severity = "Fatal";
                message += "Context creation failed\n";
                data.put("anonymouscontext_status","Failed");
                data.put("anonymouscontext_msg",message);
                return false;
            }

            try
            {
                // A MatrixException from the push is reported with the same text as a null
                // context.
                ContextUtil.pushContext(myAnonCTX);
            }
            catch(MatrixException me)
            {
                _log.catching(me);
                isAlert = true;
                severity = "Fatal";
                message += "Context creation failed\n";
                data.put("anonymouscontext_status","Failed");
                data.put("anonymouscontext_msg",message);
                return false;
            }

            PLMSecurityManager plmSecurityManager = new PLMSecurityManager( myAnonCTX);

            //test context validity
            if(false == myAnonCTX.checkContext() )
            {

                _log.error("Check with Anonymous Context Failed");
                isAlert = true;
                severity = "Fatal";
                message += "Check with Anonymous Context Failed\n";
                data.put("anonymouscontext_status","Failed");
                data.put("anonymouscontext_msg",message);
                return false;
            }

            if (plmSecurityManager.connect(myAnonCTX))
            {
                _log.info("Connection with Anonymous Context Successful" );
                // Properties are read with the anonymous session while the security manager
                // connection is still open; disconnect comes afterwards.
                checkVPLMPropertyMgt(data,myAnonCTX);
                plmSecurityManager.disconnect();
                return true;
            }
            _log.error("Connection with Anonymous Context FAILED" );
            isAlert = true;
            severity = "Fatal";
            message += "Connection with Anonymous Context FAILED\n";
            data.put("anonymouscontext_status","Failed");
            data.put("anonymouscontext_msg",message);
            return false;
        }
        catch (Throwable exception)
        {
            _log.error("Failed to create context for establishing ENOVIA server connection: ");
            _log.catching(exception);

            isAlert = true;
            severity = "Fatal";
            message += exception.getMessage() +"\n";
            data.put("anonymouscontext_status","Failed");
            data.put("anonymouscontext_msg",message);
            return false;
        }
    }

    //test VPLMPropertyMgt clas connection
    private boolean checkVPLMPropertyMgt(HashMap<String,String> data, Context context)
    {

        //test VPLMPropertyMgt class calls
        boolean bRet = false;

        // Each of the seven getters is checked the same way: a null or empty value sets the alert,
        // Fatal severity and a "Failed" entry. The remaining getters still run, so one run can
        // report several failures.
        VPLMPropertyMgt vpmpm = new VPLMPropertyMgt(context);

        String rValue = vpmpm.getPhysicalRepositoryID();

        if((null != rValue) && (!rValue.equals("")))
        {
            // For the first five properties the server's own value is stored as the status, for
            // example the repository ID itself rather than "Successful".
            data.put("physicalrepositoryid_status",rValue);
        }
        else
        {
            //Set alert at that step.
            _log.error("Physical Repository ID is empty or null" );
            isAlert = true;
            severity = "Fatal";
            message += "Physical Repository ID is empty or null\n";
            data.put("physicalrepositoryid_status","Failed");
        }

        rValue = vpmpm.getServerVersion();
        if((null != rValue) && (!rValue.equals("")))
        {
            data.put("serverversion_status",rValue);
        }
        else
        {
            //Set alert at that step.
            _log.error("Server Version is empty or null" );
            isAlert = true;
            severity = "Fatal";
            message += "Server Version is empty or null\n";
            data.put("serverversion_status","Failed");
        }

        rValue = vpmpm.getPhysicalRepositoryName();
        if((null != rValue) && (!rValue.equals("")))
        {
            data.put("physicalrepositoryname_status",rValue);
        }
        else
        {
            //Set alert at that step.
            _log.error("Physical Repository Name is empty or null" );
            isAlert = true;
            severity = "Fatal";
            message += "\nPhysical Repository Name is empty or null\n";
            data.put("physicalrepositoryname_status","Failed");
        }

        rValue =  vpmpm.getServerCaseSensitivity();
        if((null != rValue) && (!rValue.equals("")))
        {
            data.put("servercasesensitivity_status",rValue);
        }
        else
        {
            //Set alert at that step.
            _log.error("Server CaseSensitivity is empty or null" );
            isAlert = true;
            severity = "Fatal";
            message += "Server CaseSensitivity is empty or null\n";
            data.put("servercasesensitivity_status","Failed");
        }

        rValue =   vpmpm.getFullTextSearchState();
        if((null != rValue) && (!rValue.equals("")))
        {
            data.put("fulltextsearchstate_status",rValue);
        }
        else
        {
            //Set alert at that step.
            _log.error("Full Text Search State is empty or null" );
            isAlert = true;
            severity = "Fatal";
            message += "Full Text Search State is empty or null\n";
            data.put("fulltextsearchstate_status","Failed");
        }

        rValue =  vpmpm.getServerInstalledType();
        if((null != rValue) && (!rValue.equals("")))
        {
            // For installed type and login date only "Successful" is stored, not the value read.
            data.put("serverinstalledtype_status","Successful");
        }
        else
        {
            //Set alert at that step.
            _log.error("Server Installed Type is empty or null" );
            isAlert = true;
            severity = "Fatal";
            message += "Server Installed Type is empty or null\n";
            data.put("serverinstalledtype_status","Failed");
        }

        rValue =  vpmpm.getLoginDate();
        if((null != rValue) && (!rValue.equals("")))
        {
            data.put("logindate_status","Successful");
        }
        else
        {
            //Set alert at that step.
            _log.error("Login Date is empty or null" );
            isAlert = true;
            severity = "Fatal";
            message += "Login Date is empty or null\n";
            data.put("logindate_status","Failed");
        }

        return bRet;
    }


    /**
     * Looks for the named file under a resources/sidlproc directory found near this class on disk,
     * matching every name case-insensitively. The search starts from this class file, or from its
     * jar when loaded from one, and climbs through parent directories. Each failure stores a fixed
     * message in place of the accumulated one.
     */
    private boolean retrieveXMLDir(HashMap<String,String> data, String file)
    {
        _log.entry();
        //init return values
        URL dirURL = ProbeKernelAccess.class.getResource(ProbeKernelAccess.class.getSimpleName()+".class");
        // With a class file on disk, resources is searched two levels below each ancestor; inside
        // a jar it is searched one level below (see containsFile).
        int searchLevel = 2;

        if(null == dirURL)
        {
            // Fallback start point when this class's own .class resource cannot be found.
            dirURL = ProbeKernelAccess.class.getResource("/../lib/");
            if(null == dirURL)
            {
                _log.error("[ProbeKernelAccess] Impossible to find root directory." );
                isAlert = true;
                severity = "Fatal";
                message = "[ProbeKernelAccess] Impossible to find root directory.";
                data.put("rtv_status","Failed");
                data.put("rtv_msg",message);
                return false;
            }
        }

        // A literal "+" in the path is protected as "%2B" first, because URLDecoder turns "+" into
        // a space; for example "/opt/a+b/lib" stays as it is instead of becoming "/opt/a b/lib".
        String root = URLDecoder.decode(dirURL.getFile().replace("+", "%2B"), StandardCharsets.UTF_8);
        // In a jar resource URL a "!" separates the jar path from the entry path, e.g.
        // "file:/opt/app/lib/p.jar!/com/x/P.class" yields "/opt/app/lib/p.jar" below.
        int index = root.indexOf("!");
        if(-1 != index)
        {
            // inside a jar: keep the jar path without the "file:" prefix
            root = root.substring(5,index);
            searchLevel = 1;
        }

        File sidlprocFile = null;
        File xmlSidlFile = null;
        File resourcesDir = null;
        File resFileCandidate = null;
        // The start is a file (the .class file or the jar). listFiles returns null for it, so the
        // first loop pass finds nothing and moves on to its parent.
        File rootFile = new File(root);

        int i=0;
        //walk up at most 5 levels looking for the 'resources' directory
        for(i=0; i<5 && null != rootFile && rootFile.exists(); i++)
        {
            resFileCandidate = containsFile(rootFile,"resources",searchLevel);
            if(null != resFileCandidate)
            {
                resourcesDir = resFileCandidate;
                break;
            }
            _log.info("Searching in dir : {}",rootFile.getName() );
            rootFile = rootFile.getParentFile();
        }

        // The loop also stops early when a parent is null or does not exist, so a null
        // resourcesDir is the real test; i >= 5 covers the five-step cap.
        if(i >= 5 || null == resourcesDir)
        {
            _log.error("[ProbeKernelAccess] Directory 'resources' not found." );
            isAlert = true;
            severity = "Fatal";
            message = "[ProbeKernelAccess] Directory 'resources' not found.";
            data.put("rtv_status","Failed");
            data.put("rtv_msg",message);
            return false;
        }

        //look for the sidlproc directory
        File lib[] = resourcesDir.listFiles();
        int size = (null == lib) ? 0 : lib.length;
        for(int j=0; j<size; j++)
        {
            if(lib[j].getName().equalsIgnoreCase("sidlproc"))
            {
                sidlprocFile = lib[j];
                break;
            }
        }
        if(null == sidlprocFile)
        {
            _log.error("[ProbeKernelAccess] Directory 'sidlproc' not found." );
            isAlert = true;
            severity = "Fatal";
            message = "[ProbeKernelAccess] Directory 'sidlproc' not found.";
            data.put("rtv_status","Failed");
            data.put("rtv_msg",message);
            return false;
        }

        lib = sidlprocFile.listFiles();
        size = (null == lib) ? 0 : lib.length;
        for(int k=0; k<size; k++)
        {
            if(lib[k].getName().equalsIgnoreCase(file))
            {
                xmlSidlFile = lib[k];
                break;
            }
        }
        if(null == xmlSidlFile)
        {
            _log.error("[ProbeKernelAccess] File '{}' not found.",file );
            isAlert = true;
            severity = "Fatal";
            message = "[ProbeKernelAccess] File '"+file+"' not found.";
            data.put("rtv_status","Failed");
            data.put("rtv_msg",message);
            return false;
        }
        else
        {
            return true;
        }
    }

    /**
     * Depth-limited search that returns the first entry called name (case-insensitive) exactly
     * level levels below rootDir: level 1 checks direct children, level 2 checks only
     * grandchildren, and shallower entries never match. Children are visited in listFiles order,
     * which is not sorted, so when several entries match, which one is returned is not fixed.
     */
    private static File containsFile(File rootDir,String name, int level)
    {
        File found = null;
        int childLevel = level-1;

        File lib[] = rootDir.listFiles();
        int size = (null == lib) ? 0 : lib.length;
        for(int j=0; j<size; j++)
        {
            // Above the target depth every child is descended into, files included; a file gives a
            // null listing and so no match.
            if(childLevel > 0)
            {
                found = containsFile(lib[j],name,childLevel);
                if(null != found)
                {
                    return found;
                }
            }
            else
            {
                if(lib[j].getName().equalsIgnoreCase(name))
                {
                    return lib[j];
                }
            }
        }
        return found;
    }


    @Override
    public String getMessage()
    {
            return this.message;
    }

    @Override
    public String getName()
    {
            // Fixed identifier; ProbeServer passes it to SourceFactory to build this component's
            // event source.
            return "enovia.vpm.dbaccess.component";
    }

    @Override
    public String getSeverity()
    {
            return this.severity;
    }

    @Override
    public String getThematic()
    {
            return "Availability";
    }

    @Override
    public boolean isAlert()
    {
            return isAlert;
    }

}
