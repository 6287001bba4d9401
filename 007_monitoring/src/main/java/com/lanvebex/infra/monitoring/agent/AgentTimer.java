/*
 * Schedules monitoring pull tasks on a java.util.Timer thread and counts how often they run. Each
 * Action is an inner TimerTask that initialize binds to this timer. Binding counts it in
 * actionsNumber, copies the timer's current serializer (wrapped in an InstanceNamedSerializer when
 * a subject is given) and then schedules it, so setSerializer must come before any add. A source's
 * period comes from Config in seconds, converted to milliseconds, unless the source carries its
 * own. Each Pull task is stored under the source's instance name for disableSource, and runNumber
 * over actionsNumber drives requestNumberReached.
 */
package com.lanvebex.infra.monitoring.agent;

import com.lanvebex.infra.monitoring.probe.itf.IMonitoringPullSource;
import com.lanvebex.infra.monitoring.probe.itf.ISerializer;
import com.lanvebex.infra.monitoring.proxy.SerializerMonitoringPullSourceProxy;

import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.joda.time.Duration;
import org.joda.time.format.PeriodFormat;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AgentTimer extends Timer {
    
    private static final Logger logger = LoggerFactory.getLogger(AgentTimer.class);
    
    /**
     * Incremented by every run of every action on this timer; getRequestNumber divides it by
     * actionsNumber.
     */
    protected int runNumber = 0;
    protected int actionsNumber = 0;
    /**
     * Static, so shared by all timers; when false the three-argument constructor returns before
     * setting a serializer or scheduling anything.
     */
    protected static boolean enabled = true;
    protected ISerializer serializer;
    /**
     * Keyed by source instance name; adding a second source with the same name replaces the entry,
     * so disableSource reaches only the task added last under that name.
     */
    protected HashMap<String,TimerTask> tasks = new HashMap<String,TimerTask>();
    
    
    /**
     * Non-static inner class, so each action must be created against an AgentTimer instance.
     */
    public abstract class Action extends TimerTask implements java.lang.Cloneable {
        long period = 0; //At construction, a task won't run periodically
        protected ISerializer serializer;
        protected AgentTimer timer;

        /**
         * A period of 0 gives a single run 500 ms later; otherwise the task runs at fixed rate
         * every period milliseconds, starting at once. A TimerTask can be scheduled only once, so
         * a second initialize on the same action throws IllegalStateException.
         */
        protected void init(Timer timer) {
            logger.debug("Scheduling at rate: {}", period);
            if (period==0) {
                //Launch on startup, but in a non blocking mode:
                timer.schedule(this, 500); //500ms for delay
            } else {
                timer.scheduleAtFixedRate(this, 0, period);
            }
        }
        
        /**
         * Copies the timer's serializer as it is at this moment, which is why setSerializer must
         * precede add.
         */
        protected void initializeMembers(AgentTimer t) {
            timer = t;
            timer.actionsNumber++;
            serializer = timer.serializer;
        }
        
        public void initialize(AgentTimer t) {
            initializeMembers(t);
            init(timer);
        }
        
        /**
         * The period must already be set, since InstanceNamedSerializer converts it to seconds
         * when it is built; the PullEvery constructors set it before initialize runs.
         */
        public void initialize(AgentTimer t, String subject) {
            initializeMembers(t);
            serializer = new InstanceNamedSerializer(serializer, subject, period);
            init(timer);
        }
        
        @Override
        public void run() {
            timer.runNumber++;
            act();
        }
        
        public abstract void act();
    }
    
    public abstract class DoOnStartup extends Action {
    }
    
    public abstract class DoEvery extends Action {
        public DoEvery(long e) {period=e;}
    }

    public abstract class Pull extends Action {
        protected IMonitoringPullSource source;
        String WHAT = " monitoring data from ";
         
        @Override
        public void act() {
            // Catching Throwable keeps a failing source from escaping run(); an uncaught exception
            // would end the Timer thread and stop every other task on it.
            try {
                pull();
                if (source != null) {
                    logger.trace("Pulled"+ WHAT + ": " + source.toString());
                }
            } catch (Throwable e) {
                logger.error("Failed to pull" + WHAT , e);
            }
        }
        
        /**
         * The source is stored before super.initialize so its subject names the events; s must not
         * be null here.
         */
        public void initialize(AgentTimer t, IMonitoringPullSource s) {
            source = s;
            logger.debug("calling initialize on a source with instance={} subject={}", source.getInstanceName(), source.getSubject());
            super.initialize(t, source.getSubject());
        }
        
        protected abstract void pull();
    }
    
    public class PullEvery extends Pull {
        /**
         * Leaves source null until initialize(t, s) supplies it; pull() only logs an error while
         * it is null.
         */
        public PullEvery(long e) {super(); period=e;}
        
        public PullEvery(IMonitoringPullSource s, long e) {super(); source=s; period=e;}
        
       @Override
        public void pull() {
            if (source != null) {
                source.pull(serializer);
                logger.debug("PullEvery called with Source Instance name:{} " ,source.getInstanceName());
            }else{logger.error("PullEvery called with a null source!!");}
        }
    }

    public void setSerializer(ISerializer s) {serializer = s;}
    
    public void add(Action a) {a.initialize(this);}
    
    /**
     * Registers the task before scheduling it so disableSource can find it by instance name.
     */
    public void add(IMonitoringPullSource s, Pull p) {
        tasks.put(s.getInstanceName(), p);
        p.initialize(this, s);
    }
    
    public AgentTimer() {}
    
    public AgentTimer(ISerializer serializer,
                                List<IMonitoringPullSource> sources,
                                List<IMonitoringPullSource> dynamicSources) {
    	
    	if (!enabled) {
            return;
        }
    	
        setSerializer(serializer);
        // getPullPeriod is in seconds: the default 300 becomes 300000 ms.
        add(sources, dynamicSources, Config.getInstance().getPullPeriod() * 1000);
    }

    /**
     * Schedules one source after construction, resolving its period the same way as add(List,
     * List, long); a null source is logged and nothing is scheduled.
     */
    public void AgentTimerForDynamicProbes(IMonitoringPullSource monSrc){
    	long period = Config.getInstance().getPullPeriod() * 1000;
    	if(monSrc != null){
    		boolean isDefault = true;
    		if (monSrc instanceof MonitoringPullSource) {
    			period = ((MonitoringPullSource) monSrc).getPeriod();
    			isDefault = false;
    		} else if (monSrc instanceof SerializerMonitoringPullSourceProxy) {
    			period = ((SerializerMonitoringPullSourceProxy) monSrc).getPeriod();
    			isDefault = false;
    		}
    		// Used only for the log line: Joda normalises the duration, so 300000 ms prints as 5
    		// minutes.
    		String pause = new Duration(period).toPeriod().toString(PeriodFormat.getDefault());
    		logger.info("Adding pull source {} with period {} ms ({}) - default: {}",
    		monSrc, period, pause, isDefault);
    		add(monSrc, new PullEvery(monSrc, period));
        }else{logger.error("Can Pull the Null Source");}
    }
    
    /**
     * Static sources are scheduled before dynamic ones. A null list is skipped with a trace and a
     * null entry is skipped silently. The period is reset to the default for each source, so one
     * source's override doesn't carry over to the next.
     */
    protected void add(List<IMonitoringPullSource> sources,List<IMonitoringPullSource> dynamicSources, long defaultPeriod) {
    	long period ;
    	// Raw array because Java does not allow creating an array of a generic type.
    	List<IMonitoringPullSource> [] arraySource = new List[2];
    	arraySource[0] = sources;
    	arraySource[1] = dynamicSources;

    	for(List<IMonitoringPullSource> sourceList : arraySource){
    		if (sourceList != null){
    			for(IMonitoringPullSource monSrc : sourceList) {
    				period = defaultPeriod;
    				boolean isDefault = true;
    				if(monSrc != null){
    					if (monSrc instanceof MonitoringPullSource) {
    						period = ((MonitoringPullSource) monSrc).getPeriod();
    						isDefault = false;
    					} else if (monSrc instanceof SerializerMonitoringPullSourceProxy) {
    						period = ((SerializerMonitoringPullSourceProxy) monSrc).getPeriod();
    						isDefault = false;
    					}
    					String pause = new Duration(period).toPeriod().toString(PeriodFormat.getDefault());
    					logger.info("Adding pull source {} with period {} ms ({}) - default: {}",
    					monSrc, period, pause, isDefault);
    					add(monSrc, new PullEvery(monSrc, period));
    				}
    			}
        	}else {logger.trace("a sources list is null");}
    	}
    	
    }
    
    /**
     * Average runs per action, rounded down by integer division: 3 actions and 7 runs give 2.
     */
    protected int getRequestNumber() {return runNumber/actionsNumber;}
    
    /**
     * -1 means no limit, matching Config's default maxPullRequest; with maxRequest 5, 2 actions
     * and 10 runs, 10/2 = 5 reaches the limit.
     */
    public boolean requestNumberReached(int maxRequest) {
        if( maxRequest != -1) {
        if (getRequestNumber() >= maxRequest) {
            logger.info("Reached maximum number of pull requests: " + maxRequest);
            return true;
        }
        }
        return false;
    }
    
    /**
     * Affects only timers built afterwards through the three-argument constructor.
     */
    public static void disable() {enabled = false;}
    
    public static boolean enabled() {return enabled;}
    
    /**
     * Cancelling stops future runs of that task; the lookup uses the name registered by
     * add(IMonitoringPullSource, Pull).
     */
    public void disableSource(IMonitoringPullSource source){
    	tasks.get(source.getInstanceName()).cancel();
    }

}
