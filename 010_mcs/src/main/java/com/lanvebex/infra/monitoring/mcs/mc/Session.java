package com.lanvebex.infra.monitoring.mcs.mc;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * Java class for Session complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>{@code
 * &lt;complexType name="Session"&gt;
 *   &lt;complexContent&gt;
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType"&gt;
 *       &lt;sequence&gt;
 *         &lt;element name="db_request" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/&gt;
 *         &lt;element name="db_id" type="{http://www.w3.org/2001/XMLSchema}integer" minOccurs="0"/&gt;
 *         &lt;element name="transActive" type="{http://www.w3.org/2001/XMLSchema}boolean" minOccurs="0"/&gt;
 *         &lt;element name="transUpdate" type="{http://www.w3.org/2001/XMLSchema}boolean" minOccurs="0"/&gt;
 *         &lt;element name="transWait" type="{http://www.w3.org/2001/XMLSchema}boolean" minOccurs="0"/&gt;
 *         &lt;element name="transAborting" type="{http://www.w3.org/2001/XMLSchema}boolean" minOccurs="0"/&gt;
 *         &lt;element name="savepoint" type="{http://www.w3.org/2001/XMLSchema}string" maxOccurs="unbounded" minOccurs="0"/&gt;
 *         &lt;element name="explicit" type="{http://www.w3.org/2001/XMLSchema}boolean" minOccurs="0"/&gt;
 *       &lt;/sequence&gt;
 *     &lt;/restriction&gt;
 *   &lt;/complexContent&gt;
 * &lt;/complexType&gt;
 * }</pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Session", propOrder = { "dbRequest", "dbId", "transActive", "transUpdate", "transWait",
		"transAborting", "savepoint", "explicit" })
public class Session {

	// The Java name differs from the XML name "db_request". propOrder must use the Java name
	// dbRequest, not the element name.
	@XmlElement(name = "db_request")
	protected String dbRequest;
	// The same rule applies here: the XML element is "db_id" and the Java name is dbId.
	@XmlElement(name = "db_id")
	protected BigInteger dbId;
	// All flags use the Boolean wrapper because every element is optional. Null means absent, not
	// false.
	protected Boolean transActive;
	protected Boolean transUpdate;
	protected Boolean transWait;
	protected Boolean transAborting;
	// The schema allows any number of savepoint elements, so this maps to a list of strings. The
	// list keeps document order and may hold duplicates.
	protected List<String> savepoint;
	protected Boolean explicit;

	/**
	 * Gets the value of the dbRequest property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getDbRequest() {
		return dbRequest;
	}

	/**
	 * Sets the value of the dbRequest property.
	 * 
	 * @param value allowed object is {@link String }
	 * 
	 */
	public void setDbRequest(String value) {
		this.dbRequest = value;
	}

	/**
	 * Gets the value of the dbId property.
	 * 
	 * @return possible object is {@link BigInteger }
	 * 
	 */
	public BigInteger getDbId() {
		return dbId;
	}

	/**
	 * Sets the value of the dbId property.
	 * 
	 * @param value allowed object is {@link BigInteger }
	 * 
	 */
	public void setDbId(BigInteger value) {
		this.dbId = value;
	}

	/**
	 * Gets the value of the transActive property.
	 * 
	 * @return possible object is {@link Boolean }
	 * 
	 */
	public Boolean isTransActive() {
		return transActive;
	}

	/**
	 * Sets the value of the transActive property.
	 * 
	 * @param value allowed object is {@link Boolean }
	 * 
	 */
	public void setTransActive(Boolean value) {
		this.transActive = value;
	}

	/**
	 * Gets the value of the transUpdate property.
	 * 
	 * @return possible object is {@link Boolean }
	 * 
	 */
	public Boolean isTransUpdate() {
		return transUpdate;
	}

	/**
	 * Sets the value of the transUpdate property.
	 * 
	 * @param value allowed object is {@link Boolean }
	 * 
	 */
	public void setTransUpdate(Boolean value) {
		this.transUpdate = value;
	}

	/**
	 * Gets the value of the transWait property.
	 * 
	 * @return possible object is {@link Boolean }
	 * 
	 */
	public Boolean isTransWait() {
		return transWait;
	}

	/**
	 * Sets the value of the transWait property.
	 * 
	 * @param value allowed object is {@link Boolean }
	 * 
	 */
	public void setTransWait(Boolean value) {
		this.transWait = value;
	}

	/**
	 * Gets the value of the transAborting property.
	 * 
	 * @return possible object is {@link Boolean }
	 * 
	 */
	public Boolean isTransAborting() {
		return transAborting;
	}

	/**
	 * Sets the value of the transAborting property.
	 * 
	 * @param value allowed object is {@link Boolean }
	 * 
	 */
	public void setTransAborting(Boolean value) {
		this.transAborting = value;
	}

	/**
	 * Gets the value of the savepoint property.
	 * 
	 * <p>
	 * This accessor method returns a reference to the live list,
	 * not a snapshot. Therefore any modification you make to the
	 * returned list will be present inside the JAXB object.
	 * This is why there is not a <CODE>set</CODE> method for the savepoint property.
	 * 
	 * <p>
	 * For example, to add a new item, do as follows:
	 * 
	 * <pre>
	 * getSavepoint().add(newItem);
	 * </pre>
	 * 
	 * 
	 * <p>
	 * Objects of the following type(s) are allowed in the list
	 * {@link String }
	 * 
	 * 
	 */
	public List<String> getSavepoint() {
		// Created on first access, so the getter never returns null. A session with no savepoints
		// yields an empty list.
		if (savepoint == null) {
			savepoint = new ArrayList<String>();
		}
		return this.savepoint;
	}

	/**
	 * Gets the value of the explicit property.
	 * 
	 * @return possible object is {@link Boolean }
	 * 
	 */
	public Boolean isExplicit() {
		return explicit;
	}

	/**
	 * Sets the value of the explicit property.
	 * 
	 * @param value allowed object is {@link Boolean }
	 * 
	 */
	public void setExplicit(Boolean value) {
		this.explicit = value;
	}

}
