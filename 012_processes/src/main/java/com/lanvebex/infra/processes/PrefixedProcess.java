package com.lanvebex.infra.processes;

import com.lanvebex.infra.proc.ProcessSnapshot;
import com.lanvebex.infra.proc.ProcessesSnapshot;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.regex.Pattern;

public class PrefixedProcess {

	String prefix;

	public PrefixedProcess(String prefix) {
		this.prefix = prefix;
	}

	public void start(String jmId) throws IOException {
		// The prefix is split on single spaces, and the id is appended as the last argument. setsid
		// gives the process a group of its own, which stop ends.
		String[] prefix = this.prefix.trim().split(" ");
		String[] arg = new String[prefix.length + 2];
		int i = 0;
		arg[i++] = "setsid";
		for(String s:prefix) {
			arg[i++] = s;
		}
		arg[i] = jmId;
		Runtime.getRuntime().exec(arg);
	}
	
	public void stop(String name) throws IOException {
		// The pattern is anchored and quoted, so only a process whose command line is exactly
		// prefix plus name plus one trailing space matches; the whole group of each match is sent
		// TERM.
		int[] pids = ProcessesSnapshot.newInstance(). getProcessesPidsFromCommandLine("^"+Pattern.quote(prefix + name)+" $");
		System.out.println(" "+pids.length);
		for(int pid:pids) {
			ProcessSnapshot ps = ProcessSnapshot.newInstance();
			ps.extract(pid);
			// the process group, not the group id of its user
			String pgid = ps.getProcessInfoPiece(ProcessSnapshot.Piece.pgid);
			System.out.println("killing group "+pgid);
			// a negative pid makes kill signal the whole process group; "--" keeps it from being
			// read as an option
			Runtime.getRuntime().exec("kill -TERM -- -"+pgid);
		}
	}
	
	public String list() throws IOException {
		// Unlike stop, the prefix is not quoted here, so any regex characters in it act as pattern
		// syntax.
		int[] pids = ProcessesSnapshot.newInstance(). getProcessesPidsFromCommandLine("^"+prefix+".*$");
		ProcessSnapshot ps = ProcessSnapshot.newInstance();
		StringBuffer sb = new StringBuffer("[");
		boolean first = true;
		for(int pid:pids) {
			try {
				ps.extract(pid);
			} catch (FileNotFoundException ended) {
				continue; // the process ended since the scan
			}
			String cmd = ps.getProcessInfoPiece(ProcessSnapshot.Piece.args);
			if (!first) {
				sb.append(",");
			}
			// Strips the prefix by length only, so each entry is the command line after the
			// prefix, e.g. prefix "run " and args "run job1 " give "job1 ".
			sb.append(cmd.substring(prefix.length()));
			first = false;
		}
		sb.append("]");
		return sb.toString();
	}
	
	public static void main(String[] args) throws IOException {
		PrefixedProcess pp = new PrefixedProcess(args[0]);
		String command = args[1];
		if ("list".equals(command)) {
			System.out.println(pp.list());
		} else {
			String jmId = args[2];
			if ("start".equals(command)) {
				pp.start(jmId);
			} else if ("stop".equals(command)) {
				pp.stop(jmId);
			}	
		}
		
	}
}
