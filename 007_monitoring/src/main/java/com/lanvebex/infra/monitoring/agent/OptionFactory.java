/*
 * Builds the agent's command-line vocabulary once, when the class is first initialized. The static
 * block creates each Option, attaches its Parameter objects in positional order, sets the
 * optional, hidden and default-value flags, and appends the Option to one shared list. The public
 * name constants give callers the exact long and short spellings to match. getOptions hands back
 * that list in registration order, from help through the show-config commands. isSame compares a
 * raw argument string against an Option's long or short name without any case folding. Every
 * member is static and no instance is ever built.
 */
package com.lanvebex.infra.monitoring.agent;

import com.lanvebex.infra.monitoring.probe.AgentDefaults;

import java.util.ArrayList;
import java.util.List;

/**
 * Enumerates and compiles all options supported by agent.
 *
 */
abstract public class OptionFactory {
	/* Help */
	public static final Option HELP;
	/**
	 * Built like HELP but also marked hidden; its description says usage output then includes
	 * unsupported options.
	 */
	public static final Option HELP_HIDDEN;
	/**
	 * Long and short spellings are compared with String.equals in isSame, so "-Help" or "-H" do
	 * not select this option.
	 */
	public static final String HELP_NAME = "-help";
	public static final String HELP_SHORT = "-h";
	public static final String HELP_HIDDEN_NAME = "-helpHidden";
	public static final String HELP_HIDDEN_SHORT = "-hh";

	/* Global mode*/
	public static final Option MODENAME;
	public static final String MODENAME_NAME = "-mode";
	public static final String MODENAME_SHORT = "-m";
	/**
	 * Placeholder labels like this one become Parameter names, and several labels across the class
	 * share the text "<name>", so a label alone does not tell which option a parameter belongs to.
	 */
	public static final String MODENAME_VALUE = "<name>";
	public static final String MODENAME_MESSAGE = "<message>";

	/* Output */
	public static final Option OUTPUT_FILE;
	public static final String OUTPUT_FILE_NAME = "-outputFile";
	public static final String OUTPUT_FILE_SHORT = "-o";
	public static final String OUTPUT_FILE_PARAM_PATH = "<path>";
	/**
	 * The maximum size is read as megabytes, per the parameter's help, and its default comes from
	 * Config.LOG_MAX_SIZE_DEFAULT.
	 */
	public static final String OUTPUT_FILE_PARAM_MAX_SIZE = "<maxSize>";

	// Kafka
	public static final Option KAFKA_DEFAULT_TOPIC;
	public static final String KAFKA_DEFAULT_TOPIC_NAME = "-kafkadefaulttopic";
	public static final String KAFKA_DEFAULT_TOPIC_SHORT = "-kdt";
	public static final String KAFKA_DEFAULT_TOPIC_PARAM = "<topicName>";

	/* Credentials store */
	public static final Option KEYSTORE_FILE;
	public static final String KEYSTORE_FILE_NAME = "-keystore";
	public static final String KEYSTORE_FILE_SHORT = "-ks";
	public static final String KEYSTORE_FILE_PARAM_PATH = "<path>";

	public static final Option SETKEY;
	public static final String SETKEY_NAME = "-setkey";
	public static final String SETKEY_SHORT = "-sk";

	public static final Option SETCKEY;
	public static final String SETCKEY_NAME = "-setckey";
	/**
	 * The short spelling equals the long one, so for this option isSame matches only "-setckey"
	 * and there is no abbreviated form.
	 */
	public static final String SETCKEY_SHORT = "-setckey";

	public static final Option DELKEY;
	public static final String DELKEY_NAME = "-delkey";
	public static final String DELKEY_SHORT = "-dk";

	/**
	 * These four labels are shared by SETKEY, SETCKEY and DELKEY; in each of them the service
	 * label comes first and is required.
	 */
	public static final String KEYSTORE_SERVICE = "<service>";
	public static final String KEYSTORE_LOGIN = "<login>";
	public static final String KEYSTORE_PWD = "<password>";
	public static final String KEYSTORE_CPWD = "<cpassword>";

	/* Cloud EAV storage */
	public static final Option CLOUD_EAV;
	public static final String CLOUD_EAV_NAME = "-cloudEAV";
	public static final String CLOUD_EAV_NAME_SHORT = "-eav";
	/**
	 * CLOUD_EAV uses the three cloud labels in this order: the type is required, while the
	 * properties and the URL may be omitted.
	 */
	public static final String CLOUD_EAV_PARAM_TYPE = "<cloudType>";
	public static final String CLOUD_EAV_PARAM_PROPS = "<cloudProps>";
	public static final String CLOUD_EAV_PARAM_URL = "<cloudURL>";

	/* Config */
	public static final Option CONFIG_FILE;
	public static final String CONFIG_FILE_NAME = "-cfgFile";
	public static final String CONFIG_FILE_SHORT = "-c";
	public static final String CONFIG_FILE_PARAM  = "<path>";

	public static final Option SILENT;
	public static final String SILENT_NAME = "-silent";
	public static final String SILENT_SHORT = "-si";


	/* Other options & commands */
	public static final String HOSTNAME_NAME = "-hostname";
	public static final String HOSTNAME_NAME_SHORT = "-host";
	public static final String HOSTNAME_PARAM  = "<host name>";
	public static final Option HOSTNAME;

	public static final String ALLOW_SELFSIGNEDCERTS_NAME = "-allowselfsignedcertificates";
	public static final String ALLOW_SELFSIGNEDCERTS_SHORT = "-assc";
	public static final Option ALLOW_SELFSIGNEDCERTS;

	public static final String PIDFILE_NAME = "-pidfile";
	public static final String PIDFILE_NAME_SHORT = "-pid";
	public static final String PIDFILE_PATH = "<path>";
	public static final Option PIDFILE;

	public static final String SETPROBE_NAME = "-setProbe";
	public static final Option SETPROBE;

	public static final String RMPROBE_NAME = "-rmProbe";
	public static final Option RMPROBE;

	public static final String SETVAR_NAME = "-setVar";
	public static final Option SETVAR;

	public static final String RMVAR_NAME = "-rmVar";
	public static final Option RMVAR;

	public static final String OA_CONFIG_NAME = "-oaConfig";
	public static final String PROBE_INSTANCE = "<instance>";
	public static final String PROBE_NAME = "<name>";
	/**
	 * Same text as PROBE_NAME, so SETPROBE ends up with two parameters both labelled "<name>",
	 * told apart only by position and help text.
	 */
	public static final String PROBE_SUBJECT = "<name>";
	public static final String VARIABLE_NAME_PARAM = "<name>";
	public static final String VARIABLE_VALUE_PARAM = "<value>";
	public static final String OA_CONFIG_DIR_PARAM = "<path>";
	public static final Option OA_CONFIG;

	public static final String	SHOWCFG_NAME = "-showCfg";
	public static final Option SHOWCFG;

	public static final String	SHOWEVALCFG_NAME = "-showEvalCfg";
	public static final Option SHOWEVALCFG;

	public static final String ALL = "All";

	/**
	 * Its initializer must stay textually above the static block, because Java runs static
	 * initializers in source order and the block's OPTS.add calls would hit a null list otherwise.
	 * Entries appear in the order options are registered below.
	 */
	private static List<Option> OPTS = new ArrayList<Option>();

	static {
		// Help
		HELP = new Option(HELP_NAME, HELP_SHORT, "Display usage");
		HELP.setOptional();
		OPTS.add(HELP);

		HELP_HIDDEN = new Option(HELP_HIDDEN_NAME, HELP_HIDDEN_SHORT, "Display usage including unsupported options");
		HELP_HIDDEN.setOptional();
		HELP_HIDDEN.setHidden();
		OPTS.add(HELP_HIDDEN);

		// Mode
		MODENAME = new Option(MODENAME_NAME, MODENAME_SHORT, "Running mode of the agent");
		MODENAME.setHidden();
		// The buffer holds a single line ending in a newline, so this help text carries a trailing
		// line break.
		StringBuffer mnbfr = new StringBuffer();
		mnbfr.append("Name of the mode, for example: production (default), test, hotfixing, backup, restore ...\n");
		Parameter mndb= new Parameter(MODENAME_VALUE, mnbfr.toString());
		MODENAME.addParameter(mndb);
		// Both mode parameters carry defaults: "production" for the name and an empty string for
		// the optional message.
		mndb.setDefaultValue("production");
		Parameter mnmp= new Parameter(MODENAME_MESSAGE, "human readable message associated with the agent's mode");
		mnmp.setOptional();
		mnmp.setDefaultValue("");
		MODENAME.addParameter(mnmp);
		OPTS.add(MODENAME);

		// Kafka
		KAFKA_DEFAULT_TOPIC = new Option(KAFKA_DEFAULT_TOPIC_NAME, KAFKA_DEFAULT_TOPIC_SHORT, "Set the default Kafka topic name used to send events");
		KAFKA_DEFAULT_TOPIC.setOptional();
		KAFKA_DEFAULT_TOPIC.setHidden();
		Parameter dkt = new Parameter(KAFKA_DEFAULT_TOPIC_PARAM, "the default Kafka topic name");
		dkt.setDefaultValue(AgentDefaults.getDefaultOutputFile());
		KAFKA_DEFAULT_TOPIC.addParameter(dkt);
		OPTS.add(KAFKA_DEFAULT_TOPIC);

		// Output File
		OUTPUT_FILE = new Option(OUTPUT_FILE_NAME, OUTPUT_FILE_SHORT, "Set the output file path to be used for saving monitoring data");
		OUTPUT_FILE.setOptional();
		Parameter o1 = new Parameter(OUTPUT_FILE_PARAM_PATH, "the output file path (including filename)");
		o1.setDefaultValue(AgentDefaults.getDefaultOutputFile());
		OUTPUT_FILE.addParameter(o1);
		Parameter o3 = new Parameter(OUTPUT_FILE_PARAM_MAX_SIZE, "the output file max size (in MB)");
		o3.setOptional();
		// LOG_MAX_SIZE_DEFAULT is an int, converted to text because parameter defaults are stored
		// as strings.
		o3.setDefaultValue(Integer.toString(Config.LOG_MAX_SIZE_DEFAULT));
		OUTPUT_FILE.addParameter(o3);
		OPTS.add(OUTPUT_FILE);

		// Key store
		KEYSTORE_FILE = new Option(KEYSTORE_FILE_NAME, KEYSTORE_FILE_SHORT, "Path of the key store.");
		KEYSTORE_FILE.setOptional();
		Parameter c1 = new Parameter(KEYSTORE_FILE_PARAM_PATH, "the key store file path (including filename)");
		KEYSTORE_FILE.addParameter(c1);
		c1.setDefaultValue(AgentDefaults.getDefaultKeyStorePath());
		OPTS.add(KEYSTORE_FILE);

		SETKEY = new Option(SETKEY_NAME, SETKEY_SHORT, "Set a key in the key store");
		SETKEY.setOptional();
		Parameter bt1 = new Parameter(KEYSTORE_SERVICE, "Name of the service associated with the key (example: URL of an ENOVIA V6 server)");
		SETKEY.addParameter(bt1);
		Parameter bt2 = new Parameter(KEYSTORE_LOGIN, "login name to be associated with the key");
		bt2.setOptional();
		// Login and password are optional and both default to the literal text "prompt", a pattern
		// SETCKEY repeats with its cpassword label.
		bt2.setDefaultValue("prompt");
		SETKEY.addParameter(bt2);
		Parameter bt3 = new Parameter(KEYSTORE_PWD, "password to be associated with the key");
		bt3.setOptional();
		bt3.setDefaultValue("prompt");
		SETKEY.addParameter(bt3);
		OPTS.add(SETKEY);

		SETCKEY = new Option(SETCKEY_NAME, SETCKEY_SHORT, "Set a key in the key store");
		SETCKEY.setOptional();
		SETCKEY.setHidden();
		Parameter cbt1 = new Parameter(KEYSTORE_SERVICE, "Name of the service associated with the key (example: URL of an ENOVIA V6 server)");
		SETCKEY.addParameter(cbt1);
		Parameter cbt2 = new Parameter(KEYSTORE_LOGIN, "login name to be associated with the key");
		cbt2.setOptional();
		cbt2.setDefaultValue("prompt");
		SETCKEY.addParameter(cbt2);
		Parameter cbt3 = new Parameter(KEYSTORE_CPWD, "cpassword to be associated with the key");
		cbt3.setOptional();
		cbt3.setDefaultValue("prompt");
		SETCKEY.addParameter(cbt3);
		OPTS.add(SETCKEY);

		DELKEY = new Option(DELKEY_NAME, DELKEY_SHORT, "Delete a key in the key store");
		DELKEY.setOptional();
		Parameter dbt1 = new Parameter(KEYSTORE_SERVICE, "Name of the service associated with the key (example: URL of an ENOVIA V6 server)");
		DELKEY.addParameter(dbt1);
		OPTS.add(DELKEY);


		// Config file
		CONFIG_FILE = new Option(CONFIG_FILE_NAME, CONFIG_FILE_SHORT, "Set the config file path to be used for retrieving pre-configured settings (silent mode)");
		CONFIG_FILE.setOptional();
		CONFIG_FILE.setHidden();

		Parameter c2 = new Parameter(CONFIG_FILE_PARAM, "the config file path (including filename)");
		CONFIG_FILE.addParameter(c2);
		OPTS.add(CONFIG_FILE);

		// Silent
		SILENT = new Option(SILENT_NAME, SILENT_SHORT, "Load the configuration settings from the file specified");
		SILENT.setOptional();
		OPTS.add(SILENT);

		// EAV Cloud
		CLOUD_EAV = new Option(CLOUD_EAV_NAME, CLOUD_EAV_NAME_SHORT, "Activate persistence of events into an EAV Cloud storage");
		CLOUD_EAV.setOptional();
		CLOUD_EAV.setHidden();
		Parameter cl1 = new Parameter(CLOUD_EAV_PARAM_TYPE, "the type of EAV Cloud storage (sdb or file)");
		CLOUD_EAV.addParameter(cl1);
		// The meaning of the properties string depends on the type value: an aws.properties path
		// for "sdb", a base directory for "file".
		Parameter cl2 = new Parameter(CLOUD_EAV_PARAM_PROPS, "the properties string for the EAV Cloud storage. If type is 'sdb', then it is the absolute path of the aws.properties file; if type='file', then it is the path of the base directory used for file persistency.");
		cl2.setOptional();
		CLOUD_EAV.addParameter(cl2);
		Parameter cl3 = new Parameter(CLOUD_EAV_PARAM_URL, "URL of the Cloud EAV storage server");
		cl3.setOptional();
		CLOUD_EAV.addParameter(cl3);
		OPTS.add(CLOUD_EAV);

		// Its single required parameter holds the EC2 instance ID of the machine running the
		// agent, per its help text.
		HOSTNAME = new Option(HOSTNAME_NAME, HOSTNAME_NAME_SHORT, "Define Amazon EC2 configuration");
		HOSTNAME.setOptional();
		HOSTNAME.setHidden();

		Parameter h1 = new Parameter(HOSTNAME_PARAM, "Amazon EC2 instance ID of the virtual machine on which the agent has been started");
		HOSTNAME.addParameter(h1);
		OPTS.add(HOSTNAME);

		ALLOW_SELFSIGNEDCERTS = new Option(ALLOW_SELFSIGNEDCERTS_NAME, ALLOW_SELFSIGNEDCERTS_SHORT, "allow self-signed certificates");
		ALLOW_SELFSIGNEDCERTS.setOptional();
		ALLOW_SELFSIGNEDCERTS.setHidden();
		OPTS.add(ALLOW_SELFSIGNEDCERTS);

		// PID file
		PIDFILE = new Option(PIDFILE_NAME, PIDFILE_NAME_SHORT, "set the path of the file in which the monitoring agent writes its process ID");
		PIDFILE.setOptional();
		// The PID file path is required and has no default value.
		Parameter p1 = new Parameter(PIDFILE_PATH, "A file path");
		PIDFILE.addParameter(p1);
		OPTS.add(PIDFILE);

		// SETPROBE option
		SETPROBE = new Option(SETPROBE_NAME, null, "Declare or update a probe instance");
		SETPROBE.setOptional();
		Parameter sp1 = new Parameter(PROBE_NAME, "probe name");
		SETPROBE.addParameter(sp1);
		Parameter sp2 = new Parameter(PROBE_SUBJECT, "subject");
		SETPROBE.addParameter(sp2);
		// The instance parameter is last and is the only optional one, following the two required
		// "<name>" parameters.
		Parameter sp3 = new Parameter(PROBE_INSTANCE, "instance");
		sp3.setOptional();
		SETPROBE.addParameter(sp3);
		OPTS.add(SETPROBE);

		// RMPROBE option
		RMPROBE = new Option(RMPROBE_NAME, null, "Remove a probe instance");
		RMPROBE.setOptional();
		// Reuses the "<instance>" label, but its help asks for the probe name and instance joined
		// as one name@instance value.
		Parameter rp1 = new Parameter(PROBE_INSTANCE, "name@instance");
		RMPROBE.addParameter(rp1);
		OPTS.add(RMPROBE);

		// SETVAR option
		SETVAR = new Option(SETVAR_NAME, null, "Declare or update a variable");
		SETVAR.setOptional();
		Parameter se1 = new Parameter(VARIABLE_NAME_PARAM, "name");
		SETVAR.addParameter(se1);
		Parameter se2 = new Parameter(VARIABLE_VALUE_PARAM, "value");
		SETVAR.addParameter(se2);
		OPTS.add(SETVAR);

		// RMVAR option
		RMVAR = new Option(RMVAR_NAME, null, "Remove a variable");
		RMVAR.setOptional();
		// Removal needs only the variable name, unlike SETVAR, which also takes a value.
		Parameter re1 = new Parameter(VARIABLE_NAME_PARAM, "name");
		RMVAR.addParameter(re1);
		OPTS.add(RMVAR);

		// OA configuration option
		OA_CONFIG = new Option(OA_CONFIG_NAME, null, "Declare or update a probe instance");
		OA_CONFIG.setOptional();
		OA_CONFIG.setHidden();
		Parameter ap3 = new Parameter(OA_CONFIG_DIR_PARAM, "directory path of OA*.txt files");
		OA_CONFIG.addParameter(ap3);
		OPTS.add(OA_CONFIG);

		// SHOW config option
		SHOWCFG = new Option(SHOWCFG_NAME, null, "show configuration, variables will not be expanded");
		// Neither show option calls setOptional or setHidden, so both keep whatever flags a fresh
		// Option starts with.
		OPTS.add(SHOWCFG);	

		// SHOW EVALUATED config option
		SHOWEVALCFG = new Option(SHOWEVALCFG_NAME, null, "show configuration, variables will be expanded");
		OPTS.add(SHOWEVALCFG);

	}

	/**
	 * Returns the list of command-line options supported by agent.
	 * @return the list of supported command-line options.
	 */
	public static List<Option> getOptions() {
		// Returns the shared list itself rather than a copy, so anything a caller adds or removes
		// changes what every later caller sees.
		return OPTS;
	}

	/**
	 * Tells if the specified case-sensitive string matches the name or short name of the option.
	 * @param str The string to test.
	 * @param opt The option to compare with.
	 * @return A flag assessing if the string names the option.
	 */
	public static boolean isSame(final String str, final Option opt) {
		// The result is true only when both arguments are non-null and str exactly equals the name
		// or short name. For example, "-h" with HELP gives true through the short name, "-H" gives
		// false, and a null str gives false before opt is ever read.
		boolean bool = false;
		if ((str != null) &&  (opt != null) &&
				((str.equals(opt.getName())) || (str.equals(opt.getShortName())))) bool = true;
		return bool;
	}
}
