package com.welvitro.ready.recipe.teststeps.datasource;

import com.welvitro.ready.recipe.teststeps.DataGeneratorTypeStruct;

/**
 * A generated string of the given length and character classes.
 */
public class StringDataGeneratorTypeStruct extends DataGeneratorTypeStruct {
    public Integer minimumCharacters;
    public Integer maximumCharacters;
    public Boolean useLetters;
    public Boolean useDigits;
    public Boolean useSpaces;
    public Boolean usePunctuationMarks;
}
