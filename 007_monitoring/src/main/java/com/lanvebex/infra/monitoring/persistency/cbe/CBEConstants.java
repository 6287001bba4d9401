/*
 * Defines the fixed string values this package writes into Common Base Event XML: a version string
 * and four groups of constants. Each group is a small final class whose private constructor stores
 * one string. As a result, only the constants declared here exist, and callers read each string
 * through the group's getter.
 */
package com.lanvebex.infra.monitoring.persistency.cbe;

///////////////////////////////////////////////////////////////////////////////////////////
// Cette classe encapsule les constantes du standard CBE et fixe les valeurs appropriees //
///////////////////////////////////////////////////////////////////////////////////////////

abstract class CBEConstants
{
	/**
	 * Values for the componentType and componentIdType attributes of sourceComponentId.
	 * CBESerializer uses CIT_PRODUCT_NAME when the source has a name and CIT_UNKNOWN otherwise.
	 */
	static final class ComponentIdType
	{
		private String componentIdType = null;
		
		private ComponentIdType(String type)
		{
			componentIdType = type;
		}
		
		public String getComponentIdTypeValue() 
		{
			return componentIdType;
		}
	}
	
	/**
	 * Written as the version attribute of every CommonBaseEvent element that CBESerializer emits.
	 */
	public static String CBE_VERSION = "1.0.1";
	
	public static final ComponentIdType CIT_PRODUCT_NAME = new ComponentIdType("ProductName");
	public static final ComponentIdType CIT_DEVICE_NAME = new ComponentIdType("DeviceName");
	public static final ComponentIdType CIT_SYSTEM_NAME = new ComponentIdType("SystemName");
	public static final ComponentIdType CIT_SERVICE_NAME = new ComponentIdType("ServiceName"); 
	public static final ComponentIdType CIT_PROCESS = new ComponentIdType("Process");
	public static final ComponentIdType CIT_APPLICATION = new ComponentIdType("Application");
	public static final ComponentIdType CIT_UNKNOWN = new ComponentIdType("Unknown");
	
	/**
	 * Numeric strings for the severity attribute. CBESerializer maps each model severity name to
	 * one of these by exact name comparison.
	 */
	static final class Severity
	{
		private String severity = null;
		
		private Severity(String sev)
		{
			severity = sev;
		}
		
		public String getSeverityValue()
		{
			return severity;
		}
	}
	
	/**
	 * Levels rise in steps of 10, from "0" for unknown up to "60" for fatal. For example, a
	 * warning is written as "30".
	 */
	public static final Severity SEV_UNKNOWN = new Severity("0");
	public static final Severity SEV_INFORMATION = new Severity("10");
	public static final Severity SEV_HARMLESS = new Severity("20");
	public static final Severity SEV_WARNING = new Severity("30");
	public static final Severity SEV_MINOR = new Severity("40");
	public static final Severity SEV_CRITICAL = new Severity("50");
	public static final Severity SEV_FATAL = new Severity("60");

	/**
	 * Values for the locationType attribute. The serializer picks LT_IPV4 when the source has an
	 * address, LT_HOSTNAME when it has only a hostname, and LT_UNKNOWN otherwise.
	 */
	static final class LocationType
	{
		private String locationType = null;
		
		private LocationType(String loc)
		{
			locationType = loc;
		}
		
		public String getLocationTypeValue()
		{
			return locationType;
		}
	}
	
	public static final LocationType LT_UNKNOWN = new LocationType("Unknown");
	public static final LocationType LT_IPV4 = new LocationType("IPV4");
	public static final LocationType LT_IPV6 = new LocationType("IPV6");
	public static final LocationType LT_NWA = new LocationType("NWA");
	public static final LocationType LT_ISDN = new LocationType("ISDN");
	public static final LocationType LT_ICD = new LocationType("ICD");
	public static final LocationType LT_OID_OSI = new LocationType("OID-OSI");
	public static final LocationType LT_DIAL = new LocationType("Dial");
	public static final LocationType LT_HWA = new LocationType("HWA");
	public static final LocationType LT_HID = new LocationType("HID");
	public static final LocationType LT_X25 = new LocationType("X25");
	public static final LocationType LT_DCC = new LocationType("DCC");
	public static final LocationType LT_SNA = new LocationType("SNA");
	public static final LocationType LT_IPX = new LocationType("IPX");
	public static final LocationType LT_E164 = new LocationType("E.164");
	public static final LocationType LT_HOSTNAME = new LocationType("Hostname");
	public static final LocationType LT_FQ_HOSTNAME = new LocationType("FQHostname");
	public static final LocationType LT_DEVICE_NAME = new LocationType("Devicename");
	
	/**
	 * Textual priority levels, held in the same private-constructor form as the other groups.
	 * Unlike Severity, these values are words rather than numbers.
	 */
	static final class PriorityType
	{
		private String priorityType = null;
		
		private PriorityType(String prio)
		{
			priorityType = prio;
		}
		
		public String getPriorityTypeValue()
		{
			return priorityType;
		}
	}
	
	public static final PriorityType PT_LOW = new PriorityType("Low");
	public static final PriorityType PT_MEDIUM = new PriorityType("Medium");
	public static final PriorityType PT_HIGH = new PriorityType("High");
	
}
