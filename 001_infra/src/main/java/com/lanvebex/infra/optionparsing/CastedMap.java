package com.lanvebex.infra.optionparsing;

import java.util.HashMap;

/*
 * This class is a specialization of a Map. Its purpose is to associate a key to an array of types.
 * Each time you put something under such a key in the hash map, it is casted to the corresponding types
 */
@SuppressWarnings("serial")
public class CastedMap<K,V> extends HashMap<K, V> implements Cloneable {
	public HashMap<K, Class<?>[]> casteds;

	public CastedMap(){
		casteds = new HashMap<K, Class<?>[]>();
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public V put(K key, V value) {
		// Each value is converted according to the types registered for its key in casteds before
		// being stored.
		return super.put(key, (V)cast(value, casteds.get(key)));
	}
	
	@Override
	public V get(Object key) {
		return super.get(key);
	}

	@SuppressWarnings("unchecked")
	@Override
	public Object clone() {
		CastedMap<K,V> clone = (CastedMap<K,V>) super.clone();
		// The type table is copied so registering types on the clone does not affect this map.
		clone.casteds = (HashMap<K, Class<?>[]>) casteds.clone();
		return clone;
	}
	
	// No type safety here... we know what we do, hopefully
	protected Object cast(Object object, @SuppressWarnings("rawtypes") Class[] castTo){		

		// No registered types leaves the value as is; one type expects a String; several expect an
		// Object array with one String per type.
		switch(castTo != null ? castTo.length : 0){
		case 0:
			return object;

		case 1:
			return cast((String) object, castTo[0]);
			
		default:						
			final Object[] objects = new Object[castTo.length];
			final Object[] targets = (Object[]) object;
			for(int i = 0;i<castTo.length;++i){
				objects[i] = cast((String) targets[i], castTo[i]);					
			}
			return objects;
		}
	}
	
	@SuppressWarnings("rawtypes")
	protected Object cast(String target, final Class castTo) {
		try{
			// A null string stays null instead of failing the parse.
			if(target == null){
				return null;
			}
			if(castTo == Integer.class) {
				return Integer.parseInt(target);
			} else if(castTo == Float.class) {
				return Float.parseFloat(target);
			} else {
				return target;
			}
		} catch(NumberFormatException e){
			throw new CastException(e, target, castTo);
		}
	}
}
