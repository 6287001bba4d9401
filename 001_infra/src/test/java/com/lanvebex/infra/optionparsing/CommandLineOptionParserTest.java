/*
 * Checks the command-line option parser. Options can be named by long or short name, with an
 * instance name after a configurable separator. Parameters are converted to declared classes,
 * defaults apply, and leftover words become arguments. The copy constructor keeps the separator.
 * Unknown options and unconvertible values give errors. Also checks how
 * MapWithOptionalMultipleValues.putAll treats a key marked as multiple.
 */
package com.lanvebex.infra.optionparsing;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class CommandLineOptionParserTest {

    /**
     * Builds a parser with '@' as instance separator and two options. 'period' has short name 'p'
     * and stores one Integer parameter, default "60". 'verbose' stores true when present, default
     * false.
     */
    static CommandLineOptionParser parser() {
        CommandLineOptionParser parser = new CommandLineOptionParser();
        parser.setInstanceSeparator("@");
        parser.addOption("period", "p", OptionParser.Field.action, OptionParser.Action.STORE, OptionParser.Field.destination, "period",
                OptionParser.Field.defaultValue, "60", OptionParser.Field.parametersClasses, new Class[] { Integer.class });
        parser.addOption("verbose", OptionParser.Field.action, OptionParser.Action.STORE_TRUE, OptionParser.Field.destination, "verbose",
                OptionParser.Field.defaultValue, false);
        return parser;
    }

    @Test
    void l9CommandLineOptionsWithTypesInstancesAndArguments() {
        CommandLineOptionParser parser = parser();
        // '-p@fast' resolves p to period with instance name 'fast', and '5' is converted to
        // Integer 5. '-verbose' takes no parameter, and 'file.txt' is left over as the single
        // argument.
        parser.setInput(new String[] { "-p@fast", "5", "-verbose", "file.txt" });
        assertTrue(parser.parseArguments());
        assertEquals(5, parser.options.get("period"));
        assertEquals(true, parser.options.get("verbose"));
        assertEquals("fast", parser.instancesNames.get("period"));
        assertArrayEquals(new Object[] { "file.txt" }, parser.arguments.toArray());

        // The copy keeps the option definitions and the '@' separator, so '-period@slow' splits
        // into option period and instance 'slow'.
        CommandLineOptionParser copy = new CommandLineOptionParser(parser);
        copy.setInput(new String[] { "-period@slow", "9" });
        assertTrue(copy.parseArguments(), "the instance separator is copied");
        assertEquals("slow", copy.instancesNames.get("period"));
    }

    @Test
    void unknownOptionsAndWrongValueTypesAreRefused() {
        CommandLineOptionParser parser = parser();
        parser.setInput(new String[] { "-nope" });
        // An unknown option makes parseArguments return false, and the last error message names
        // it.
        assertFalse(parser.parseArguments());
        assertTrue(parser.getLastErrorMessage().contains("-nope is not supported"), parser.getLastErrorMessage());

        parser.setInput(new String[] { "-period", "soon" });
        // A value that cannot become an Integer is not reported through the return value but
        // thrown as CastException.
        assertThrows(CastException.class, parser::parseArguments);
    }

    @Test
    void putAllAddsASingleValueToAKeyThatIsMultipleHere() {
        MapWithOptionalMultipleValues<String, Object> options = new MapWithOptionalMultipleValues<>();
        // Once marked multiple, probe holds a list. putAll from a plain map with one value under
        // probe leaves exactly ['cpu'], and the earlier 'template' is gone.
        options.multiples.add("probe");
        options.put("probe", "template");
        java.util.HashMap<String, Object> single = new java.util.HashMap<>();
        single.put("probe", "cpu");
        options.putAll(single);
        assertEquals(java.util.List.of("cpu"), options.getMultiple("probe"));
    }
}
