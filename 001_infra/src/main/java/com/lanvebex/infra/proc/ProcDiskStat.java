package com.lanvebex.infra.proc;

import java.io.File;
import java.io.FileNotFoundException;
import java.math.BigInteger;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Scanner;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reads /proc/diskstats into per-device rows that can be differenced, scaled and summed.
 */
public class ProcDiskStat {

    protected static final Logger logger = LoggerFactory.getLogger(ProcDiskStat.class);

    static public class DeviceStats {

        static BigInteger bigInteger = BigInteger.ZERO; 
        static String     string = "";
        
        /**
         * Entries are compared by identity (==) with bigInteger and string, so they must be those
         * same instances.
         */
        static Object[] types = new Object[] {
                // 1 - major number
                string,
                // 2 - minor mumber
                string,
                // 3 - device name
                string,
                
                // 4 - reads completed successfully
                bigInteger,
                
                // 5 - reads merged
                // Reads and writes which are adjacent to each other may be merged for
                // efficiency.  Thus two 4K reads may become one 8K read before it is
                // ultimately handed to the disk, and so it will be counted (and queued)
                // as only one I/O.  This field lets you know how often this was done.
                bigInteger,
                
                // 6 - sectors read
                // This is the total number of sectors read successfully.
                bigInteger,

                // 7 - time spent reading (ms)
                // This is the total number of milliseconds spent by all reads (as
                // measured from __make_request() to end_that_request_last()).
                bigInteger,

                // 8 - writes completed
                bigInteger,

                // 9 - writes merged
                // See the description of field 5.
                bigInteger,

                // 10 - sectors written
                // This is the total number of sectors written successfully.
                bigInteger,

                // 11 - time spent writing (ms)
                // This is the total number of milliseconds spent by all writes (as
                // measured from __make_request() to end_that_request_last()).
                bigInteger,

                // 12 - I/Os currently in progress
                // The only field that should go to zero. Incremented as requests are
                // given to appropriate struct request_queue and decremented as they finish.
                bigInteger,

                // 13 - time spent doing I/Os (ms)
                // This field increases so long as field 12 is nonzero.
                bigInteger,

                // 14 - weighted time spent doing I/Os (ms)
                // This field is incremented at each I/O start, I/O completion, I/O
                // merge, or read of these stats by the number of I/Os in progress
                // (field 12) times the number of milliseconds spent doing I/O since the
                // last update of this field.  This can provide an easy measure of both
                // I/O completion time and the backlog that may be accumulating.
                bigInteger };

        /**
         * Order and count must match types, because get() looks a name up by position. An unknown
         * name gives index -1 and throws.
         */
        static public List<String> names = Arrays.asList(
                "major",
                "minor",
                "device",
                "reads completed",
                "reads merged",
                "sectors read",
                "time spent reading ms",
                "writes completed",
                "writes merged",
                "sectors written",
                "time spent writing ms",
                "current IOs",
                "time spent doing IO ms",
                "weighted time spent doing IO ms"
                );

        Object[] values = new Object[ types.length ];
        
        int indexType = 0;
        public void reset() {
            // Rewinds the column index so scan() can refill this object.
            indexType = 0;
        }
        
        
        public void scan(Scanner scanner) {
            // Reads exactly types.length tokens. A non-numeric token leaves the index unchanged,
            // so the next token is tried for the same column. nextLine() then skips any extra
            // columns.
            while( indexType < types.length ) {
                String value = scanner.next();

                if( types[indexType] == bigInteger ) {
                    try {
                        values[indexType++] = new BigInteger(value);
                    } catch (NumberFormatException ne) {
                        logger.error("column {} of /proc/diskstats contains {} instead of expected big integer!", indexType, value);
                    }
                    
                } else if( types[indexType] == string ) {
                    values[indexType++] = value;
                }
            }
            scanner.nextLine();
        }

        @SuppressWarnings("unchecked")
        public <T> T get(String name) {
            return (T)values[names.indexOf(name)];
        }

        public DeviceStats subtract(DeviceStats previousValue) {
            DeviceStats current = new DeviceStats();
            
            for(int index = 0; index <  types.length; index++) {
                if( types[index] == bigInteger ) {           
                    // A null previous subtracts zero and copies the absolute values; e.g. 150
                    // reads now and 100 before gives 50.
                    current.values[index] = ((BigInteger)values[index]).subtract( previousValue == null ? BigInteger.ZERO :(BigInteger)previousValue.values[index]);
                    
                } else if( types[index] == string ) {
                    current.values[index] = new String((String)values[index]);
                }
            }

            return current;
        }
        
        public String toString(String headerId) {
            StringBuffer msg = new StringBuffer();
            for(String name: names) {
                msg.append(headerId + name + ":" + get(name) + ",");
            }
            return msg.toString();
        }

        void scale(float ticks) {
            for(int index = 0; index <  types.length; index++) {
                if( types[index] == bigInteger ) {            
                    // Numeric columns become Float here. After scaling, subtract() would fail its
                    // BigInteger cast, and sum() requires this step first.
                    values[index] = ticks * ((BigInteger)values[index]).longValue();
                }
            }
        }

        void sum(DeviceStats deviceStats) {
            for(int index = 0; index <  types.length; index++) {
                if( types[index] == bigInteger ) {
                    
                    // A fresh accumulator starts at 0f. String columns end up holding the last
                    // summed device's values.
                    if( values[index] == null ) {
                        values[index] = 0f;
                    }

                    values[index] = (Float)values[index] + (Float)deviceStats.values[index];

                } else if( types[index] == string ) {
                    values[index] = new String((String)deviceStats.values[index]);
                }
            }
        }
    }
    
    static public class DevicesStats extends HashMap<String, DeviceStats> {
        
        public DevicesStats scan() {

            try (Scanner scanner = new Scanner(new File(PROC_DISKSTAT_PATH));) {
                while (scanner.hasNextLine()) {                  
                    DeviceStats deviceStats = new DeviceStats();
                    deviceStats.scan(scanner);
                    // Rows are keyed by device name; a repeated name replaces the earlier row.
                    this.put((String)deviceStats.get("device"), deviceStats);
                }
            } catch (FileNotFoundException e) {
                // A missing file leaves the map as it was.
                e.printStackTrace();
            }

            return this;
        }

        public DevicesStats subtract(DevicesStats previousValues) {
            DevicesStats current = new DevicesStats();
            for(String deviceName: this.keySet()) {
                // Devices absent from previous keep absolute values; devices only in previous are
                // dropped.
                current.put(deviceName, get(deviceName).subtract(previousValues==null ? null : previousValues.get(deviceName)));
            }
            return current;
        }

        /**
         * Apply scaling factor multiplied by the size of a diskstats sector, which is 512 bytes
         * whatever the disk's physical block size. Every numeric column is scaled, not only
         * sectors: with factor 0.001 each column is multiplied by 0.512.
         * @param factor scaling factor
         */
        public void scaleWithSect(float factor) {
            for(String deviceName: this.keySet()) {
                get(deviceName).scale( 512 * factor );
            }
            
        }

        public void scale(float factor) {
            for(String deviceName: this.keySet()) {
                get(deviceName).scale( factor );
            }
        }

        public DeviceStats sum(String[] devicesSet) {
            
            DeviceStats sumDeviceStats = new DeviceStats();
            for(String deviceName: this.keySet()) {
                boolean match = false;
                for( String matchAnyDevice: devicesSet) {
                    // Patterns list devices to leave out; String.matches needs the whole name to
                    // match. With no rows, the result keeps null values.
                    if( deviceName.matches(matchAnyDevice)) {
                        match = true;
                        break;
                    }
                }
                if( ! match ) {
                    sumDeviceStats.sum( get(deviceName) );
                }
            }
            return sumDeviceStats;
        }
    }

    
    /**
     * scan() reads whichever path this field holds at call time.
     */
    static public String PROC_DISKSTAT_PATH = "/proc/diskstats";
}
