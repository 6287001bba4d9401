/*
 * Produces a per-process report of named fields, picking a Linux or Windows subclass from the
 * os.name system property, and writes it as tab-separated text or as XML. Field names such as
 * "%cpu" or "pid" are looked up in the static indexer map to get Piece constants. The dispatcher
 * getProcessInfoPiece turns each constant into a call to one of the abstract getters the subclass
 * supplies. getNameValuePairs builds a two-column array of name and value from those results, and
 * the writeFormatedData overloads pass that array to a Formater. The instance chooses which
 * process the getters describe, since none of them takes a process id.
 */
package com.lanvebex.infra.proc;

import com.matrixone.jsystem.xml.ConfigurationException;
import com.matrixone.jsystem.xml.Factory;
import com.matrixone.jsystem.xml.IWriter;
import com.matrixone.jsystem.xml.NotWellFormedException;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public abstract class ProcessSnapshot {	
	/**
	 * Any os.name not starting with "Linux" gets the Windows subclass, not only Windows itself.
	 */
	public static ProcessSnapshot newInstance(){
		if (System.getProperty("os.name").startsWith("Linux")){
			return new LinuxProcessSnapshot();
		} else {
			return new WindowsProcessSnapshot();
		}
	}
	/**
	 * Receives rows of {name, value}, where the value may be null, and renders them onto the
	 * stream; the text and XML formatters are the two implementations here.
	 */
	interface Formater{
		public void writeFormatedData(String[][] pairs,OutputStream out);
	}
	/**
	 * Writes values separated by tabs, with a tab also after the last one, through the platform
	 * default charset. The writer is flushed but not closed, so the caller's stream stays open. An
	 * IOException is dropped silently.
	 */
	public static class TextFormater implements Formater{
		/**
		 * When true (the default used by every overload that creates one), only values are
		 * written, e.g. "123\tunknown-value\t". When false, each is prefixed by its name, e.g.
		 * "pid:123\tunknown-key:unknown-value\t".
		 */
		public boolean simple = true;
		public void writeFormatedData(String[][] pairs, OutputStream out) {
			try{
				OutputStreamWriter osw = new OutputStreamWriter(out);
				for(int i=0;i<pairs.length;i++){
					if (!simple){
						osw.write(pairs[i][0]);
						osw.write(":");
					}
					String value = pairs[i][1];
					// A null value, from a getter with no data or from the dispatcher's
					// fallthrough, is printed as "!impl" so the columns stay aligned.
					osw.write(value == null? "!impl":value);
					osw.write("\t");
				}
				osw.flush();
			}catch(IOException e){
				
			}
		}
	}
	public static class XmlFormater implements Formater{
		/**
		 * Each pair becomes one element named by its key, with the value as its text ("!impl" for a
		 * null value, as in the text formatter). An exception from the factory or the writer is
		 * swallowed, so output may be empty or cut short.
		 */
		public void writeFormatedData(String[][] pairs, OutputStream out) {
	        IWriter wi;
			try {
				Factory factory = Factory.createInstance("com.matrixone.jsystem.xml.impl.FactoryImpl");
				HashMap writerProperties = new HashMap();
				writerProperties.put("CATIndentation", 3);
				wi = factory.createWriter(factory.createOutputSource(out),writerProperties);
	            for(int i=0;i<pairs.length;i++){
	            	String key = pairs[i][0];
	            	String value = pairs[i][1];
	            	// The key is used as the element name. Names such as "%cpu" and "%mem" start
	            	// with '%', which is not a legal start of an XML name: they are written as the
	            	// names of their pieces, "percentcpu" and "percentmem".
	            	wi.writeStartElement(key.startsWith("%") ? "percent" + key.substring(1) : key);
	            	wi.writeCharacters(value == null? "!impl":value);
	            	wi.writeEndElement();
	            }
			} catch (ConfigurationException e) {
	        } catch (NotWellFormedException e) {
	        } catch (IOException e) {
	        }
		}
	}
	/**
	 * Returns every mapped Piece, which excludes unknown because it has no key. The order follows
	 * HashMap iteration, so it is unspecified and need not match declaration order.
	 */
	protected static Piece[] getPieces(){
		Object[] values = indexer.values().toArray();
		Piece[] pieces = new Piece[values.length];
		for(int i=0;i<pieces.length;i++){
			pieces[i]=(Piece)values[i];
		}
		return pieces;
	}
	/**
	 * Keeps the same length and order as keys; a name not in the indexer becomes Piece.unknown
	 * rather than null, so the caller can still pair it with a placeholder.
	 */
	protected static Piece[] getPieces(String[] keys){
		Piece[] pieces = new Piece[keys.length];
		for(int i=0;i<pieces.length;i++){
			Object propex = indexer.get(keys[i]);
			pieces[i]= (Piece)(propex ==null? Piece.unknown:propex);
		}
		return pieces;
	}
	/**
	 * Reverse lookup by a linear scan over the map, comparing by identity. Each Piece has at most
	 * one key, so the result is unique; percentcpu gives "%cpu". Returns null for unknown or null.
	 */
	protected static String getName(Piece arg){
		Set<Map.Entry<String,Piece>> set = indexer.entrySet();
		for(Map.Entry<String,Piece> mapentry : set){
			if (mapentry.getValue() == arg){
				return mapentry.getKey();
			}
		}
		return null;
	}
	
    /**
     * For example, {"pid", "foo"} yields {{"pid", getPid()}, {"unknown-key", "unknown-value"}}.
     */
    public String[][] getNameValuePairs(String[] pieceNames){
    	return getNameValuePairs(getPieces(pieceNames));
    }
    public String[][] getNameValuePairs(Piece[] pieces){
		String[][] pieceData = new String[pieces.length][2];
		for(int i=0;i<pieces.length;i++){
			// Unknown pieces skip both the reverse lookup and the dispatcher and get fixed
			// placeholder strings instead of nulls.
			if (pieces[i]!=Piece.unknown){
				pieceData[i][0]=getName(pieces[i]);
				// May be null if the subclass getter returns null; the formatters print that as
				// "!impl".
				pieceData[i][1]=getProcessInfoPiece(pieces[i]);
			} else {
				pieceData[i][0]= "unknown-key";
				pieceData[i][1]= "unknown-value";
			}
		}
		return pieceData;
	}
    public void writeFormatedData(Piece[] pieces, OutputStream out, Formater writer) {
    	writer.writeFormatedData(getNameValuePairs(pieces), out);
    }
    /**
     * Defaults to a TextFormater in simple mode, so only values are written.
     */
    public void writeFormatedData(Piece[] pieces, OutputStream out) {
    	writeFormatedData(pieces, out, new TextFormater());
    }	
	/**
	 * Writes all mapped pieces in HashMap order; see getPieces().
	 */
	public void writeFormatedData(OutputStream out, Formater writer) {
    	writeFormatedData(getPieces(), out, writer);
    }
	public void writeFormatedData(OutputStream out) {
    	writeFormatedData(out, new TextFormater());
    }
	
	/**
	 * Same result as building the Piece array first and calling the Piece-based overload.
	 */
	public void writeFormatedData(String[] keys, OutputStream out, Formater writer) {
		writer.writeFormatedData(getNameValuePairs(getPieces(keys)), out);
    }
	/**
	 * Always writes values only, since the new formatter keeps simple = true.
	 */
	public void writeFormatedData(String[] keys, OutputStream out) {
		TextFormater formater = new TextFormater();
		formater.writeFormatedData(getNameValuePairs(getPieces(keys)), out);
    }
	
	
	/**
	 * Enumeration, which captures all possible system fields
	 */
	public static enum Piece {
		unknown,
		percentcpu,
		pcpu,
		percentmem,
		pmem,
		args,
		cmd,
		command,
		blocked,
		sig_block,
		sigmask,
		bsdstart,
		bsdtime,
		c,
		caught,
		sig_catch,
		sigcatch,
		_class,
		policy,
		cls,
		comm,
		ucmd,
		ucomm,
		cp,
		cputime,
		time,
		egid,
		gid,
		egroup,
		group,
		eip,
		esp,
		etime,
		euid,
		uid,
		euser,
		uname,
		user,
		f,
		flag,
		flags,
		fgid,
		fsgid,
		fgroup,
		fsgroup,
		fname,
		fuid,
		fsuid,
		fuser,
		ignored,
		sig_ignore,
		sigignore,
		label,
		lstart,
		lwp,
		spid,
		tid,
		ni,
		nice,
		nlwp,
		thcount,
		nwchan,
		pending,
		sig,
		pgid,
		pgrp,
		pid,
		ppid,
		psr,
		rgid,
		rgroup,
		rss,
		rssize,
		rsz,
		rtprio,
		ruid,
		ruser,
		s,
		state,
		sched,
		sess,
		session,
		sid,
		sgi_p,
		sgid,
		svgid,
		sgroup,
		size,
		stackp,
		start,
		start_time,
		stat,
		suid,
		svuid,
		suser,
		svuser,
		sz,
		tname,
		tt,
		tty,
		tpgid,
		vsize,
		vsz,
		wchan
		;
	}
	
	/**
	 * Joining names to the enum
	 */
	static HashMap<String,Piece> indexer = new HashMap<String,Piece>();
	static {
		// Each Piece other than unknown has exactly one key here. Keys that are not legal Java
		// identifiers get other constant names: "%cpu" and "%mem" map to percentcpu and
		// percentmem, and "class" maps to _class. A new field needs a constant, a key here, a
		// branch in getProcessInfoPiece and a getter.
		indexer.put("%cpu", Piece.percentcpu);
		indexer.put("pcpu", Piece.pcpu);
		indexer.put("%mem", Piece.percentmem);
		indexer.put("pmem", Piece.pmem);
		indexer.put("args", Piece.args);
		indexer.put("cmd", Piece.cmd);
		indexer.put("command", Piece.command);
		indexer.put("blocked", Piece.blocked);
		indexer.put("sig_block", Piece.sig_block);
		indexer.put("sigmask", Piece.sigmask);
		indexer.put("bsdstart", Piece.bsdstart);
		indexer.put("bsdtime", Piece.bsdtime);
		indexer.put("c", Piece.c);
		indexer.put("caught", Piece.caught);
		indexer.put("sig_catch", Piece.sig_catch);
		indexer.put("sigcatch", Piece.sigcatch);
		indexer.put("class", Piece._class);
		indexer.put("policy", Piece.policy);
		indexer.put("cls", Piece.cls);
		indexer.put("comm", Piece.comm);
		indexer.put("ucmd", Piece.ucmd);
		indexer.put("ucomm", Piece.ucomm);
		indexer.put("cp", Piece.cp);
		indexer.put("cputime", Piece.cputime);
		indexer.put("time", Piece.time);
		indexer.put("egid", Piece.egid);
		indexer.put("gid", Piece.gid);
		indexer.put("egroup", Piece.egroup);
		indexer.put("group", Piece.group);
		indexer.put("eip", Piece.eip);
		indexer.put("esp", Piece.esp);
		indexer.put("etime", Piece.etime);
		indexer.put("euid", Piece.euid);
		indexer.put("uid", Piece.uid);
		indexer.put("euser", Piece.euser);
		indexer.put("uname", Piece.uname);
		indexer.put("user", Piece.user);
		indexer.put("f", Piece.f);
		indexer.put("flag", Piece.flag);
		indexer.put("flags", Piece.flags);
		indexer.put("fgid", Piece.fgid);
		indexer.put("fsgid", Piece.fsgid);
		indexer.put("fgroup", Piece.fgroup);
		indexer.put("fsgroup", Piece.fsgroup);
		indexer.put("fname", Piece.fname);
		indexer.put("fuid", Piece.fuid);
		indexer.put("fsuid", Piece.fsuid);
		indexer.put("fuser", Piece.fuser);
		indexer.put("ignored", Piece.ignored);
		indexer.put("sig_ignore", Piece.sig_ignore);
		indexer.put("sigignore", Piece.sigignore);
		indexer.put("label", Piece.label);
		indexer.put("lstart", Piece.lstart);
		indexer.put("lwp", Piece.lwp);
		indexer.put("spid", Piece.spid);
		indexer.put("tid", Piece.tid);
		indexer.put("ni", Piece.ni);
		indexer.put("nice", Piece.nice);
		indexer.put("nlwp", Piece.nlwp);
		indexer.put("thcount", Piece.thcount);
		indexer.put("nwchan", Piece.nwchan);
		indexer.put("pending", Piece.pending);
		indexer.put("sig", Piece.sig);
		indexer.put("pgid", Piece.pgid);
		indexer.put("pgrp", Piece.pgrp);
		indexer.put("pid", Piece.pid);
		indexer.put("ppid", Piece.ppid);
		indexer.put("psr", Piece.psr);
		indexer.put("rgid", Piece.rgid);
		indexer.put("rgroup", Piece.rgroup);
		indexer.put("rss", Piece.rss);
		indexer.put("rssize", Piece.rssize);
		indexer.put("rsz", Piece.rsz);
		indexer.put("rtprio", Piece.rtprio);
		indexer.put("ruid", Piece.ruid);
		indexer.put("ruser", Piece.ruser);
		indexer.put("s", Piece.s);
		indexer.put("state", Piece.state);
		indexer.put("sched", Piece.sched);
		indexer.put("sess", Piece.sess);
		indexer.put("session", Piece.session);
		indexer.put("sid", Piece.sid);
		indexer.put("sgi_p", Piece.sgi_p);
		indexer.put("sgid", Piece.sgid);
		indexer.put("svgid", Piece.svgid);
		indexer.put("sgroup", Piece.sgroup);
		indexer.put("size", Piece.size);
		indexer.put("stackp", Piece.stackp);
		indexer.put("start", Piece.start);
		indexer.put("start_time", Piece.start_time);
		indexer.put("stat", Piece.stat);
		indexer.put("suid", Piece.suid);
		indexer.put("svuid", Piece.svuid);
		indexer.put("suser", Piece.suser);
		indexer.put("svuser", Piece.svuser);
		indexer.put("sz", Piece.sz);
		indexer.put("tname", Piece.tname);
		indexer.put("tt", Piece.tt);
		indexer.put("tty", Piece.tty);
		indexer.put("tpgid", Piece.tpgid);
		indexer.put("vsize", Piece.vsize);
		indexer.put("vsz", Piece.vsz);
		indexer.put("wchan", Piece.wchan);
	}
	
	/**
	 * An unmapped name makes indexer.get return null, and the dispatcher then returns null, so the
	 * result is null rather than an exception.
	 */
	public String getProcessInfoPiece(String piece) {
		return getProcessInfoPiece(indexer.get(piece));
	}
	
	/**
	 * Several constants are aliases that share one getter. For example, percentcpu and pcpu both
	 * call getPercentcpu, and args, cmd and command all call getArgs. Adding an alias only needs
	 * the constant added to an existing condition.
	 */
	public String getProcessInfoPiece(Piece piece) {
		if (piece == Piece.percentcpu || piece == Piece.pcpu)
			return getPercentcpu();
		
		else if (piece == Piece.percentmem || piece == Piece.pmem)
			return getPercentmem();
		
		else if (piece == Piece.args || piece == Piece.cmd || piece == Piece.command)
			return getArgs();
		
		else if (piece == Piece.blocked || piece == Piece.sig_block || piece == Piece.sigmask)
			return getBlocked();
		
		else if (piece == Piece.bsdstart)
			return getBsdstart();
		
		else if (piece == Piece.bsdtime)
			return getBsdtime();
		
		else if (piece == Piece.c)
			return getC();
		
		else if (piece == Piece.caught || piece == Piece.sig_catch || piece == Piece.sigcatch)
			return getCaught();
		
		else if (piece == Piece._class || piece == Piece.policy || piece == Piece.cls)
			return get_class();
		
		else if (piece == Piece.comm || piece == Piece.ucmd || piece == Piece.ucomm)
			return getComm();
		
		else if (piece == Piece.cp)
			return getCp();
		
		else if (piece == Piece.cputime || piece == Piece.time)
			return getCputime();
		
		else if (piece == Piece.egid || piece == Piece.gid)
			return getEgid();
		
		else if (piece == Piece.egroup || piece == Piece.group)
			return getEgroup();

		else if (piece == Piece.eip)
			return getEip();
		
		else if (piece == Piece.esp)
			return getEsp();
		
		else if (piece == Piece.etime)
			return getEtime();
		
		else if (piece == Piece.euid || piece == Piece.uid)
			return getEuid();
		
		else if (piece == Piece.euser || piece == Piece.uname || piece == Piece.user)
			return getEuser();
		
		else if (piece == Piece.f || piece == Piece.flag || piece == Piece.flags)
			return getF();
		
		else if (piece == Piece.fgid || piece == Piece.fsgid)
			return getFgid();
		
		else if (piece == Piece.fgroup || piece == Piece.fsgroup)
			return getFgroup();
		
		else if (piece == Piece.fname)
			return getFname();
		
		else if (piece == Piece.fuid || piece == Piece.fsuid)
			return getFuid();
		
		else if (piece == Piece.fuser)
			return getFuser();
		
		else if (piece == Piece.ignored || piece == Piece.sig_ignore || piece == Piece.sigignore)
			return getIgnored();
		
		else if (piece == Piece.label)
			return getLabel();
		
		else if (piece == Piece.lstart)
			return getLstart();
		
		else if (piece == Piece.lwp || piece == Piece.spid || piece == Piece.tid)
			return getLwp();
		
		else if (piece == Piece.ni || piece == Piece.nice)
			return getNi();
		
		else if (piece == Piece.nlwp || piece == Piece.thcount)
			return getNlwp();
		
		else if (piece == Piece.nwchan)
			return getNwchan();
		
		else if (piece == Piece.pending || piece == Piece.sig)
			return getPending();
		
		else if (piece == Piece.pgid || piece == Piece.pgrp)
			return getPgid();
		
		else if (piece == Piece.pid)
			return getPid();
		
		else if (piece == Piece.ppid)
			return getPpid();
		
		else if (piece == Piece.psr)
			return getPsr();
		
		else if (piece == Piece.rgid)
			return getRgid();
		
		else if (piece == Piece.rgroup)
			return getRgroup();
		
		else if (piece == Piece.rss || piece == Piece.rssize || piece == Piece.rsz)
			return getRss();
		
		else if (piece == Piece.rtprio)
			return getRtprio();
		
		else if (piece == Piece.ruid)
			return getRuid();
		
		else if (piece == Piece.ruser)
			return getRuser();
		
		else if (piece == Piece.s || piece == Piece.state)
			return getS();
		
		else if (piece == Piece.sched)
			return getSched();
		
		else if (piece == Piece.sess || piece == Piece.session || piece == Piece.sid)
			return getSess();
		
		else if (piece == Piece.sgi_p)
			return getSgi_p();
		
		else if (piece == Piece.sgid || piece == Piece.svgid)
			return getSgid();
		
		else if (piece == Piece.sgroup)
			return getSgroup();
		
		else if (piece == Piece.size)
			return getSize();
		
		else if (piece == Piece.stackp)
			return getStackp();
		
		else if (piece == Piece.start)
			return getStart();
		
		else if (piece == Piece.start_time)
			return getStart_time();
		
		else if (piece == Piece.stat)
			return getStat();
		
		else if (piece == Piece.suid || piece == Piece.svuid)
			return getSuid();
		
		else if (piece == Piece.suser || piece == Piece.svuser)
			return getSuser();
		
		else if (piece == Piece.sz)
			return getSz();
		
		else if (piece == Piece.tname || piece == Piece.tt || piece == Piece.tty)
			return getTname();
		
		else if (piece == Piece.tpgid)
			return getTpgid();
		
		else if (piece == Piece.vsize || piece == Piece.vsz)
			return getVsize();
		
		else if (piece == Piece.wchan)
			return getWchan();
		
		// Reached for Piece.unknown and for a null piece, since no branch matches either.
		return null;
	}
	
	/**
	 * The only abstract member that takes a process id; it may throw IOException.
	 */
	public abstract void extract(int pID) throws IOException;
	
	/**
	 * Every getter returns its field as a string. A null return shows up as "!impl" in both
	 * formatters.
	 */
	protected abstract String getPercentcpu();
	
	protected abstract String getPercentmem();
	
	protected abstract String getArgs();
	
	protected abstract String getBlocked();
	
	protected abstract String getBsdstart();
	
	protected abstract String getBsdtime();
	
	protected abstract String getC();
	
	protected abstract String getCaught();
	
	protected abstract String get_class();
	
	protected abstract String getComm();
	
	protected abstract String getCp();
	
	protected abstract String getCputime();
	
	protected abstract String getEgid();
	
	protected abstract String getEgroup();
	
	protected abstract String getEip();
	
	protected abstract String getEsp();
	
	protected abstract String getEtime();
	
	protected abstract String getEuid();
	
	protected abstract String getEuser();
	
	protected abstract String getF();
	
	protected abstract String getFgid();
	
	protected abstract String getFgroup();
	
	protected abstract String getFname();
	
	protected abstract String getFuid();
	
	protected abstract String getFuser();
	
	protected abstract String getIgnored();
	
	protected abstract String getLabel();
	
	protected abstract String getLstart();
	
	protected abstract String getLwp();
	
	protected abstract String getNi();
	
	protected abstract String getNlwp();
	
	protected abstract String getNwchan();
	
	protected abstract String getPending();
	
	protected abstract String getPgid();
	
	protected abstract String getPid();
	
	protected abstract String getPpid();
	
	protected abstract String getPsr();
	
	protected abstract String getRgid();
	
	protected abstract String getRgroup();
	
	protected abstract String getRss();
	
	protected abstract String getRtprio();
	
	protected abstract String getRuid();
	
	protected abstract String getRuser();
	
	protected abstract String getS();
	
	protected abstract String getSched();
	
	protected abstract String getSess();
	
	protected abstract String getSgi_p();
	
	protected abstract String getSgid();
	
	protected abstract String getSgroup();
	
	protected abstract String getSize();
	
	protected abstract String getStackp();
	
	protected abstract String getStart();
	
	protected abstract String getStart_time();
	
	protected abstract String getStat();
	
	protected abstract String getSuid();
	
	protected abstract String getSuser();
	
	protected abstract String getSz();
	
	protected abstract String getTname();
	
	protected abstract String getTpgid();
	
	protected abstract String getVsize();
	
	protected abstract String getWchan();
}
