/*
 * Loads chosen classes itself instead of asking the parent first, and can define a requested class
 * from the bytecode of another class whose internal name is patched to the requested one. define
 * decides for each name. A key in proxys swaps in the bytes of its mapped class, and a name
 * starting with an entry of allowedPrefixes uses its own bytes. Any other name goes to the parent.
 */
package com.lanvebex.infra.monitoring.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public abstract class ProxyClassLoader extends ClassLoader {

    /**
     * Keys are matched exactly against the requested name; each value names the class whose bytes
     * are loaded under that key.
     */
    public Map<String,String> proxys = new HashMap();

    public List<String> allowedPrefixes = new ArrayList();

    public ProxyClassLoader(ClassLoader parent) {
        super(parent);
    }

    /**
     * Every load goes through define, so this loader is asked before the parent for each name.
     */
    public Class<?> loadClass(String name) throws ClassNotFoundException {
        return define(name);
    }

    /**
     * Finds the first occurrence of originalName in slash form that is followed by a byte equal to
     * 1, drops it with the two bytes before it, and writes a two-byte length plus newName in slash
     * form in their place. Example: for "a.B" ending at index 20, bytes 0 to 14 are copied, bytes
     * 15 to 19 are dropped, and copying resumes at byte 20.
     */
    protected void replaceClassName(
        byte[] originalBytes, 
        String originalName, 
        String newName,
        ByteArrayOutputStream baos, 
        int length)
        throws IOException {
        byte[] matchBytes = originalName.replaceAll("\\.", "/").getBytes();
        int index = 0;
        int matchCount = 0;
                    
        for (byte b : originalBytes) {
            index++;
            if (b == matchBytes[matchCount]) {
                matchCount++;
            } else {
                matchCount = 0;
            }
            if (matchCount == matchBytes.length) {
                if (originalBytes[index] != 1) {
                    matchCount = 0;
                } else {
                    break;
                }
            }
        }
        baos.write(originalBytes, 0, index - matchBytes.length - 2);
        // The two length bytes are the quotient and remainder of newName.length() by 255, so a
        // 10-character name gives 0 and 10.
        baos.write((byte) (newName.length() / 255));
        baos.write((byte) (newName.length() % 255));
        byte[] newnameByte = newName.replaceAll("\\.", "/").getBytes();
        for (byte b : newnameByte) {
            baos.write((char) b);
        }
        baos.write(originalBytes, index, length - index);
    }

    protected byte[] toBytes(String name, String proxyName) throws IOException {
        InputStream is = getResourceAsStream(name.replaceAll("\\.", "/") + ".class");
        byte[] buf = new byte[1024];
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int len;
        while ((len = is.read(buf)) != -1) {
            baos.write(buf, 0, len);
        }
        len = baos.size();

        if (name.equals(proxyName)) return baos.toByteArray();

        buf = baos.toByteArray();
        baos = new ByteArrayOutputStream();

        replaceClassName(
            buf, 
            name, 
            proxyName, 
            baos, 
            len);

         buf = baos.toByteArray();
         
         return buf; 
    }

    protected abstract void trace(String msg);
    protected abstract void inc_trace();
    protected abstract void dec_trace();

    protected Class<?> define(String name) throws ClassNotFoundException {
        inc_trace();
        boolean proxy = false;
        String proxyName = name;

        Iterator it = proxys.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();
            if (((String)entry.getKey()).equals(name)){
                proxy = true;
                proxyName = (String)entry.getValue();
                break;
            }
        }
        if (!proxy) {
            it = allowedPrefixes.iterator();
            while (it.hasNext()) {
                if (proxyName.startsWith((String)it.next())) {
                    proxy = true;
                    break;
                }
            }
        }

        if (!proxy) {
            Class c = super.loadClass(name);
            dec_trace();
            return c;
        }
        try {
            // Reads the class file of proxyName and renames it to name; for a prefix match both
            // are equal and the bytes are returned unchanged. A missing resource or a failed
            // defineClass, including a second definition of the same name, ends in the catch
            // block, where super.loadClass returns the class already defined here or asks the
            // parent.
            byte[] b = toBytes(proxyName, name);
            Class c = defineClass(name, b, 0, b.length);
            dec_trace();
            return c;
        } catch (Throwable e) {
            trace("error whyle definining class " + e.getMessage());
            Class c =super.loadClass(name);
            dec_trace();
            return c;
        }
    }

}
