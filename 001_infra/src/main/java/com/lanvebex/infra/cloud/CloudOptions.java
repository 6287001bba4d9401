package com.lanvebex.infra.cloud;

import com.matrixone.jsystem.util.Sys;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

/**
 * This utility class is a centralized place where cloud options are determined.
 */
public final class CloudOptions {
	/** Defeat instantiation. */
	private CloudOptions(){
		// Empty.
	}

	/**
	 * Determines whether the tool is running in cloud mode or not.
	 * @return true when cloud mode, otherwise false.
	 */
	public static final boolean isCloudMode(){
		// First look at the properties file packaged with the classes.
		boolean result = false;
		try {
			// Only an exact "true" value in the packaged properties file turns cloud mode on; a
			// missing file or an I/O failure leaves the result false.
			URL properties = CloudOptions.class.getResource("/com/lanvebex/infra/cloud/CloudOptions.properties");
			if(properties != null){
				try(InputStream stream = properties.openStream()){
					ResourceBundle bundle = new PropertyResourceBundle(stream);
					String prop = bundle.getString("isCloudMode");
					if(prop != null){
						if(prop.equals("true")){
							result = true;
						}
					}
				}
			}
		} catch (IOException e) {
			// 	Fail silently.
		}
		// The environment variable is consulted only when the properties file did not enable cloud
		// mode, so the file can turn it on but never off.
		if(result == false){
			// Fall back to the environment variable.
			String uniqueEnv = Sys.getEnvEx("ENOCLDMODE");
			if(uniqueEnv != null){
				if(uniqueEnv.equals("CloudModeOn")){
					result = true;
				}
			}
		}
		return result;
	}
}
