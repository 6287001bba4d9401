package com.lanvebex.infra.monitoring.proxy;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Easy way to keep statistics on proxied probes: whether the proxy had to kill a probe or noticed there were no events
 */
public class UnpluggedProbesStats 
	{
		private static final AtomicLong nbKills= new AtomicLong();
		private static final AtomicLong nbNoEvents= new AtomicLong();
		private static String latestKillMsg;
		private static String noEventsMessage;
		

		public static void addKill() { nbKills.incrementAndGet(); }
		public static long getNbKills() { return nbKills.get(); }
		public static void resetNbKills() { nbKills.set(0); }
		
		/**
		 * The setters are synchronized but the getters read the fields without a lock, so a reader
		 * may see a message that is not the latest one.
		 */
		public static synchronized void setLatestKillMessage(String latestKillMessage) 
		{ latestKillMsg = latestKillMessage; }
		public static String getLatestKillMessage() {return latestKillMsg; }
		
		/**
		 * Increments the counter and stores the message under one lock, so the count and the
		 * latest message are updated together.
		 */
		public static synchronized void addNoEventsMessage(String anEventsMessage) 
		{ 
			nbNoEvents.incrementAndGet();
			noEventsMessage = anEventsMessage; 
	    }

		public static long getNbNoEvents() { return nbNoEvents.get(); }
		public static void resetNbNoEvents() { nbNoEvents.set(0); }
		public static String getLatestNoEventsMessage() {return noEventsMessage; }

	}
