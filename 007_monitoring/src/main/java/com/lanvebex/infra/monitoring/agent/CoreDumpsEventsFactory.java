/*
 * Builds a single core.stats$os event reporting how many files matching core.bin* sit in the
 * core-dump directory, and the newest of their modification times. The directory comes from the
 * ENO_COREDUMPS_PATH system property and defaults to /mnt.
 */
package com.lanvebex.infra.monitoring.agent;

import com.lanvebex.infra.monitoring.model.Event;
import com.lanvebex.infra.monitoring.model.EventFactory;

import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CoreDumpsEventsFactory {
	private static final Logger _log = LoggerFactory.getLogger(CoreDumpsEventsFactory.class);
	private final static String COREDUMPS_PATH = "/mnt" ;

	public static List<Event> getCoreDumpEvents(){
		List<Event> ret = new ArrayList<Event>();

		
		int nbCores=0;
		long latestCoreDt=0;
		String path = System.getProperty("ENO_COREDUMPS_PATH");
		path = (path!=null)? path: COREDUMPS_PATH ;
		_log.trace("getCoreDumpEvents() uses core dumps path={}",path);


		FileSystem fs = FileSystems.getDefault();
		Path dir = fs.getPath(path);
		// A missing directory is not an error: the event is still produced, with nbCores 0 and
		// latestCoreDt 0.
		if ( Files.exists(dir)) {
			try(DirectoryStream<Path> dirStream = Files.newDirectoryStream(dir,"core.bin*")) {
				for(Path file : dirStream){
					long dt = Files.getLastModifiedTime(file).toMillis();					
					nbCores++;
					if (dt > latestCoreDt) {latestCoreDt = dt;}
				}
			} catch (IOException e) {
				_log.error("while counting core.bin* files in {} directory",dir.toString());
			}
		}

		Event event = EventFactory.createEvent("core.stats$os");
		event.addIntMeasure("nbCores", nbCores);
		event.addLongMeasure("latestCoreDt", latestCoreDt);
		// The message is set only when cores exist and is pluralised: 2 files in /mnt give "2 core
		// files found in /mnt !".
		if (nbCores>0) event.setMessage(nbCores+" core file"+(nbCores>1?"s":"")+" found in "+path+" !");
		_log.debug("adding event {}", event.toString());
		ret.add(event);
		return ret;
	}
	
}
