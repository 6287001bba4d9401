/*
 * Static helpers that produce random identifiers. generateBase64UUID packs a random UUID's 128
 * bits into 16 bytes and Base64-encodes them. generateAlphanumericUUID retries that until the
 * result contains neither "+" nor the "." that stands in for "/". A timestamped variant joins the
 * current time with a random number.
 */
package com.lanvebex.infra.cloud.cloudmom;

import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.Random;
import java.util.UUID;

public class MOMUtils {
    public static String generateAlphanumericUUID() {
        String uuid = generateBase64UUID();
        int nbTentatives = 0;
        
        // A "." can only come from a replaced "/", so the loop rejects any UUID whose encoding had
        // "+" or "/". It gives up after 10000 retries.
        while ((uuid.contains("+")
               || uuid.contains("."))
               && nbTentatives < 10000)
        {
            uuid = generateBase64UUID();
            nbTentatives++;
        }
        if (nbTentatives >= 10000) {
            throw new RuntimeException("After " + nbTentatives + " tentatives, still could not generate an alphanumeric UUID.");
        }
        return uuid;
    }
    
    public static String generateBase64UUID() {
        UUID uuidB = UUID.randomUUID();
        long hi = uuidB.getMostSignificantBits();
        long lo = uuidB.getLeastSignificantBits();
        
        byte[] combined = new byte[16];
        // TODO Is it really necessary to do it like that ?
        for(int i = 0; i < 8; i++) {
            combined[i] = (byte)(hi >>> (8 * (7 - i)));
        }
        for(int i = 8; i < 16; i++) {
            // Java masks a long shift distance to its low 6 bits, so the negative distances here
            // still land right. For i=8, 8*(7-8) is -8, which becomes 56 and takes the top byte of
            // lo; for i=15 it becomes 0.
            combined[i] = (byte)(lo >>> (8 * (7 - i)));
        }
         // 16 bytes encode to 24 Base64 characters ending in "==". Stripping the padding leaves 22
         // characters.
         return Base64.getEncoder().encodeToString(combined).replaceAll("/", ".").replaceAll("=", "");
    }
    
    public static String generateTimestampedUUID() {
        String ts = new SimpleDateFormat("yyyy-MM-dd_HH:mm:ss.S").format(new Date());
        // The suffix is in 0 to 99999 and not zero-padded, so two calls within the same tenth of a
        // second can collide.
        String rand = Integer.toString(new Random().nextInt(100000));
        return new StringBuilder().append(ts).append("_").append(rand).toString();
    }
}
