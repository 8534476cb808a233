package com.welvitro.ready.recipe.teststeps.datasource;

import com.welvitro.ready.recipe.teststeps.DataGeneratorTypeStruct;

/**
 * Generated dates and times between the bounds (xsd:dateTime), random or sequential.
 */
public class DateAndTimeDataGeneratorTypeStruct extends DataGeneratorTypeStruct {
    public String dateTimeFormat;
    public String generationMode;
    public Integer incrementValueDay;
    public Integer incrementValueHour;
    public Integer incrementValueMinute;
    public Integer incrementValueSecond;
    public String minimumValue;
    public String maximumValue;
}
