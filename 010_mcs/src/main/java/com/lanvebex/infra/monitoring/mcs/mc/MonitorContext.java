package com.lanvebex.infra.monitoring.mcs.mc;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * Java class for anonymous complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>{@code
 * &lt;complexType&gt;
 *   &lt;complexContent&gt;
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType"&gt;
 *       &lt;sequence&gt;
 *         &lt;element name="objectCount" type="{http://www.w3.org/2001/XMLSchema}integer"/&gt;
 *         &lt;element ref="{}contextObject" maxOccurs="unbounded" minOccurs="0"/&gt;
 *         &lt;element ref="{}summary"/&gt;
 *       &lt;/sequence&gt;
 *     &lt;/restriction&gt;
 *   &lt;/complexContent&gt;
 * &lt;/complexType&gt;
 * }</pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "objectCount", "contextObject", "summary" })
@XmlRootElement(name = "monitorContext")
public class MonitorContext {

	// JAXB does not check this count against the number of contextObject entries. The two values
	// can disagree.
	@XmlElement(required = true)
	protected BigInteger objectCount;
	// Null until getContextObject() is called. An absent or empty list produces no contextObject
	// elements.
	protected List<ContextObject> contextObject;
	// required only shapes the schema and output. An unmarshalled document without a summary
	// element leaves this null.
	@XmlElement(required = true)
	protected Summary summary;

	/**
	 * Gets the value of the objectCount property.
	 * 
	 * @return possible object is {@link BigInteger }
	 * 
	 */
	public BigInteger getObjectCount() {
		return objectCount;
	}

	/**
	 * Sets the value of the objectCount property.
	 * 
	 * @param value allowed object is {@link BigInteger }
	 * 
	 */
	public void setObjectCount(BigInteger value) {
		this.objectCount = value;
	}

	/**
	 * Gets the value of the contextObject property.
	 * 
	 * <p>
	 * This accessor method returns a reference to the live list,
	 * not a snapshot. Therefore any modification you make to the
	 * returned list will be present inside the JAXB object.
	 * This is why there is not a <CODE>set</CODE> method for the contextObject property.
	 * 
	 * <p>
	 * For example, to add a new item, do as follows:
	 * 
	 * <pre>
	 * getContextObject().add(newItem);
	 * </pre>
	 * 
	 * 
	 * <p>
	 * Objects of the following type(s) are allowed in the list
	 * {@link ContextObject }
	 * 
	 * 
	 */
	public List<ContextObject> getContextObject() {
		// Lazy creation means an instance with no entries still returns an empty list that can be
		// changed. The list is never null.
		if (contextObject == null) {
			contextObject = new ArrayList<ContextObject>();
		}
		return this.contextObject;
	}

	/**
	 * Gets the value of the summary property.
	 * 
	 * @return possible object is {@link Summary }
	 * 
	 */
	public Summary getSummary() {
		return summary;
	}

	/**
	 * Sets the value of the summary property.
	 * 
	 * @param value allowed object is {@link Summary }
	 * 
	 */
	public void setSummary(Summary value) {
		this.summary = value;
	}

}
