/*
 * Times an operation between beginEvent and endEvent. beginEvent restarts the timestamp and
 * endEvent measures milliseconds from it. Each prints one line to standard output only when
 * Sys.getEnvEx returns MONITORING_STDOUT for the mode key.
 */
package com.lanvebex.infra.monitoring.impl;

import com.lanvebex.infra.monitoring.itf.ISimplePerformanceEvent;
import com.matrixone.jsystem.util.Sys;
import com.matrixone.jsystem.util.UUID;

import java.util.Date;

public class SimplePerformanceEvent extends SimpleBaseEvent implements ISimplePerformanceEvent {


    private long endTime;

    public SimplePerformanceEvent(String srcName) {
        super(srcName);
    }
    public void beginEvent() {
        // Restarting here makes elapsed time count from this call; if beginEvent is skipped,
        // endEvent measures from construction.
        timestamp = System.currentTimeMillis();
        String value = Sys.getEnvEx(SimpleBaseEvent.ENOVIA_MONITORING_MODE);
        if( value != null && value.equals(SimpleBaseEvent.MONITORING_STDOUT))
            System.out.println(this.toString() + " thematic:Availability severity:Information");
        
    }
    public void endEvent() {
        // compute all the elements and pusblish 
        endTime = System.currentTimeMillis();
        String value = Sys.getEnvEx(SimpleBaseEvent.ENOVIA_MONITORING_MODE);
        if( value != null && value.equals(SimpleBaseEvent.MONITORING_STDOUT)) {
            // Example: start at 1000 ms and end at 1250 ms gives elapsed 250; a fresh GUID names
            // this record and associatedEvent points back to the event's guid.
            long elapsed = endTime - timestamp;
            String performanceGuid = UUID.getNewUUIDHEXString();
            StringBuffer sb = new StringBuffer(80);
            sb.append("[Monitoring] timestamp:");
            sb.append(getDateFormat().format(new Date(endTime)));
            sb.append(" guid:"); 
            sb.append(performanceGuid);
            sb.append(" elapsed:");
            sb.append(elapsed);
    	    sb.append(" associatedEvent:");
    	    sb.append(guid);          
            sb.append(partialToString());
            sb.append(" thematic:Performance severity:Information");
            System.out.println(sb.toString());
        }
    }
}
