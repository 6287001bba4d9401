/*
 * Abstract base for command-line option parsers. Options are registered as OptionDescriptor
 * records, and each registration seeds the options map with the option's default value under its
 * destination key. Subclasses supply the input, output, parsing and help printers. Parse failures
 * go through onError, which records a message for getLastErrorMessage and prints help. The
 * no-argument constructor registers the help options first, and setVersion adds the version
 * option, so printHelpOrVersionIfNeeded can read those destinations once parsing is done.
 */
package com.lanvebex.infra.optionparsing;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Vector;

public abstract class OptionParser
{
	//nested class for option descriptor
	public static class OptionDescriptor
	{
		public String[] names;
		public Action action;
		public String destination;
		public Object defaultValue;
		public String help;
		public String metavar;
		public Boolean optional = false;
		public Boolean hidden = false;
		public Boolean append = false;
		public Boolean multiple = false;
		public Integer parametersNumber = 1;
		public Class<?>[] parametersClasses;
		public String[] parametersTypes;
		public String[] parametersDescriptions;
		public Boolean[] parametersOptionals;
	}
	public static class ArgumentDescriptor{public String line; public String help;}
	//option descriptors fields in enum format, named like the fields of OptionDescriptor
	public enum Field {help, action, destination, defaultValue, metavar, optional, hidden, parametersNumber, parametersTypes, multiple, parametersDescriptions, parametersOptionals, append, parametersClasses};
	public enum Action {STORE, STORE_FALSE, STORE_TRUE};
	/**
	 * addAll first removes each incoming descriptor already present, so share can merge the same
	 * descriptor objects without duplicates. OptionDescriptor has no equals, so the match is by
	 * identity.
	 */
	protected Vector<OptionDescriptor> optionDescriptors = new Vector<OptionDescriptor>()
	{
		public synchronized boolean addAll(Collection<? extends OptionDescriptor> c)
		{
			for(OptionDescriptor optionDescriptor : (Vector<OptionDescriptor>)c)//descriptors already present are replaced by the added ones
			if(contains(optionDescriptor)) remove(optionDescriptor);
			return super.addAll(c);
		}
	};
	protected Vector<ArgumentDescriptor> argumentDescriptors = new Vector<ArgumentDescriptor>();
	protected String [] examples = null;
	protected String version = null;
	protected CastedMap<String, Object> castedOptions = new CastedMap<String, Object>();
	/**
	 * options wraps castedOptions, whose casteds map receives each destination's parametersClasses
	 * in addOption.
	 */
	public MapWithOptionalMultipleValues<String, Object> options = new MapWithOptionalMultipleValues<String, Object>(castedOptions);
	public Vector<String> arguments = new Vector<String>();
	/**
	 * Holds one entry per destination, seeded with an empty string, and shares the multi-valued
	 * destinations registered in options.
	 */
	public MapWithOptionalMultipleValues<String, Object> instancesNames = new MapWithOptionalMultipleValues<String, Object>();
	int  columnSize = 0;
	protected void init() { addHelpOption(); }
	public OptionParser() { init(); }
	/**
	 * Skips init, so help options exist here only if the copied parser's descriptors include them.
	 */
	public OptionParser(OptionParser optionParser) { copy(optionParser); }
	/**
	 * Also registers the version option so printHelpOrVersionIfNeeded can test its destination.
	 */
	public void setVersion(String version) { this.version = version; addVersionOption(); }
	protected String instanceSeparator = null;
	public void setInstanceSeparator(String instanceSeparator) { this.instanceSeparator = instanceSeparator; }
	public void addArgument(String line, String help)
	{
		ArgumentDescriptor argumentDescriptor = new ArgumentDescriptor();
		argumentDescriptor.line = line;
		argumentDescriptor.help = help;
		argumentDescriptors.add(argumentDescriptor);
	}
	protected void addHelpOption()
	{
		addOption
		(
			new String[] {"h", "help"},
			new Object[][] 
			{
				{Field.help, "prints this help message"},
				{Field.action, Action.STORE_TRUE},
				{Field.destination, "help"},
				{Field.defaultValue, false}
			}
		);
		addOption
		(
			new String[] {"hh", "helpHidden"},
			new Object[][] 
			{
				{Field.help, "prints usage including unsupported options"},
				{Field.hidden, true},
				{Field.action, Action.STORE_TRUE},
				{Field.destination, "helpHidden"},
				{Field.defaultValue, false}
			}
		);
	}
	protected void addVersionOption()
	{
		addOption
		(
			new String[] {"version"},
			new Object[][] 
			{
				{Field.help, "prints the program version"},
				{Field.action, Action.STORE_TRUE},
				{Field.destination, "version"},
				{Field.defaultValue, false}
			}
		);
	}
	/**
	 * Leading Strings are names, with nulls skipped, and the rest alternate Field key and value.
	 * For example, ("o", "output", Field.destination, "out", Field.help, "file") yields names {o,
	 * output} and fields {{destination, "out"}, {help, "file"}}.
	 */
	public void addOption(Object...optionDescription)
	{
		int index = 0;
		//names
		List<String> names = new ArrayList<String>();
		for(;index < optionDescription.length && (optionDescription[index] == null || optionDescription[index].getClass() == String.class); ++index)
		if(optionDescription[index] != null)names.add((String)optionDescription[index]);
		// Nothing is registered when the first element is neither a String nor null, or when no
		// fields follow the names.
		if(index >= optionDescription.length || index <= 0) return;
		//fields
		List<Object[]> fields = new ArrayList<Object[]>();
		Object[] field = new Object[2]; //option + value
		int first = index;
		// Even offsets from first are keys and odd offsets are their values. A null key nulls
		// field so its value is skipped, and a trailing key without a value is dropped.
		for(; index < optionDescription.length; ++index)
		if((index - first) % 2 == 0)
		if(optionDescription[index] == null) field = null; else { field = new Object[2]; field[0] = optionDescription[index]; }
		else if(field != null)
		{
			field[1] = optionDescription[index];
			fields.add(field);
		}
		addOption(Arrays.copyOf(names.toArray(), names.size(), String[].class), Arrays.copyOf(fields.toArray(), fields.size(), Object[][].class));
	}
	public void addOption(String[] names, Object[][] fields)
	{
		OptionDescriptor optionDescriptor = new OptionDescriptor();
		optionDescriptor.names = names;
		// Each pair's Field constant is matched to the descriptor field of the same name.
		// Reflection errors are printed and the remaining pairs are still applied.
		for(int i = 0; i < fields.length; ++i)
		{
			Field option = (Field)fields[i][0];
			Object value = fields[i][1];
			//sets the descriptor field having the same name as the enum constant
			try
			{
				for(java.lang.reflect.Field field : Field.class.getFields())if(option == field.get(null))
				OptionDescriptor.class.getField(field.getName()).set(optionDescriptor, value);
			}
			catch(IllegalAccessException e){ e.printStackTrace(); }
			catch(NoSuchFieldException e){ e.printStackTrace(); }
		}
		optionDescriptors.add(optionDescriptor);
		// Multi-valued destinations are recorded in both maps before the default is put, and a
		// repeated destination overwrites the earlier default.
		if(optionDescriptor.multiple)
		{
			options.multiples.add(optionDescriptor.destination);
			instancesNames.multiples.add(optionDescriptor.destination);
		}
		if(optionDescriptor.parametersClasses != null)
		castedOptions.casteds.put(optionDescriptor.destination, optionDescriptor.parametersClasses);
		options.put(optionDescriptor.destination, optionDescriptor.defaultValue);
		instancesNames.put(optionDescriptor.destination, "");
	}
	public void addExamples(String...examples) { this.examples = examples; }
	
	/**
	 * Always returns false, so error helpers can be returned directly as a parse result. For
	 * example, suppliedLessArgumentsThanNecessary(1, 2, "o") gives "The option -o has been
	 * supplied with 1 arguments when 2 were necessary."
	 */
	protected boolean onError(String optionName, String...errorMessages)
	{
		//append the error messages to the command line
		StringBuffer errorMessage = new StringBuffer("The option -").append(optionName).append(" ");
		for(String msg : errorMessages) errorMessage.append(msg);
		this.errorMessage = errorMessage.append(".").toString();
		//print the help message
		printHelp();
		return false;
	}
	protected String errorMessage = null;
	public String getLastErrorMessage() { return errorMessage; }
	protected boolean descriptorDoesNotExist(String optionName) { return onError(optionName, "is not supported"); }
	/**
	 * index is zero-based and shown one-based.
	 */
	protected boolean missingNonOptionalParameter(int index, String optionName)
	{ return this.onError(optionName, "has a non optional parameter missing at parameter ", "number " + (index + 1)); }
	protected boolean suppliedLessArgumentsThanNecessary(int numberSupplied, int numberNecessary, String optionName)
	{
		return this.onError
		(
			optionName,
			"has been supplied with " + numberSupplied, " arguments when " + numberNecessary, " ", (numberNecessary > 1) ? "were" : "was", " necessary"
		);
	}
	protected abstract void printUsage(boolean isFullHelp);
	protected abstract void printOptions(boolean isFullHelp);
	protected abstract void printArguments();
	protected abstract void printExamples();
	/**
	 * isFullHelp reaches printOptions only, and sections print as options, arguments, then
	 * examples.
	 */
	public void printHelp(boolean isFullHelp)
	{
		printOptions(isFullHelp);
		printArguments();
		printExamples();
	}
	public void printHelp() { printHelp(false); }
	public abstract void printVersion();
	/**
	 * Linear search in registration order where the first descriptor with a matching name wins.
	 * Returns null when none matches.
	 */
	protected OptionDescriptor getOptionDescriptor(String optionName)
	{	
		for(OptionDescriptor optionDescriptor : optionDescriptors)
		for(String name : optionDescriptor.names) if(name.equals(optionName)) return optionDescriptor; 
		return null;
	}
	/**
	 * Restores only the options map to each destination's default. arguments and instancesNames
	 * are left as they are.
	 */
	public void reset()
	{
		for(OptionDescriptor optionDescriptor : optionDescriptors)
		options.put(optionDescriptor.destination, optionDescriptor.defaultValue);
	}
	protected boolean printHelpOrVersionIfNeeded()
	{
		// Help takes precedence over version, and helpHidden becomes isFullHelp. The version test
		// runs only after setVersion has set a version.
		if((Boolean)options.get("help") == Boolean.TRUE) { printHelp((Boolean)options.get("helpHidden") == Boolean.TRUE); return true; }
		else if(version != null && (Boolean)options.get("version") == Boolean.TRUE) { printVersion(); return true; }
		return false;
	}
	public abstract void setInput(Object input);
	public abstract void setOutput(Object output);
	public abstract boolean parseArguments();
	/**
	 * Merges the other parser's state into this one. Descriptors are replaced or appended,
	 * argument descriptors and arguments are appended, map entries are put over existing ones, and
	 * the remaining fields are overwritten.
	 */
	public void share(OptionParser other)
	{
		optionDescriptors.addAll(other.optionDescriptors);
		argumentDescriptors.addAll(other.argumentDescriptors);
		version = other.version;
		options.putAll(other.options);
		instancesNames.putAll(other.instancesNames);
		arguments.addAll(other.arguments);
		columnSize = other.columnSize;
		examples = other.examples;
		errorMessage = other.errorMessage;
		instanceSeparator = other.instanceSeparator;
	}
	/**
	 * Vector.clone is shallow, so both parsers end up holding the same descriptor objects.
	 */
	public void copy(OptionParser other)
	{
		optionDescriptors = (Vector<OptionDescriptor>)other.optionDescriptors.clone();
		argumentDescriptors = (Vector<ArgumentDescriptor>)other.argumentDescriptors.clone();
		version = other.version;
		options = (MapWithOptionalMultipleValues<String, Object>)other.options.clone();
		arguments = (Vector<String>)other.arguments.clone();
		columnSize = other.columnSize;
		if(other.examples != null) examples = other.examples.clone();
		if(other.errorMessage != null) errorMessage = new String(other.errorMessage);
		instanceSeparator = other.instanceSeparator;
	}
}
