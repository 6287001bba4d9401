/*
 * Publishes kernel monitoring figures as five JMX MBeans (memory, status, database connection, SQL
 * statement, settings) on the platform MBean server; they are registered at container startup and
 * removed at shutdown, or through mxMain and unregister when called with a context. Each attribute
 * getter bumps its own counter, calls doMonitorContext, then returns a cached static value.
 * doMonitorContext reads the kernel's monitor context as XML, unmarshals it with JAXB and
 * refreshes every cached value, but only once some counter has reached 2, after which all counters
 * go back to 0. All cached values, counters and object names are static, so every instance shares
 * them.
 */
package com.lanvebex.infra.monitoring.mcs;

import com.lanvebex.infra.monitoring.mcs.mc.MonitorContext;
import com.lanvebex.infra.monitoring.mcs.mc.Summary;
import com.matrixone.jni.MatrixKernel;

import jakarta.annotation.PostConstruct;
import jakarta.annotation.PreDestroy;
import jakarta.ejb.Singleton;
import jakarta.ejb.Startup;
import jakarta.xml.bind.JAXBContext;
import jakarta.xml.bind.Unmarshaller;

import java.io.StringReader;
import java.lang.management.ManagementFactory;

import javax.management.InstanceNotFoundException;
import javax.management.MBeanRegistrationException;
import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.management.StandardMBean;

import matrix.db.Context;

@Singleton
@Startup
public class MCSMetricsMbeanImpl
{
  
  /**
   * Name of the environment variable whose value, when set and non-empty, becomes the JMX domain
   * for all five MBeans.
   */
  static String BEAN_ROOT = "MCS_METRICS_MBEAN_ROOT";

  /**
   * Values cached from the last kernel read; getters return these and only trigger a new read when
   * a refresh is due.
   */
  static long  _startTime = 0L;
  static long  _upTime = 0L;
  
  static long  _highwater = 0L;
  static long  _allocatedBytes = 0L;
  static long _allocatedBlocks = 0L;
  static long  _reservedBytes = 0L;
  static long  _reservedBlocks = 0L;
  
  static long _nbConnections = 0L;
  static long _nbExceedConnections = 0L;
  
  static long _nbExecuted = 0L;
  static long _nbParsed = 0L;

  static long _exceptions = 0L;
  
  static long _memoryLimit = 0L;
  
  /**
   * Per-attribute read counters start at 2, so the very first getter call after loading triggers a
   * kernel read.
   */
  static int _startTimeCtr = 2;
  static int _upTimeCtr = 2;

  static int _highwaterCtr = 2;
  static int _allocatedBytesCtr = 2;
  static int _allocatedBlocksCtr = 2;
  static int  _reservedBytesCtr = 2;
  static int _reservedBlocksCtr = 2;

  static int _nbConnectionsCtr = 2;
  static int _nbExceedConnectionsCtr = 2;
  
  static int _nbExecutedCtr = 2;
  static int _nbParsedCtr = 2;

  static int _exceptionsCtr = 2;
  static int _memoryLimitCtr = 2;
  
  static String _beanRoot = "";

  /**
   * Names of the registered MBeans, kept so unregister can remove exactly those; null means not
   * registered.
   */
  static ObjectName statusObjectName = null;
  static ObjectName memoryObjectName = null;
  static ObjectName databaseConnectionObjectName = null;
  static ObjectName databaseSQLStatementObjectName = null;
  static ObjectName settingsObjectName = null;


  /**
   * Unlike register, exceptions from registration propagate to the caller here; the context and
   * args are not used.
   */
  public void mxMain(matrix.db.Context context, String... args) throws Exception {
    registerInJmx();
  }

  
  public void unregister(matrix.db.Context context, String... args) {
    unregister();
  }

  /**
   * Runs at container startup; a registration failure is only printed, so startup carries on
   * without the MBeans.
   */
  @PostConstruct
  public void register() {
    try {
      registerInJmx();
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Each name is cleared after its MBean is removed; if one removal throws, the remaining MBeans
   * in this sequence stay registered and their names stay set.
   */
  @PreDestroy
  public void unregister() {
    MBeanServer server = ManagementFactory.getPlatformMBeanServer();
    try {
      if (statusObjectName != null) {
        server.unregisterMBean(statusObjectName);
      }
      statusObjectName = null;
      if (memoryObjectName != null) {
        server.unregisterMBean(memoryObjectName);
      }
      memoryObjectName = null;
      if (databaseConnectionObjectName != null) {
        server.unregisterMBean(databaseConnectionObjectName);
      }
      databaseConnectionObjectName = null;
      if (databaseSQLStatementObjectName != null) {
        server.unregisterMBean(databaseSQLStatementObjectName);
      }
      databaseSQLStatementObjectName = null;
      if (settingsObjectName != null) {
        server.unregisterMBean(settingsObjectName);
      }
      settingsObjectName = null;
    }
    catch (MBeanRegistrationException e) {
      System.out.println(e.getMessage());
      e.printStackTrace();
    }
    catch (InstanceNotFoundException e) {
      System.out.println(e.getMessage());
      e.printStackTrace();
    }
    catch (Exception e) {
      System.out.println(e.getMessage());
      e.printStackTrace();
    }
  }

  /**
   * Registers memory, status, connection, statement and settings in that order; if one fails, the
   * earlier ones stay registered and the exception is rethrown. The printed object name is only
   * ever the memory one.
   */
  private void registerInJmx()
    throws Exception
  {
    String objectNameString = "";
    try
    {
      _beanRoot = System.getenv(BEAN_ROOT);
      if (_beanRoot == null) {
        _beanRoot = "";
      }
      // With BEAN_ROOT set to "foo" the name becomes "foo:00=mcs,01=memory,name=kernel"; unset or
      // empty gives "mcs:00=memory,name=kernel".
      if (_beanRoot.equals("")) {
        objectNameString = "mcs:00=memory,name=kernel";
      }
      else {
        objectNameString = _beanRoot + ":00=mcs,01=memory,name=kernel";
      }
      memoryObjectName = new ObjectName(objectNameString);

      MemoryForMCS memory = new MemoryForMCS()
      {
          public long gethighwater() {
            MCSMetricsMbeanImpl._highwaterCtr += 1;
            doMonitorContext();
            return MCSMetricsMbeanImpl._highwater;
          }

          public long getallocatedBytes() {
            MCSMetricsMbeanImpl._allocatedBytesCtr += 1;
            doMonitorContext();
            return MCSMetricsMbeanImpl._allocatedBytes;
          }

          public long getallocatedBlocks() {
            MCSMetricsMbeanImpl._allocatedBlocksCtr += 1;
            doMonitorContext();
            return MCSMetricsMbeanImpl._allocatedBlocks;
          }

          public long getreservedBytes() {
            MCSMetricsMbeanImpl._reservedBytesCtr += 1;
            doMonitorContext();
            return MCSMetricsMbeanImpl._reservedBytes;
          }

          public long getreservedBlocks() {
            MCSMetricsMbeanImpl._reservedBlocksCtr += 1;
            doMonitorContext();
            return MCSMetricsMbeanImpl._reservedBlocks;
          }
      };
      // The interface is passed explicitly because the anonymous class does not follow the
      // XxxMBean naming convention; StandardMBean then exposes each getX method as attribute X,
      // e.g. gethighwater as "highwater".
      StandardMBean mbean = new StandardMBean(memory, MCSMetricsMbeanImpl.MemoryForMCS.class);
      MBeanServer server = ManagementFactory.getPlatformMBeanServer();
      server.registerMBean(mbean, memoryObjectName);
      if (_beanRoot.equals("")) {
        // Builds "mcs:name=status", the only default name without an "00=" key.
        statusObjectName = new ObjectName("mcs", "name", "status");
      }
      else {
        statusObjectName = new ObjectName(_beanRoot + ":00=mcs,name=status");
      }
      StatusForMCS status = new StatusForMCS()
      {
        public long getstartDate() {
          MCSMetricsMbeanImpl._startTimeCtr += 1;
          doMonitorContext();
          return MCSMetricsMbeanImpl._startTime;
        }

      public long getuptime() {
        MCSMetricsMbeanImpl._upTimeCtr += 1;
        doMonitorContext();
        return MCSMetricsMbeanImpl._upTime;
      }

      public long getnbExceptions() {
        MCSMetricsMbeanImpl._exceptionsCtr += 1;
        doMonitorContext();
        return MCSMetricsMbeanImpl._exceptions;
      }
      };
      StandardMBean statusMbean = new StandardMBean(status, StatusForMCS.class);
      server.registerMBean(statusMbean, statusObjectName);
      if (_beanRoot.equals("")) {
        databaseConnectionObjectName = new ObjectName("mcs:00=Database,name=connection");
      }
      else {
        databaseConnectionObjectName = new ObjectName(_beanRoot + ":00=mcs,01=Database,name=connection");
      }
      DatabaseConnectionForMCS databaseConnection = new DatabaseConnectionForMCS()
      {
        public long getnbConnections() {
          MCSMetricsMbeanImpl._nbConnectionsCtr += 1;
          doMonitorContext();
          return MCSMetricsMbeanImpl._nbConnections;
        }

        public long getnbExceedConnections() {
          MCSMetricsMbeanImpl._nbExceedConnectionsCtr += 1;
          doMonitorContext();
          return MCSMetricsMbeanImpl._nbExceedConnections;
        }
      };
      StandardMBean databaseConnectionMbean = new StandardMBean(databaseConnection, DatabaseConnectionForMCS.class);
      server.registerMBean(databaseConnectionMbean, databaseConnectionObjectName);
      if (_beanRoot.equals("")) {
        databaseSQLStatementObjectName = new ObjectName("mcs:00=Database,01=sql,name=statement");
      }
      else {
        databaseSQLStatementObjectName = new ObjectName(_beanRoot + ":00=mcs,01=Database,02=sql,name=statement");
      }
      DatabaseSQLStatementForMCS databaseSqlStatement = new DatabaseSQLStatementForMCS()
      {
        public long getnbExecuted() {
          MCSMetricsMbeanImpl._nbExecutedCtr += 1;
          doMonitorContext();
          return MCSMetricsMbeanImpl._nbExecuted;
        }

        public long getnbParsed() {
          MCSMetricsMbeanImpl._nbParsedCtr += 1;
          doMonitorContext();
          return MCSMetricsMbeanImpl._nbParsed;
        }
      };
      StandardMBean databaseSQLStatementMbean = new StandardMBean(databaseSqlStatement, DatabaseSQLStatementForMCS.class);
      server.registerMBean(databaseSQLStatementMbean, databaseSQLStatementObjectName);
      if (_beanRoot.equals("")) {
        settingsObjectName = new ObjectName("mcs:00=settings,name=system");
      }
      else {
        settingsObjectName = new ObjectName(_beanRoot + ":00=mcs,01=settings,name=system");
      }
      SettingsForMCS settings = new SettingsForMCS()
      {
        public long getMemoryLimit() {
          MCSMetricsMbeanImpl._memoryLimitCtr += 1;
          doMonitorContext();
          return MCSMetricsMbeanImpl._memoryLimit;
        }
      };
      StandardMBean settingsMbean = new StandardMBean(settings, SettingsForMCS.class);
      server.registerMBean(settingsMbean, settingsObjectName);
    }
    catch (Exception e) {
      System.out.println("Object name: " + objectNameString);
      System.out.println(e.getMessage());
      e.printStackTrace();
      throw e;
    }
  }

  /**
   * Refreshes on the second read of any single attribute since the last refresh, e.g. read
   * highwater (counter 1, cached), read uptime (counter 1, cached), read highwater again (counter
   * 2, fresh read). Counters are reset before the read, so a failed read still waits for the next
   * such second read and leaves cached values as they were.
   */
  public void doMonitorContext()
  {
    if ((_startTimeCtr >= 2) || (_upTimeCtr >= 2) || (_highwaterCtr >= 2) || (_allocatedBytesCtr >= 2) || (_allocatedBlocksCtr >= 2) || (_reservedBytesCtr >= 2) || (_reservedBlocksCtr >= 2) || (_nbConnectionsCtr >= 2) || (_nbExceedConnectionsCtr >= 2) || (_nbExecutedCtr >= 2) || (_nbParsedCtr >= 2) || (_exceptionsCtr >= 2) || (_memoryLimitCtr >= 2))
    {
      _startTimeCtr = 0;
      _upTimeCtr = 0;
      _highwaterCtr = 0;
      _allocatedBytesCtr = 0;
      _allocatedBlocksCtr = 0;
      _reservedBytesCtr = 0;
      _reservedBlocksCtr = 0;
      _nbConnectionsCtr = 0;
      _nbExceedConnectionsCtr = 0;
      _nbExecutedCtr = 0;
      _nbParsedCtr = 0;
      _exceptionsCtr = 0;
      _memoryLimitCtr = 0;
      try
      {
        String kernelContext = MatrixKernel.getKernel().getMonitorContext(true).result;
        // The JAXB context is built from the package holding MonitorContext with this class's
        // loader, so the classes in that package can be found; a new context is built on every
        // refresh.
        JAXBContext jc = JAXBContext.newInstance(MonitorContext.class.getPackage().getName(), getClass().getClassLoader());
        Unmarshaller um = jc.createUnmarshaller();
        MonitorContext ctx = (MonitorContext)um.unmarshal(new StringReader(kernelContext));
        Summary summary = ctx.getSummary();

        // These elements are unwrapped without a null check; if one is absent, the exception lands
        // in the catch below, so fields before it hold new values and those after it keep old
        // ones.
        _highwater = summary.getMemoryHighwater().longValue();
        _allocatedBytes = summary.getMemoryBytesAllocated().longValue();
        _allocatedBlocks = summary.getMemoryBlocksAllocated().longValue();
        _reservedBytes = summary.getMemoryBytesReserved().longValue();
        _reservedBlocks = summary.getMemoryBlocksReserved().longValue();
        _nbConnections = summary.getDbConnects().longValue();
        _nbExceedConnections = summary.getDbConnectsExceedPool().longValue();
        _nbExecuted = summary.getSqlStmtsExecuted().longValue();
        _nbParsed = summary.getSqlStmtsParsed().longValue();
        // optional elements: an absent one keeps the previous value
        if (summary.getMemorySystemLimit() != null)
          _memoryLimit = summary.getMemorySystemLimit().longValue();
        if (summary.getStartDateTime() != null)
          _startTime = summary.getStartDateTime().longValue();
        if (summary.getUpTime() != null)
          _upTime = summary.getUpTime().longValue();
        _exceptions = summary.getExceptions().longValue();
      }
      catch (Exception e) {
        System.out.println(e.getMessage());
        e.printStackTrace();
      }
    }
  }

  /**
   * Each getter name in these interfaces defines the JMX attribute name the MBean exposes.
   */
  public static abstract interface SettingsForMCS
  {
    public abstract long getMemoryLimit();
  }

  public static abstract interface DatabaseConnectionForMCS
  {
    public abstract long getnbConnections();

    public abstract long getnbExceedConnections();
  }

  public static abstract interface DatabaseSQLStatementForMCS
  {
    public abstract long getnbExecuted();

    public abstract long getnbParsed();
  }

  public static abstract interface MemoryForMCS
  {
    public abstract long gethighwater();

    public abstract long getallocatedBytes();

    public abstract long getallocatedBlocks();

    public abstract long getreservedBytes();

    public abstract long getreservedBlocks();
  }

  public static abstract interface StatusForMCS
  {
    public abstract long getstartDate();

    public abstract long getuptime();

    public abstract long getnbExceptions();
  }
}
