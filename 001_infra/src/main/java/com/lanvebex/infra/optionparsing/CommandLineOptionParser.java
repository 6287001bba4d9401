/*
 * Parses an array of command-line words against the option and argument descriptors inherited from
 * OptionParser, and prints usage, options, examples and arguments to a PrintStream. setInput must
 * run before parseArguments. parseArguments moves a shared cursor through the words: each word
 * starting with "-" is split by parseOptionArgument, matched to a descriptor and handled by its
 * action, and every other word goes to arguments. The print methods build each entry in a
 * StringBuilder and wrap it with printMultiLine, while printOptions and printArguments pad entries
 * to columnSize so the help text lines up.
 */
package com.lanvebex.infra.optionparsing;

import java.io.PrintStream;
import java.util.Iterator;
import java.util.ListIterator;
import java.util.Vector;

public class CommandLineOptionParser extends OptionParser {


	/**
	 * Set by setInput; parseArguments reads its length, so it has to be set before parsing.
	 */
	protected String[] input = null;
	
	/**
	 * Every print method writes here; setOutput can replace the default standard output with any
	 * PrintStream.
	 */
	PrintStream output = System.out;
	
	public CommandLineOptionParser() {
		
	}

	public CommandLineOptionParser(OptionParser parser) {
		super(parser);
	}
	
	/**
	 * Pads each string in place to at least targetLength by appending spaces; longer strings stay
	 * as they are. For example, "   -v" padded to 8 becomes "   -v   ".
	 */
	private void addWhiteSpaces(Vector<String> list, int targetLength) {
		ListIterator<String> iterator = list.listIterator();
		while(iterator.hasNext()) {
			String s = iterator.next();
			StringBuilder builder = new StringBuilder(s);
			int length = s.length();
			while(length < targetLength){
				builder.append(" ");
				++length;
			}
			iterator.set(builder.toString());
		}
	}

	/**
	 * Appends the spaces straight to each builder, so set stores the same object back.
	 */
	private void addWhiteSpaces(Vector<StringBuilder> list, int targetLength, boolean forArguments) {
		//TODO Confusing : a StringBuilder is a mutable thing, so why return a new element with set?
		ListIterator<StringBuilder> iterator = list.listIterator();
		while(iterator.hasNext()) {
			StringBuilder sb = iterator.next();
			int length = sb.length();
			while(length < targetLength){
				sb.append(" ");
				++length;
			}
			iterator.set(sb);
		}
	}
	
	/**
	 * Fixed width that every wrapped line uses.
	 */
	private int getTerminalWidth() {
		// TODO make it so that it works!!
		return 120;
	}
	
	private void printMultiLine(StringBuilder builder) {
		printMultiLine(builder, 0);
	}
	
	/**
	 * Each whitespace character becomes one space, so any line breaks in the text are lost. The
	 * first line takes the full width, and each later line is indented by leftPadding and holds
	 * columns - leftPadding characters. With length 250 and padding 3, subColumns is 117 and lines
	 * is 1 + 130/117 + 1 = 3, so the slices are [0,120), [120,237) and [237,250).
	 */
	private void printMultiLine(StringBuilder builder, int leftPadding) {
		StringBuilder sb = new StringBuilder(builder.toString().replaceAll("\\s", " "));
		int columns = getTerminalWidth();
		if(leftPadding > columns) {
			leftPadding = 0;
		}
		int length = sb.length();
		int subColumns = columns - leftPadding;
		int lines = 0;
		if(length < columns) {
			lines = 1;
		} else {
			lines = 1 + (length - columns) / subColumns + ((length - columns) % subColumns == 0 ? 0 : 1);
		}
		StringBuilder paddingBuilder = new StringBuilder();
		for(int i = 0; i < leftPadding; ++i) {
			paddingBuilder.append(" ");
		}
		String padding = paddingBuilder.toString();
		for(int i = 0; i < lines; ++i) {
			if(i > 0) {
				output.print(padding);
			}
			output.println(sb.substring(i == 0 ? 0 : (columns + (i - 1) * subColumns), Math.min(columns + i * subColumns, length)));
		}
	}

	@Override
	protected void printUsage(boolean including_hidden_options) {
		if(optionDescriptors.size() == 0) {
			return;
		}
		output.println("Available options:");
		
		Iterator<OptionDescriptor> iterator = optionDescriptors.iterator();
		
        while(iterator.hasNext()) {
            StringBuilder usage = new StringBuilder();
            usage.append("   ");
            OptionDescriptor option = iterator.next();
            if(!including_hidden_options && option.hidden)
                continue;
                
            if(option.optional)
            	usage.append("[");

            for(int j=0; j<option.names.length;++j) {
            	if(option.names[j]!=null){
            		if(j!=0){
            			usage.append("|");
            		}
            		usage.append("-");
            		usage.append(option.names[j]);
            	}
            }
            
            if(option.optional)
            	usage.append("]");
            
        	if(option.action == Action.STORE) {
        		if(option.metavar == null) {
					int j = 0;
					if(option.parametersTypes == null){
						usage.append(" value");
					} else {
						for(String paramType : option.parametersTypes) {
							usage.append(" ");
							// parametersOptionals is read in step with parametersTypes, so it must
							// be at least as long.
							boolean optional = option.parametersOptionals[j];
							if(optional){
								usage.append("[");
							}
							usage.append(paramType);
							if(optional){
								usage.append("]");
							}
							++j;
						}
					}
        		} else {
        			usage.append(" ").append(option.metavar);
        		}
        	}
        	
        	// Continuation lines get three spaces, to match the leading indent.
        	printMultiLine(usage, 3);
        }
	}
	
	@Override
	protected void printExamples() {
		if(examples == null || examples.length == 0) {
			return;
		}
		output.println("Sample Usage:");
		int i = 0;
		for(String example : examples) {
			// Entries at even positions get three spaces and entries at odd positions get six.
			StringBuilder builder = new StringBuilder((i++ % 2 == 0) ? "   " : "      ").append(example);
            printMultiLine(builder, 3);
		}
	}
	
	
	@Override
	protected void printOptions(boolean including_hidden_options) {
		if(optionDescriptors.size() == 0) {
			return;
		}
		output.println("Available Options:");
		
		Iterator<OptionDescriptor> iterator = optionDescriptors.iterator();
		Vector<String> lines = new Vector<String>();
        while(iterator.hasNext()) {
            StringBuilder usage = new StringBuilder();
            usage.append("   ");
            OptionDescriptor option = iterator.next();
            if(!including_hidden_options && option.hidden)
                continue;
                
            if(option.optional)
            	usage.append("[");

            for(int j=0; j<option.names.length;++j) {
            	if(option.names[j]!=null){
            		if(j!=0){
            			usage.append("|");
            		}
            		usage.append("-");
            		usage.append(option.names[j]);
            	}
            }
            
            if(option.optional)
            	usage.append("]");
            
        	if(option.action == Action.STORE) {
        		if(option.metavar == null) {
					int j = 0;
					if(option.parametersTypes == null){
						usage.append(" value");
					} else {
						for(String paramType : option.parametersTypes) {
							usage.append(" ");
							boolean optional = option.parametersOptionals[j];
							if(optional){
								usage.append("[");
							}
							usage.append(paramType);
							if(optional){
								usage.append("]");
							}
							++j;
						}
					}
        		} else {
        			usage.append(" ").append(option.metavar);
        		}
        	}
        	String str = usage.toString();
        	lines.add(str);
        	// columnSize is also read and raised by printArguments, so the widest entry sets the
        	// alignment for both lists.
        	if(str.length() > columnSize) {
        		columnSize = str.length();
        	}
        }
        addWhiteSpaces(lines, columnSize);
		iterator = optionDescriptors.iterator();
		Iterator<String> iteratorLines = lines.iterator();
        while(iteratorLines.hasNext()) {
            OptionDescriptor option = null;
            // Skips hidden options the same way the first pass did, so each padded line stays
            // paired with its own descriptor.
            while(iterator.hasNext()) {
            	option = iterator.next();
            	if(including_hidden_options || !option.hidden) {
            		break;
            	}            		
            }
            StringBuilder sb = new StringBuilder();
            sb.append(iteratorLines.next());
            sb.append(" ");
            sb.append(option.help);
            printMultiLine(sb, columnSize + 1);
        }
	}

	@Override
	protected void printArguments() {
		if(argumentDescriptors.size() == 0) {
			return;
		}
		output.println("Arguments:");
		Iterator<ArgumentDescriptor> iterator = argumentDescriptors.iterator();
		Vector<StringBuilder> lines = new Vector<StringBuilder>();
        while(iterator.hasNext()) {
        	StringBuilder sb = new StringBuilder("   ");
        	sb.append(iterator.next().line);
        	lines.add(sb);
        	if(sb.length() > columnSize) {
        		columnSize = sb.length();
        	}
        }
        addWhiteSpaces(lines, columnSize, true);
        Iterator<StringBuilder> linesIterator = lines.iterator();
        iterator = argumentDescriptors.iterator();
        while(linesIterator.hasNext()) {
        	StringBuilder sb = linesIterator.next();
        	ArgumentDescriptor argumentDescriptor = iterator.next();
        	sb.append(" ");
        	sb.append(argumentDescriptor.help);
        	printMultiLine(sb);
        }
	}



	@Override
	public void printVersion() {
		output.println("Version: " + version);
	}
	
	@Override
	public void setInput(Object object) {
		// Anything other than a String[] throws ClassCastException.
		this.input = (String[]) object; 
	}

	@Override
	public void setOutput(Object object){
		output = (PrintStream) object;
		
	}

	/**
	 * Writes the following words in place into the Object[] already stored under destination, not
	 * through options.put. It stops at the end of input or at a word starting with "-", and it
	 * leaves index[0] on the last word consumed. Example: for {"-p","a","b","-q"} with
	 * parametersNumber 3, "a" and "b" are stored, index[0] returns to 2, and j ends at 2. Words
	 * past the array's length are consumed but dropped.
	 */
	public boolean parseMultipleParameterArguments(String argument, OptionDescriptor optionDescriptor, String[] input, int[] index) {
        // Fill the destination array with the following arguments until the next option.
@SuppressWarnings("unchecked")
Object destination = options.get(optionDescriptor.destination);
        int j = 0;
        while(j < optionDescriptor.parametersNumber) {
        	++index[0];
        	if(index[0]>=input.length || (input[index[0]].length() > 0 && input[index[0]].charAt(0) == '-')) {
        		--index[0];
        		break;
        	}
        	if(j < ((Object[])destination).length) {
                ((Object[])destination)[j] = input[index[0]];
        	}
        	++j;
        }
        
        // j is the first parameter that was not filled; parsing fails only if that parameter is
        // not optional.
        boolean stoppedEarly =  j < optionDescriptor.parametersOptionals.length;
        //TODO handle max parameters? given?
        if(stoppedEarly && !optionDescriptor.parametersOptionals[j]){
        	return missingNonOptionalParameter(j,argument);
        }
        //TODO if min parameters?
        return true;
	}
	
	/**
	 * Takes the next word as the value, even if it starts with "-". With append set, the value is
	 * joined to the earlier one with no separator, so "ab" then "c" gives "abc". When no word
	 * follows, the option's own position is reported.
	 */
	public boolean parseSingleParameterArguments(String argument, OptionDescriptor optionDescriptor, String[] input, int[] index) {
		++index[0];
		if(index[0] < input.length){
			String parameter = input[index[0]];
			if(optionDescriptor.append == true){
				String oldParameter = (String) options.get(optionDescriptor.destination);
				parameter = (oldParameter == null ? "" : oldParameter) + parameter;
			}
			options.put(optionDescriptor.destination, parameter);
		} else {
			return suppliedLessArgumentsThanNecessary(index[0]-1,input.length, argument);
		}
		return true;
	}
	

	/**
	 * parametersNumber 0 or 1 takes the single-value path.
	 */
	public boolean parseParameterArguments(String argument, OptionDescriptor optionDescriptor, String[] input, int[] index) {
        if(optionDescriptor.parametersNumber > 1) {
        	if(!parseMultipleParameterArguments(argument, optionDescriptor, input, index)){
        		return false;
        	}
        } else {
        	if(!parseSingleParameterArguments(argument, optionDescriptor, input, index)) {
        		return false;
        	}
        }
        return true;
	}

	/**
	 * Drops the leading "-" and splits at the first instanceSeparator. With a separator ".",
	 * "-out.main" gives {"out","main"}; without a match, or with a null separator, the result is
	 * {"out", null}.
	 */
	public String[] parseOptionArgument(String option){		
        // An option is either "-setting" or "-setting<instanceSeparator>instanceName"
        String name = option.substring(1);
        int separatorIndex = instanceSeparator == null ? -1 :  name.indexOf(instanceSeparator);
        String[] ret = new String[2];
        ret[0] = ret[1] = null;
        if(separatorIndex != -1){
            ret[0] = name.substring(0, separatorIndex);
            ret[1] = name.substring(separatorIndex + instanceSeparator.length());
        } else{
            ret[0] = name;
            // ret[1] can stay as null
        }	
        return ret;
	}

	@Override
	public boolean parseArguments() {
		String[] input = this.input;
        String argument;
        arguments = new Vector<>();                
        // A one-element array lets the helpers move the shared cursor; the increment at the end of
        // the loop then steps past the last word they consumed.
        int index[] = {0};
        while(index[0] < input.length){
            argument = input[index[0]];
            if(argument.length() > 0 && argument.charAt(0) == '-') {
                String[] optionAndInstance = parseOptionArgument(argument);
                String option = optionAndInstance[0]; 
                OptionDescriptor optionDescriptor = getOptionDescriptor(option);
                if(optionDescriptor == null){
                	return descriptorDoesNotExist(option);
                }
                
                // Stores the instance name, or null, under the destination, replacing any earlier
                // one.
                instancesNames.put(optionDescriptor.destination, optionAndInstance[1]);
				
                // TODO That could be made way smarter, like -a -a -a would have array nb 0 to 3
                if( optionDescriptor.action == Action.STORE ) {
                	if(!parseParameterArguments(option, optionDescriptor, input, index)) {
                		return false;
                	}
                    
                }else if( optionDescriptor.action == Action.STORE_TRUE ) {
                    options.put(optionDescriptor.destination, true);
                }else if(optionDescriptor.action == Action.STORE_FALSE ) {
                    options.put(optionDescriptor.destination, false);
                }
            }
            else {
                arguments.add(argument);
            }
            ++index[0];
        }        
        if(printHelpOrVersionIfNeeded()){
        	return false;
        }
        return true;
	}

	

}
