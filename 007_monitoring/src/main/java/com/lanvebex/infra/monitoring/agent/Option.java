/*
 * Describes a probe's command-line option: long and short names, help text, an ordered parameter
 * list, and optional and hidden flags that can only be switched on. The parameter order matters
 * because parser values are assigned to parameters by position.
 */
package com.lanvebex.infra.monitoring.agent;

import java.util.ArrayList;
import java.util.List;

public class Option {

    private String name;
    private String shortName;
    protected String help;
    private List<Parameter> parameters = new ArrayList<Parameter>();
    private boolean isOptional = false;
    private boolean isHidden = false;
    

    public Option(String name, String shortName, String help) {
        this.name = name;
        this.shortName = shortName;
        this.help = help;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getShortName() {
        return shortName;
    }

    public void setShortName(String shortName) {
        this.shortName = shortName;
    }

    public String getHelp() {
        return help;
    }

  


	public void setOptional() {
        isOptional = true;
    }

    public boolean isOptional() {
        return isOptional;
    }
    public void setHidden() {
        isHidden = true;
    }

    public boolean isHidden() {
        return isHidden;
    }

    /**
     * Null parameters are skipped, so the list never holds null.
     */
    public void addParameter(Parameter p) {
        if (p != null) {
            parameters.add(p);
        }
    }

    /**
     * Returns the live list, so changes made through it reach this option.
     */
    public List<Parameter> getParameters() {
        return parameters;
    }
    
}
