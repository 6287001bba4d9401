package com.lanvebex.infra.monitoring.mcs.mc;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlSchemaType;
import jakarta.xml.bind.annotation.XmlType;

import java.math.BigInteger;

import javax.xml.datatype.Duration;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * <p>
 * Java class for Summary complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>{@code
 * &lt;complexType name="Summary"&gt;
 *   &lt;complexContent&gt;
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType"&gt;
 *       &lt;sequence&gt;
 *         &lt;element name="sessionCacheSize" type="{http://www.w3.org/2001/XMLSchema}integer"/&gt;
 *         &lt;element name="numThreads" type="{http://www.w3.org/2001/XMLSchema}integer"/&gt;
 *         &lt;element name="dbConnects" type="{http://www.w3.org/2001/XMLSchema}integer"/&gt;
 *         &lt;element name="dbDisconnects" type="{http://www.w3.org/2001/XMLSchema}integer"/&gt;
 *         &lt;element name="dbConnectsExceedPool" type="{http://www.w3.org/2001/XMLSchema}integer"/&gt;
 *         &lt;element name="sqlStmtsExecuted" type="{http://www.w3.org/2001/XMLSchema}integer"/&gt;
 *         &lt;element name="sqlSelectStmtsExecuted" type="{http://www.w3.org/2001/XMLSchema}integer"/&gt;
 *         &lt;element name="sqlDeleteStmtsExecuted" type="{http://www.w3.org/2001/XMLSchema}integer"/&gt;
 *         &lt;element name="sqlUpdateStmtsExecuted" type="{http://www.w3.org/2001/XMLSchema}integer"/&gt;
 *         &lt;element name="sqlInsertStmtsExecuted" type="{http://www.w3.org/2001/XMLSchema}integer"/&gt;
 *         &lt;element name="sqlStmtsParsed" type="{http://www.w3.org/2001/XMLSchema}integer"/&gt;
 *         &lt;element name="stateful" type="{http://www.w3.org/2001/XMLSchema}integer"/&gt;
 *         &lt;element name="stateless" type="{http://www.w3.org/2001/XMLSchema}integer"/&gt;
 *         &lt;element name="transStarted" type="{http://www.w3.org/2001/XMLSchema}integer"/&gt;
 *         &lt;element name="transCommitted" type="{http://www.w3.org/2001/XMLSchema}integer"/&gt;
 *         &lt;element name="transAborted" type="{http://www.w3.org/2001/XMLSchema}integer"/&gt;
 *         &lt;element name="transTimedOut" type="{http://www.w3.org/2001/XMLSchema}integer"/&gt;
 *         &lt;element name="exceptions" type="{http://www.w3.org/2001/XMLSchema}integer"/&gt;
 *         &lt;element name="adminHandleOpen" type="{http://www.w3.org/2001/XMLSchema}integer"/&gt;
 *         &lt;element name="instanceHandleOpen" type="{http://www.w3.org/2001/XMLSchema}integer"/&gt;
 *         &lt;element name="maxProgramDepth" type="{http://www.w3.org/2001/XMLSchema}integer"/&gt;
 *         &lt;element name="freeTclInterp" type="{http://www.w3.org/2001/XMLSchema}integer"/&gt;
 *         &lt;element name="busyTclInterp" type="{http://www.w3.org/2001/XMLSchema}integer"/&gt;
 *         &lt;element name="systemAlerts" type="{http://www.w3.org/2001/XMLSchema}integer"/&gt;
 *         &lt;element name="systemAlertsQueued" type="{http://www.w3.org/2001/XMLSchema}integer"/&gt;
 *         &lt;element name="systemAlertsFlushed" type="{http://www.w3.org/2001/XMLSchema}integer"/&gt;
 *         &lt;element name="systemAlertsSent" type="{http://www.w3.org/2001/XMLSchema}integer"/&gt;
 *         &lt;element name="memoryHighwater" type="{http://www.w3.org/2001/XMLSchema}integer"/&gt;
 *         &lt;element name="memoryBytesAllocated" type="{http://www.w3.org/2001/XMLSchema}integer"/&gt;
 *         &lt;element name="memoryBlocksAllocated" type="{http://www.w3.org/2001/XMLSchema}integer"/&gt;
 *         &lt;element name="memoryBytesReserved" type="{http://www.w3.org/2001/XMLSchema}integer"/&gt;
 *         &lt;element name="memoryBlocksReserved" type="{http://www.w3.org/2001/XMLSchema}integer"/&gt;
 *         &lt;element name="memorySystemLimit" type="{http://www.w3.org/2001/XMLSchema}integer" minOccurs="0"/&gt;
 *         &lt;element name="jvmTotalMemory" type="{http://www.w3.org/2001/XMLSchema}integer" minOccurs="0"/&gt;
 *         &lt;element name="jvmMaxMemory" type="{http://www.w3.org/2001/XMLSchema}integer" minOccurs="0"/&gt;
 *         &lt;element name="jvmFreeMemory" type="{http://www.w3.org/2001/XMLSchema}integer" minOccurs="0"/&gt;
 *         &lt;element name="jvmMemoryInUse" type="{http://www.w3.org/2001/XMLSchema}integer" minOccurs="0"/&gt;
 *         &lt;element name="jvmAvailableProcessors" type="{http://www.w3.org/2001/XMLSchema}integer" minOccurs="0"/&gt;
 *         &lt;element name="startDateTime" type="{http://www.w3.org/2001/XMLSchema}integer" minOccurs="0"/&gt;
 *         &lt;element name="upTime" type="{http://www.w3.org/2001/XMLSchema}integer" minOccurs="0"/&gt;
 *         &lt;element name="startDateTimeStamp" type="{http://www.w3.org/2001/XMLSchema}dateTime" minOccurs="0"/&gt;
 *         &lt;element name="upTimeDuration" type="{http://www.w3.org/2001/XMLSchema}duration" minOccurs="0"/&gt;
 *       &lt;/sequence&gt;
 *     &lt;/restriction&gt;
 *   &lt;/complexContent&gt;
 * &lt;/complexType&gt;
 * }</pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Summary", propOrder = { "sessionCacheSize", "numThreads", "dbConnects", "dbDisconnects",
		"dbConnectsExceedPool", "sqlStmtsExecuted", "sqlSelectStmtsExecuted", "sqlDeleteStmtsExecuted",
		"sqlUpdateStmtsExecuted", "sqlInsertStmtsExecuted", "sqlStmtsParsed", "stateful", "stateless", "transStarted",
		"transCommitted", "transAborted", "transTimedOut", "exceptions", "adminHandleOpen", "instanceHandleOpen",
		"maxProgramDepth", "freeTclInterp", "busyTclInterp", "systemAlerts", "systemAlertsQueued",
		"systemAlertsFlushed", "systemAlertsSent", "memoryHighwater", "memoryBytesAllocated", "memoryBlocksAllocated",
		"memoryBytesReserved", "memoryBlocksReserved", "memorySystemLimit", "jvmTotalMemory", "jvmMaxMemory",
		"jvmFreeMemory", "jvmMemoryInUse", "jvmAvailableProcessors", "startDateTime", "upTime", "startDateTimeStamp",
		"upTimeDuration" })
public class Summary {

	// Every field up to memoryBlocksReserved is required in the schema. Without validation,
	// unmarshalling a document that lacks one of them still leaves that field null.
	@XmlElement(required = true)
	protected BigInteger sessionCacheSize;
	@XmlElement(required = true)
	protected BigInteger numThreads;
	@XmlElement(required = true)
	protected BigInteger dbConnects;
	@XmlElement(required = true)
	protected BigInteger dbDisconnects;
	@XmlElement(required = true)
	protected BigInteger dbConnectsExceedPool;
	@XmlElement(required = true)
	protected BigInteger sqlStmtsExecuted;
	@XmlElement(required = true)
	protected BigInteger sqlSelectStmtsExecuted;
	@XmlElement(required = true)
	protected BigInteger sqlDeleteStmtsExecuted;
	@XmlElement(required = true)
	protected BigInteger sqlUpdateStmtsExecuted;
	@XmlElement(required = true)
	protected BigInteger sqlInsertStmtsExecuted;
	@XmlElement(required = true)
	protected BigInteger sqlStmtsParsed;
	@XmlElement(required = true)
	protected BigInteger stateful;
	@XmlElement(required = true)
	protected BigInteger stateless;
	@XmlElement(required = true)
	protected BigInteger transStarted;
	@XmlElement(required = true)
	protected BigInteger transCommitted;
	@XmlElement(required = true)
	protected BigInteger transAborted;
	@XmlElement(required = true)
	protected BigInteger transTimedOut;
	@XmlElement(required = true)
	protected BigInteger exceptions;
	@XmlElement(required = true)
	protected BigInteger adminHandleOpen;
	@XmlElement(required = true)
	protected BigInteger instanceHandleOpen;
	@XmlElement(required = true)
	protected BigInteger maxProgramDepth;
	@XmlElement(required = true)
	protected BigInteger freeTclInterp;
	@XmlElement(required = true)
	protected BigInteger busyTclInterp;
	@XmlElement(required = true)
	protected BigInteger systemAlerts;
	@XmlElement(required = true)
	protected BigInteger systemAlertsQueued;
	@XmlElement(required = true)
	protected BigInteger systemAlertsFlushed;
	@XmlElement(required = true)
	protected BigInteger systemAlertsSent;
	@XmlElement(required = true)
	protected BigInteger memoryHighwater;
	@XmlElement(required = true)
	protected BigInteger memoryBytesAllocated;
	@XmlElement(required = true)
	protected BigInteger memoryBlocksAllocated;
	@XmlElement(required = true)
	protected BigInteger memoryBytesReserved;
	@XmlElement(required = true)
	protected BigInteger memoryBlocksReserved;
	// From this field onward, each element has minOccurs="0". Null means the value was not
	// reported.
	protected BigInteger memorySystemLimit;
	protected BigInteger jvmTotalMemory;
	protected BigInteger jvmMaxMemory;
	protected BigInteger jvmFreeMemory;
	protected BigInteger jvmMemoryInUse;
	protected BigInteger jvmAvailableProcessors;
	// This is an xs:integer, not a date. It is kept separate from startDateTimeStamp, which
	// carries the same start point as an xs:dateTime.
	protected BigInteger startDateTime;
	// A plain integer, as opposed to upTimeDuration, which holds an xs:duration. The two are
	// mapped independently and nothing keeps them in step.
	protected BigInteger upTime;
	// This forces xs:dateTime lexical form when marshalling the calendar, so date, time and any
	// timezone are all written.
	@XmlSchemaType(name = "dateTime")
	protected XMLGregorianCalendar startDateTimeStamp;
	// This is an optional xs:duration. Null means the element was absent.
	protected Duration upTimeDuration;

	/**
	 * Gets the value of the sessionCacheSize property.
	 * 
	 * @return possible object is {@link BigInteger }
	 * 
	 */
	public BigInteger getSessionCacheSize() {
		return sessionCacheSize;
	}

	/**
	 * Sets the value of the sessionCacheSize property.
	 * 
	 * @param value allowed object is {@link BigInteger }
	 * 
	 */
	public void setSessionCacheSize(BigInteger value) {
		this.sessionCacheSize = value;
	}

	/**
	 * Gets the value of the numThreads property.
	 * 
	 * @return possible object is {@link BigInteger }
	 * 
	 */
	public BigInteger getNumThreads() {
		return numThreads;
	}

	/**
	 * Sets the value of the numThreads property.
	 * 
	 * @param value allowed object is {@link BigInteger }
	 * 
	 */
	public void setNumThreads(BigInteger value) {
		this.numThreads = value;
	}

	/**
	 * Gets the value of the dbConnects property.
	 * 
	 * @return possible object is {@link BigInteger }
	 * 
	 */
	public BigInteger getDbConnects() {
		return dbConnects;
	}

	/**
	 * Sets the value of the dbConnects property.
	 * 
	 * @param value allowed object is {@link BigInteger }
	 * 
	 */
	public void setDbConnects(BigInteger value) {
		this.dbConnects = value;
	}

	/**
	 * Gets the value of the dbDisconnects property.
	 * 
	 * @return possible object is {@link BigInteger }
	 * 
	 */
	public BigInteger getDbDisconnects() {
		return dbDisconnects;
	}

	/**
	 * Sets the value of the dbDisconnects property.
	 * 
	 * @param value allowed object is {@link BigInteger }
	 * 
	 */
	public void setDbDisconnects(BigInteger value) {
		this.dbDisconnects = value;
	}

	/**
	 * Gets the value of the dbConnectsExceedPool property.
	 * 
	 * @return possible object is {@link BigInteger }
	 * 
	 */
	public BigInteger getDbConnectsExceedPool() {
		return dbConnectsExceedPool;
	}

	/**
	 * Sets the value of the dbConnectsExceedPool property.
	 * 
	 * @param value allowed object is {@link BigInteger }
	 * 
	 */
	public void setDbConnectsExceedPool(BigInteger value) {
		this.dbConnectsExceedPool = value;
	}

	/**
	 * Gets the value of the sqlStmtsExecuted property.
	 * 
	 * @return possible object is {@link BigInteger }
	 * 
	 */
	public BigInteger getSqlStmtsExecuted() {
		return sqlStmtsExecuted;
	}

	/**
	 * Sets the value of the sqlStmtsExecuted property.
	 * 
	 * @param value allowed object is {@link BigInteger }
	 * 
	 */
	public void setSqlStmtsExecuted(BigInteger value) {
		this.sqlStmtsExecuted = value;
	}

	/**
	 * Gets the value of the sqlSelectStmtsExecuted property.
	 * 
	 * @return possible object is {@link BigInteger }
	 * 
	 */
	public BigInteger getSqlSelectStmtsExecuted() {
		return sqlSelectStmtsExecuted;
	}

	/**
	 * Sets the value of the sqlSelectStmtsExecuted property.
	 * 
	 * @param value allowed object is {@link BigInteger }
	 * 
	 */
	public void setSqlSelectStmtsExecuted(BigInteger value) {
		this.sqlSelectStmtsExecuted = value;
	}

	/**
	 * Gets the value of the sqlDeleteStmtsExecuted property.
	 * 
	 * @return possible object is {@link BigInteger }
	 * 
	 */
	public BigInteger getSqlDeleteStmtsExecuted() {
		return sqlDeleteStmtsExecuted;
	}

	/**
	 * Sets the value of the sqlDeleteStmtsExecuted property.
	 * 
	 * @param value allowed object is {@link BigInteger }
	 * 
	 */
	public void setSqlDeleteStmtsExecuted(BigInteger value) {
		this.sqlDeleteStmtsExecuted = value;
	}

	/**
	 * Gets the value of the sqlUpdateStmtsExecuted property.
	 * 
	 * @return possible object is {@link BigInteger }
	 * 
	 */
	public BigInteger getSqlUpdateStmtsExecuted() {
		return sqlUpdateStmtsExecuted;
	}

	/**
	 * Sets the value of the sqlUpdateStmtsExecuted property.
	 * 
	 * @param value allowed object is {@link BigInteger }
	 * 
	 */
	public void setSqlUpdateStmtsExecuted(BigInteger value) {
		this.sqlUpdateStmtsExecuted = value;
	}

	/**
	 * Gets the value of the sqlInsertStmtsExecuted property.
	 * 
	 * @return possible object is {@link BigInteger }
	 * 
	 */
	public BigInteger getSqlInsertStmtsExecuted() {
		return sqlInsertStmtsExecuted;
	}

	/**
	 * Sets the value of the sqlInsertStmtsExecuted property.
	 * 
	 * @param value allowed object is {@link BigInteger }
	 * 
	 */
	public void setSqlInsertStmtsExecuted(BigInteger value) {
		this.sqlInsertStmtsExecuted = value;
	}

	/**
	 * Gets the value of the sqlStmtsParsed property.
	 * 
	 * @return possible object is {@link BigInteger }
	 * 
	 */
	public BigInteger getSqlStmtsParsed() {
		return sqlStmtsParsed;
	}

	/**
	 * Sets the value of the sqlStmtsParsed property.
	 * 
	 * @param value allowed object is {@link BigInteger }
	 * 
	 */
	public void setSqlStmtsParsed(BigInteger value) {
		this.sqlStmtsParsed = value;
	}

	/**
	 * Gets the value of the stateful property.
	 * 
	 * @return possible object is {@link BigInteger }
	 * 
	 */
	public BigInteger getStateful() {
		return stateful;
	}

	/**
	 * Sets the value of the stateful property.
	 * 
	 * @param value allowed object is {@link BigInteger }
	 * 
	 */
	public void setStateful(BigInteger value) {
		this.stateful = value;
	}

	/**
	 * Gets the value of the stateless property.
	 * 
	 * @return possible object is {@link BigInteger }
	 * 
	 */
	public BigInteger getStateless() {
		return stateless;
	}

	/**
	 * Sets the value of the stateless property.
	 * 
	 * @param value allowed object is {@link BigInteger }
	 * 
	 */
	public void setStateless(BigInteger value) {
		this.stateless = value;
	}

	/**
	 * Gets the value of the transStarted property.
	 * 
	 * @return possible object is {@link BigInteger }
	 * 
	 */
	public BigInteger getTransStarted() {
		return transStarted;
	}

	/**
	 * Sets the value of the transStarted property.
	 * 
	 * @param value allowed object is {@link BigInteger }
	 * 
	 */
	public void setTransStarted(BigInteger value) {
		this.transStarted = value;
	}

	/**
	 * Gets the value of the transCommitted property.
	 * 
	 * @return possible object is {@link BigInteger }
	 * 
	 */
	public BigInteger getTransCommitted() {
		return transCommitted;
	}

	/**
	 * Sets the value of the transCommitted property.
	 * 
	 * @param value allowed object is {@link BigInteger }
	 * 
	 */
	public void setTransCommitted(BigInteger value) {
		this.transCommitted = value;
	}

	/**
	 * Gets the value of the transAborted property.
	 * 
	 * @return possible object is {@link BigInteger }
	 * 
	 */
	public BigInteger getTransAborted() {
		return transAborted;
	}

	/**
	 * Sets the value of the transAborted property.
	 * 
	 * @param value allowed object is {@link BigInteger }
	 * 
	 */
	public void setTransAborted(BigInteger value) {
		this.transAborted = value;
	}

	/**
	 * Gets the value of the transTimedOut property.
	 * 
	 * @return possible object is {@link BigInteger }
	 * 
	 */
	public BigInteger getTransTimedOut() {
		return transTimedOut;
	}

	/**
	 * Sets the value of the transTimedOut property.
	 * 
	 * @param value allowed object is {@link BigInteger }
	 * 
	 */
	public void setTransTimedOut(BigInteger value) {
		this.transTimedOut = value;
	}

	/**
	 * Gets the value of the exceptions property.
	 * 
	 * @return possible object is {@link BigInteger }
	 * 
	 */
	public BigInteger getExceptions() {
		return exceptions;
	}

	/**
	 * Sets the value of the exceptions property.
	 * 
	 * @param value allowed object is {@link BigInteger }
	 * 
	 */
	public void setExceptions(BigInteger value) {
		this.exceptions = value;
	}

	/**
	 * Gets the value of the adminHandleOpen property.
	 * 
	 * @return possible object is {@link BigInteger }
	 * 
	 */
	public BigInteger getAdminHandleOpen() {
		return adminHandleOpen;
	}

	/**
	 * Sets the value of the adminHandleOpen property.
	 * 
	 * @param value allowed object is {@link BigInteger }
	 * 
	 */
	public void setAdminHandleOpen(BigInteger value) {
		this.adminHandleOpen = value;
	}

	/**
	 * Gets the value of the instanceHandleOpen property.
	 * 
	 * @return possible object is {@link BigInteger }
	 * 
	 */
	public BigInteger getInstanceHandleOpen() {
		return instanceHandleOpen;
	}

	/**
	 * Sets the value of the instanceHandleOpen property.
	 * 
	 * @param value allowed object is {@link BigInteger }
	 * 
	 */
	public void setInstanceHandleOpen(BigInteger value) {
		this.instanceHandleOpen = value;
	}

	/**
	 * Gets the value of the maxProgramDepth property.
	 * 
	 * @return possible object is {@link BigInteger }
	 * 
	 */
	public BigInteger getMaxProgramDepth() {
		return maxProgramDepth;
	}

	/**
	 * Sets the value of the maxProgramDepth property.
	 * 
	 * @param value allowed object is {@link BigInteger }
	 * 
	 */
	public void setMaxProgramDepth(BigInteger value) {
		this.maxProgramDepth = value;
	}

	/**
	 * Gets the value of the freeTclInterp property.
	 * 
	 * @return possible object is {@link BigInteger }
	 * 
	 */
	public BigInteger getFreeTclInterp() {
		return freeTclInterp;
	}

	/**
	 * Sets the value of the freeTclInterp property.
	 * 
	 * @param value allowed object is {@link BigInteger }
	 * 
	 */
	public void setFreeTclInterp(BigInteger value) {
		this.freeTclInterp = value;
	}

	/**
	 * Gets the value of the busyTclInterp property.
	 * 
	 * @return possible object is {@link BigInteger }
	 * 
	 */
	public BigInteger getBusyTclInterp() {
		return busyTclInterp;
	}

	/**
	 * Sets the value of the busyTclInterp property.
	 * 
	 * @param value allowed object is {@link BigInteger }
	 * 
	 */
	public void setBusyTclInterp(BigInteger value) {
		this.busyTclInterp = value;
	}

	/**
	 * Gets the value of the systemAlerts property.
	 * 
	 * @return possible object is {@link BigInteger }
	 * 
	 */
	public BigInteger getSystemAlerts() {
		return systemAlerts;
	}

	/**
	 * Sets the value of the systemAlerts property.
	 * 
	 * @param value allowed object is {@link BigInteger }
	 * 
	 */
	public void setSystemAlerts(BigInteger value) {
		this.systemAlerts = value;
	}

	/**
	 * Gets the value of the systemAlertsQueued property.
	 * 
	 * @return possible object is {@link BigInteger }
	 * 
	 */
	public BigInteger getSystemAlertsQueued() {
		return systemAlertsQueued;
	}

	/**
	 * Sets the value of the systemAlertsQueued property.
	 * 
	 * @param value allowed object is {@link BigInteger }
	 * 
	 */
	public void setSystemAlertsQueued(BigInteger value) {
		this.systemAlertsQueued = value;
	}

	/**
	 * Gets the value of the systemAlertsFlushed property.
	 * 
	 * @return possible object is {@link BigInteger }
	 * 
	 */
	public BigInteger getSystemAlertsFlushed() {
		return systemAlertsFlushed;
	}

	/**
	 * Sets the value of the systemAlertsFlushed property.
	 * 
	 * @param value allowed object is {@link BigInteger }
	 * 
	 */
	public void setSystemAlertsFlushed(BigInteger value) {
		this.systemAlertsFlushed = value;
	}

	/**
	 * Gets the value of the systemAlertsSent property.
	 * 
	 * @return possible object is {@link BigInteger }
	 * 
	 */
	public BigInteger getSystemAlertsSent() {
		return systemAlertsSent;
	}

	/**
	 * Sets the value of the systemAlertsSent property.
	 * 
	 * @param value allowed object is {@link BigInteger }
	 * 
	 */
	public void setSystemAlertsSent(BigInteger value) {
		this.systemAlertsSent = value;
	}

	/**
	 * Gets the value of the memoryHighwater property.
	 * 
	 * @return possible object is {@link BigInteger }
	 * 
	 */
	public BigInteger getMemoryHighwater() {
		return memoryHighwater;
	}

	/**
	 * Sets the value of the memoryHighwater property.
	 * 
	 * @param value allowed object is {@link BigInteger }
	 * 
	 */
	public void setMemoryHighwater(BigInteger value) {
		this.memoryHighwater = value;
	}

	/**
	 * Gets the value of the memoryBytesAllocated property.
	 * 
	 * @return possible object is {@link BigInteger }
	 * 
	 */
	public BigInteger getMemoryBytesAllocated() {
		return memoryBytesAllocated;
	}

	/**
	 * Sets the value of the memoryBytesAllocated property.
	 * 
	 * @param value allowed object is {@link BigInteger }
	 * 
	 */
	public void setMemoryBytesAllocated(BigInteger value) {
		this.memoryBytesAllocated = value;
	}

	/**
	 * Gets the value of the memoryBlocksAllocated property.
	 * 
	 * @return possible object is {@link BigInteger }
	 * 
	 */
	public BigInteger getMemoryBlocksAllocated() {
		return memoryBlocksAllocated;
	}

	/**
	 * Sets the value of the memoryBlocksAllocated property.
	 * 
	 * @param value allowed object is {@link BigInteger }
	 * 
	 */
	public void setMemoryBlocksAllocated(BigInteger value) {
		this.memoryBlocksAllocated = value;
	}

	/**
	 * Gets the value of the memoryBytesReserved property.
	 * 
	 * @return possible object is {@link BigInteger }
	 * 
	 */
	public BigInteger getMemoryBytesReserved() {
		return memoryBytesReserved;
	}

	/**
	 * Sets the value of the memoryBytesReserved property.
	 * 
	 * @param value allowed object is {@link BigInteger }
	 * 
	 */
	public void setMemoryBytesReserved(BigInteger value) {
		this.memoryBytesReserved = value;
	}

	/**
	 * Gets the value of the memoryBlocksReserved property.
	 * 
	 * @return possible object is {@link BigInteger }
	 * 
	 */
	public BigInteger getMemoryBlocksReserved() {
		return memoryBlocksReserved;
	}

	/**
	 * Sets the value of the memoryBlocksReserved property.
	 * 
	 * @param value allowed object is {@link BigInteger }
	 * 
	 */
	public void setMemoryBlocksReserved(BigInteger value) {
		this.memoryBlocksReserved = value;
	}

	/**
	 * Gets the value of the memorySystemLimit property.
	 * 
	 * @return possible object is {@link BigInteger }
	 * 
	 */
	public BigInteger getMemorySystemLimit() {
		return memorySystemLimit;
	}

	/**
	 * Sets the value of the memorySystemLimit property.
	 * 
	 * @param value allowed object is {@link BigInteger }
	 * 
	 */
	public void setMemorySystemLimit(BigInteger value) {
		this.memorySystemLimit = value;
	}

	/**
	 * Gets the value of the jvmTotalMemory property.
	 * 
	 * @return possible object is {@link BigInteger }
	 * 
	 */
	public BigInteger getJvmTotalMemory() {
		return jvmTotalMemory;
	}

	/**
	 * Sets the value of the jvmTotalMemory property.
	 * 
	 * @param value allowed object is {@link BigInteger }
	 * 
	 */
	public void setJvmTotalMemory(BigInteger value) {
		this.jvmTotalMemory = value;
	}

	/**
	 * Gets the value of the jvmMaxMemory property.
	 * 
	 * @return possible object is {@link BigInteger }
	 * 
	 */
	public BigInteger getJvmMaxMemory() {
		return jvmMaxMemory;
	}

	/**
	 * Sets the value of the jvmMaxMemory property.
	 * 
	 * @param value allowed object is {@link BigInteger }
	 * 
	 */
	public void setJvmMaxMemory(BigInteger value) {
		this.jvmMaxMemory = value;
	}

	/**
	 * Gets the value of the jvmFreeMemory property.
	 * 
	 * @return possible object is {@link BigInteger }
	 * 
	 */
	public BigInteger getJvmFreeMemory() {
		return jvmFreeMemory;
	}

	/**
	 * Sets the value of the jvmFreeMemory property.
	 * 
	 * @param value allowed object is {@link BigInteger }
	 * 
	 */
	public void setJvmFreeMemory(BigInteger value) {
		this.jvmFreeMemory = value;
	}

	/**
	 * Gets the value of the jvmMemoryInUse property.
	 * 
	 * @return possible object is {@link BigInteger }
	 * 
	 */
	public BigInteger getJvmMemoryInUse() {
		return jvmMemoryInUse;
	}

	/**
	 * Sets the value of the jvmMemoryInUse property.
	 * 
	 * @param value allowed object is {@link BigInteger }
	 * 
	 */
	public void setJvmMemoryInUse(BigInteger value) {
		this.jvmMemoryInUse = value;
	}

	/**
	 * Gets the value of the jvmAvailableProcessors property.
	 * 
	 * @return possible object is {@link BigInteger }
	 * 
	 */
	public BigInteger getJvmAvailableProcessors() {
		return jvmAvailableProcessors;
	}

	/**
	 * Sets the value of the jvmAvailableProcessors property.
	 * 
	 * @param value allowed object is {@link BigInteger }
	 * 
	 */
	public void setJvmAvailableProcessors(BigInteger value) {
		this.jvmAvailableProcessors = value;
	}

	/**
	 * Gets the value of the startDateTime property.
	 * 
	 * @return possible object is {@link BigInteger }
	 * 
	 */
	public BigInteger getStartDateTime() {
		return startDateTime;
	}

	/**
	 * Sets the value of the startDateTime property.
	 * 
	 * @param value allowed object is {@link BigInteger }
	 * 
	 */
	public void setStartDateTime(BigInteger value) {
		this.startDateTime = value;
	}

	/**
	 * Gets the value of the upTime property.
	 * 
	 * @return possible object is {@link BigInteger }
	 * 
	 */
	public BigInteger getUpTime() {
		return upTime;
	}

	/**
	 * Sets the value of the upTime property.
	 * 
	 * @param value allowed object is {@link BigInteger }
	 * 
	 */
	public void setUpTime(BigInteger value) {
		this.upTime = value;
	}

	/**
	 * Gets the value of the startDateTimeStamp property.
	 * 
	 * @return possible object is {@link XMLGregorianCalendar }
	 * 
	 */
	public XMLGregorianCalendar getStartDateTimeStamp() {
		return startDateTimeStamp;
	}

	/**
	 * Sets the value of the startDateTimeStamp property.
	 * 
	 * @param value allowed object is {@link XMLGregorianCalendar }
	 * 
	 */
	public void setStartDateTimeStamp(XMLGregorianCalendar value) {
		this.startDateTimeStamp = value;
	}

	/**
	 * Gets the value of the upTimeDuration property.
	 * 
	 * @return possible object is {@link Duration }
	 * 
	 */
	public Duration getUpTimeDuration() {
		return upTimeDuration;
	}

	/**
	 * Sets the value of the upTimeDuration property.
	 * 
	 * @param value allowed object is {@link Duration }
	 * 
	 */
	public void setUpTimeDuration(Duration value) {
		this.upTimeDuration = value;
	}

}
