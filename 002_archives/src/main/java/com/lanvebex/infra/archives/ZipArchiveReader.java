/*
 * Extracts a zip stream into a directory. Each entry's name is joined to the destination and
 * rejected if its canonical path escapes it; then its parent folders are created and its bytes are
 * copied. Errors are printed and extraction moves on, except a failure reading the next entry,
 * which ends it.
 */
package com.lanvebex.infra.archives;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipArchiveReader extends ArchiveReader {
	
    ZipInputStream zip;
    /**
     * Runs after the base constructor has stored input, wrapping it in the zip decoder.
     */
    protected void init(){
		zip = new ZipInputStream(input);
    }
	public ZipArchiveReader(String path) throws FileNotFoundException{
		super(path);
		init();
	}
	public ZipArchiveReader(InputStream input){
		super(input);
		init();
	}
	
	protected void createContainingDirectories(String directory, String name) {
		// Zip names use '/'; on Windows a name written with backslashes is split there too
		String split = (File.separatorChar=='\\') ? "[/\\\\]" : "/";
		String[] entryFile = name.split(split);
		// Creates each parent one level at a time and skips the last part, the file itself: the
		// name a/b/c.txt under out makes out/a, then out/a/b.
		for (int i = 0; i < entryFile.length-1; i++){
			directory+=File.separatorChar+entryFile[i];
			new File(directory).mkdir();
		}
	}

	/**
	 * Each reader has its own buffer, so separate readers can extract at the same time.
	 */
	static int bufferSize = 1024;
	byte[] buffer = new byte[bufferSize];
	protected void extractEntry(ZipEntry entry, String fullDestinationPath){
		try {
			File destinationFile = new File(fullDestinationPath);
			if(entry.isDirectory()) {
				destinationFile.mkdir();
			}
			else			
			{
				FileOutputStream out = new FileOutputStream(fullDestinationPath);
				int bytesRead;
				// zip.read returns -1 at the end of the current entry, not of the whole archive.
				while((bytesRead = zip.read(buffer, 0, bufferSize)) > -1) {
					out.write(buffer, 0, bytesRead);
				}
				out.close();
			}

		} catch (FileNotFoundException e) {
			Trace.traceException(e); 
		} catch (IOException e) {
			Trace.traceException(e); 
		}
	}
	
	public void extract(String destinationDirectory) {

		try {	  
			ZipEntry entry;  
			while((entry = zip.getNextEntry()) != null) {
				String name = entry.getName();
				String fullDestinationPath = destinationDirectory + File.separatorChar + name;

				if (!isInsideDirectory(destinationDirectory, fullDestinationPath)) {
					Trace.traceError("entry outside of destination directory: "+name);
					zip.closeEntry();
					continue;
				}

				createContainingDirectories(destinationDirectory, name);

				extractEntry(entry,fullDestinationPath);
				zip.closeEntry();
			}
		} catch (IOException e) {
			Trace.traceException(e);
		}

	}
	
	private static boolean isInsideDirectory(String directory, String fullPath) throws IOException {
		String base = new File(directory + File.separatorChar).getCanonicalPath();
		String target = new File(fullPath).getCanonicalPath();
		if (target.equals(base)) return true;
		// The trailing separator stops a sibling such as /out2 from matching the prefix /out, and
		// a name like ../x canonicalizes outside base and is skipped.
		if (!base.endsWith(File.separator)) base += File.separator;
		return target.startsWith(base);
	}

	public void close(){
		try {
			zip.close();
		} catch (IOException e){}
	}
}
