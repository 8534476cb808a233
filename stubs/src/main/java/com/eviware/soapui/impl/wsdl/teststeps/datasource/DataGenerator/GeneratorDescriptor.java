// Stand-in for the functional-test platform's description of one generated column: its property,
// type, settings and how often each value repeats (no part holds the platform).
package com.eviware.soapui.impl.wsdl.teststeps.datasource.DataGenerator;

public class GeneratorDescriptor {
    private String property;
    private GeneratorType type;
    private GeneratorProperties properties = new GeneratorProperties();
    private boolean repeatValues;
    private int repetitionCount = 1;

    public String getProperty() {
        return property;
    }

    public void setProperty(String property) {
        this.property = property;
    }

    public GeneratorType getType() {
        return type;
    }

    public void setType(GeneratorType type) {
        this.type = type;
    }

    public GeneratorProperties getProperties() {
        return properties;
    }

    public void setProperties(GeneratorProperties properties) {
        this.properties = properties;
    }

    public boolean isRepeatValues() {
        return repeatValues;
    }

    public void setRepeatValues(boolean repeatValues) {
        this.repeatValues = repeatValues;
    }

    public int getRepetitionCount() {
        return repetitionCount;
    }

    public void setRepetitionCount(int repetitionCount) {
        this.repetitionCount = repetitionCount;
    }
}
