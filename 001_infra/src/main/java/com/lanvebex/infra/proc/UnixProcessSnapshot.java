/*
 * Shared base for Unix-style process snapshots that turns values supplied by subclasses (CPU
 * percentage, CPU seconds, tty name) into display strings. The group and passwd tables are static,
 * are filled once when the class loads, and are shared by every instance.
 */
package com.lanvebex.infra.proc;

import java.io.IOException;

public abstract class UnixProcessSnapshot extends ProcessSnapshot
{

    static Group group = new Group();
    static Passwd passwd = new Passwd();
    
    float uptime;
    static {
        group.extract();

        passwd.extract();
    }
    
    String ttyName = null;
    
    //-- I -- constructors
    /**
     * Default constructor
     */
    UnixProcessSnapshot()
    {
    }

    //-- M -- abstract methods
    
    protected abstract void extractUptime() throws IOException;

    protected abstract void extractTtyName(int foundPid) throws IOException;

    protected abstract float getPercentCpuFloat();
    
    //-- D -- Derivated fields that have same definition both in Linux and Solaris
    protected String getPercentcpu()
    {
        float percentCpuFloat = getPercentCpuFloat();
        int percentCpuInt = (int) percentCpuFloat;
        // Truncates to one decimal place instead of rounding: 12.37 gives "12.3".
        return ""+percentCpuInt+"."+(int)((percentCpuFloat - percentCpuInt)*10);
    }

    protected String getC()
    {
        return ""+((int)getPercentCpuFloat());
    }

    protected String getCp()
    {
        float percentCpuFloat = getPercentCpuFloat();
        // Only the tenths digit: 12.37 gives "3".
        return ""+(int)((percentCpuFloat - (int) percentCpuFloat)*10);
    }
    
    protected abstract long getCpuSeconds();
    
    protected String getCputime() {
        return Utils
                .getDaysHoursMinutesSecondsFromSecondsDuration(getCpuSeconds());
    }
    
    protected String getEgroup()
    {
        String egid = getEgid();
        String groupName = group.getGroupNameFromGid(egid);
        // Falls back to the numeric egid when the group table has no name for it.
        return (groupName == null) ? egid : groupName;
    }
    
    protected String getTname() {
        // Gives "?" when no tty name was stored.
        return (ttyName == null) ? "?" : ttyName;
    }
}
