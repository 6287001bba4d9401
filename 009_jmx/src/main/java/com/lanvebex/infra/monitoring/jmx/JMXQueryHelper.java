package com.lanvebex.infra.monitoring.jmx;

import java.util.ArrayList;
import java.util.List;

import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;

public class JMXQueryHelper {

	/**
	 * One parsed query item: the ObjectName pattern and the attribute names split on commas,
	 * spaces included.
	 */
	public static class ObjectAttributes {
		private final ObjectName object;
		private final String[] attributes;
		public ObjectAttributes(ObjectName object, String[] attributes) {
			this.object = object;
			this.attributes = attributes;
		}
		public ObjectName getObjectName() {
			return object;
		}
		public String[] getAttributes() {
			return attributes;
		}
	}
	
	/**
	 * 	 Parse a JXM query expression into a list of object attributes.
	 * 
	 *   An expression is a string composed of elements like the one below:
	 *      ((OBJECT_NAME_QUERY)(VALUES))
	 *   where
	 *      OBJECT_NAME_QUERY is a JXM name query. See syntax below.
	 *      VALUES is a comma delimited list of value to get from the matching
	 *                MBeans. The '*' wildcard specifies that
	 *                all retrievable values must be returned
	 *  
	 *  The syntax for the OBJECT_NAME_QUERY is specified in the ObjectName 
	 *  and MBeanServersConnection APIs.
	 *  
	 *  We support queries for multiple MBeans objects. For that, serialize
	 *  multiple expressions like the one presented above.
	 *  
	 * @param expression A query expression such as the one described above.
	 * @return  A list of the object attributes.
	 * @exception IllegalArgumentException for malformed expression.
	 */
	public static List<ObjectAttributes> parseQueryExpression(String expression) {
		
		if(expression==null)
			throw new IllegalArgumentException("expression must not be null");
		
		List<ObjectAttributes> result = new ArrayList<ObjectAttributes>();
		
		boolean objectNameExpected = true;
		boolean closedAttributesFound = false;
		StringBuilder objectNameSb = null;
		StringBuilder attributesSb = null;
		
		final int len = expression.length();
		// 0 is outside any item, 1 is inside the outer "(", and 2 is inside an inner group.
		int state=0; // parenthesis nesting depth
		for(int i=0; i<len; i++) {
			 char c = expression.charAt(i);
			 if(objectNameExpected) {
				 if(c=='(') {
					 // A '(' at depth 2 is never reached here, because objectNameExpected is
					 // already false by then.
					 if(state==0) { state = 1; }
					 else if(state == 1) {
						 state = 2; objectNameExpected = false;
						 if(objectNameSb==null)
							 objectNameSb = new StringBuilder();
					 }
				 }
				 else {
					 throw new IllegalArgumentException("Missing '(' at offset " + i +
							 	" in expression: " + expression);
				 }
			 } else if(closedAttributesFound) {
				 if(c != ')') {
					 throw new IllegalArgumentException("Missing ')' at offset " + i +
							 	" in expression: " + expression);
				 }
				 if(state==1) {
					 // We have everything; Parse the name.
					 ObjectName oname = null;
					 try {
						 oname = new ObjectName(objectNameSb.toString());
					 }
					 catch(MalformedObjectNameException nex) {
						 throw new IllegalArgumentException(objectNameSb.toString() + 
								 " is an invalid JMX object name in expression: " + expression);
					 }
					 // An empty group "()" gives a single empty name, which matches no attribute.
					 String[] attributes = attributesSb.toString().trim().split("\\s*,\\s*");
					 result.add(new ObjectAttributes(oname, attributes));
					 state = 0; objectNameExpected = true;
					 objectNameSb = attributesSb = null;
					 closedAttributesFound = false;
				 }
			 } else {
				 switch(c) {
				 	case '(':
				 		throw new IllegalArgumentException("Unexpected '(' at offset " + i + 
				 				" in expression: " + expression);
				 	case ')':
				 		if(state == 2) {
				 			 // terminate attribute query extraction. 
				 			 state = 1;
				 			 // The first inner group closed holds the object name. Creating
				 			 // attributesSb here switches the appending to the second group and
				 			 // goes back to expecting its '('.
				 			 if(attributesSb==null) {
				 				 attributesSb = new StringBuilder();
				 				 closedAttributesFound = false;
				 				 objectNameExpected = true;
				 			 } else {
								 closedAttributesFound = true;
				 			 }
				 		}
				 		break;
				 	default:
				 		if(attributesSb==null) {
				 			objectNameSb.append(c);
				 		} else {
				 			attributesSb.append(c);
				 		}
				 }
			 } //end else
		} // end for
		// Text left unfinished at the end, as in "((a:b=c)(x)", is dropped without error, so an
		// empty result is possible; only characters that break the order throw.
		return result;
	}

}
