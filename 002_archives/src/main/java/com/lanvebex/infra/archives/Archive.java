/*
 * Factory that maps a Type to a concrete writer or reader: ZIP gives the zip implementations and
 * TARED_GZIP gives a tar-then-gzip writer. Any type without a case yields null, so callers must
 * check the result.
 */
package com.lanvebex.infra.archives;

import java.io.FileNotFoundException;
import java.io.InputStream;

public class Archive {

	static public enum Type {
		ZIP, GZIP, TARED_GZIP, NONE
	}

	static public ArchiveWriter newWriter(final Type type, final String path,
			final int compressionLevel) {
		if (type == Type.ZIP) {
			return new ZipArchiveWriter(path, compressionLevel);
		}
		if (type == Type.TARED_GZIP) {
			return new TarGzipArchiveWriter(path, compressionLevel);
		}
		return null;
	}
	
	/**
	 * Reading is only implemented for ZIP; every other type, including TARED_GZIP, returns null.
	 */
	static public ArchiveReader newReader(final Type type,final String path
			) throws FileNotFoundException{
		if (type == Type.ZIP) {
			return new ZipArchiveReader(path);
		}
		return null;
	}
	static public ArchiveReader newReader(final Type type,final InputStream inputStream
			) throws FileNotFoundException{
		if (type == Type.ZIP) {
			return new ZipArchiveReader(inputStream);
		}
		return null;
	}

}
