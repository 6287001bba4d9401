/*
 * Gathers options from several sources (command line, an XML file, a TCP service and a parser
 * loaded by class name under EAV) into this parser's option store, and keeps polling them while
 * the service runs. Starting the service calls onStart to create the TCP and XML parsers, then
 * _run schedules one timer task per kind with a nonzero period. A task that finds new options
 * shares them, sets the shared changed flag, calls onChanged and rebuilds the EAV, TCP and XML
 * parsers, which clears the flag; while the flag is set, every task skips its poll.
 */
package com.lanvebex.infra.optionparsing;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public abstract class DynamicConfigurationParser extends ServiceOptionParser {
	
	static protected String CLOUD_RECORD_STORAGE_DOMAIN_OPTION_PARSER = "com.lanvebex.infra.optionparsing.CloudRecordStorageDomainOptionParser";

	public enum ParserKind {CLI, EAV, TCP, XML};
	
	// Polling period per parser kind, in declaration order; 0 disables polling
	long pullPeriods[] = {0, 10000, 100, 100};
    public Map<ParserKind, OptionParser> parsers;

	@Override
	public void setOutput(Object output) {
	}

	@Override
	public void setInput(Object input) {
	}

	protected abstract void initialize(String cmdline);
	protected abstract boolean isStopped();
	protected abstract String getTcpPortOptionName();
	protected abstract String getXmlOptionName();
	protected abstract String getEavOptionName();
	protected abstract void onChanged();

	public DynamicConfigurationParser(String cmdline) {
		parsers = new HashMap<ParserKind, OptionParser>();
		initialize(cmdline);
		// TCP starts as a null entry so that initializeTCPOptionParser builds a default-port one.
		// EAV has no entry until initializeEAVOptionParser succeeds, and its task returns early
		// until then.
		parsers.put(ParserKind.TCP, null);
		parsers.put(ParserKind.XML, new XMLOptionParser(this));
		parsers.put(ParserKind.CLI, new CommandLineOptionParser(this));
	}
	
	public boolean parseCLI(String args[]) {
		OptionParser clop = parsers.get(ParserKind.CLI);
		clop.setInput(args);
		return clop.parseArguments();
	}

	// Rebuild the dynamic parsers after a configuration change
	protected void createParsers() {
		if (changed.get()) {
			initializeEAVOptionParser();
			initializeTCPOptionParser();
			initializeXMLParser();
			changed.set(false);
		}
	}
	
	class ParserTimerTask extends TimerTask {
		
		ParserKind kind;
		
		ParserTimerTask(ParserKind kind) {
			this.kind = kind;
		}
		
		@Override
		public void run() {
			if (changed.get())
				return;

			OptionParser op = parsers.get(kind);
			// A missing parser, or one that reports nothing new, ends the tick. The XML parser
			// drops its reader after each parse, so it reports again only after
			// initializeXMLParser gives it a new file.
			if (op == null || !op.parseArguments())
				return;
			DynamicConfigurationParser.this.share(op);
			changed.set(true);
			onChanged();
			createParsers();
		}
	}
	
	protected Timer initializeTimer() {
		Timer timer = new Timer();
		long pull;
		int i = 0;
		for (ParserKind kind : ParserKind.values()) {
			// Periods are read in step with ParserKind order. CLI (0) is never scheduled, EAV runs
			// every 10000 ms, and TCP and XML run every 100 ms, each starting at once.
			if ((pull = pullPeriods[i++]) > 0)
				timer.schedule(new ParserTimerTask(kind), 0, pull);
		}
			
		return timer;
	}
	
	@Override
	protected void _run() {
		Timer timer = initializeTimer();
		while (!isStopped()) {
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				continue;
			}
		}
		timer.cancel();
	}
	
	protected void initializeEAVOptionParser() {
		// Built at most once. The option must hold exactly four non-null strings, which are passed
		// with this parser to the class's five-argument constructor; on failure the error is
		// printed and the next rebuild retries.
		if (parsers.get(ParserKind.EAV) != null)
			return;
		String opts[] = (String[]) options.get(getEavOptionName());
		if (opts == null || opts.length != 4)
			return;
		int i = 0;
		for (; i < opts.length && opts[i] != null;)
			i++;
		if (i != opts.length)
			return;
		try {
			Class<String> cls = String.class;
			parsers.put(ParserKind.EAV, 
					(OptionParser) (Class.forName(CLOUD_RECORD_STORAGE_DOMAIN_OPTION_PARSER)
					.getConstructor(new Class[] {OptionParser.class, cls, cls, cls, cls})
					.newInstance(new Object[] {this, opts[0], opts[1], opts[2], opts[3]})));
		} catch (Exception ex) {
			System.out.println(ex.getMessage());
			ex.printStackTrace();
		}
	}
	
	protected void initializeXMLParser() {
		String xmlfile = (String) options.get(getXmlOptionName());
		if (xmlfile == null)
			return;
		// The file name is consumed: the key ends up mapped to null, so later rebuilds skip this
		// step until a new name is stored.
		options.remove(getXmlOptionName());
		XMLOptionParser xop = (XMLOptionParser) parsers.get(ParserKind.XML);
		if (xop == null)
			return;
		xop.copy(this);
		xop.setInput(xmlfile);
		options.put(getXmlOptionName(), null);
	}
	
	protected void stopServiceOptionParser(OptionParser op) {
		if (op != null)
			((ServiceOptionParser) op).stop();		
	}
	
	protected void stopServiceOptionParser(ParserKind kind) {
		stopServiceOptionParser(parsers.get(kind));
	}
	
	protected void initializeTCPOptionParser() {
		// A given port stops the current TCP parser and replaces it, and a non-numeric value makes
		// parseInt throw. Without a port, a default-port parser is created only when none exists.
		String tcpport = (String) options.get(getTcpPortOptionName());
		if (tcpport != null) {
			stopServiceOptionParser(ParserKind.TCP);
			parsers.put(ParserKind.TCP, new TCPOptionParser(this, Integer.parseInt(tcpport)));
		} 
		else if (parsers.get(ParserKind.TCP) == null) {
			parsers.put(ParserKind.TCP, new TCPOptionParser(this));
		}
	}
	
	@Override
	public void onStop() {
		stopServiceOptionParser(ParserKind.TCP);
		for (OptionParser op : parsers.values()) {
			if (op instanceof ServiceOptionParser) {
				op.share(this);
				stopServiceOptionParser(op);
			}
		}		
	}

	@Override
	public void onStart() {
		initializeTCPOptionParser();
		initializeXMLParser();
	}

	@Override
	public boolean parseArguments() {
		// The first super call starts the service thread, and later calls consume the changed
		// flag. Once stopped, it waits for the thread to end and runs stop, which triggers onStop;
		// it always returns true.
		while (!isStopped()) {
			super.parseArguments();
			try {
				Thread.sleep(200);
			} catch (InterruptedException e) {
				continue;
			}
		}
		try {
			join();
		} catch (InterruptedException e) {
		}
		stop();
		return true;
	}
	
	public void share() {
		for (OptionParser op : parsers.values()) {
			if (op != null)
				op.share(this);
		}
	}
	
	public void share(ParserKind kind) {
		share(parsers.get(kind));
	}
}
