package com.lanvebex.infra.monitoring.model;

import java.io.Serializable;
import java.util.Map;

import javax.lang.model.SourceVersion;

/**
 * The event's source.
 */
public class Source implements Serializable
{
    /*
     * Maximum number of dimensions for the source of the event.
     */
    private static final int MAX_DIMENSIONS = 3;
    /*
     * Maximum length of dimensions' names.
     */
    private static final int MAX_DIMENSION_NAME_LENGTH = 32;
    /*
     * Maximum length of dimensions' values.
     */
    private static final int MAX_DIMENSION_VALUE_LENGTH = 128;
    /*
     * Serialization id.
     */
    private static final long serialVersionUID = 4664904717460313667L;
    /*
     * The hostname.
     */
    protected String hostname;
    /*
     * The address.
     */
    protected String address;
    /*
     * The event's creation thread id.
     */
    protected long threadId = -1;
    /*
     * The source's name.
     */
    protected String name;
	/*
     * The event creation process id.
     */
	protected long processId  = -1;

    // Functions
    // --------------------------------------------------------------------------------------------
    /**
     * Set the name of the machine emitting the event.
     *
     * @param hostname
     *      the hostname
     */
    public final void setHostname(String hostname)
    {
        this.hostname = hostname;
    }

    /**
     * Get the name of the machine emitting the event.
     *
     * @return the hostname
     */
    public final String getHostname()
    {
        return hostname;
    }

    /**
     * Sets the IP address of the machine emmiting this event.
     *
     * @param address
     *      the IP address
     * @deprecated Use dimensions with setWhat or setConsumerGroup to set the source's name and
     * target's name
     * @see #setWhat
     */
    @Deprecated
    public final void setAddress(String address)
    {
        this.address = address;
    }

    /**
     * Gets the IP address of the machine that generated the event.
     *
     * @return the IP address
     */
    @Deprecated
    public final String getAddress()
    {
        return address;
    }

    /**
     * Set the name of the event's source. The source's name cannot be the empty string.
     *
     * @param sourceName
     *      the source's name
     */
    public final void setName(String sourceName)
    {
        // Beyond Java identifier characters, only the punctuation listed below is accepted;
        // anything else throws.
        if((sourceName != null) && (sourceName.length() != 0)) {
        	// allow same characters a Java identifiers plus a few others
            for (int i = 0; i < sourceName.length(); i++) {
                final char byteChar = sourceName.charAt(i);
                if ( ! Character.isJavaIdentifierPart(byteChar)) {
                	boolean validCharacter = false;
                	switch (byteChar) {
                	case '-':
                	case '.':
                	case ':':
	       	        case ';':
	       	        case '#':
	       	        case '!':
	       	        case '~':
	       	        case '@':
	       	        case '?':
	       	        case '<':
	       	        case '>':
	       	        case '/':
	       	        case '\\':
	       	        case '&':
	       	        validCharacter = true;
	       	        break;
	       	        default:
	       	        validCharacter = false;
                	}
	       	        if(!validCharacter){
	       	        	throw new IllegalArgumentException("source name: " + sourceName + " can't contain a " + byteChar
	            			+ " character");
	       	        }
	            }
            }
        } else {
            throw new IllegalArgumentException("source name cannot be null or the empty string");
        }
        // keep the dimensions of the previous name, if any
        if (this.name != null) {
        	// Renaming keeps the existing "[...]" dimension suffix, so dimensions survive setName.
        	int idxDimension = this.name.indexOf('[');
        	if (idxDimension >= 0) {
        		this.name = sourceName + this.name.substring(idxDimension);
        	} else {
        		this.name = sourceName;
        	}
        } else {
        	this.name = sourceName;
        }
    }

    /**
     * No character check is made here; the text is stored as is, and malformed brackets only show
     * up later in setDimension.
     */
    public final void setNameWithDimensions(String nameWithDimensions)
    {
        if ((nameWithDimensions != null) && (nameWithDimensions.length() != 0)) {
            this.name = nameWithDimensions;
        } else {
            throw new IllegalArgumentException("source name cannot be null or the empty string");
        }
    }

    /**
     * Get the name of the event's source.
     *
     * @return the source's name
     */
    public final String getName()
    {
        return name;
    }

    /*
     * Get the source name without its dimensions part
     */
    public final String getNameWithoutDimensions() {
        // Everything from the first '[' on is cut, e.g. "app[tenant=t1]" gives "app".
        String ret = null;
        if (name!= null) {
            if (hasDimensions()) {
                int iRead = 0;
                final int length = name.length();
                StringBuilder name = new StringBuilder(length);
                while (iRead < length) {
                    char byteInArray = this.name.charAt(iRead);
                    if (byteInArray != '[') {
                        name.append(byteInArray);
                    } else {
                        break;
                    }
                    iRead++;
                }
                ret = name.toString();
            } else {
                ret = this.name;
            }
            if (address != null) {
            }
        }
        return ret;
    }

    /**
     * Set the process id for the event's source.
     *
     * @param processId
     *      the process id
     */
    public final void setProcessId(long processId) {
        this.processId = processId;
    }

    /**
     * get the process id of the source of the event.
     *
     * @return the process id
     */
    public final long getProcessId() {
        return processId;
    }

    /**
     * Set the name of the "monitored object" related to the event, i.e. the "monject" name: JVM, node, etc...
     *
     * @param what the "monject" name (typically JVM, node, etc...) related to the event
     * @see #setName
     */
    public final void setWhat(String what)
    {
    	// The "what" value shares the address field, so it overwrites any address set before.
    	this.address = what;
    }

    /**
     * Set the tenant of the event.
     *
     * @param tenantName
     *      the tenant
     */
    public final void setTenant(final String tenantName)
    {
    	setDimension("tenant", tenantName);
    }

    /**
     * Set the licence associate to the event source.
     * 
     * @param licence
     *     The licence
     *     
     * @see #setDimension(String dimensionName, String dimensionValue)
     */
    public final void setLicense(String licence) {
    	setDimension("lic", licence);
    }
    
    /**
     * Set the FileSystem usage
     * @param hardDriveMountId
     *        the fileSystem Id
     */
     public final void setPath(final String hardDriveMountId) 
     {
    	 setDimension("path", hardDriveMountId);
     }

      /**
      * The cpu core number
      * @param cpuBcoreId
      *     The cpu core identifier
      */
     public final void setCore(final String cpuBcoreId)
     {
    	 setDimension("core", cpuBcoreId);
     }
    
    /**
     * Set the database tablespace
     * @param tablespaceId
     *       the tablespace identifier
     */
     public final void setTablespace(final String tablespaceId) 
     {     
    	 setDimension("tablespace", tablespaceId);
    	 
     }

    /**
     * Set the SystemEvent user name, invalid characters are encoded
     * @param userName
     *     the SystemEvent user name
     */
     public final void setUser(final String userName)
     {
    	 setDimension("user", userName, true);
     }

    /**
     * Set the SystemEvent consumer group name.
     * @param groupName
     *     the SystemEvent group name
     */
    public final void setConsumerGroup(final String groupName)
    {
    	setDimension("group", groupName);
    }
    
    /**
     * Get the SystemEvent consumer group name.
     * @return SystemEvent consumer group name
     */
    public final String getConsumerGroup() {
    	return getDimension("group");
    }
    
 
    /**
     * Set the SystemEvent feature
     * @param featureId
     *     the feature     
     */
    public final void setFeature(final String featureId)
    {
    	setDimension("feature", featureId);
    }
    
    /**
     * Set the customer id related to this SystemEvent
     * @param customerId
     */
    public final void setCustomerId(final String customerId)
    {
        setDimension("customerId", customerId);
    }
    
    /**
     * Invalid characters in the value throw here rather than being encoded.
     */
    public void setDimension(String dimensionName, String dimensionValue) {
    	setDimension(dimensionName, dimensionValue, false);
    }
    
    /**
     * Adds or replaces a dimension of the source name.
     * 
     * @param dimensionName
     * @param dimensionValue
     * @param encodeInvalidChars     indicates if invalid chars are encoded instead of being prohibited
     */
    public void setDimension(String dimensionName, String dimensionValue, boolean encodeInvalidChars) {
        if (dimensionName == null) {
            throw new IllegalArgumentException("dimension name can't be null");
        }
        if (dimensionName.length() == 0) {
            throw new IllegalArgumentException("dimension name can't be the empty string");
        }
        if (dimensionName.length() > MAX_DIMENSION_NAME_LENGTH) {
            throw new IllegalArgumentException("dimension name can't have more than " + MAX_DIMENSION_NAME_LENGTH + " characters");
        }
        if (dimensionValue == null) {
            throw new IllegalArgumentException("dimension value can't be null");
        }
        if (dimensionValue.length() == 0) {
            throw new IllegalArgumentException("dimension value can't be the empty string");
        }
        if (dimensionValue.length() > MAX_DIMENSION_VALUE_LENGTH) {
            throw new IllegalArgumentException("dimension value can't have more than " + MAX_DIMENSION_VALUE_LENGTH + " characters");
        }
        // Dimensions live in the name string, so a name must exist before one can be added.
        if (name == null) {
            throw new IllegalArgumentException("setDimension() cannot be called before setName()");
        }
        if (!SourceVersion.isIdentifier(dimensionName)) {
            throw new IllegalArgumentException("dimension name: " + dimensionName + "must use same characters as Java identifiers");
            }
        StringBuilder encodedDimensionValue = new StringBuilder(dimensionValue.length());
        for (int ii = 0; ii < dimensionValue.length(); ii++) {
            char carac = dimensionValue.charAt(ii);
            if ( ! Character.isJavaIdentifierPart(carac)) {
            	boolean allowed = false;
                switch (carac) {
                case '-':
                case '.':
                case ':':
                case ';':
                case '#':
                case '!':
                case '~':
                case '@':
                case '?':
                case '<':
                case '>':
                case '/':
                case '\\':
                case '&':
                	allowed = true;
                	encodedDimensionValue.append(carac);
                	break;
                }
                if (!allowed) {
                    if (encodeInvalidChars) {
                        // An invalid character is encoded as its char code between slashes, e.g. a
                        // space becomes "/32/"; '/' itself is also allowed as is, so the encoding
                        // is not reversible.
                        encodedDimensionValue.append('/').append((int) carac).append('/');
                    } else {
                    throw new IllegalArgumentException("dimension value: '" + dimensionValue + "' can't contain a '" + carac
                        + "' character");
                }
            }
        } else {
                encodedDimensionValue.append(carac);
            }
        }

        int iOpenBracket = 0;;
        // rebuild array to remove all existing tag with same name
        iOpenBracket = name.indexOf('[');
        if (iOpenBracket < 0) {
            name = name + "[" + dimensionName + "=" + encodedDimensionValue + "]";
        } else {
            int iEndBracket = name.indexOf(']', iOpenBracket);
            if (iEndBracket<0) {
                throw new IllegalArgumentException("Malformed source name, missing ]: " + name);
            }
            // The dimension block must close the name; anything after ']' throws.
            if (iEndBracket != name.length() - 1) {
                throw new IllegalArgumentException("Malformed source name, missing ending ]: " + name);
            }
            String tagsAsString = name.substring(iOpenBracket + 1, iEndBracket);
            String[] tags = tagsAsString.split(",");
            int countOfTags = tags.length;
            boolean hasReplacedDimension = false;
            StringBuilder tagsAsStringNew = new StringBuilder(tagsAsString.length()).append('[');
            boolean isFirstTag = true;
            for (String tag : tags) {
                int sep = tag.indexOf('=');
                if (sep < 0) {
                    throw new IllegalArgumentException("found no '=' sign in tag " + tag + " of source name " + name);
                }
                // An existing tag with the same name is replaced in place, keeping the tag order.
                if (tag.substring(0, sep).equals(dimensionName)) {
                    hasReplacedDimension = true;
                    tag = dimensionName + "=" + encodedDimensionValue;
                }
                if (isFirstTag) {
                    isFirstTag = false;
                } else {
                    tagsAsStringNew.append(',');
                }
                tagsAsStringNew.append(tag);
            }
            if (!hasReplacedDimension) {
                // Only a new tag counts toward the limit of 3; replacing an existing one is always
                // allowed.
                if (++countOfTags > MAX_DIMENSIONS) {
                    throw new IllegalArgumentException("Cannot add more than " + MAX_DIMENSIONS + " dimensions");
                }
                if (!isFirstTag) {
                    tagsAsStringNew.append(',');
                }
                tagsAsStringNew.append(dimensionName + "=" + encodedDimensionValue);
            }
            tagsAsStringNew.append(']');
            // rebuild full source name string
            name = name.substring(0,iOpenBracket) + tagsAsStringNew.toString();
        }
    }

    public String getDimension(String dimensionName) {
         if (dimensionName == null) {
             throw new IllegalArgumentException("dimension name cannot be null!");
         }
        String value = null;
        if (hasDimensions()) {
            // extract from the "[dim1=value1,dim2=value2]" part of the name
            int iStartDims = name.indexOf('[');
            // Assumes the name ends with ']' as hasDimensions checks; a value containing '='
            // splits into more than two parts and is not matched.
            String dimsOnly = name.substring(iStartDims+1, name.length()-1);
            String[] dimensions = dimsOnly.split(",");
            for (String dimension : dimensions) {
                String[] dims = dimension.split("=");
                if ((dims.length==2) && (dims[0].equals(dimensionName))) {
                    return dims[1];
                }
            }
        }
        return value;
    }

    /**
     * return dimensions as a list of 'dim1=value1 dim2=value2'
     * That's a simply way to get source dimensions from sources, rather than using the raw string from Source.getName();
     * @return a list a tags, such as 'dim1=value1 dim2=value2'
     */
    public String getDimensionsAsTags() {
        String returnValue = null;
        if (name != null) {
            int length = name.length();
            // An empty name throws StringIndexOutOfBoundsException here, because length - 1 is -1.
            if (name.charAt(length-1) == ']') {
                int iOpenBracket = name.indexOf('[');
                StringBuilder tagsBuilder = new StringBuilder(length);
                for (int iRead = iOpenBracket + 1; iRead < length - 1; iRead++) {
                    char c = name.charAt(iRead);
                    if (c==',') c = ' ';
                    tagsBuilder.append(c);
                }
                returnValue = tagsBuilder.toString();
            }
        }
        return returnValue;
    }

    /**
     * put dimensions into a map {dim1=value1, dim2=value2,...}
     * That's a simply way to get source dimensions from sources, rather than using the raw string from Source.getName();
     * @param dimensions the map receiving the dimensions as key/values.
     */
    public void getDimensionsAsMap(Map<String, String> dimensions) {
        if (dimensions == null) {
            throw new IllegalArgumentException("null map");
        }
        if (hasDimensions()) {
            // extract from the "[dim1=value1,dim2=value2]" part of the name
            int iStartDims = name.indexOf('[');
            String dimsOnly = name.substring(iStartDims+1, name.length()-1);
            String[] dimsStrs = dimsOnly.split(",");
            for (String dimensionStr : dimsStrs) {
                String[] dimElts = dimensionStr.split("=");
                if (dimElts.length==2) {
                    // Existing map entries with the same key are overwritten; tags that do not
                    // split into exactly two parts are skipped.
                    dimensions.put(dimElts[0],dimElts[1]);
                }
            }
        }
    }

    /**
     * Does the SystemEvent source has dimensions?
     * @return true or false
     */
    public boolean hasDimensions() {
        boolean ret = false;
        if (name != null) {
            int length = name.length();
            // Only the trailing ']' is checked, not whether a matching '[' exists.
            if ((length > 0) && (name.charAt(length - 1) == ']')) {
                ret = true;
            }
        }
        return ret;
    }

    /**
     * Renders the event's source for display.
     *
     * @return a String rendering of the source
     */
    @Override
    public String toString()
    {
        StringBuilder rendering = new StringBuilder();

        rendering.append("  Component identification:");
        rendering.append("    Hostname: " + ((getHostname() != null) ? getHostname() : "not specified"));
        rendering.append("    What: " + ((address != null) ? address : "not specified"));
        rendering.append("    Name: " + ((getName() != null) ? getName() : "not specified"));

        return rendering.toString();
    }
}
