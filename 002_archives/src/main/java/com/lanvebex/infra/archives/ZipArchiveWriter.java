/*
 * Writes a zip file through ZipOutputStream at the given deflate level. Regular files are copied
 * into new entries through a per-writer buffer. A writing session returns the zip stream itself,
 * so the caller writes straight into the entry. Entries are left open, and the next putNextEntry
 * or close finishes them.
 */
package com.lanvebex.infra.archives;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipArchiveWriter extends ArchiveWriter {
	
	static int BUFFER_SIZE=2048;
	ZipOutputStream zip;
	byte[] buffer;
	public ZipArchiveWriter(String path, int compressionLevel){
		super(path,compressionLevel);
		try {
			FileOutputStream fos = new FileOutputStream(path);
			zip = new ZipOutputStream(
				new BufferedOutputStream(fos));
			// ZipOutputStream accepts levels 0 to 9, or -1 for the default; other values throw
			// IllegalArgumentException.
			zip.setLevel(compressionLevel);
			buffer=new byte[BUFFER_SIZE];
		} catch (FileNotFoundException e) {
			Trace.traceException(e, path + " file nor found");
		}	
	}

	@Override
	protected OutputStream openFileWrittingSessionImplementation(String name){
		try {
			zip.putNextEntry(new ZipEntry(name));
		} catch (IOException e) {
			Trace.traceException(e);
			return null;
		}
		return zip;
	}
	@Override
	protected void closeFileWrittingSessionImplementation(int size){
	}
	@Override
	public void addFile(String path, String zipPath) {
		FileInputStream filein=null;
		BufferedInputStream in=null;
		try {
			File file = new File(path);
			ZipEntry entry = new ZipEntry(zipPath);
			// Directories get no entry here, since add already recurses into them.
			if (!file.isDirectory()) {
				filein = new FileInputStream(file);
				in = new BufferedInputStream(filein, BUFFER_SIZE);

				zip.putNextEntry(entry);

				int read;
				while ((read = in.read(buffer, 0, BUFFER_SIZE)) != -1) {
					zip.write(buffer, 0, read);
				}
			}
		} catch (FileNotFoundException e) {
			Trace.traceException(e, path + " file nor found");
		} catch (IOException e) {
			Trace.traceException(e);
		}
		try {
			if (filein != null) filein.close();
			if (in != null) in.close();
		} catch (IOException e) {
			Trace.traceException(e);
		}
	}

	@Override
	public void close() {
		try {
			zip.close();
		} catch (IOException e) {
			Trace.traceException(e);
		}
	}

}
