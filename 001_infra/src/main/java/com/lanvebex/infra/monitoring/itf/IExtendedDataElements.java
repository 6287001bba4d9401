/*
 * Read-only view of extra event data as keys and values.
 */
package com.lanvebex.infra.monitoring.itf;

public interface IExtendedDataElements {

    public String[] getKeys() ;
    
    public String getValue(String name);
    
}
