package com.lanvebex.infra.optionparsing;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MapWithOptionalMultipleValues<K,V> implements Map<K,V>, Cloneable {
	
	  private static final Logger logger = LoggerFactory.getLogger(MapWithOptionalMultipleValues.class);

	
	/**
	 * Backing store; keys listed in multiples map to a List whose element 0 is a template, not a
	 * real value.
	 */
	HashMap<K,V> parent;

	/*
	 * Deep copy through serialization.
	 */
	protected V clone(V value){
		// Returns null if serialization fails, including when the value is not serializable.
		V obj = null;
		//TODO should be so much better than that, handling null is close to prohibited
		try {
		    // Write the object out to a byte array
		    try(ByteArrayOutputStream bos = new ByteArrayOutputStream();
				ObjectOutputStream out = new ObjectOutputStream(bos);
				) {
		        out.writeObject(value);
		
		        // Make an input stream from the byte array and read
		        // a copy of the object back in.
		        try(ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bos.toByteArray())) ) {
		            @SuppressWarnings("unchecked")
		            V toReturn =  (V)in.readObject();
		            obj = toReturn;
		        }
		    }  
		}
		catch(ClassNotFoundException cnfe) {
		    cnfe.printStackTrace();
		}
		catch(IOException ioe) {
		    ioe.printStackTrace();
		}
		return obj;
	}
	
	public MapWithOptionalMultipleValues() {
		parent = new HashMap<K,V>();
	}
	
	public MapWithOptionalMultipleValues(HashMap<K,V> parent) {
		this.parent = parent;
	}
	
	public ArrayList<K> multiples = new ArrayList<K>();
	
	@Override
	public V get(Object key) {
		if(!multiples.contains(key)) {
			return parent.get(key);
		} else {
			/*
			 * For keys with multiple values the parent holds a list whose first element is a template.
			 * Each call returns a new copy of that template, which is also appended to the list.
			 */
			if(!containsKey(key)){
				return null;
			} else {				
				@SuppressWarnings("unchecked")
				List<V> list = (List<V>)parent.get(key);
				// Each get on a multiple key appends a fresh deep copy, so reading changes the
				// map's contents.
				V object = clone(list.get(0));
				list.add(object);
				return object;
			}
		}
	}

	@Override
	public V put(K key, V value) {
		if(!multiples.contains(key)) {
			return parent.put(key, value);
		} else {
			@SuppressWarnings("unchecked")
			List<V> allList =  containsKey(key) ? (List<V>)parent.get(key) : new ArrayList<V>();
			allList.add(value);
			// Later puts append to the existing list and return null rather than a previous value.
			return containsKey(key) ? null : parent.put(key, (V)allList);
		}
	}
	
	public List<V> getMultiple(K key){
		if(!multiples.contains(key)) {
			// A single key is wrapped in a one-element list, containing null if absent.
			List<V> l = new ArrayList<V>();
			l.add(parent.get(key));
			return l;
		} else {
			@SuppressWarnings("unchecked")
			List<V> l = (List<V>)parent.get(key);
			// Element 0 is the template, so only copies and later additions are returned; a
			// missing multiple key throws here.
			return	l.subList(1, l.size());
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public Object clone() {
		// Shallow copy: lists stored for multiple keys are shared between the original and the
		// clone.
		HashMap<K,V> clonedParent = (HashMap<K, V>) parent.clone();
		MapWithOptionalMultipleValues<K, V> clone = new MapWithOptionalMultipleValues<K,V>(clonedParent);
		ArrayList<K> clonedMultiples = (ArrayList<K>) multiples.clone();
		clone.multiples = clonedMultiples;
		return clone;
	}

	@Override
	public void clear() {
		parent.clear();		
	}

	@Override
	public boolean containsKey(Object key) {
		return parent.containsKey(key);
	}

	@Override
	public boolean containsValue(Object value) {
		return parent.containsValue(value);
	}

	@Override
	public Set<java.util.Map.Entry<K, V>> entrySet() {
		return parent.entrySet();
	}

	@Override
	public boolean equals(Object o) {
		return parent.equals(o);
	}

	@Override
	public int hashCode() {
		return parent.hashCode();
	}

	@Override
	public boolean isEmpty() {
		return parent.isEmpty();
	}

	@Override
	public Set<K> keySet() {
		return parent.keySet();
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	@Override
	public void putAll(Map<? extends K, ? extends V> source) {		
		// The multiple-value marks come from the source, and the entries below are copied raw into
		// parent, but for a value that the source holds single under a key multiple here, which put
		// adds to the list.
		if(source instanceof MapWithOptionalMultipleValues) {
			MapWithOptionalMultipleValues<K,V> sourceMap = (MapWithOptionalMultipleValues<K,V>)source;
			Iterator<K> iterator = sourceMap.multiples.iterator();
			while(iterator.hasNext()) {
				K key = iterator.next();
				if(!multiples.contains(key))
					multiples.add(key);
			}
		}
			
		if(logger.isTraceEnabled()) {
			logger.trace("pullAll target: ");
			for(Object key : parent.keySet()) {
				// Trace reads go through source.get, which on a multiple key appends a copy to the
				// source's list.
				Object resToString = ((Map)source).get(key);
				logger.trace("  target key: {} value: {}", key, resToString);
			}
			logger.trace("pullAll source: ");
			for(Object key : ((Map)source).keySet()) {
				Object resToString = ((Map)source).get(key);
				logger.trace("  source key: {} value: {}", key, resToString);
			}
		}

		// Integer values are stored as their string form
		Set<?> s = ((Map)source).entrySet();
		Iterator i = s.iterator();
		while (i.hasNext()) {
		        Map.Entry me = (Map.Entry)i.next();
		        Object key = me.getKey();
		        Object value = me.getValue();
		        if (logger.isTraceEnabled()) {
		        	logger.trace("about to put key={},value={} in map",key,value);
		        }
		        // Integer values are converted to their string form before storing.
		        if (value instanceof java.lang.Integer) {
					    value = value.toString();							
					}

		        if (multiples.contains(key) && !(source instanceof MapWithOptionalMultipleValues
		        		&& ((MapWithOptionalMultipleValues) source).multiples.contains(key)))
		        	put((K)key,(V)value);
		        else
		        	parent.put((K)key,(V)value);
		    }


	}

	@Override
	public V remove(Object key) {
		return parent.remove(key);
	}

	@Override
	public int size() {
		return parent.size();
	}

	@Override
	public Collection<V> values() {
		return parent.values();
	}

}
