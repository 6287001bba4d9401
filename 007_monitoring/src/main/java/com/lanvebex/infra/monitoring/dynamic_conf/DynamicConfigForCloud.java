/*
 * A thread that, every 30 seconds, injects keys from the OA path into the keystore, re-reads the
 * configured probe instances and brings the factory's sources in line with them. Instances and
 * sources are matched by instance id. Ids with no source become new sources, sources whose id is
 * gone are deleted, and matching pairs whose subject, name, condition, period or parameters differ
 * are rebuilt. DynamicConfigImplemetation makes each change on the extraSources vector.
 * startDynamicProbeInjectorForCloud fills parsedPIs, which the three comparison methods read, so
 * they must run after it.
 */
package com.lanvebex.infra.monitoring.dynamic_conf;

import com.lanvebex.infra.monitoring.OAProbeInstancesParser;
import com.lanvebex.infra.monitoring.agent.Config;
import com.lanvebex.infra.monitoring.agent.MonitoringPullSource;
import com.lanvebex.infra.monitoring.configuration.ConfigurationManager;
import com.lanvebex.infra.monitoring.configuration.ProbeInstance;
import com.lanvebex.infra.monitoring.forcedrecheck.ForcePullFactory;
import com.lanvebex.infra.monitoring.probe.itf.IMonitoringPullSource;
import com.lanvebex.infra.monitoring.proxy.SerializerMonitoringPullSourceProxy;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DynamicConfigForCloud extends Thread {

    /**
     * The logger carries the DynamicConfigImplemetation class name, so this thread's lines show
     * under that name.
     */
    private static final Logger logger = LoggerFactory.getLogger(DynamicConfigImplemetation.class);
    OAProbeInstancesParser oaParser;
    /**
     * Taken once from the factory at construction; the comparison methods read it, and the change
     * methods add to it and remove from it.
     */
    Vector<IMonitoringPullSource> extraSources;
    /**
     * Volatile so that a false set by another thread is seen; the loop then ends after the round
     * in progress.
     */
    public volatile boolean running = true;

    ForcePullFactory factory;
    /**
     * Null until startDynamicProbeInjectorForCloud has run, so the comparison methods would throw
     * a NullPointerException if called first.
     */
    List<ProbeInstance> parsedPIs;
    Path OApath;

    public DynamicConfigForCloud(ForcePullFactory factory) {
        Config cfg = Config.getInstance();
        OApath = cfg.getOAPath();
        oaParser = new OAProbeInstancesParser(OApath, cfg.getPaaSProps());
        this.factory = factory;

        extraSources = this.factory.getSources();

    }

    /**
     * The parser fills ConfigurationManager's probe instances, which are read back with
     * getProbeInstances.
     */
    void parseCfgProbeInstances() {
        oaParser.parseProbeInstances();
    }

    public void startDynamicKeystoreInjection() {
        logger.debug("Starting keystore injection...");
        DynamicKeystoreInjection keystoreInjection = new DynamicKeystoreInjection();
        keystoreInjection.getAndInjectNewKeys(OApath);
        logger.debug("Finished keystore injection...");
    }

    public void startDynamicProbeInjectorForCloud() {
        logger.debug("Starting Dynamic configuration injection...");
        // Clearing first means the list read back holds only the instances parsed in this round.
        ConfigurationManager.getInstance().rmAllInstances();
        parseCfgProbeInstances();
        parsedPIs = ConfigurationManager.getInstance().getProbeInstances();

        // Each list is computed after the step before it has changed extraSources: deletions
        // first, then additions, then updates. Each step creates its own
        // DynamicConfigImplemetation on the same factory and runs only when its list is not empty.
        List<IMonitoringPullSource> delProbes = deletedSources();
        if (delProbes.size() != 0) {
            DynamicConfigImplemetation deleteProbes = new DynamicConfigImplemetation(factory);
            deleteProbes.deleteProbesForCloud(delProbes, extraSources);
        }

        List<ProbeInstance> newProbes = newProbeIntances();
        if (newProbes.size() != 0) {
            DynamicConfigImplemetation setProbes = new DynamicConfigImplemetation(factory);
            setProbes.setProbesForCloud(newProbes, extraSources);
        }

        List<ProbeInstance> updateProbes = updatedProbeIntances();
        if (updateProbes.size() != 0) {

            DynamicConfigImplemetation probeUpdater = new DynamicConfigImplemetation(factory);
            probeUpdater.updateProbesForCloud(updateProbes, extraSources);
        }
        logger.debug("Finished Dynamic configuration injection...");
    }

    public void run() {
        logger.info("::::: Dynamic Configuration mode :::::");
        // An interrupt or a runtime failure of one round is logged and the loop goes on.
        while (running) {
            try {

                // The sleep comes first, so the first round starts 30 seconds after the thread
                // does. An Error is not caught and ends the thread.
                Thread.sleep(30000);
                startDynamicKeystoreInjection();
                startDynamicProbeInjectorForCloud();
            } catch (InterruptedException | RuntimeException e) {
                logger.error("Error in dynamic configuration injection for cloud", e);
            }
        }
    }

    /**
     * Returns the parsed instances whose id matches no source's instance name; e.g. parsed a and b
     * against sources a and c gives b. The flag turns true when a match is found, so an instance
     * is added only while it stays false. Any source that is not a MonitoringPullSource is cast to
     * SerializerMonitoringPullSourceProxy, and any other type would throw ClassCastException.
     */
    List<ProbeInstance> newProbeIntances() {

        List<ProbeInstance> newInstances = new ArrayList<ProbeInstance>();

        /*
        for each parsed instance if its instance id is found in existing Sources then don't add it to the 
        new probe list.
         */
        for (ProbeInstance p : parsedPIs) {
            boolean isNewInstance = false;
            String parsedId = p.getInstanceId();
            for (IMonitoringPullSource i : extraSources) {

                if (i instanceof MonitoringPullSource) {
                    String instanceID = (((MonitoringPullSource) i).getInstanceName());
                    if (parsedId.equals(instanceID)) {
                        isNewInstance = true;
                        break;
                    }
                } else {
                    String instanceID = (((SerializerMonitoringPullSourceProxy) i).getInstanceName());
                    if (parsedId.equals(instanceID)) {
                        isNewInstance = true;
                        break;
                    }
                }

            }
            if (!isNewInstance) {
                newInstances.add(p);
            }
        }
        logger.debug("Total parsed Probe instances: {} New Probe instances: {}", parsedPIs.size(), newInstances.size());
        return newInstances;
    }

    /**
     * Only parsed instances that have a source with the same instance name can be returned. The
     * first such source is checked with isProbeUpdated, and instances with no source are left to
     * newProbeIntances.
     */
    public List<ProbeInstance> updatedProbeIntances() {

        List<ProbeInstance> updatedInstances = new ArrayList<ProbeInstance>();

        /*
        For each parsed instance, retrive the corresponding Source with the same id,
        then compare parameters with the parsed ones,
        if it is matched and the parsed parameter is different from the source parameter,
        then update it.
         */
        for (ProbeInstance p : parsedPIs) { // Parsed Probe instances
            String parsedId = p.getInstanceId();
            boolean updateProbe = false;
            for (IMonitoringPullSource i : extraSources) {

                if (i instanceof MonitoringPullSource) {
                    MonitoringPullSource mPullSource = (MonitoringPullSource) i;
                    String instanceID = mPullSource.getInstanceName();
                    if (parsedId.equals(instanceID)) {
                        updateProbe = isProbeUpdated(mPullSource, p);
                        break;
                    }
                } else {
                    SerializerMonitoringPullSourceProxy cpProxy = (SerializerMonitoringPullSourceProxy) i;
                    String instanceID = (cpProxy.getInstanceName());
                    if (parsedId.equals(instanceID)) {
                        updateProbe = isProbeUpdated(cpProxy, p);
                        break;
                    }
                }
            }
            if (updateProbe) {
                updatedInstances.add(p);
            }
        }
        logger.debug("Total parsed Probe instances: {} Updated Probe instances: {}", parsedPIs.size(), updatedInstances.size());
        return updatedInstances;
    }

    /*
     Returns the Sources whose instance id no longer appears among the parsed probe instances,
     so that they can be deleted.
     */
    public List<IMonitoringPullSource> deletedSources() {
        List<IMonitoringPullSource> deletedSources = new ArrayList<IMonitoringPullSource>();

        // This block only logs both lists at trace level and changes nothing.
        if (logger.isTraceEnabled()) {
            for (IMonitoringPullSource s : extraSources) {

                if (s instanceof MonitoringPullSource) {
                    MonitoringPullSource mPullSource = (MonitoringPullSource) s;
                    logger.trace("MonitoringPullSource: {} {} {}", mPullSource.getPullSourceName(), mPullSource.getSubject(), mPullSource.getInstanceName());

                } else {
                    SerializerMonitoringPullSourceProxy cpProxy = (SerializerMonitoringPullSourceProxy) s;
                    logger.trace("SerializerMonitoringPullSourceProxy: {} {} {}", cpProxy.getProbeName(), cpProxy.getSubject(), cpProxy.getInstanceName());
                }

            }

            logger.trace("Parsed Probe instances are:");
            for (ProbeInstance s : parsedPIs) {
                {
                    logger.trace("ProbeInstance: {} {} {}", s.getName(), s.getSubject(), s.getInstanceId());
                }

            }
        }

        for (IMonitoringPullSource s : extraSources) {
            // Sources without an instance name are never deleted
            if (s.getInstanceName() == null) {
                continue;
            }

            // Stays true unless some parsed id equals the source's instance name; e.g. sources a,
            // b and one with no name, against parsed a, give only b.
            boolean extraSource = true;

            if (s instanceof MonitoringPullSource) {
                MonitoringPullSource mPullSource = (MonitoringPullSource) s;
                for (ProbeInstance p : parsedPIs) {
                    if (p.getInstanceId().equals(mPullSource.getInstanceName())) {
                        extraSource = false;
                        break;
                    }
                }
            } else {
                SerializerMonitoringPullSourceProxy cpProxy = (SerializerMonitoringPullSourceProxy) s;
                for (ProbeInstance p : parsedPIs) {
                    if (p.getInstanceId().equals(cpProxy.getInstanceName())) {
                        extraSource = false;
                        break;
                    }
                }
            }

            if (extraSource) {
                deletedSources.add(s);
            }
        }
        logger.debug("Total parsed Probe instances: {} Deleted Probe instances: {}", parsedPIs.size(), deletedSources.size());
        return deletedSources;
    }

    /**
     * Picks the comparison by type; a source that is not a MonitoringPullSource must be a
     * SerializerMonitoringPullSourceProxy.
     */
    private boolean isProbeUpdated(IMonitoringPullSource source, ProbeInstance pi) {
        if (source instanceof MonitoringPullSource) {
            return isMSourceUpdated((MonitoringPullSource) source, pi);
        } else {
            return isProxySourceUpdated((SerializerMonitoringPullSourceProxy) source, pi);
        }
    }

    /**
     * Returns true at the first difference found, checking subject, name, condition, period, the
     * count of parameter names, then each name and value. It returns false only when all of them
     * agree.
     */
    private boolean isMSourceUpdated(MonitoringPullSource source, ProbeInstance pr) {

        if (!source.getSubject().equals(pr.getSubject())) {
            return true;
        }

        if (!source.getPullSourceName().equals(pr.getName())) {
            return true;
        }

        if (!source.getCondition().equals(pr.getCondition())) {
            return true;
        }

        // The source's period is divided by 1000 before the comparison, e.g. a source period of
        // 60000 matches a parsed period of 60.
        if ((source.getPeriod() / 1000) != pr.getPeriod()) {
            return true;
        }

        String[] sourceParamNames = source.getParametersNames();
        String[] probeParamNames = pr.getParameterNames().stream().toArray(String[]::new);

        // Sorting both arrays lets names be compared by position whatever their order; e.g. {b, a}
        // and {a, b} both become {a, b}.
        Arrays.sort(sourceParamNames);
        Arrays.sort(probeParamNames);

        logger.debug("Instance name: {} Original param size: {} Updated param size: {}", source.getInstanceName(), sourceParamNames.length, probeParamNames.length);
        if (sourceParamNames.length != probeParamNames.length) {
            return true;
        }

        for (int i = 0; i < probeParamNames.length; i++) {
            if (!sourceParamNames[i].equals(probeParamNames[i])) {
                logger.debug("Param names are different: Original: {} Update:{}", sourceParamNames[i], probeParamNames[i]);
                return true;

            } else {
                String pName = probeParamNames[i];
                // The source's stored value is compared with the parsed instance's evaluated value
                // for the same name.
                if (!source.getParameter(pName).equals(pr.getEvaluatedParameter(pName))) {
                    logger.debug("Param values are different: Original: {} Update: {}", source.getParameter(pName), pr.getEvaluatedParameter(pName));
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Makes the same checks in the same order as isMSourceUpdated, reading the probe name and
     * parameter names through the proxy's own getters.
     */
    private boolean isProxySourceUpdated(SerializerMonitoringPullSourceProxy source, ProbeInstance pr) {

        if (!source.getSubject().equals(pr.getSubject())) {
            return true;
        }

        if (!source.getProbeName().equals(pr.getName())) {
            return true;
        }

        if (!source.getCondition().equals(pr.getCondition())) {
            return true;
        }

        if ((source.getPeriod() / 1000) != pr.getPeriod()) {
            return true;
        }

        String[] sourceParamNames = source.getParametersNamesString();
        String[] probeParamNames = pr.getParameterNames().stream().toArray(String[]::new);

        Arrays.sort(sourceParamNames);
        Arrays.sort(probeParamNames);

        logger.debug("Instance name: {} Original param size: {} Updated param size: {}", source.getInstanceName(), sourceParamNames.length, probeParamNames.length);
        if (sourceParamNames.length != probeParamNames.length) {
            return true;
        }

        for (int i = 0; i < probeParamNames.length; i++) {
            if (!sourceParamNames[i].equals(probeParamNames[i])) {
                logger.debug("Param names are different: Original: {} Update:{}", sourceParamNames[i], probeParamNames[i]);
                return true;

            } else {
                String pName = probeParamNames[i];
                if (!source.getParameter(pName).equals(pr.getEvaluatedParameter(pName))) {
                    logger.debug("Param values are different: Original: {} Update: {}", source.getParameter(pName), pr.getEvaluatedParameter(pName));
                    return true;
                }
            }
        }

        return false;
    }
}
