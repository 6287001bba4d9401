/*
 * Stand-in for the platform's JVM launcher (JarStarter), which is not part of this project and no
 * registry serves: it runs the main method of the class named by -DENOLoaderMainClass with the
 * program's arguments, on the classpath it was started with.
 */
package com.lanvebex.enosysteminfra.enosysjarstarter;

import java.lang.reflect.InvocationTargetException;

public class JarStarter {
	public static void main(String[] args) throws Throwable {
		String mainClass = System.getProperty("ENOLoaderMainClass");
		if (mainClass == null)
			throw new IllegalArgumentException("no -DENOLoaderMainClass given");
		try {
			Class.forName(mainClass).getMethod("main", String[].class).invoke(null, (Object) args);
		} catch (InvocationTargetException e) {
			throw e.getCause();
		}
	}
}
