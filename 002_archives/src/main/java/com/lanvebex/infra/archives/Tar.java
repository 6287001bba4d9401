package com.lanvebex.infra.archives;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;

public class Tar {

	OutputStream tarStream;
	int writtenSize;
	public Tar(OutputStream stream){tarStream=stream;}
	
	/**
	 * Writes the same byte number times; number zero writes nothing.
	 */
	void padd(OutputStream stream,int number,byte b) throws IOException{
		for(int i=0;i<number;i++)
			stream.write(b);
	}
	
	void zeroPadd(OutputStream stream,int number) throws IOException{
		padd(stream,number,(byte)'0');
	}
	void nullPadd(OutputStream stream,int number) throws IOException{
		stream.write(new byte[number]);
	}
	
	/**
	 * Writes array then nulls up to width; an over-long array writes nothing and returns false,
	 * which callers here ignore.
	 */
	boolean writeInField(OutputStream stream,byte[] array,int width) throws IOException{
		if(array.length>width) return false;
		stream.write(array);
		nullPadd(stream,width-array.length);
		return true;
	}
	
	/**
	 * Writes the old GNU magic ("ustar" plus two spaces and a null) followed by the user and group
	 * names.
	 */
	void setHeaderUstar(ByteArrayOutputStream fullHeader) throws IOException {
		fullHeader.write("ustar  ".getBytes()); // magic string
		fullHeader.write(0); // end magic
		fullHeader.write("root".getBytes()); // username
		nullPadd(fullHeader, 32 - 4);
		fullHeader.write("root".getBytes());
	}


	/**
	 * A null file gives a plain file header of size 0 and time 0, used for session entries whose
	 * size is known only later.
	 */
	byte[] getHeaderWithoutChecksum(File file, String path) throws IOException {

		byte[] header;
		if (file!=null) {
			header = getHeaderWithoutChecksum(file.isDirectory(), 
					file.length(), file.lastModified()/1000, path);
		} else {
			header = getHeaderWithoutChecksum(false, 0, 0, path);
		}
		return header;
	}

	/**
	 * Builds a 512-byte header; throws an IOException when the size needs more than 11 octal
	 * digits, that is 8 GiB or more.
	 */
	byte[] getHeaderWithoutChecksum(boolean isDirectory, long length, long lastModified, String path) throws IOException{
		ByteArrayOutputStream fullHeader = new ByteArrayOutputStream(512);
		
		// file path and name
		writeInField(fullHeader, path.getBytes(), 100);

		// file mode, user ID,  group ID
		zeroPadd(fullHeader, 4);
		// Mode field is "0000777" then a null, giving 8 bytes.
		padd(fullHeader, 3, (byte)'7');
		fullHeader.write(0);
		zeroPadd(fullHeader, 7);
		fullHeader.write(0);
		zeroPadd(fullHeader, 7);
		fullHeader.write(0);

		// file size
		long size = isDirectory ? 0l : length;
		String octalSize = Long.toOctalString(size);
		// Eleven octal digits plus a trailing null fill the 12-byte size field.
		if (octalSize.length()>(12-1)) {
			throw new IOException(path + ": " + size + " bytes do not fit in a tar header (8 GiB at most)");
		}
		StringBuffer octalSizeBuf = new StringBuffer();
		// Left-pads with zeros, so size 10 becomes "00000000012".
		for(int i=0;i<12-1-octalSize.length();i++){
			octalSizeBuf.append("0");
		}
		octalSize = octalSizeBuf.toString()+octalSize;
		writeInField(fullHeader, octalSize.getBytes(), 12);

		//lastModified, eleven octal digits like the size
		writeInField(fullHeader, String.format("%011o", lastModified).getBytes(), 12);

		// checksum
		// for now we just add 8 spaces, and we will replace with the real checksum after: tar
		// sums the header with those 8 bytes counted as spaces
		padd(fullHeader, 8, (byte)' ');

		// file type
		if (isDirectory) {
			fullHeader.write('5');
		} else {
			fullHeader.write('0');
		}
		
		nullPadd(fullHeader, 100); // link indicator
		setHeaderUstar(fullHeader);
		// Pads to exactly 512 bytes whatever the earlier fields wrote.
		nullPadd(fullHeader, 512 - fullHeader.size());
		return fullHeader.toByteArray();
	}
	
	/**
	 * The checksum is the byte sum of the header with spaces in the checksum field, written as six
	 * octal digits, a null and a space at offset 148; for example a sum of 4000 is "007640".
	 */
	byte[] getHeader(File file, String path) throws IOException{
		return getHeader(getHeaderWithoutChecksum(file,path));
	}

	byte[] getHeader(byte[] withoutChecksum) {
		int checkSum = 0;
		for (int i = 0 ; i < 512 ; i++) {
			checkSum += (withoutChecksum[i] & 0xFF);
		}
		String checkSumString = Integer.toString(checkSum,8);
		StringBuffer checkBuf = new StringBuffer();
		for(int i=0;i<6-checkSumString.length();i++){
			checkBuf.append("0");
		}
		checkBuf.append(checkSumString+'\0'+' ');
		System.arraycopy(checkBuf.toString().getBytes(),0,withoutChecksum, 148, 8);
		return withoutChecksum;
	}

	/**
	 * Write a single header in the tar.
	 * Pass a null file to write an empty header.
	 * @param file The file to be added
 	 * @param path The relative path in the archive file
	 * @throws IOException -
	 */
	public void writeHeader(File file, String path) throws IOException {
			byte[] header = getHeader(file,path);
			tarStream.write(header);
	}

	/**
	 * Finish the data split by 512 bytes and update the writtenSize counter
	 * @param size size of writted data
	 * @throws IOException
	 */
	public void writeFooter(long size) throws IOException {
		// Pads data to a 512-byte boundary; a size of 700 adds 324 null bytes.
		int padding = (int) (size%512);
		if(padding!=0) nullPadd(tarStream,512-padding);
		// update current size of the archive in blocs of 512 bytes (header+data)
		writtenSize+=1+(int) ((size+511)/512);
	}

	/**
	 * Directories get a header but no data and no footer, so writtenSize is not advanced for them.
	 */
	public boolean addFile(String path, String archivePath) throws IOException {
		
		File file = new File(path);
		
		byte[] header = getHeader(file,archivePath);

		tarStream.write(header);
		
		long nbBytes=0;
		if (!file.isDirectory()) {
			FileInputStream read = new FileInputStream(path);

			int bufferSize = 128;
			byte[] buffer = new byte[bufferSize];
			int read_length;

			// Copies until end of stream; a read of 0 bytes just loops.
			while(( read_length = read.read (buffer)) >=0) {
				tarStream.write(buffer,0,read_length);
				nbBytes+=read_length;
			}
			writeFooter(nbBytes);
			read.close();

		}

		return true;
	}

	public void close() throws IOException{
		// Ends with two zero blocks, then pads to a 20-block record; when writtenSize is already a
		// multiple of 20 a full 20 blocks of nulls are added.
		nullPadd(tarStream,512*(2+(20-(writtenSize+2)%20)%20));
	}
}
