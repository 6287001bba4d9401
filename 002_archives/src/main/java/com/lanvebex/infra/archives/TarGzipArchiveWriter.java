package com.lanvebex.infra.archives;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.zip.GZIPOutputStream;

/**
 * Writes a plain tar beside the target as path plus ".tar", then gzips it into path on close and
 * deletes the tar.
 */
public class TarGzipArchiveWriter extends ArchiveWriter {

    String tarPath;
	File tarFile;
	FileOutputStream tarOutput;
	BufferedOutputStream tarBuffer;
	Tar tar; //operation on tar are written in that tar buffer with the help of Tar class
	String sessionEntryName;
	long sessionHeaderPosition;

	/**
	 * If the tar cannot be created, tar stays null and later calls throw NullPointerException.
	 */
	public TarGzipArchiveWriter(String path, int compressionLevel) {
		super(path, compressionLevel);

		try {
			tarPath = path + ".tar";
			tarFile = new File(tarPath);
			tarOutput = new FileOutputStream(tarFile);
			tarBuffer = new BufferedOutputStream(tarOutput);
			tar = new Tar(tarBuffer);
		} catch (FileNotFoundException e) {
			Trace.traceException(e, tarPath + " not found");
		}
	}

	/**
	 * Writes a header with size 0 because the final size is not known yet; the entry data then
	 * goes straight into the tar buffer, and the session's close rewrites the header with the size.
	 */
	@Override
	protected OutputStream openFileWrittingSessionImplementation(String entryName){
		try {
			tarBuffer.flush();
			sessionEntryName = entryName;
			sessionHeaderPosition = tarOutput.getChannel().position();
			tar.writeHeader(null, entryName);
			// Callers must not close this stream, since it is the shared tar buffer.
			return tarBuffer;
		} catch (IOException e) {
			Trace.traceException(e);
			return null;
		}
	}

	@Override
	protected void closeFileWrittingSessionImplementation(int size){
		try {
			tarBuffer.flush();
			long mtime = System.currentTimeMillis() / 1000;
			byte[] header = tar.getHeader(tar.getHeaderWithoutChecksum(false, size, mtime, sessionEntryName));
			tarOutput.getChannel().write(ByteBuffer.wrap(header), sessionHeaderPosition);
			tar.writeFooter(size);
		} catch (IOException e) {
			Trace.traceException(e);
		}
	}

	@Override
	public void addFile(String path, String entryName) {
		try {
			tar.addFile(path, entryName);
		} catch (IOException e) {
			Trace.traceException(e,"problem while adding file " + path + " to " + entryName + " archive path");
		}
	}

	/**
	 * The tar must be padded and flushed before it is read back for compression.
	 */
	public void close() {
		try {
			tar.close();
			tarBuffer.close();

			GZIPOutputStream zipfile = new GZIPOutputStream(new FileOutputStream(path));

			FileInputStream read = new FileInputStream(tarPath);
			int bufferSize = 1024;
			byte[] buffer = new byte[bufferSize];
			int read_length;
			while ((read_length = read.read(buffer)) > 0) {
				zipfile.write(buffer, 0, read_length);
			}
			// read the tar file and compressed it at the same time into the gz
			read.close();
			tarOutput.close();

			// Deletes the temporary tar before the gzip stream is finished; the gzip output is a
			// separate file.
			if (!tarFile.delete()) {
				Trace.traceError("could not remove file: "+tarPath);
			}
			zipfile.finish();
			zipfile.close();
		} catch (IOException e) {
			Trace.traceException(e, "IOException while closing the archive");
		}
	}
}
