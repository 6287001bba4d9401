/*
 * Static helpers that format counts of seconds as clock-style strings with two-digit fields.
 */
package com.lanvebex.infra.proc;

class Utils {
    /* static */protected static String twoSymbols(long i)
    {
        String is = ""+i;
        // Pads only single-character results: 7 gives "07", while 123 stays "123".
        if(is.length()== 1) is = "0"+is;
        return is;
    }
    
    /* static */protected static String getDaysHoursMinutesSecondsFromSecondsDuration(long t)
    {
        long seconds = t;
        long minutes = seconds / 60; seconds = (seconds % 60);
        long hours = minutes / 60; minutes = (minutes % 60);
        long days = hours / 24; hours = (hours % 24);
        // 93784 s is 1 day, 2 h, 3 min and 4 s, so it gives "1-02:03:04"; the day prefix is left
        // out when days is 0.
        return /* static */""+((days != 0)?""+days+"-":"")+twoSymbols(hours)+":"+twoSymbols(minutes)+":"+twoSymbols(seconds);
    }
    
    /* static */protected static String getMinutesSecondsFromSecondsDuration(long duration)
    {
            long minutes = duration / 60;
            // Minutes are not capped: 3725 gives "62:05".
            return ""+minutes+":"+twoSymbols(duration % 60);
    }

    /* static */protected static String getHoursMinutesFromSecondsDuration(long duration)
    {
            long seconds = duration;
            long minutes = seconds / 60; seconds = (seconds % 60);
            long hours = minutes / 60; minutes = (minutes % 60);

            // Hours do not roll over into days: 90000 gives "25:00".
            return ""+twoSymbols(hours)+":"+twoSymbols(minutes);
    }
    
    /* static */protected static String getMonthsDaysFromSecondsDuration(long duration)
    {
            // Returns five spaces whatever the duration.
            return "     ";
    }
    
    /* static */protected static String getMonthsDaysOrHoursMonthsFromSecondsDuration(long duration)
    {
            // Under one day this gives a space plus HH:MM; otherwise it gives the five-space
            // placeholder.
            return (duration < 86400)?" "+getHoursMinutesFromSecondsDuration(duration):getMonthsDaysFromSecondsDuration(duration);
    }
    
    /**
     * String representation of the binary array: the decimal value of
     * 48 plus each byte, concatenated.
     */
    /* static */protected static String byteArrayToHexString(byte[] data)
    {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < data.length; i++) {
            // A char plus a byte is int addition, so each byte appends a number: 10 gives "58" and
            // -1 gives "47".
            sb.append('0'+data[i]);
        }
        return sb.toString();
    }
}
