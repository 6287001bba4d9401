/*
 * Defines the monitoring agent's command-line options on top of DynamicConfigurationParser and
 * reads them back. initialize registers a fixed set of agent options, then turns each public field
 * of OptionFactory declared as Option into a parser option through addMonitoringOption. A lookup
 * by OptionFactory field name goes through getOptionName, which leaves the resolved option name in
 * a static field; getOption then reads that entry of the options map into the instance field
 * value, which getIntegerOption converts to an int. parseArguments parses one option and its
 * values per call, advancing a cursor held by the caller.
 */
package com.lanvebex.infra.monitoring.agent;

import com.lanvebex.infra.monitoring.configuration.ConfigurationManager;
import com.lanvebex.infra.optionparsing.DynamicConfigurationParser;
import com.lanvebex.infra.optionparsing.OptionParser;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MonitoringAgentDynamicConfigurationParser extends
		DynamicConfigurationParser {
	public static final String CFGPATH_OPTION_NAME = "cfgPath";
	protected String getEavOptionName() {
		return "eav";
	}
	protected String getTcpPortOptionName() {
		return "tcpPort";
	}
	protected String getXmlOptionName() {
		return "xmlConfiguration";
	}
	/**
	 * Strips at most one leading hyphen, so "--x" becomes "-x"; null is returned unchanged.
	 */
	protected static String removeHyphen(String s) {
		if (s != null) {
			if (s.startsWith("-")) {
				s = s.substring(1);
			}
		}
		return s;
	}

	/**
	 * Output slot of getOptionName, shared by every instance; it holds the result only until the
	 * next lookup, and getOption reads it right after a successful one.
	 */
	private static String name = null;

	/**
	 * Treats s as the name of a public field of OptionFactory read statically; returns false if
	 * the field is missing, inaccessible, not an Option, or its option name is null or empty,
	 * otherwise stores the hyphen-free option name in name.
	 */
	protected static boolean getOptionName(String s) {
		java.lang.reflect.Field f;
		try {
			f = OptionFactory.class.getField(s);
		} catch (NoSuchFieldException e) {
			return false;
		}
		if (f == null)
			return false;
		Object o;
		try {
			o = f.get(null);
		} catch (IllegalAccessException e) {
			return false;
		}
		if (o == null || !(o instanceof Option))
			return false;
		name = ((Option) o).getName();
		if (name == null || name.length() < 1)
			return false;
		name = removeHyphen(name);
		return true;
	}
	protected static Map<String, String> probes = new HashMap<String, String>();

	/**
	 * Option names that addMonitoringOption does not register.
	 */
	private static List<String> duplicateOptions = Arrays.asList("help",
			"helpHidden");
	protected void addMonitoringOption(Option op) {
		String optionName = removeHyphen(op.getName());
		if (duplicateOptions.contains(optionName)) {
			return;
		}
		int size = op.getParameters().size();
		// Rows are indexed by parameter position: 0 names, 1 help texts, 2 optional flags, 3
		// default values, the last filled only for optional parameters.
		Object[][] params = new Object[][] { new String[size],
				new String[size], new Boolean[size], new String[size] };
		int i = 0;
		for (Parameter parameter : op.getParameters()) {
			for (final Object obj : new Object[] { parameter.getName(),
					parameter.getHelp(), parameter.isOptional(),
					parameter.isOptional() ? parameter.getDefaultValue() : null }) {
				// i++ is evaluated before the column index, so each parameter fills four
				// consecutive slots: with two parameters, i=0..3 fills rows 0 to 3 of column 0,
				// and i=4 gives row 0 and column (5-1)/4=1.
				params[i++ % 4][(i - 1) / 4] = obj;
			}
		}
		// An option without parameters becomes a boolean flag; with one parameter the default is
		// that single value, otherwise the whole default row.
		addOption(
				optionName,
				removeHyphen(op.getShortName()),
				OptionParser.Field.help,
				op.getHelp(),
				OptionParser.Field.destination,
				optionName,
				OptionParser.Field.action,
				(size == 0 ? OptionParser.Action.STORE_TRUE : OptionParser.Action.STORE),
				OptionParser.Field.defaultValue,
				size == 0 ? null : size == 1 ? params[3][0] : params[3],
				OptionParser.Field.optional, op.isOptional(),
				OptionParser.Field.hidden, op.isHidden(),
				OptionParser.Field.multiple, true,
				OptionParser.Field.parametersTypes, params[0],
				OptionParser.Field.parametersDescriptions, params[1],
				OptionParser.Field.parametersOptionals, params[2],
				OptionParser.Field.parametersNumber, size);
	}
	protected void initialize(String version) {
		setVersion(version);
		setInstanceSeparator("@");
		addOption("s", "stop", OptionParser.Field.help, "stop the agent", OptionParser.Field.action,
				OptionParser.Action.STORE_TRUE, OptionParser.Field.destination, "stop",
				OptionParser.Field.defaultValue, Boolean.FALSE);
		addOption(getTcpPortOptionName(), "c", OptionParser.Field.help,
				"specify a port for tcp parser", OptionParser.Field.action, OptionParser.Action.STORE,
				OptionParser.Field.destination, getTcpPortOptionName(),
				OptionParser.Field.defaultValue, null,
				OptionParser.Field.metavar, "PORT",
				OptionParser.Field.hidden, true);
		addOption(getXmlOptionName(), OptionParser.Field.help,
				"specify a xml configuration file to use", OptionParser.Field.action,
				OptionParser.Action.STORE, OptionParser.Field.destination, getXmlOptionName(),
				OptionParser.Field.defaultValue, null,
				OptionParser.Field.metavar, "FILE",
				OptionParser.Field.hidden, true);
		addOption(
				"pullPeriod",
				"p",
				OptionParser.Field.help,
				"Set the query interval for requesting monitoring data",
				OptionParser.Field.action, OptionParser.Action.STORE, OptionParser.Field.hidden, true,
				OptionParser.Field.destination, "pullPeriod",
				OptionParser.Field.defaultValue, "60",
				OptionParser.Field.parametersClasses, new Class[] { Integer.class }, OptionParser.Field.metavar, "TIME(sec)");
		addOption(
				"internalPeriod",
				"ip",
				OptionParser.Field.help,
				"Set the period the agent will poll for shutdown",
				OptionParser.Field.action, OptionParser.Action.STORE, OptionParser.Field.hidden, true,
				OptionParser.Field.destination, "internalPeriod",
				OptionParser.Field.defaultValue, "2",
				OptionParser.Field.parametersClasses, new Class[] { Integer.class }, OptionParser.Field.metavar, "TIME(sec)");
		addOption(
				"maxPullRequest",
				"mp",
				OptionParser.Field.help,
				"Set the pull request limit performed by the agent before it terminates",
				OptionParser.Field.action, OptionParser.Action.STORE, OptionParser.Field.destination, "maxPullRequest",
				OptionParser.Field.defaultValue, "-1", OptionParser.Field.hidden, true,
				OptionParser.Field.parametersClasses, new Class[] { Integer.class }, OptionParser.Field.metavar, "TIME(sec)");
		addOption("jmxserialization", "js", OptionParser.Field.help,
				"Serialize events as JMX", OptionParser.Field.action, OptionParser.Action.STORE_TRUE,
				OptionParser.Field.destination, "JMXSerialization", OptionParser.Field.defaultValue,
				Boolean.FALSE,
				OptionParser.Field.hidden, true);
		// The default path is read from ConfigurationManager when initialize runs.
		addOption(
				"cfg",
				OptionParser.Field.help,
				"Set agent's configuration file path",
				OptionParser.Field.action,
				OptionParser.Action.STORE,
				OptionParser.Field.hidden, false,
				OptionParser.Field.destination,CFGPATH_OPTION_NAME,
				OptionParser.Field.metavar, "FILE",
				OptionParser.Field.defaultValue, ConfigurationManager.getPath().toString()
				);

		// Factory options are added after the fixed ones; an access failure ends the loop, keeping
		// the options registered before it.
		try {
			for (java.lang.reflect.Field field : OptionFactory.class.getFields()) {
				if (field.getType().equals(Option.class)) {
					addMonitoringOption((Option) field.get(null));
				}
			}
		} catch (SecurityException e) {
		} catch (IllegalAccessException e) {
		}
	}
	protected boolean isStopped() {
		// Unboxes the stop flag, which initialize defaults to FALSE.
		return ((Boolean) options.get("stop"));
	}
	/**
	 * Result slots of getOption and getIntegerOption; callers read them after a true return.
	 */
	Object value = null;
	int intValue;
	protected boolean getOption(String name) {
		if (!getOptionName(name))
			return false;
		value = options.get(MonitoringAgentDynamicConfigurationParser.name);
		return value != null;
	}
	protected boolean getIntegerOption(String name) {
		try {
			if (!getOption(name))
				return false;
			// Only String values convert; another type, non-numeric text or an out-of-range number
			// is caught below and yields false.
			intValue = Integer.valueOf((String) value);
			return true;
		} catch (Throwable e) {
		}
		return false;
	}
	protected void onChanged() {
		Config config = Config.getInstance();
		Object pullPeriod = options.get("pullPeriod");
		// pullPeriod defaults to "60", so it is normally present; non-numeric text makes parseInt
		// throw out of onChanged.
		if (pullPeriod != null)
			config.setPullPeriod(Integer.parseInt(pullPeriod.toString()));

	}
	/**
	 * startp is a one-element cursor. Returns the token at startp[0] plus the following tokens
	 * that do not start with "-", and leaves startp[0] on the last token taken. For
	 * {"-a","x","-b"} with startp[0]=0, k stops at 2, the result is {"-a","x"} and startp[0]
	 * becomes 1.
	 */
	protected String[] keepOneOption(String[] args, int[] startp) {
		int k = startp[0] + 1;
		while (k < args.length && !args[k].startsWith("-")) {
			k++;
		}
		String[] retval = new String[k - startp[0]];
		startp[0] = k - 1;
		for (int l = 0; l < retval.length; l++) {
			retval[l] = args[startp[0] - retval.length + 1 + l];
		}
		return retval;
	}
	public boolean parseArguments(String[] args, int[] startp) {
		// Only the slice for one option is parsed, then published as CLI values.
		boolean retval = parseCLI(keepOneOption(args, startp));
		share(ParserKind.CLI);
		return retval;
	}
	public MonitoringAgentDynamicConfigurationParser(String version) {
		super(version);
	}
	public static void main(String args[]) {
		MonitoringAgentDynamicConfigurationParser p = new MonitoringAgentDynamicConfigurationParser(
				"undef");
		// Parses the whole command line at once, shares it as CLI values, then runs the inherited
		// no-argument parseArguments.
		p.parseCLI(args);
		p.share(ParserKind.CLI);
		p.parseArguments();
	}
}
