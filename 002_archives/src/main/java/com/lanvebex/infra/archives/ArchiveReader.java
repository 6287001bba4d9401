/*
 * Base for archive readers, where both constructors route the source through init, so a path
 * becomes a FileInputStream; subclasses wrap input and supply extract and close.
 */
package com.lanvebex.infra.archives;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

public abstract class ArchiveReader {
	
	InputStream input;
	int streamSize;
	protected void init(InputStream input){
		this.input=input;
	}
	public ArchiveReader(String path) throws FileNotFoundException{		
    	File file = new File ( path );
    	init(new FileInputStream( file ));
	}
	public ArchiveReader(InputStream input){
		init(input);
	}
	
	public abstract void extract(String path);
	public abstract void close();
	/**
	 * Garbage collection triggers close through finalize.
	 */
	@Override public void finalize(){close();}

}
