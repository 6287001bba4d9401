/*
 * Base for archive writers, holding the target path and compression level. add walks a file or
 * directory tree and hands each regular file to the subclass addFile, and addStringAsFile stages
 * text in a temp file first. A writing session streams one entry: open returns a byte-counting
 * stream, and closing it passes the count to the subclass, so each session must be closed before
 * the next entry starts.
 */
package com.lanvebex.infra.archives;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;

public abstract class ArchiveWriter {

	/**
	 * Only write(int) is overridden; OutputStream's array writes call it per byte, so count covers
	 * every byte.
	 */
	public static class CountedOutputStream extends OutputStream{
		
		int count = 0;
		OutputStream stream;
		public CountedOutputStream(OutputStream s){stream=s;}
		public void write(int x) throws IOException{
			stream.write(x);
			count++;
		}
		public int getCount(){return count;}
	}
		
	String path;
	int compressionLevel;
	public ArchiveWriter(String path, int compressionLevel){
		this.path=path;
		this.compressionLevel=compressionLevel;
	}
	public void setPath(String path){this.path=path;}
	public String getPath(){return path;}

	public void addStringAsFile(String content, String archivePath) {
		try {
			File tmpFile = File.createTempFile("enomonwatchdog", "archives");
			String tmpPath = tmpFile.getPath();
			BufferedWriter writer = new BufferedWriter(new FileWriter(tmpFile));
			writer.write(content);
			writer.close();
			add(tmpPath, archivePath);
			if (!tmpFile.delete()) {
				Trace.traceError("could not remove file: "+tmpPath);
			}
		} catch (IOException e) {
			Trace.traceException(e);
		}
	}


	public void add(String path, String archivePath) {
		if (archivePath == null) archivePath = "";
		
		File file = new File(path);
		if(file.exists()){
			
			if (file.isDirectory()) {
	            String fileList[] = file.list();
	 
	            for (int i = 0; i < fileList.length; i++) {
	                // Children get archivePath, a separator and the name, so add("data", null)
	                // stores data/a.txt as "/a.txt" on Unix. Directories add no entry of their
	                // own, so an empty one is dropped, and a missing path is silently skipped.
	                add(path +
	                        File.separatorChar + fileList[i], archivePath
	                        + File.separatorChar + fileList[i]);
	            }
	 
	        } else {
	        	addFile(path, archivePath);
	        }
		}
	}


	abstract public void addFile(String path, String archivePath);

	abstract public void close();

	public CountedOutputStream openFileWrittingSession(String name){
		return new CountedOutputStream(openFileWrittingSessionImplementation(name));
	}
	public void closeFileWrittingSession(CountedOutputStream stream){
		closeFileWrittingSessionImplementation(stream.getCount());
	}
	abstract protected OutputStream openFileWrittingSessionImplementation(String name);
	abstract protected void closeFileWrittingSessionImplementation(int size);

}
