package com.lanvebex.infra.monitoring.mcs.mc;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import javax.xml.datatype.Duration;

/**
 * <p>
 * Java class for ContextObject complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>{@code
 * &lt;complexType name="ContextObject"&gt;
 *   &lt;complexContent&gt;
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType"&gt;
 *       &lt;sequence&gt;
 *         &lt;element name="sessionId" type="{http://www.w3.org/2001/XMLSchema}string"/&gt;
 *         &lt;element name="current" type="{http://www.w3.org/2001/XMLSchema}boolean" default="false" /&gt;
 *         &lt;element name="busy" type="{http://www.w3.org/2001/XMLSchema}boolean" minOccurs="0"/&gt;
 *         &lt;element name="user" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/&gt;
 *         &lt;element name="tenant" type="{http://www.w3.org/2001/XMLSchema}string"/&gt;
 *         &lt;element name="loggedIn" type="{http://www.w3.org/2001/XMLSchema}boolean" minOccurs="0" default="false" /&gt;
 *         &lt;element name="vault" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/&gt;
 *         &lt;element name="iteratorCount" type="{http://www.w3.org/2001/XMLSchema}integer"/&gt;
 *         &lt;element name="refCount" type="{http://www.w3.org/2001/XMLSchema}integer"/&gt;
 *         &lt;element name="thread" type="{http://www.w3.org/2001/XMLSchema}integer" minOccurs="0"/&gt;
 *         &lt;element name="command" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/&gt;
 *         &lt;element name="active" type="{http://www.w3.org/2001/XMLSchema}duration" minOccurs="0"/&gt;
 *         &lt;element name="idle" type="{http://www.w3.org/2001/XMLSchema}duration" minOccurs="0"/&gt;
 *         &lt;element ref="{}session" maxOccurs="unbounded" minOccurs="0"/&gt;
 *         &lt;element name="cacheSize" type="{http://www.w3.org/2001/XMLSchema}integer"/&gt;
 *         &lt;element name="prevStackTrace" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/&gt;
 *       &lt;/sequence&gt;
 *     &lt;/restriction&gt;
 *   &lt;/complexContent&gt;
 * &lt;/complexType&gt;
 * }</pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ContextObject", propOrder = { "sessionId", "current", "busy", "user", "tenant", "loggedIn", "vault",
		"iteratorCount", "refCount", "thread", "command", "active", "idle", "session", "cacheSize", "prevStackTrace" })
public class ContextObject {

	// The class uses FIELD access, so JAXB reads and writes these fields directly and bypasses the
	// accessors. Every field name must also appear in propOrder. Renaming a field without updating
	// propOrder makes the JAXB context fail to build.
	@XmlElement(required = true)
	protected String sessionId;
	// A primitive boolean can never be null. When the element is absent, this field keeps false,
	// so a missing element and an explicit false cannot be told apart.
	@XmlElement(defaultValue = "false")
	protected boolean current;
	// Boolean is the wrapper type because the element is optional. Null means the element was
	// absent, which is different from false.
	protected Boolean busy;
	protected String user;
	@XmlElement(required = true)
	protected String tenant;
	// As a Boolean wrapper, this stays null when the element is absent. The "false" default only
	// applies when the element is present but empty, so callers must handle null.
	@XmlElement(defaultValue = "false")
	protected Boolean loggedIn;
	protected String vault;
	// required affects schema generation and marshalling only. Without schema validation,
	// unmarshalling a document that lacks this element leaves the field null.
	@XmlElement(required = true)
	protected BigInteger iteratorCount;
	@XmlElement(required = true)
	protected BigInteger refCount;
	protected BigInteger thread;
	protected String command;
	// Optional xs:duration elements. Null means the element was absent.
	protected Duration active;
	protected Duration idle;
	// Left null until getSession() is first called. An empty or null list marshals to no session
	// elements at all.
	protected List<Session> session;
	// This is required in the schema even though it comes after the optional session list.
	// Marshalling keeps the propOrder position, so it always follows the sessions.
	@XmlElement(required = true)
	protected BigInteger cacheSize;
	protected String prevStackTrace;

	/**
	 * Gets the value of the sessionId property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getSessionId() {
		return sessionId;
	}

	/**
	 * Sets the value of the sessionId property.
	 * 
	 * @param value allowed object is {@link String }
	 * 
	 */
	public void setSessionId(String value) {
		this.sessionId = value;
	}

	/**
	 * Gets the value of the current property.
	 * 
	 */
	public boolean isCurrent() {
		return current;
	}

	/**
	 * Sets the value of the current property.
	 * 
	 */
	public void setCurrent(boolean value) {
		this.current = value;
	}

	/**
	 * Gets the value of the busy property.
	 * 
	 * @return possible object is {@link Boolean }
	 * 
	 */
	public Boolean isBusy() {
		return busy;
	}

	/**
	 * Sets the value of the busy property.
	 * 
	 * @param value allowed object is {@link Boolean }
	 * 
	 */
	public void setBusy(Boolean value) {
		this.busy = value;
	}

	/**
	 * Gets the value of the user property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getUser() {
		return user;
	}

	/**
	 * Sets the value of the user property.
	 * 
	 * @param value allowed object is {@link String }
	 * 
	 */
	public void setUser(String value) {
		this.user = value;
	}

	/**
	 * Gets the value of the tenant property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getTenant() {
		return tenant;
	}

	/**
	 * Sets the value of the tenant property.
	 * 
	 * @param value allowed object is {@link String }
	 * 
	 */
	public void setTenant(String value) {
		this.tenant = value;
	}

	/**
	 * Gets the value of the loggedIn property.
	 * 
	 * @return possible object is {@link Boolean }
	 * 
	 */
	public Boolean isLoggedIn() {
		return loggedIn;
	}

	/**
	 * Sets the value of the loggedIn property.
	 * 
	 * @param value allowed object is {@link Boolean }
	 * 
	 */
	public void setLoggedIn(Boolean value) {
		this.loggedIn = value;
	}

	/**
	 * Gets the value of the vault property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getVault() {
		return vault;
	}

	/**
	 * Sets the value of the vault property.
	 * 
	 * @param value allowed object is {@link String }
	 * 
	 */
	public void setVault(String value) {
		this.vault = value;
	}

	/**
	 * Gets the value of the iteratorCount property.
	 * 
	 * @return possible object is {@link BigInteger }
	 * 
	 */
	public BigInteger getIteratorCount() {
		return iteratorCount;
	}

	/**
	 * Sets the value of the iteratorCount property.
	 * 
	 * @param value allowed object is {@link BigInteger }
	 * 
	 */
	public void setIteratorCount(BigInteger value) {
		this.iteratorCount = value;
	}

	/**
	 * Gets the value of the refCount property.
	 * 
	 * @return possible object is {@link BigInteger }
	 * 
	 */
	public BigInteger getRefCount() {
		return refCount;
	}

	/**
	 * Sets the value of the refCount property.
	 * 
	 * @param value allowed object is {@link BigInteger }
	 * 
	 */
	public void setRefCount(BigInteger value) {
		this.refCount = value;
	}

	/**
	 * Gets the value of the thread property.
	 * 
	 * @return possible object is {@link BigInteger }
	 * 
	 */
	public BigInteger getThread() {
		return thread;
	}

	/**
	 * Sets the value of the thread property.
	 * 
	 * @param value allowed object is {@link BigInteger }
	 * 
	 */
	public void setThread(BigInteger value) {
		this.thread = value;
	}

	/**
	 * Gets the value of the command property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getCommand() {
		return command;
	}

	/**
	 * Sets the value of the command property.
	 * 
	 * @param value allowed object is {@link String }
	 * 
	 */
	public void setCommand(String value) {
		this.command = value;
	}

	/**
	 * Gets the value of the active property.
	 * 
	 * @return possible object is {@link Duration }
	 * 
	 */
	public Duration getActive() {
		return active;
	}

	/**
	 * Sets the value of the active property.
	 * 
	 * @param value allowed object is {@link Duration }
	 * 
	 */
	public void setActive(Duration value) {
		this.active = value;
	}

	/**
	 * Gets the value of the idle property.
	 * 
	 * @return possible object is {@link Duration }
	 * 
	 */
	public Duration getIdle() {
		return idle;
	}

	/**
	 * Sets the value of the idle property.
	 * 
	 * @param value allowed object is {@link Duration }
	 * 
	 */
	public void setIdle(Duration value) {
		this.idle = value;
	}

	/**
	 * Gets the value of the session property.
	 * 
	 * <p>
	 * This accessor method returns a reference to the live list,
	 * not a snapshot. Therefore any modification you make to the
	 * returned list will be present inside the JAXB object.
	 * This is why there is not a <CODE>set</CODE> method for the session property.
	 * 
	 * <p>
	 * For example, to add a new item, do as follows:
	 * 
	 * <pre>
	 * getSession().add(newItem);
	 * </pre>
	 * 
	 * 
	 * <p>
	 * Objects of the following type(s) are allowed in the list
	 * {@link Session }
	 * 
	 * 
	 */
	public List<Session> getSession() {
		// The list is created lazily, so this getter never returns null. Callers add to the
		// returned list because there is no setter.
		if (session == null) {
			session = new ArrayList<Session>();
		}
		return this.session;
	}

	/**
	 * Gets the value of the cacheSize property.
	 * 
	 * @return possible object is {@link BigInteger }
	 * 
	 */
	public BigInteger getCacheSize() {
		return cacheSize;
	}

	/**
	 * Sets the value of the cacheSize property.
	 * 
	 * @param value allowed object is {@link BigInteger }
	 * 
	 */
	public void setCacheSize(BigInteger value) {
		this.cacheSize = value;
	}

	/**
	 * Gets the value of the prevStackTrace property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getPrevStackTrace() {
		return prevStackTrace;
	}

	/**
	 * Sets the value of the prevStackTrace property.
	 * 
	 * @param value allowed object is {@link String }
	 * 
	 */
	public void setPrevStackTrace(String value) {
		this.prevStackTrace = value;
	}

}
