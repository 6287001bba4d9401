/*
 * Calls methods and creates objects by name through reflection, and returns null instead of
 * throwing for most lookup and call failures. A method call first tries a public lookup, static
 * when given a Class and on the instance otherwise, and on NoSuchMethodException it scans the
 * declared methods instead. Object creation resolves a class with Class.forName and retries
 * through a URLClassLoader over the jars registered by addJars, then calls a declared constructor.
 * The jar list and the silent flag are static state shared by every caller, so addJars must run
 * before any lookup that needs those jars.
 */
package com.lanvebex.infra.reflection;

import java.io.File;
import java.lang.invoke.MethodType;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Reflection {
	static final Logger logger = LoggerFactory.getLogger(Reflection.class);
	
	protected static Class<?>[] getClasses(Object...args) {
		Class<?>[] argsClasses = new Class[args.length];
		int i = 0;
		// A null element throws NullPointerException here; each argument's runtime class is used,
		// so a primitive parameter (int) matches its boxed argument (Integer) only in the
		// declared-method search.
		for (Object arg : args)	argsClasses[i++] = arg.getClass();
		return argsClasses;
	}

	public static Object invoke(Object object,
								String name) {
	    return invoke(object,
	                  name,
	                  null,		// args classes
	                  null);	// args values
	 }

	/**
	 * Types come from the runtime classes of the arguments, so a method declared as foo(Object)
	 * called with "x" is looked up as foo(String), matches in neither search and yields null.
	 */
	public static Object invoke(Object object, 
			    				String name, 
			    				Object...args)
	{
	    return invoke(object,
	                  name,
	                  getClasses(args), // classes
	                  args); // args
	}
	
	// falls back to the class's declared methods (including non-public ones),
	// matching the parameter types exactly
	public static Object invokeFromDeclaredMethods(Object object, 
                                                   String name, 
                                                   Class<?>[] classes, 
                                                   Object[] args)
	{
	    try {
	        // When object is a Class the method is static and the receiver passed to invoke is
	        // null; otherwise object must be non-null.
	        Object subject=object;
	        Class<?> objClass;
	        if (object instanceof Class) {
                subject=null;
	            objClass = (Class<?>)object;
	        }
	        else objClass = object.getClass();

	        // Only methods declared by this exact class are scanned, so non-public methods
	        // inherited from a superclass are not found.
	        Method[] methods = objClass.getDeclaredMethods();
	        for (Method m : methods)        {
	            if (m.getName().equals(name))   {                   
	                // argument types check: the declared argument types must be the given ones
	                // (null classes for no argument), a primitive one taking its boxed class
	                Class<?>[] mClasses = MethodType.methodType(void.class, m.getParameterTypes()).wrap().parameterArray();
	                if (Arrays.equals(mClasses, classes == null ? new Class<?>[0] : classes)) {
	                    // declared methods may be private or protected; one that its module keeps
	                    // closed (a JDK class's) stays so, and the call gives null
	                    m.trySetAccessible();
	                    return m.invoke(subject,
	                                    args);
	                }
	            }
	        }
	    }
	    catch (IllegalAccessException e) { traceException(e);  }
	    catch (InvocationTargetException e) { traceException(e); }
	    // Reached when no declared method matches, or after an access or invocation failure has
	    // been traced.
	    return null;
	}


	public static Object invoke(Object object, 
								String name, 
								Class<?>[] classes, 
								Object[] args) 
	{
	    try {
	        // getMethod sees only public methods, inherited ones included, and a null classes
	        // array means no parameters.
	        if (object instanceof Class)
	            return ((Class<?>)object)
	                            .getMethod(name,
	                                       classes)
	                            .invoke(null,
	                                    args);
	        else
	            return object
	                    .getClass()
	                    .getMethod(name,
	                               classes)
	                    .invoke(object,
	                            args);

	    } catch (NoSuchMethodException e) {
	        // last try
	        return invokeFromDeclaredMethods(object,name,classes,args);
	    } catch (IllegalAccessException e) { traceException(e);
	    } catch (InvocationTargetException e) { traceException(e);
	    } catch (java.lang.ClassFormatError e) { traceError(e.getMessage()); }
	    return null;
	}

	public static Object getObjectFromClassName (String packageName,
												 String className,
												 Object...args)
	{
		return getObjectFromClassName(packageName,
		                              className,
		                              getClasses(args), // classes
		                              args); // args
	}

	public static Class<?> getClassFromClassName (String packageName,
												  String className) {
		return getClassFromClassName(packageName + "." + className);
	}
	
	/**
	 * Each addJars call appends to this list and nothing removes entries; every fallback load
	 * builds a new loader from its current contents.
	 */
	protected static List<URL> jarsURLs=new ArrayList<URL>();
	
	/**
	 * @param classes is a array 
	 * 			  of pairs => path, list of jar names separated by colon
	 */
	public static void addJars(String...classes) {
		// Arguments come in pairs, so an odd count throws ArrayIndexOutOfBoundsException on the
		// last root. Root and name are joined directly: addJars("/lib/", "a:b") adds /lib/a.jar
		// and /lib/b.jar.
		for (int i=0;i<classes.length;i+=2) {
			String root=classes[i];
			for (String jarName : classes[i+1].split(":"))
				try {
					jarsURLs.add(new File(root+jarName+".jar").toURL());
				} catch (MalformedURLException e) {
					traceException(e);
				}
		}
	}
	
	/**
	 * Gates every trace method, so toggling it mutes or restores all error output.
	 */
	protected static boolean silent = false;
	public static void toggleSilent() {	silent = !silent; }
	
	public static Class<?> getClassFromClassName (String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			// A class that cannot be found at all is only traced; the jar retry below runs only
			// for NoClassDefFoundError.
			traceException(e,className+" class not found");
		}
		catch (NoClassDefFoundError nce) {
			traceError(nce,"while loading "+className );
			traceError("trying to URLClassLoader it");
			ClassNotFoundException cnfe=null;
			try {
				// A null parent means only the registered jars and bootstrap classes are visible,
				// not the application classpath.
				return Class.forName(className,true,
						new URLClassLoader(jarsURLs.toArray(new URL[jarsURLs.size()]),null));
				
			} catch (ClassNotFoundException e) {
				cnfe=e;
			}
			catch (NoClassDefFoundError nce2) {
				traceError(nce2,"here too");
			}
			// The not-found exception is traced only after the retry has finished.
			if (cnfe!=null) traceException(cnfe);
		}
		return null;
	}

	public static Object getObjectFromClassName (String packageName,
												 String className,
												 Class<?>[] classes,
												 Object[] args)
	{
		if (className == null)
			return null;
		// A null packageName means className is already fully qualified.
		if (packageName != null)
			className = packageName + "." + className;
		try
		{
			Class<?> thisClass = getClassFromClassName(className);
			if (thisClass==null) return null;
		    
			// A null classes array selects the no-argument constructor; a non-public constructor
			// is never made accessible, so calling it fails with a traced IllegalAccessException
			// and null.
			if (classes==null)
				return thisClass.getDeclaredConstructor().newInstance();
			else 
				return thisClass.getDeclaredConstructor(classes)
				                        .newInstance(args);
		} 
		catch (NoSuchMethodException e)         { traceException(e); }
		catch (InvocationTargetException e)     { traceException(e); }
		catch (InstantiationException e)	    { traceException(e,"could not instantiate "+className); }
		catch (IllegalAccessException e)	    { traceException(e,"Illegal access to "+className+" class"); }

		return null;     
	}

	public static Object getObjectFromClassName (String packageName,
			String className) {
		return getObjectFromClassName(packageName,className,(Class<?>[])null,(Object[])null);
	}
	
	/**
	 * The caller's message is printed before the stack trace.
	 */
	protected static void traceException(Exception e, String m) {
		if (silent) return;
		System.err.println(m);
		traceException(e);
	}
	
	/**
	 * The context message comes first, then the error's own message, then its stack trace.
	 */
	protected static void traceError(Error e, String m) {
		if (silent) return;
		traceError(m);
		traceError(e.getMessage());
		e.printStackTrace();
	}
	
	protected static void traceError(String m) {
		if (silent) return;
		System.err.println(m);
	}
	
	protected static void traceException(Exception e) {
		if (silent) return;
		e.printStackTrace();
	}
}
