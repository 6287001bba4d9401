/*
 * Holds the shared state of a monitoring event: a source name, a GUID and a creation time fixed at
 * construction, plus optional user, tenant, message, client network details and name/value extra
 * data. Setters only store values; nothing is sent anywhere from here. toString assembles one
 * "[Monitoring]" line from that state. It formats the timestamp with a lazily created date format
 * and delegates the name and extra data to partialToString, which subclasses reuse when they print
 * their own lines. Fields left null are omitted from that line.
 */
package com.lanvebex.infra.monitoring.impl;

import com.lanvebex.infra.monitoring.itf.IEventClientSource;
import com.lanvebex.infra.monitoring.itf.IExtendedDataElements;
import com.lanvebex.infra.monitoring.itf.IMonitoringEvent;
import com.matrixone.jsystem.util.UUID;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

public abstract class SimpleBaseEvent implements IMonitoringEvent, IEventClientSource  {

    public static final String ENOVIA_MONITORING_MODE = "ENOVIA_MONITORING_MODE";
    public static final String MONITORING_STDOUT = "STDOUT";
    protected final String sourceName;
    protected final String guid;
    /**
     * Not final: it is set at construction and may be reset later by subclasses, such as when an
     * event begins.
     */
    protected long timestamp;
    /**
     * Created on the first addExtendedDataElement call, so it stays null for events without extra
     * data; its keys are always non-null Strings.
     */
    protected HashMap _extendedData;
    protected String message;
    protected String user;
    protected String tenant;

    protected String clientHardAddress;
    protected String clientHostname;
    protected String clientIP;


    public SimpleBaseEvent(String srcName) {
        sourceName = srcName;
        guid = UUID.getNewUUIDHEXString();
        timestamp = System.currentTimeMillis();
    }
    public String getSourceName() {
        return sourceName;
    }
    public void setUser(String u) {
        user = u;
    }
    public String getUser() {
        return user;
    }
    public void setTenant(String t) {
        tenant = t;
    }
    public String getTenant() {
        return tenant;
    }
    public void setMessage(String m) {
        message = m;
    }
    public String getMessage() {
        return message;
    }

    public void addExtendedDataElement(String name, String value) {
        if( name == null )
            throw new IllegalArgumentException("extended element's name cannot be null");
        // A repeated name replaces the earlier value, since HashMap.put keeps one entry per key;
        // null values are accepted.
        if( _extendedData == null )
            _extendedData = new HashMap();
        _extendedData.put(name, value);
    }

    public IExtendedDataElements getExtendedDataElements() {
        return null;
    }

    @Override
    public void setClientIP(String clientIp) {
        clientIP = clientIp;
    }

    @Override
    public String getClientIP() {
        return clientIP;
    }

    @Override
    public void setClientHostname(String clienthostname) {
        clientHostname = clienthostname;
    }

    @Override
    public String getClientHardwareAddress() {
        return clientHardAddress;
    }

    @Override
    public void setClientHardwareAddress(String clientHardwareAddress) {
        clientHardAddress = clientHardwareAddress;
    }

    @Override
    public String getClientHostname() {
        return clientHostname;
    }
    /**
     * Example: source "db" with the extra entry rows=3 gives " name: db rows:3"; entry order
     * follows HashMap iteration, not insertion order.
     */
    protected String partialToString() {
        StringBuffer sb = new StringBuffer(80);
        sb.append(" name: ");
        sb.append(sourceName);
        if( _extendedData != null ) {
            for(Iterator it = _extendedData.keySet().iterator(); it.hasNext();) {
                String key = (String)it.next();
                sb.append(' ');
                sb.append(key);
                sb.append(':');
                sb.append(_extendedData.get(key));
            }
        }
        return sb.toString();
    }

    protected DateFormat dateFormat = null;
    /**
     * Created once per event and then reused, giving year/month/day-hour.minute.second.millis;
     * SimpleDateFormat keeps internal state, so one event's format must not be used from several
     * threads at once.
     */
    protected DateFormat getDateFormat() {
        if( dateFormat == null ) {
            // be carefull with DateFormat, not multi threaded
            dateFormat = new SimpleDateFormat("yyyy/MM/dd'-'HH.mm.ss.S");
        }
        return dateFormat;
    }
    /**
     * Fields appear in a fixed order: timestamp, guid, name and extras, then user, tenant, message
     * and client details; each optional one is skipped while null.
     */
    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer(80);
        sb.append("[Monitoring] timestamp:");
        sb.append(getDateFormat().format(new Date(timestamp)));
        sb.append(" guid:");
        sb.append(guid);
        sb.append(partialToString());
        if( user != null ) {
            sb.append(" user:");
            sb.append(user);
        }
        if( tenant != null ) {
            sb.append(" tenant:");
            sb.append(tenant);
        }
        if( message != null ) {
            sb.append(" message:");
            sb.append(message);
        }
        if( clientIP != null ) {
            sb.append(" clientIP:");
            sb.append(clientIP);
        }
        if( clientHostname != null ) {
            sb.append(" clientHostname:");
            sb.append(clientHostname);
        }
        if( clientHardAddress != null ) {
            sb.append(" clientHardAddress:");
            sb.append(clientHardAddress);
        }

        return sb.toString();
    }
}
