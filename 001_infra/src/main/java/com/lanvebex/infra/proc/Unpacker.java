package com.lanvebex.infra.proc;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;

/* Should have named that Packer as it is about packing bytes 
 * into Strings or Integer to get the less memory hungry piece of software...
 */
public class Unpacker
{

    public static byte unpackChar(byte[] charBytes) {
        return charBytes[0];
    }

    public static byte unpackCharForLong(byte[] charBytes) {
        return charBytes[0];
    }
    
    public static int unpackInt(byte[] numberTable)
    {
        try {
            // Non-numeric or empty input throws NumberFormatException out of this method. The 0
            // return only follows an encoding exception.
            return Integer.parseInt(new String(numberTable, "ASCII"));
        } catch (UnsupportedEncodingException e) {
        }
        return 0;
    }

    public static float unpackFloat(byte[] floatBytes) {
        float ret = 0;
        try {
            ret = Float.parseFloat(new String(floatBytes,"ASCII"));
        } catch (UnsupportedEncodingException e) {
        }
        return ret;
    }
    
    public static int unpackLongIntForLong(byte[] longIntBytes)
    {
        try {
            return Integer.parseInt(new String(longIntBytes, "ASCII"));
        } catch (UnsupportedEncodingException e) {
        }
        return 0;
    }

    public static long unpackUnsignedInt(byte[] unsignedIntBytes) {
        long ret = 0;
        try {
            ret = Long.parseLong(new String(unsignedIntBytes,"ASCII"));
        } catch (UnsupportedEncodingException e) {
        }
        return ret;
    }

    /**
     * BigInteger holds counters beyond the long range. Non-numeric input throws
     * NumberFormatException.
     */
    public static BigInteger unpackUnsignedLongIntForLong(byte[] longIntBytes) {
        BigInteger ret = null;
        try {
            ret = new BigInteger(new String(longIntBytes,"ASCII"));
        } catch (UnsupportedEncodingException e) {
        }
        return ret;
    }

    /**
     * Transforme unparsedByte en String en prenant seulement les caracteres
     * utiles Par exemple, si unparsedByte <="SunOS",00,00> apres
     * unpackString on trouve <="SunOS">
     * 
     * @param unparsedByte
     * @return Stringish value of unparsedByte
     */
    public static String unpackString(byte[] unparsedByte) {
        // Without a NUL byte the whole array is converted.
        int nullByteCarIndex = 0;
        while(nullByteCarIndex < unparsedByte.length &&
                unparsedByte[nullByteCarIndex] != 0)
            nullByteCarIndex++;
        try {
            return new String(unparsedByte,0,nullByteCarIndex,"ASCII");
        } catch (UnsupportedEncodingException e) {
        }
        return null;
    }

    public static String unpackStringForLong(byte[] stringBytes) {
        try {
            return new String(stringBytes,"ASCII");
        } catch (UnsupportedEncodingException e) {
        }
        return null;
    }

    /**
     * A buffer shared by all getBytes calls, so one instance must not read from two streams at the
     * same time.
     */
    ByteArrayOutputStream baos = new ByteArrayOutputStream();

    boolean endOfStreamReached;
    /**
     * Once a separator has been seeen and that the method return, setting this
     * member allow the caller to know that it has nothing more to wait for,
     * that the separator is at the end of the line.
     */
    boolean endOfLineReached;

    /**
     * Reads one token up to a space, a newline or the end of stream. The delimiter is consumed and
     * not returned, and the flags record which one stopped the read. Two spaces in a row yield an
     * empty array.
     */
    public byte[] getBytes(InputStream is) throws IOException
    {
        endOfStreamReached = false;
        endOfLineReached = false;
        baos.reset();
        int i;
        while(((i=is.read()) >=0) && (i != ' ') && (i != '\n'))
        {
            baos.write(i);
        }
        /* i == 32 for ' '
         * i == '\n' == 10
         * i < 0 end of stream reached
         */
        if(i < 0)
            endOfStreamReached = true;
        else if (i == '\n')
            endOfLineReached = true;
        return baos.toByteArray();
    }

    /**
     * Reads a fixed-size binary field. unpackTimeStruc64 uses it for its 8- and 4-byte parts.
     */
    public byte[] getBytes(InputStream is,int length) throws IOException{
    	byte[] buffer = new byte[length];
    	is.read(buffer);
        return buffer;
    }
    /**
     * Used to read in some case separator appearing twice in sequence
     * 
     * @param is input stream to read
     * @param beforeSep if not 0, one byte is skipped before reading the field
     * @param separator String separator as an int
     * @return the bytes read before the separator
     * @throws IOException
     */
    public byte[] getBytes(InputStream is, int beforeSep, int separator) throws IOException
    {
        endOfStreamReached = false;
        endOfLineReached = false;
        baos.reset();
        if(beforeSep != 0) is.read(); 
        int i;
        while(((i=is.read()) >=0) && (i != separator) && (i != '\n') )
        {
            baos.write(i);
        }
        if(i < 0)
            endOfStreamReached = true;
        else if (i == '\n')
            endOfLineReached = true;
        else if(separator != ' ' && separator != '\t' && separator != 0) is.read();
        return baos.toByteArray();
    }

    public static int unpackBinaryUnsignedShort(byte[] unsignedShort)
    {
        int result = 0;
        for (int i = 0; i < 2; i++) {
            result |= (0xFF & unsignedShort[i]) << ((1 - i) * 8);
        }
        return result;
    }

    /**
     * Big-endian, first byte most significant: 00 00 01 02 gives 258. The mask keeps the result
     * within 0..4294967295.
     */
    public static long unpackBinaryUnsignedInt(byte[] unsignedInt) {
        long result = 0;
        for (int i = 0; i < 4; i++) {
            result |= ((long) (0xFF & unsignedInt[i]) << ((3 - i) * 8));
        }
        return result & 0x00000000FFFFFFFFL;
    }

    /**
     * Big-endian signed int: FF FF FF FF gives -1.
     */
    public static int unpackBinaryInt(byte[] bigEndianInt)
    {
        int result = 0;
        for (int i = 0; i < 4; i++) {
            result |= (0xFF & bigEndianInt[i]) << ((3 - i) * 8);
        }
        return result;
    }

    public static long unpackBinaryLongLong(byte[] bigEndianLongLong) {
        long result = 0;
        for (int i = 0; i < 8; i++) {
            result |= ((long) (0x000000FF & bigEndianLongLong[i])) << ((7 - i) * 8);
        }
        return result;
    }

    /**
     * The high 4 bytes times 2^32 plus the low 4 bytes. For example 00 00 00 01 00 00 00 02 gives
     * 4294967298, with no sign loss.
     */
    public static BigInteger unpackBinaryUnsignedLongIntForLong(byte[] bigEndianUnsignedLong)
    {
        long high = unpackBinaryUnsignedInt(bigEndianUnsignedLong);
        byte[] lo = new byte[4];
        System.arraycopy(bigEndianUnsignedLong, 4, lo, 0, 4);
        long low = unpackBinaryUnsignedInt(lo);
        return (BigInteger.valueOf(high).multiply(BigInteger.valueOf(256).pow(4))).add(BigInteger.valueOf(low));
    }

    /**
     * Consumes a 16-byte time structure made of 8 bytes of seconds, 4 bytes of nanoseconds and 4
     * bytes of padding. Only the seconds are returned, and the nanoseconds are read and discarded
     * to keep the stream aligned.
     */
    protected long unpackTimeStruc64(InputStream is) throws IOException
    {
        /* Seconds */
        long ret = unpackBinaryLongLong(getBytes(is, 8));
        /* Nano-seconds */
        unpackBinaryInt(getBytes(is, 4));
        /* Padding */
        getBytes(is, 4);
        return ret;
    }
    
}
