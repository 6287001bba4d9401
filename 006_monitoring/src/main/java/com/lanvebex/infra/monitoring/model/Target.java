package com.lanvebex.infra.monitoring.model;

import java.io.Serializable;

/**
 * This class is the target of a {@link Event}.
 */
public class Target implements Serializable {

    private static final long serialVersionUID = 6104469125308233772L;
    
    /**
     * Immutable once built; it is only created through TargetBuilder.
     */
    private final boolean isServiceScope;
    private final String adminTenant;
    
    private Target(TargetBuilder builder) {
        isServiceScope = builder.isServiceScope;
        adminTenant = builder.adminTenant;
    }
    
    /**
     * @return true if the Event is targeting the service scope
     */
    public boolean isServiceScope() {
        return isServiceScope;
    }
    
    /**
     * @return the tenant where the target could be an admin 
     */
    public String getAdminTenant() {
        return adminTenant;
    }
    

    /**
     * Builder pattern class for {@link Target}
     */
    public static class TargetBuilder {
        
        private boolean isServiceScope;
        private String adminTenant;
    
        public TargetBuilder() {
            
        }

        /**
         * Set the serviceScope Property
         * @return the current builder
         */
        public TargetBuilder setServiceScope() {
            this.isServiceScope = true;
            return this;
        }
        
        /**
         * Set the administrated Tenant name
         * @param adminTenant Tenant Name
         * @return the current builder
         */
        public TargetBuilder setAdminTenant(String adminTenant) {
            this.adminTenant = adminTenant;
            return this;
        }

        /**
         * Build a Target
         * @return a target already built
         */
        public Target build(){
            // Later changes to the builder do not affect a target already built, because the
            // values are copied.
            return new Target(this);
        }

    }
}
