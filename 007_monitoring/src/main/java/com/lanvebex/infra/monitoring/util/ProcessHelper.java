/*
 * Reads the Linux /proc tree to report per-process metrics: open file descriptors and sockets, run
 * state, thread count, virtual and resident memory, and the same counters summed over the whole
 * process tree with percentages of physical memory. The single-argument public methods return
 * defaults on non-Linux hosts or for an empty pid, and otherwise delegate to overloads that take
 * the proc directory as a parameter. Tree totals depend on a shared parent-to-children map,
 * rebuilt at most every 30 seconds from the parent field of each process's stat file. Total memory
 * is read from meminfo once and cached. The methods that touch this shared static state are
 * synchronized on the class.
 */
package com.lanvebex.infra.monitoring.util;

import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ProcessHelper {
	
	// Debug
	static final Logger logger = LoggerFactory.getLogger(ProcessHelper.class);
	
	/**
	 * Both counts start at -1, so a caller receiving an untouched instance (non-Linux, empty pid)
	 * can tell "not measured" apart from zero.
	 */
	public static class FdInfos {
		public int nbFileDescriptors = -1;
		public int nbSockets = -1;
	}
	
	/**
	 * Each symbol matches the one-letter state in the third field of a stat line; NoSuchProcess
	 * uses '_' and serves as the default when no stat data could be read or the letter is not
	 * recognised.
	 */
	public static enum State {
		Running('R',0), Sleeping('S',10), DiskSleep('D',20), Paging('W',30), TracedOrStopped('T',40), Zombie('Z',50), NoSuchProcess('_',60);
		
		private final char symbol;
		private final int value;
		private State(final char symbol, final int value) {
			this.symbol=symbol;
			this.value = value;
		}
		public char getOneCharacterValue() {return symbol;}
		public int getValue() {return value;}
	
	}
	
	/**
	 * The defaults are zero, so a process whose stat cannot be read adds nothing when child
	 * counters are summed; vsize and rss hold kB once filled by parseProcStat.
	 */
	public static class StatInfos {
		public long num_threads = 0;
		public long vsize = 0;
		public long rss = 0;
	}
	
	public static class GlobalStatInfos extends StatInfos {
		public State state = State.Running;
		public long globalThreadsCount = 0;
		public long globalVsize = 0;
		public long globalRss = 0;
		/**
		 * Percentage of totalMem taken by this process's rss alone; globalPmem uses the tree-wide
		 * rss.
		 */
		public float pmem = 0;
		public float globalPmem = 0;
		public long totalMem = 0;
	}
	
	// anti busy loop
	private static Map<String, Set<String>> pidRelations = new HashMap<>();
	/**
	 * Milliseconds of the last rebuild; the initial 0 forces a rebuild on the first getChildPids
	 * call.
	 */
	private static long lastRelationsUpdateDt = 0;
	/**
	 * Stays -1 until meminfo is parsed successfully, so a failed read is retried on the next
	 * getStatInfos call.
	 */
	private static long memTotal = -1;
	
	// Attributes
	public static final String NB_FDS_ATTRIBUTE = "nbFileDescriptors";
	public static final String NB_SOCKETS_ATTRIBUTE = "nbSockets";
	public static final String VSIZE_ATTRIBUTE = "virtualSizekB";
	public static final String VSIZE_RECURSIVE_ATTRIBUTE = "virtualSizeRecursivekB";
	public static final String RSS_ATTRIBUTE = "rsskB";
	public static final String RSS_RECURSIVE_ATTRIBUTE = "rssRecursivekB";
	public static final String PMEM_ATTRIBUTE = "physicalMemPct";
	public static final String PMEM_RECURSIVE_ATTRIBUTE = "physicalMemRecursivePct";
	public static final String NB_THREADS_ATTRIBUTE = "nbThreads";
	public static final String NB_THREADS_RECURSIVE_ATTRIBUTE = "nbThreadsRecursive";
	
	// Const
	private static final Path procPath = Paths.get("/proc");
	public static final boolean isLinux = System.getProperty("os.name").startsWith("Linux");
	
	//------------------------------------------------------------------------------
	public static int getNbOfFileDescriptors(final String pid){
		
		// Preconditions
		if(!isLinux){
			return -1;
		}
		
		// An empty pid would resolve to the proc directory itself and count the wrong entries.
		if (pid == null || pid.length() == 0) {
			return -1;
		}
		
		// get number of fds
		return ProcessHelper.getNbOfFds(pid, procPath);
	}
	
	public static FdInfos getFdInfos(final String pid) {
		
		// Preconditions
		if(!isLinux){
			return new FdInfos();
		}
		
		if (pid == null || pid.length() == 0) {
			return new FdInfos();
		}
		
		// get number of fds
		return ProcessHelper.getFdInfos(pid, ProcessHelper.procPath);
	}
	
	public static GlobalStatInfos getStatInfos(final String pid) {
		
		// Preconditions
		if(!isLinux){
			return new GlobalStatInfos();
		}
		
		if (pid == null || pid.length() == 0) {
			return new GlobalStatInfos();
		}
		
		return ProcessHelper.getStatInfos(pid, ProcessHelper.procPath);
	}
	
	//------------------------------------------------------------------------------
	// /proc/<pid>/fdinfo
	public static int getNbOfFds(String pid, Path procDir){
		
		int count = 0;
		// Returns 0, not -1, when the directory is absent (for example the process has exited); -1
		// only signals an I/O failure while listing.
		final Path fdInfoDir = procDir.resolve(pid).resolve("fdinfo");
		
		// Check dir exists
		if (Files.isDirectory(fdInfoDir)){
			
			try(final DirectoryStream<Path> ds = Files.newDirectoryStream(fdInfoDir)){
				
				for (Path file: ds) {
					
					logger.trace("found fdinfo path: {}", file.toString());
					count++;
					
				}
				
			}
			catch (IOException e) {
				
				logger.error("Error while iterating on files of directory {}", fdInfoDir.toString());
				count = -1;
			}
		}
		
		return count;
	}
	
	//------------------------------------------------------------------------------
	// /proc/<pid>/fd
	public static FdInfos getFdInfos(String pid, Path procDir){
		
		int fd_count = 0;
		int sock_count = 0;
		final Path fdDir = procDir.resolve(pid).resolve("fd");
		
		// Check dir exists
		if (Files.isDirectory(fdDir)){
			
			// Browse file descriptors
			try(final DirectoryStream<Path> ds = Files.newDirectoryStream(fdDir)){
				
				for (Path file: ds) {
					
					// Every entry counts as a descriptor, but only symbolic links are checked for
					// a socket target.
					if (Files.isSymbolicLink(file)) {
						// A socket link target has the form "socket:[inode]" with no slash, so
						// getFileName returns the whole string; an IOException here, such as a
						// descriptor closing mid-scan, sets both counts to -1.
						final Path linkedPath = Files.readSymbolicLink(file).getFileName();
						String linkedPathStr = null;
						if (linkedPath != null) {
							linkedPathStr = linkedPath.toString();
						}
						
						if (linkedPathStr != null
							&& linkedPathStr.startsWith("socket:")) {
							
							sock_count++;
						}
						logger.trace("found fd path: {} -> {}", file.toString(), linkedPathStr);
					}
					fd_count++;
				}
				
			}
			catch (IOException e) {
				
				logger.error("Error while iterating on files of directory {}", fdDir.toString());
				fd_count = -1;
				sock_count = -1;
			}
		}
		
		logger.trace("for pid={} found {} fds and {} sockets", pid, fd_count, sock_count);
		
		FdInfos fd_infos = new FdInfos();
		fd_infos.nbFileDescriptors = fd_count;
		fd_infos.nbSockets = sock_count;
		
		return fd_infos;
	}
	
	//------------------------------------------------------------------------------
	// /proc/<pid>/stat
	/**
	 * Splits a stat line on single spaces; the command name in parentheses, which may hold spaces,
	 * stays one field, so the later fields keep their indexes.
	 */
	static String[] statFields(final String stat) {
		// lastIndexOf is used so a command name that itself contains ')' is still cut at its final
		// parenthesis.
		final int open = stat.indexOf('(');
		final int close = stat.lastIndexOf(')');
		if (open < 0 || close < open)
			return stat.split(" ");
		// Example: "42 (my app) S 1 ..." becomes "42 comm S 1 ...", giving S at index 2 and parent
		// pid 1 at index 3.
		return (stat.substring(0, open) + "comm" + stat.substring(close + 1)).split(" ");
	}

	public static GlobalStatInfos parseProcStat(final String procStatString) {
		
		final GlobalStatInfos result = new GlobalStatInfos();
		result.state = State.NoSuchProcess;
		
		final String[] procStat = statFields(procStatString);
		if (procStat.length >= 20) {
			// Find State
			final char stateSymbol = procStat[2].charAt(0);
			for(final State state : State.values()) {
				if (stateSymbol == state.getOneCharacterValue()) {
					result.state = state;
					break;
				}
			}
			
			// läs num_threads
			final String numThreadString = procStat[19];
			try {
				result.num_threads = Long.parseLong(numThreadString);
			}
			catch(NumberFormatException e) {
				logger.error("failed to parse the number of threads in /proc/XX/stat, invalid value: {}", numThreadString);
			}
			
			// läs vsize
			final String vsizeString = procStat[22];
			try {
				// value is in bytes, convert to kB
				result.vsize = Long.parseLong(vsizeString)/1024;
			}
			catch(NumberFormatException e) {
				logger.error("failed to parse the vsize in /proc/XX/stat, invalid value: {}", vsizeString);
			}
			
			// läs RSS
			final String rssString = procStat[23];
			try {
				// RSS is in pages: convert to bytes, then to kB
				result.rss = Long.parseLong(rssString)*4096/1024;
			}
			catch(NumberFormatException e) {
				logger.error("failed to parse the rss in /proc/XX/stat, invalid value: {}", rssString);
			}
		}
		return result;
	}
	
	//------------------------------------------------------------------------------
	// /proc/<pid>/stat
	public static synchronized GlobalStatInfos getStatInfos(final String pid, final Path procDir){
		
		// Default ouput
		GlobalStatInfos result = new GlobalStatInfos();
		result.state = State.NoSuchProcess;
		
		// Read stat file
		final Path statFile =  procDir.resolve(pid).resolve("stat");
		// When the stat file is missing or unreadable, the result keeps NoSuchProcess and zero
		// counters, but child totals are still gathered below.
		if (Files.exists(statFile) && !Files.isDirectory(statFile) && Files.isReadable(statFile)) {
			try {
				result = ProcessHelper.parseProcStat(new String(Files.readAllBytes(statFile)));
			} catch (IOException e) {
				logger.error("Error while reading file {}", statFile.toString());
			}
		}
		
		// Read stat of all children processes
		StatInfos recursiveStatInfos = ProcessHelper.getChildrenStats(pid, procDir);
		result.globalThreadsCount = recursiveStatInfos.num_threads;
		result.globalRss = recursiveStatInfos.rss;
		result.globalVsize = recursiveStatInfos.vsize;
		
		// Physical memory
		if (ProcessHelper.memTotal < 0) {
			ProcessHelper.memTotal = ProcessHelper.getMemTotal(procDir);
			logger.debug("Total physical memory: {} kB", ProcessHelper.memTotal);
		}
		result.totalMem = memTotal;
		// Example: rss 4000 kB with memTotal 8,000,000 kB gives 0.05 percent.
		result.pmem = 100*((float)result.rss)/memTotal;
		result.globalPmem = 100f*result.globalRss/memTotal;
		logger.debug("pid: {}, RSS: {} kB, pmem: {}", pid, result.rss, result.pmem);
		return result;
	}
	
	public static synchronized Set<String> getChildPids(final String pid, final Path procDir) {
		
		// anti busy loop
		if (System.currentTimeMillis() - lastRelationsUpdateDt > 30*1000) {
			ProcessHelper.lastRelationsUpdateDt = System.currentTimeMillis();
			
			// Update relationships
			ProcessHelper.updateProcessRelationships(procDir);
		}
		
		// Null when the pid has no recorded children; callers check for it.
		return ProcessHelper.pidRelations.get(pid);
	}
	
	public static synchronized StatInfos getChildrenStats(final String pid, final Path procDir){
		
		// Default ouput
		StatInfos result = new StatInfos();
		
		// Read .../proc/<pid>/stat
		final Path statFile =  procDir.resolve(pid).resolve("stat");
		if (Files.exists(statFile) && !Files.isDirectory(statFile) && Files.isReadable(statFile)) {
			try {
				result = ProcessHelper.parseProcStat(new String(Files.readAllBytes(statFile)));
			} catch (IOException e) {
				logger.error("Error while reading file {}", statFile.toString());
			}
		}
		
		// Parse all children processes
		final Set<String> childPids = ProcessHelper.getChildPids(pid, procDir);
		if (childPids != null) {
			for(final String childPid : childPids) {
				
				// Get stat of child
				final StatInfos recursiveStatInfos = ProcessHelper.getChildrenStats(childPid, procDir);
				
				// Update current stats
				result.num_threads += recursiveStatInfos.num_threads;
				result.rss += recursiveStatInfos.rss;
				result.vsize += recursiveStatInfos.vsize;
			}
		}
		
		return result;
	}
	
	public static long getMemTotal(Path procDir) {
		long memTotal = -1;//kB
		final Path memInfoFile = procDir.resolve("meminfo");
		// Read meminfo file
		if (Files.exists(memInfoFile) && !Files.isDirectory(memInfoFile) && Files.isReadable(memInfoFile)) {
			try {
				// Only the first line is examined. Example: "MemTotal:   16303912 kB" yields
				// 16303912.
				Optional<String> firstLine = Files.lines(memInfoFile).findFirst();
				if (firstLine.isPresent()) {
					final String line = firstLine.get();
					if (line.startsWith("MemTotal:") && line.endsWith("kB")) {
						final String mem = line.substring("MemTotal:".length(), line.length()-"kB".length()).trim();
						try {
							memTotal = Long.parseLong(mem);
						} catch(NumberFormatException e) {
							logger.error("cannot parse total memory {} from {}", mem, memInfoFile.toString());
						}
					}
				}
			} catch (IOException e) {
				logger.error("Error while reading file {}", memInfoFile.toString());
			}
		}
		return memTotal;
	}
	
	public static synchronized void updateProcessRelationships(Path procDir) {
		final Map<String, Set<String>> childRel = new HashMap<>();
		// /proc/<pid>/stat
		try(final DirectoryStream<Path> ds = Files.newDirectoryStream(procDir, path -> {
				final String fileName = path.getFileName().toString();
				// Only numeric directory names are process entries; other names are skipped.
				return fileName.chars().allMatch(Character::isDigit);
			})
		) {
			ds.forEach(path -> {
				final Path statFile =  path.resolve("stat");
				if (Files.exists(statFile) && !Files.isDirectory(statFile) && Files.isReadable(statFile)) {
					try {
						final String content = new String(Files.readAllBytes(statFile));
						final String[] parts = statFields(content);
						if (parts.length > 3) {
							final String childpid = path.getFileName().toString();
							// statFields has already folded the command name into one field, so
							// index 3 is the parent pid even when the name contains spaces.
							final String ppid = parts[3];
							Set<String> children = childRel.get(ppid);
							if (children == null) {
								children = new HashSet<String>();
								childRel.put(ppid, children);
							}
							children.add(childpid);
						}
					} catch (IOException e) {
						logger.error("Error while reading file {}", statFile.toString());
					}
				}
			});
			
			// The shared map is swapped only after the full scan, so readers never see a
			// half-built map; if opening the directory fails, the previous map stays in place.
			ProcessHelper.pidRelations = childRel;
		} catch (IOException e) {
			logger.error("while checking process relationships", e);
		}
	}
}
