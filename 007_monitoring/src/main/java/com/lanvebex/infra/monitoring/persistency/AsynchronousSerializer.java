/*
 * Wraps another ISerializer so that saves go through the inherited asynchronous resource manager.
 * Each save overload packs its argument into a Vector and hands it to add(). Later,
 * doAsynchronousAction unpacks the first element and passes it to the matching save overload of
 * the wrapped serializer. closeStream and stopNow pass shutdown work on, and closeStream does so
 * only when the wrapped serializer is a CBESerializer.
 */
package com.lanvebex.infra.monitoring.persistency;

import com.lanvebex.infra.asynchronous.AsynchronousRessourceManager;
import com.lanvebex.infra.monitoring.model.Event;
import com.lanvebex.infra.monitoring.persistency.cbe.CBESerializer;
import com.lanvebex.infra.monitoring.probe.itf.ISerializer;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Vector;

/**
 * Serializer that hands events over to a wrapped serializer asynchronously
 */
public class AsynchronousSerializer extends AsynchronousRessourceManager implements ISerializer {
	
	public ISerializer serializer;
	
	public AsynchronousSerializer(int poolSize, long keepAliveTime, ISerializer serializer) throws Exception{
		super(poolSize, keepAliveTime);
		this.serializer = serializer;
	}

	public ISerializer getSynchronousBaseSerializer(){
		return serializer;
	}
	
	@Override
	public void save(Event event) {
		Vector<Serializable> vector = new Vector<Serializable>(1);
		vector.add(event);
		this.add(vector);
	}

	@Override
	public void save(List<Event> events) {
		Vector vector = new Vector();
		vector.add(events);
		this.add(vector);
	}

	@Override
	protected boolean parametersAreOfValidType(Vector<Serializable> parameters) {
		// Only the first element is checked, which matches the one-element vectors built by both
		// save overloads.
		return (parameters.get(0) instanceof List) || (parameters.get(0) instanceof Event);		
	}

	@Override
	protected boolean doAsynchronousAction(Vector<Serializable> parameters) {
		// Lists are tested first, so a batch reaches the wrapped save(List) in one call.
		if(parameters.get(0) instanceof List){
			serializer.save((List<Event>) parameters.get(0));
		}else{
			serializer.save((Event) parameters.get(0));
		}
		return true;
	}
	
	public void closeStream(){
		Class[] argsClass = new Class[0];
		Object[] args = new Object[0];
		
		if( (serializer instanceof CBESerializer) == false){
			return;
		}
		CBESerializer serializerCBESerializer = (CBESerializer)serializer;
		try {
			// The method is looked up by reflection on the runtime class. Any exception from the
			// lookup or the invocation is ignored, so the caller gets no report.
			Method methodCloseStream = serializerCBESerializer.getClass().getMethod("closeStream", argsClass);
			if(methodCloseStream != null){
				methodCloseStream.invoke(serializerCBESerializer, args);
			}
		} catch(Exception e) {
		}
	}
	
	@Override
	public void stopNow() {
		shutdownNow();	
	}
}
