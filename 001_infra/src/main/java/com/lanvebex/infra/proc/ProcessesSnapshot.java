package com.lanvebex.infra.proc;

import com.matrixone.jsystem.util.MxPattern;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Stack;
import java.util.Vector;

/**
   * This abstract class contains methods to be subclassed by specialized abstractions of processes snapshots.
   * <br>The static newInstance() method have to be called to create an instance. Depending to the running system,
   * the returned instance will by a {@link LinuxProcessesSnapshot} or a {@link WindowsProcessesSnapshot}.
   * 
   */
public abstract class ProcessesSnapshot {

	/**
	 * Chooses the implementation from the "os.name" system property: only names starting with
	 * "Linux" get the Linux snapshot, and every other system gets the Windows one.
	 */
	public static ProcessesSnapshot newInstance()
	{
		if(System.getProperty("os.name").startsWith("Linux"))
			return new LinuxProcessesSnapshot();
		else
			return new WindowsProcessesSnapshot();
	}
	
	/**
	 * Return the pids of all the processes that are actually running.
	 * 
	 * @return The pids of all the processes that are actually running.
	 */
	public abstract int[] getProcessesPids();

	/**
	 * One ProcessSnapshot is reused for every pid. Each extract(pid) replaces its state, so values
	 * must be read or written before the next pid is extracted.
	 */
	protected ProcessSnapshot snapshot = ProcessSnapshot.newInstance(); 
	
	/**
	 * Brackets each process's output. The wrapped ProcessSnapshot.Formater writes the fields, and
	 * writeBefore/writeAfter are called around it once per process.
	 */
	public static abstract class Formater {

		ProcessSnapshot.Formater formater;
		
		public Formater(ProcessSnapshot.Formater formater) {
			super();
			this.formater = formater;
		}

		public abstract void writeBeforeProcessSnapshot(int pid, OutputStream outputStream) throws IOException;
		public abstract void writeAfterProcessSnapshot(int pid, OutputStream outputStream) throws IOException;
	};
	
	public static class TextFormater extends Formater
	{
		public TextFormater()
		{
			super(new ProcessSnapshot.TextFormater());
		}
		/**
		 * Fixed once when the formater is built. On a "\r\n" platform each process record ends
		 * with CR then LF, and on other platforms with LF alone.
		 */
		boolean windowsSeparator = System.getProperty("line.separator").equals("\r\n");
		@Override
		public void writeBeforeProcessSnapshot(int pid, OutputStream outputStream) throws IOException {
		}

		@Override
		public void writeAfterProcessSnapshot(int pid, OutputStream outputStream) throws IOException {
			if(windowsSeparator) outputStream.write('\r');
			outputStream.write('\n');
		}
		
	}
	
	public static class XmlFormater extends Formater
	{
		com.matrixone.jsystem.xml.Factory /* impl.FactoryImpl */ instance;
		HashMap options;
		com.matrixone.jsystem.xml.IWriter writer;
		public XmlFormater()
		{
			super(new ProcessSnapshot.XmlFormater());
			
			try {
				instance = com.matrixone.jsystem.xml.Factory
				.createInstance("com.matrixone.jsystem.xml.impl.FactoryImpl");
			} catch (com.matrixone.jsystem.xml.ConfigurationException e) {
			}
			options = new HashMap();
			// Indentation of 3 for the written XML.
			options.put("CATIndentation", 3); // XML prettifying
			writer = null;
		}
		
		OutputStream output = null;
		/**
		 * The writer is bound to one stream and rebuilt only when a different stream is passed.
		 * Consecutive processes written to the same stream therefore share one writer and its
		 * element nesting.
		 */
		protected void initializeWriterIfnecessary(OutputStream outputStream)
		{
			if(outputStream != output)
			{
				try {
					writer = instance
					.createWriter(
							instance.createOutputSource(outputStream),
							options);
					output = outputStream;
					
				} catch (com.matrixone.jsystem.xml.ConfigurationException e) {
				}
			}
		}
		@Override
		public void writeBeforeProcessSnapshot(int pid, OutputStream outputStream) throws IOException {
			initializeWriterIfnecessary(outputStream);
			try {
				// Opens a "process" element with the pid as attribute. writeAfterProcessSnapshot
				// closes it, so the two calls must always come in pairs.
				writer.writeStartElement("process");
				writer.writeAttribute("pid", ""+pid);
				// Ends the start tag before the process's own writer writes the children.
				writer.writeCharacters("");
			} catch (com.matrixone.jsystem.xml.NotWellFormedException e) {
			} catch (IOException e) {
			}
		}

		@Override
		public void writeAfterProcessSnapshot(int pid, OutputStream outputStream) throws IOException {
			try {
				writer.writeEndElement();
			} catch (com.matrixone.jsystem.xml.NotWellFormedException e) {
			} catch (IOException e) {
			}
		}
	}
	/**
	 * 
	 * This method retrieves all the running processes that match a given regular expression on their command line.
	 *
	 * @param regex Regular expression the whole command line has to match
	 * @return An array of pids.
	 */
	public int[] getProcessesPidsFromCommandLine(String regex)
    {
    		// Only pid and args are requested, in this order. Each process entry is then [0] = pid
    		// pair and [1] = args pair, and [x][1] is the value.
    		ProcessSnapshot.Piece[] pieces = { ProcessSnapshot.Piece.pid, ProcessSnapshot.Piece.args };

    		String[][][] rawNameValuePairs = this.getNameValuePairsArray(pieces);
    		
    		Vector pidsAsString = new Vector(); 
        
		MxPattern pattern = MxPattern.compile(regex);
		for (int i = 0; i < rawNameValuePairs.length; i++) {
			// A null entry is a process whose data could not be read, for instance one that ended
			// after the pid listing. It is skipped.
			if(rawNameValuePairs[i] == null) continue;
			
			// matches() requires the whole command line to match, not just a substring.
			if(pattern.matcher(rawNameValuePairs[i][1][1]).matches())
			{
				pidsAsString.add(rawNameValuePairs[i][0][1]);
			}
		}
		
		Iterator iPidAsString = pidsAsString.iterator();
		// One slot per matching process, in the order of the pid listing.
		int[] pids = new int[pidsAsString.size()];
		int iPid=0;
		while(iPidAsString.hasNext())
    		{
			pids[iPid++]=Integer.parseInt((String) iPidAsString.next());
    		}
    		
    		return pids;
    }
	
	
	/**
	 * This method retrieves from the operating system specified values about all processes.<br /><br />
	 * 
	 * @param names List of fields to be retrieved
	 * @return Values of the specified fields for all processes. Return value is an array of pairs of strings.
	 * The first string in a pair is the name of a value, the second is its value.<br />
	 * Returned value is never null. The entry of a process whose data could not be read is null.
	 */
	public String[][][] getNameValuePairsArray(String[] names)
	{
	    ProcessSnapshot.Piece[] pieces = ProcessSnapshot.getPieces(names);
	    return getNameValuePairsArray(pieces);
	}
	
	/**
	 * The result has one entry per pid from getProcessesPids(), in the same order. An entry stays
	 * null when extracting that pid throws IOException.
	 */
	public String[][][] getNameValuePairsArray(ProcessSnapshot.Piece[] pieces)
	{
	    int[] pids = getProcessesPids();
        String[][][] nameValuePairsArrays = new String[pids.length][][];
        for (int i = 0; i < pids.length; i++) {
	        try{
                    snapshot.extract(pids[i]);
	            nameValuePairsArrays[i] = snapshot.getNameValuePairs(pieces);
	        }
	        catch(IOException ioe)
	        {
	           /* IMPRECISE !!
	            * Could be a rights problem as well as a problem with the content of the file.
	            */
	        }
	    }
	    
	    return nameValuePairsArrays;
	}
	
    /**
     * This method writes the requested values of all readable processes to a stream.
     * 
     * @param pieces Names of the requested values
     * @param outputStream Stream where the information will be written
     * @param formater Defines in which way to format the data
     */
    public void writeFormatedData(ProcessSnapshot.Piece[] pieces, OutputStream outputStream, Formater formater)
    {
        int[] pids = getProcessesPids();
        for (int i = 0; i < pids.length; i++) {
            // A process that fails extraction is skipped completely. Not even the before/after
            // markers are written for it.
            boolean success = true;
            try{
                snapshot.extract(pids[i]);
            }
            catch(IOException ioe)
            {
               /* IMPRECISE !!
                * Could be a rights problem as well as a problem with the content of the file.
                */
                success = false;
            }
            if(success)
            {
                try{
                    formater.writeBeforeProcessSnapshot(pids[i], outputStream);
                    snapshot.writeFormatedData(pieces, outputStream, formater.formater);
                    formater.writeAfterProcessSnapshot(pids[i], outputStream);
                    // Output is flushed after every process. A write error only drops that
                    // process, and the loop goes on with the next pid.
                    outputStream.flush();
                }
                catch(IOException ioe)
                {
                    
                }
            }
        }        
    }

    /**
     * @see #writeFormatedData(ProcessSnapshot.Piece[], OutputStream, Formater)
     * @param pieces
     * @param outputStream
     */
    public void writeFormatedData(ProcessSnapshot.Piece[] pieces, OutputStream outputStream)
    {
        // Defaults to plain text output.
        writeFormatedData(pieces, outputStream, new TextFormater());
    }

    /**
     * 
     * @see #writeFormatedData(ProcessSnapshot.Piece[], OutputStream, Formater)
     * @param outputStream
     * @param formater
     */
    public void writeFormatedData(OutputStream outputStream, Formater formater)
    {
        writeFormatedData(ProcessSnapshot.getPieces(), outputStream, formater);
    }
    
    /**
     * 
     * @see #writeFormatedData(ProcessSnapshot.Piece[], OutputStream, Formater)
     * @param outputStream
     */
    public void writeFormatedData(OutputStream outputStream)
    {
        writeFormatedData(outputStream, new TextFormater());
    }
    
    /**
     * 
     * @see #writeFormatedData(ProcessSnapshot.Piece[], OutputStream, Formater)
     * @param names
     * @param outputStream
     * @param formater
     */
    public void writeFormatedData(String[] names, OutputStream outputStream, Formater formater)
    {
        writeFormatedData(ProcessSnapshot.getPieces(names), outputStream, formater);
    }
    
    /**
     * 
     * @see #writeFormatedData(ProcessSnapshot.Piece[], OutputStream, Formater)
     * @param names
     * @param outputStream
     */
    public void writeFormatedData(String[] names, OutputStream outputStream)
    {
        writeFormatedData(ProcessSnapshot.getPieces(names), outputStream);
    }
    
    
    /**
     * Lists the pids found as numeric entries of a file tree.
     * 
     * @param fileTree absolute name of the file tree from where processes have to be listed
     * @return pids of processes if fileTree is a file tree of Linux or Solaris style
     */
    protected int[] getProcessesPidsFromFileTree(String fileTree)
    {
        // Popping from the stack returns the pids in the reverse of the directory listing order.
        // No sorting is done.
        Stack pidsUnsortedStack = new Stack();
        File proc = new File(fileTree);
        String[] pidsString = proc.list();
        for (int i = 0; i < pidsString.length; i++) {
            try{
                // Non-numeric entries of the tree are not processes and are ignored.
                pidsUnsortedStack.push(Integer.parseInt(pidsString[i]));
            }
            catch(NumberFormatException nfe)
            {
                /* Not an integer. So...*/
            }
        }
        int[] pids = new int[pidsUnsortedStack.size()];
        for (int i = 0; i < pids.length; i++) {
            pids[i] = ((Integer)pidsUnsortedStack.pop()).intValue();
        }
        return pids;
    }
    
}
