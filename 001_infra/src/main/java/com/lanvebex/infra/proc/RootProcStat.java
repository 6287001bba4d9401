/*
 * Reads /proc/stat on each extract() call and keeps, as BigIntegers, the aggregate CPU tick
 * counters, the per-CPU counters, the boot time and the running-process count. extract() splits
 * the file into space- and newline-separated tokens with the inherited getBytes, then sends each
 * line to a handler chosen by its first token. The getters only read these cached values, so
 * extract() must run before any of them. getJiffyFrequency combines the aggregate counters with an
 * uptime supplied by the caller to estimate clock ticks per second.
 */
package com.lanvebex.infra.proc;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.math.BigInteger;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

/**
 * Retrieves data from /proc/stat file.
 *
 * 
 */
public class RootProcStat extends Unpacker
{
    public static String STATFILENAME = "/proc/stat";
    
    /* Identifiers of the lines of the /proc/stat file */
    protected static String LINEID_CPU_USAGE = "cpu";
    protected static String LINEID_INTERRUPTS_NUMBER = "intr";
    protected static String LINEID_CONTEXT_SWITCH_NUMBER = "ctxt";
    protected static String LINEID_BOOT_TIME = "btime";
    protected static String LINEID_PROCS_RUNNING = "procs_running";
    protected static String LINEID_FORKS_NUMBER = "processes";
    protected static String LINEID_RUNNABLE_PROCESS_NUMBER = "procs_running";
    protected static String LINEID_BLOCKED_PROCESS_NUMBER = "procs_blocked";
    
    /**
     * Columns of the line headed exactly "cpu", in file order. It is not reset by extract(), so it
     * keeps its earlier value if a later read finds no such line.
     */
    BigInteger[] cpuUsage = null;
    /**
     * Maps every other header that starts with "cpu" (for example "cpu0") to its columns. It is
     * replaced by a new empty map at the start of each extract().
     */
    HashMap/* <String,BigInteger[]> */cpuUsageByCpu = null;
    /**
     * Counts the per-CPU lines seen in the latest extract(). It is reset to zero together with the
     * map.
     */
    int cpuNumber = 0;
    
    /**
     * Like cpuUsage, btime and procsRunning keep their previous values across extract() calls when
     * their line is absent.
     */
    BigInteger btime;
    
    BigInteger procsRunning;
    

    public void extract() throws IOException, FileNotFoundException
    {
        File f = new File(STATFILENAME);
        
        // Only the per-CPU state is cleared here; the scalar fields keep whatever an earlier call
        // stored.
        cpuUsageByCpu = new HashMap();
        cpuNumber = 0;
        
        
        try (FileInputStream fis = new FileInputStream(f);
        	BufferedInputStream bis = new BufferedInputStream(fis)) {
            do
            {
                /* Reading a line of the file */
                Vector lineVector = new Vector();
                // Collects the tokens of one line. getBytes stops at a space or a newline, and
                // empty tokens, such as the one between two adjacent spaces, are dropped.
                do{
                    byte[] unpacked = getBytes(bis);
                    if (unpacked.length > 0) lineVector.add(unpacked);
                    // getBytes sets endOfLineReached on a newline, which ends this line; without
                    // the break, the next line's tokens would merge into this one.
                    if(endOfLineReached) break;
                }while(!endOfStreamReached);
                
                /* Examining the line header */
                if (lineVector.size() > 0)
                {
                    // The header token is removed so the vector holds only numeric columns; a
                    // blank line yields no tokens and is skipped.
                    String lineHeader = unpackString((byte[])lineVector.remove(0));
                    if (lineHeader.startsWith(LINEID_CPU_USAGE))
                    {
                        /* WARNING : USING A SURRAGOTE METHOD HERE */
                        Vector surrogateVector = new Vector();
                        // Copies the columns unchanged and in the same order; the three fixed gets
                        // require at least three columns after the header.
                        surrogateVector.add(lineVector.get(0));
                        surrogateVector.add(lineVector.get(1));
                        surrogateVector.add(lineVector.get(2));
                        for (int i = 3; i < lineVector.size(); i++)
                            surrogateVector.add(lineVector.get(i));
                        
                        // Only the exact header "cpu" is the aggregate line; any longer header,
                        // such as "cpu3", counts as one CPU.
                        if(lineHeader.equals(LINEID_CPU_USAGE)) 
                            extractCpuMainLine(surrogateVector);
                        else{
                            extractCpuLine(lineHeader, surrogateVector);
                            cpuNumber++;
                        }
                    }
                    else if(lineHeader.equals(LINEID_BOOT_TIME))
                    {
                        // Lines other than the cpu, btime and procs_running lines are read and
                        // discarded.
                        extractBtime(lineVector);
                    }
                    else if(lineHeader.equals(LINEID_PROCS_RUNNING))
                    {
                        extractProcsRunning(lineVector);
                    }
                }
            }while(!endOfStreamReached);
        }
    }
    
    /**
     * Parses every token, in order, as a decimal BigInteger; a non-numeric token makes the
     * BigInteger constructor throw NumberFormatException.
     */
    protected BigInteger[] extractUnsignedLongIntForLongLine(Vector vector)
    {
        Iterator iLongIntAsUnpacked = vector.iterator();
        BigInteger[] values = new BigInteger[vector.size()];
        int i = 0;
        while(iLongIntAsUnpacked.hasNext())
        {
            byte[] b = (byte[]) iLongIntAsUnpacked.next();
            values[i++] = unpackUnsignedLongIntForLong(b); 
        }
        return values;
    }
    
    protected void extractBtime(Vector vector)
    {
        // Only the first column after the header is kept.
        btime = extractUnsignedLongIntForLongLine(vector)[0];
    }
    
    protected void extractProcsRunning(Vector vector)
    {
        procsRunning = extractUnsignedLongIntForLongLine(vector)[0];
    }
    
    protected void extractCpuMainLine(Vector vector)
    {
        cpuUsage = extractUnsignedLongIntForLongLine(vector);
    }
    
    protected void extractCpuLine(String cpuId, Vector vector)
    {
        cpuUsageByCpu.put(cpuId, extractUnsignedLongIntForLongLine(vector));
    }
    
    public static enum CpuTime {
        user, nice, system, idle, iowait, irq, softirq, steal
    }

    /**
     * Maps each constant to its column in a cpu line, from user at 0 through steal at 7; null
     * gives -1.
     */
    static int getIndex(CpuTime cpuTime)
    {
        return cpuTime == CpuTime.user ? 0 : cpuTime == CpuTime.nice ? 1
            : cpuTime == CpuTime.system ? 2 : cpuTime == CpuTime.idle ? 3
                : cpuTime == CpuTime.iowait ? 4 : cpuTime == CpuTime.irq ? 5
                    : cpuTime == CpuTime.softirq ? 6
                        : cpuTime == CpuTime.steal ? 7 : -1;
    }
    
    protected BigInteger sumBigIntegers(BigInteger[] cpuDetail)
    {
        // Starts from zero, so an empty array sums to zero.
        BigInteger result = new BigInteger("0");
        for (int i = 0; i < cpuDetail.length; i++) {
            result = result.add(cpuDetail[i]);
        }
        return result;
    }
    
    public BigInteger getCpuTime()
    {
        return getTotalCpuTime(cpuUsage);
    }
    
    protected BigInteger getTotalCpuTime(BigInteger[] cpuDetail)
    {
        // Counts busy time only, as user + system + nice; idle, iowait, irq, softirq and steal are
        // left out. With user 10, nice 20 and system 5, the result is 35.
        return cpuDetail[getIndex(CpuTime.user)].add(cpuDetail[getIndex(CpuTime.system)]).add(cpuDetail[getIndex(CpuTime.nice)]);
    }
    
    public BigInteger getCpuTime(CpuTime cpuTimes)
    {
        // Reads the aggregate line, so extract() must have stored that line first.
        return cpuUsage[getIndex(cpuTimes)];
    }
    
    public BigInteger getCpuTime(String cpuId, CpuTime cpuTime)
    {
        BigInteger[] cpuTimes = (BigInteger[]) cpuUsageByCpu.get(cpuId);
        // An id not seen in the latest extract() gives null.
        if (cpuTimes == null) return null;

        int index = getIndex(cpuTime);
        // A cpu line shorter than the requested column reports zero instead of failing, for
        // example a seven-column line asked for steal.
        if (index < cpuTimes.length)
            return cpuTimes[index];
        else
            return BigInteger.valueOf(0);
    }
    
    public BigInteger getCpuTime(String cpuId)
    {
        BigInteger[] cpuTime = (BigInteger[]) cpuUsageByCpu.get(cpuId);
        if (cpuTime == null) return null;
        
        return getTotalCpuTime(cpuTime);
    }
    
    public int getCpuNumber()
    {
        // Number of per-CPU lines; it is the divisor in getJiffyFrequency.
        return cpuNumber;
    }
    
    public BigInteger getBtime()
    {
        return btime;
    }
    
    public BigInteger getProcsRunning()
    {
        return procsRunning;
    }

	/**
	 * Estimates clock ticks per second as all ticks (busy and idle) / uptime seconds / CPU count,
	 * then snaps the result to a common value. For example 360000 ticks / 1800 s / 2 CPUs = 100
	 * gives 100, and so does 97. Values outside every band are returned unchanged, and 0 is
	 * returned as 1.
	 */
	public int getJiffyFrequency(float _secondsOfUptime) {
		/*
		 * Heuristic that rounds the computed value.
		 * 
		 * The computed value isn't returned in percents but in number of ticks
		 * per second, so POSIX clock ticks.
		 */
		BigInteger allTicks = BigInteger.ZERO;
		// Adds all eight columns of the aggregate line, so that line needs at least eight columns.
		for (CpuTime cpuTime : CpuTime.values())
			allTicks = allTicks.add(getCpuTime(cpuTime));
		// Float division, truncated toward zero by the cast. With zero CPUs or zero uptime the
		// quotient is infinite and the cast saturates to Integer.MAX_VALUE, which lies outside
		// every band.
		int computedFrequency = 
			(int) (allTicks.floatValue() / _secondsOfUptime / getCpuNumber());
		/* Rounding the computedFrequency to value with more chances to be the
		 * real frequency... */
		if(9 <= computedFrequency && computedFrequency <= 11)
			return 10;
		if(18 <= computedFrequency && computedFrequency <= 22)
			return 20;
		if(30 <= computedFrequency && computedFrequency <= 34)
			return 32;
		if(48 <= computedFrequency && computedFrequency <= 52)
			return 50;
		if(58 <= computedFrequency && computedFrequency <= 61)
			return 60;
		// 58 to 61 snaps to 60 while 62 to 65 snaps to 64, so 61 and 62 land on different values.
		if(62 <= computedFrequency && computedFrequency <= 65)
			return 64;
		if(95 <= computedFrequency && computedFrequency <= 105)
			return 100;
		if(124 <= computedFrequency && computedFrequency <= 132)
			return 128;
		if(195 <= computedFrequency && computedFrequency <= 204)
			return 200;
		if(253 <= computedFrequency && computedFrequency <= 260)
			return 256;
		if(393 <= computedFrequency && computedFrequency <= 408)
			return 400;
		if(790 <= computedFrequency && computedFrequency <= 808)
			return 800;
		if(990 <= computedFrequency && computedFrequency <= 1010)
			return 1000;
		// Values up to 1010 go to 1000, and 1015 to 1035 go to 1024; 1011 to 1014 pass through
		// unchanged.
		if(1015 <= computedFrequency && computedFrequency <= 1035)
			return 1024;
		if(1180 <= computedFrequency && computedFrequency <= 1220)
			return 1200;
		
		// Reached when the quotient is below 1, for example when total ticks are fewer than uptime
		// seconds times CPUs, so a zero estimate is never returned.
		if(computedFrequency == 0) return 1;
		// Values between the bands, such as 15 or 70, pass through unchanged.
		return computedFrequency;
	}
}
