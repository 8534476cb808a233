/*
 * Builds a data-driven block in a SoapUI test case from a parsed JSON recipe struct: a DataSource
 * step, then the recipe's nested steps, then a DataSource Loop step that points back at the
 * DataSource. The DataSource step first gets its row and value flags, then its property names,
 * then at most one source, checked in the order grid, data generator, Excel, file. For a data
 * generator, each generator struct is mapped by its type string to a GeneratorDescriptor with
 * type-specific properties, and absent fields get fixed defaults. The call order matters because
 * the loop's target is looked up by index only after the nested steps and the loop step have been
 * added.
 */
package com.welvitro.ready.recipe;

import com.eviware.soapui.impl.wsdl.testcase.WsdlTestCase;
import com.eviware.soapui.impl.wsdl.teststeps.WsdlDataSourceLoopTestStep;
import com.eviware.soapui.impl.wsdl.teststeps.WsdlDataSourceTestStep;
import com.eviware.soapui.impl.wsdl.teststeps.WsdlTestStep;
import com.eviware.soapui.impl.wsdl.teststeps.datasource.DataGenerator.BooleanGeneratedValueProvider;
import com.eviware.soapui.impl.wsdl.teststeps.datasource.DataGenerator.BooleanProperties;
import com.eviware.soapui.impl.wsdl.teststeps.datasource.DataGenerator.ComputerAddressGeneratedValueProvider;
import com.eviware.soapui.impl.wsdl.teststeps.datasource.DataGenerator.ComputerAddressProperties;
import com.eviware.soapui.impl.wsdl.teststeps.datasource.DataGenerator.CustomStringProperties;
import com.eviware.soapui.impl.wsdl.teststeps.datasource.DataGenerator.DateSetting;
import com.eviware.soapui.impl.wsdl.teststeps.datasource.DataGenerator.DateTimeProperties;
import com.eviware.soapui.impl.wsdl.teststeps.datasource.DataGenerator.GeneratorDescriptor;
import com.eviware.soapui.impl.wsdl.teststeps.datasource.DataGenerator.GeneratorType;
import com.eviware.soapui.impl.wsdl.teststeps.datasource.DataGenerator.IntegerProperties;
import com.eviware.soapui.impl.wsdl.teststeps.datasource.DataGenerator.NameGender;
import com.eviware.soapui.impl.wsdl.teststeps.datasource.DataGenerator.NameProperties;
import com.eviware.soapui.impl.wsdl.teststeps.datasource.DataGenerator.NameValueConsistency;
import com.eviware.soapui.impl.wsdl.teststeps.datasource.DataGenerator.PasswordProperties;
import com.eviware.soapui.impl.wsdl.teststeps.datasource.DataGenerator.PhoneNumberProperties;
import com.eviware.soapui.impl.wsdl.teststeps.datasource.DataGenerator.RealProperties;
import com.eviware.soapui.impl.wsdl.teststeps.datasource.DataGenerator.SSNProperties;
import com.eviware.soapui.impl.wsdl.teststeps.datasource.DataGenerator.StateProperties;
import com.eviware.soapui.impl.wsdl.teststeps.datasource.DataGenerator.StateProviderSettings;
import com.eviware.soapui.impl.wsdl.teststeps.datasource.DataGenerator.StreetProperties;
import com.eviware.soapui.impl.wsdl.teststeps.datasource.DataGenerator.UI.DataGeneratorDataSource;
import com.eviware.soapui.impl.wsdl.teststeps.datasource.DataGenerator.UKPostCodesProperties;
import com.eviware.soapui.impl.wsdl.teststeps.datasource.DataGenerator.USZipCodeProperties;
import com.eviware.soapui.impl.wsdl.teststeps.datasource.DataGenerator.ValueFromSetProperties;
import com.eviware.soapui.impl.wsdl.teststeps.datasource.ExcelDataSource;
import com.eviware.soapui.impl.wsdl.teststeps.datasource.FileDataSource;
import com.eviware.soapui.impl.wsdl.teststeps.datasource.GridDataSource;
import com.eviware.soapui.support.ModelItemNamer;
import com.eviware.soapui.support.types.StringToObjectMap;
import com.welvitro.ready.recipe.teststeps.BooleanDataGeneratorTypeStruct;
import com.welvitro.ready.recipe.teststeps.DataGeneratorDataSourceStruct;
import com.welvitro.ready.recipe.teststeps.DataGeneratorTypeStruct;
import com.welvitro.ready.recipe.teststeps.DataSourceStruct;
import com.welvitro.ready.recipe.teststeps.DataSourceTestStepStruct;
import com.welvitro.ready.recipe.teststeps.ExcelDataSourceStruct;
import com.welvitro.ready.recipe.teststeps.FileDataSourceStruct;
import com.welvitro.ready.recipe.teststeps.TestStepStruct;
import com.welvitro.ready.recipe.teststeps.datasource.ComputerAddressDataGeneratorTypeStruct;
import com.welvitro.ready.recipe.teststeps.datasource.CustomStringDataGeneratorTypeStruct;
import com.welvitro.ready.recipe.teststeps.datasource.DateAndTimeDataGeneratorTypeStruct;
import com.welvitro.ready.recipe.teststeps.datasource.IntegerDataGeneratorTypeStruct;
import com.welvitro.ready.recipe.teststeps.datasource.NameDataGeneratorTypeStruct;
import com.welvitro.ready.recipe.teststeps.datasource.PhoneNumberDataGeneratorTypeStruct;
import com.welvitro.ready.recipe.teststeps.datasource.RealNumberDataGeneratorTypeStruct;
import com.welvitro.ready.recipe.teststeps.datasource.StateDataGeneratorTypeStruct;
import com.welvitro.ready.recipe.teststeps.datasource.StringDataGeneratorTypeStruct;
import com.welvitro.ready.recipe.teststeps.datasource.UKPostCodeDataGeneratorTypeStruct;
import com.welvitro.ready.recipe.teststeps.datasource.USZipCodeDataGeneratorTypeStruct;
import com.welvitro.ready.recipe.teststeps.datasource.ValuesFromSetDataGeneratorTypeStruct;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import javax.xml.bind.DatatypeConverter;

import org.apache.commons.lang3.StringUtils;

/**
 * JSON parser for DataSource and DataSource Loop test steps.
 */
public class DataSourceTestStepParser implements TestStepJsonParser {

    /**
     * Adds the three parts in a fixed order; the loop must come last because its target is
     * resolved by position relative to the DataSource step, which only works once the steps after
     * it exist. The incoming struct is cast to DataSourceTestStepStruct, so any other subtype
     * fails with a ClassCastException.
     */
    @Override
    public void createTestStep(WsdlTestCase testCase, TestStepStruct testStepElement, StringToObjectMap context) throws ParseException {
        DataSourceTestStepStruct dataSourceStepElement = (DataSourceTestStepStruct) testStepElement;
        // The returned name is the one the step actually received, which may be generated, so the
        // loop step refers to the real step even when the recipe gave no name.
        String dataSourceName = addDataSourceTestStep(testCase, dataSourceStepElement);
        addNestedTestSteps(testCase, dataSourceStepElement, context);
        addDataLoopTestStep(testCase, dataSourceName, context);
    }

    /**
     * Only one branch applies: a non-null grid wins over dataGen, and dataGen wins over Excel and
     * file, even if the recipe fills several. If none of grid, dataGen, excel or file is set, the
     * step keeps only its settings and the declared properties.
     */
    private String addDataSourceTestStep(WsdlTestCase testCase, DataSourceTestStepStruct testStepElement) {
        WsdlDataSourceTestStep dataSourceTestStep = createDataSourceTestStep(testCase, testStepElement.name);
        setSettings(testStepElement, dataSourceTestStep);
        if (testStepElement.dataSource.grid != null) {
            // Grid keys become the step's properties in map iteration order, the same order
            // createGridDataSource uses to assign columns, so both must iterate the same map.
            addProperties(testStepElement.dataSource.grid.keySet(), dataSourceTestStep);
            createGridDataSource(testStepElement.dataSource.grid, dataSourceTestStep);
        } else if (testStepElement.dataSource.dataGen != null) {
            // Each generator contributes one property named by its propertyName, the same name
            // createGeneratorDescriptor later binds the generator to.
            addProperties(testStepElement.dataSource.dataGen.dataGenerators, dataSourceTestStep);
            createDataGenDataSource(testStepElement.dataSource.dataGen, dataSourceTestStep);
        } else {
            // Excel and file sources take their property names from the explicit properties array,
            // which must be non-null here because Arrays.asList is applied to it directly.
            addProperties(testStepElement.dataSource, dataSourceTestStep);
            if (testStepElement.dataSource.excel != null) {
                createExcelDataSource(testStepElement.dataSource.excel, dataSourceTestStep);
            } else if (testStepElement.dataSource.file != null) {
                createFileDataSource(testStepElement.dataSource.file, dataSourceTestStep);
            }
        }
        return dataSourceTestStep.getName();
    }

    /**
     * A null generator array is accepted and adds no properties, matching the null check in
     * createDataGenDataSource.
     */
    private void addProperties(DataGeneratorTypeStruct[] dataGenerators, WsdlDataSourceTestStep dataSourceTestStep) {
        if (dataGenerators != null) {
            for (DataGeneratorTypeStruct dataGenerator : dataGenerators) {
                dataSourceTestStep.addProperty(dataGenerator.propertyName);
            }
        }
    }

    private void addProperties(DataSourceStruct testStepElement, WsdlDataSourceTestStep dataSourceTestStep) {
        addProperties(Arrays.asList(testStepElement.properties), dataSourceTestStep);
    }

    /**
     * Adds each name in iteration order; duplicates are passed straight through to addProperty.
     */
    private void addProperties(Iterable<String> propertyNames, WsdlDataSourceTestStep dataSourceTestStep) {
        for (String property : propertyNames) {
            dataSourceTestStep.addProperty(property);
        }
    }

    /**
     * A null, empty or whitespace-only recipe name falls back to a "DataSource" name that
     * createName derives from the current step list. The fallback is computed even when a name is
     * given.
     */
    private WsdlDataSourceTestStep createDataSourceTestStep(WsdlTestCase testCase, String optionalName) {
        String dataSourceName = StringUtils.defaultIfBlank(optionalName, ModelItemNamer.createName("DataSource", testCase.getTestStepList()));
        // The step type key "datasource" makes addTestStep create the DataSource step, and the
        // cast relies on that.
        return (WsdlDataSourceTestStep) testCase.addTestStep("datasource", dataSourceName);
    }

    /**
     * Copies the recipe flags one to one; note that the recipe's skipLoopOnEmpty drives the step's
     * gotoLoopOnEmpty setting, and restart-on-run goes through the struct's isRestartOnRun()
     * accessor.
     */
    private void setSettings(DataSourceTestStepStruct testStepElement, WsdlDataSourceTestStep dataSourceTestStep) {
        dataSourceTestStep.setRestartOnRun(testStepElement.isRestartOnRun());
        dataSourceTestStep.setPreload(testStepElement.preload);
        dataSourceTestStep.setFailOnEmpty(testStepElement.failOnEmpty);
        dataSourceTestStep.setGotoLoopOnEmpty(testStepElement.skipLoopOnEmpty);
        dataSourceTestStep.setStartRow(testStepElement.startRow);
        dataSourceTestStep.setEndRow(testStepElement.endRow);
        dataSourceTestStep.setTrimValues(testStepElement.trimValues);
        dataSourceTestStep.setEntitizeValues(testStepElement.entitizeValues);
        dataSourceTestStep.setExpandProperties(testStepElement.expandProperties);
        dataSourceTestStep.setShared(testStepElement.shared);
        dataSourceTestStep.setRestartShared(testStepElement.restartShared);
    }

    private void addNestedTestSteps(WsdlTestCase testCase, DataSourceTestStepStruct testStepElement, StringToObjectMap context) throws ParseException {
        // Nested steps go through the shared recipe parser with the same context, and this happens
        // between adding the DataSource step and adding the loop step.
        JsonRecipeParser.addTestSteps(testCase, testStepElement.testSteps, context);
    }

    private void addDataLoopTestStep(WsdlTestCase testCase, String dataSourceName, StringToObjectMap context) {
        // The loop step's name is always generated from the existing step list; the recipe offers
        // no way to name it.
        String dataSourceLoopName = ModelItemNamer.createName("DataSource Loop", testCase.getTestStepList());
        WsdlDataSourceLoopTestStep dataSourceLoop = (WsdlDataSourceLoopTestStep) testCase.addTestStep("datasourceloop", dataSourceLoopName);
        dataSourceLoop.setDataSourceStep(dataSourceName);
        // The loop jumps back to whatever step sits right after the DataSource at this point; with
        // no nested steps that is the loop step just added.
        dataSourceLoop.setTargetStep(findNextStep(testCase, dataSourceName).getName());
        // Stores null as the current test step index in the shared context once the loop step is
        // configured.
        JsonRecipeParser.updateCurrentTestStepIndex(context, null);
    }

    private WsdlTestStep findNextStep(WsdlTestCase testCase, String dataSourceName) {
        // Looks up the DataSource by name and takes the step at the next index, so the name passed
        // in must be the step's actual name.
        return testCase.getTestStepAt(testCase.getTestStepIndexByName(dataSourceName) + 1);
    }

    private void createDataGenDataSource(DataGeneratorDataSourceStruct dataGen, WsdlDataSourceTestStep dataSourceTestStep) {
        // Switches the step to the "Data Generator" source and sets how many rows it produces;
        // then one descriptor is built and registered per generator struct, in array order.
        DataGeneratorDataSource dataSource = (DataGeneratorDataSource) dataSourceTestStep.setDataSource("Data Generator");
        dataSource.setGeneratedDataRowCount(dataGen.numberOfRows);
        if (dataGen.dataGenerators != null) {
            for (DataGeneratorTypeStruct dataGenerator : dataGen.dataGenerators) {
                // The recipe's type string is translated to a GeneratorType, and each case below
                // casts the struct to the subclass it expects, so the type string and the struct
                // subclass must agree.
                GeneratorType valueByUiView = GeneratorType.getValueByUiView(dataGenerator.type);
                GeneratorDescriptor generatorDescriptor = createGeneratorDescriptor(dataGenerator);
                generatorDescriptor.setType(valueByUiView);
                // A type with no case here still gets a descriptor with its property, repetition
                // and type set, but no type-specific properties.
                switch (valueByUiView) {
                    case bool:
                        BooleanDataGeneratorTypeStruct booleanDataGen = (BooleanDataGeneratorTypeStruct) dataGenerator;
                        BooleanProperties properties = new BooleanProperties();
                        // Without a format, "True/False" is used, and the display string is
                        // converted to the provider's view type.
                        String format = booleanDataGen.format == null ? "True/False" : booleanDataGen.format;
                        properties.setViewType(BooleanGeneratedValueProvider.getBooleanViewTypeForDisplayString(format));
                        generatorDescriptor.setProperties(properties);
                        break;
                    case address:
                        generatorDescriptor.setProperties(new StreetProperties());
                        break;
                    case compAddress:
                        ComputerAddressProperties addressProperties = new ComputerAddressProperties();
                        String addressType = ((ComputerAddressDataGeneratorTypeStruct) dataGenerator).addressType;
                        // Enum valueOf needs an exact, case-sensitive constant name and throws
                        // IllegalArgumentException otherwise; without a value, IPv4 is used.
                        addressProperties.setAddress(ComputerAddressGeneratedValueProvider.ComputerAddress.valueOf(addressType == null ? "IPv4" : addressType));
                        generatorDescriptor.setProperties(addressProperties);
                        break;
                    case ssn:
                        SSNProperties ssnProperties = new SSNProperties();
                        // The country is fixed rather than taken from the recipe.
                        ssnProperties.setCountry("United States");
                        generatorDescriptor.setProperties(ssnProperties);
                        break;
                    case name:
                        NameDataGeneratorTypeStruct generatorTypeStruct = (NameDataGeneratorTypeStruct) dataGenerator;
                        NameProperties nameProperties = new NameProperties();
                        // Name type defaults to Full and gender to Any; both strings must match
                        // the enum constant names exactly or valueOf throws.
                        String nameType = generatorTypeStruct.nameType == null ? "Full" : generatorTypeStruct.nameType;
                        nameProperties.setNameType(NameValueConsistency.NameType.valueOf(nameType));
                        String gender = generatorTypeStruct.gender == null ? "Any" : generatorTypeStruct.gender;
                        nameProperties.setGender(NameGender.Gender.valueOf(gender));
                        generatorDescriptor.setProperties(nameProperties);
                        break;
                    case customString:
                        CustomStringProperties customStringProperties = new CustomStringProperties();
                        customStringProperties.setValue(((CustomStringDataGeneratorTypeStruct) dataGenerator).value);
                        generatorDescriptor.setProperties(customStringProperties);
                        break;
                    // The recipe's string type is built with PasswordProperties: length defaults
                    // to 5 through 10 characters, and each character class (letters, digits,
                    // spaces, punctuation) is on unless the recipe sets it to false.
                    case string:
                        StringDataGeneratorTypeStruct generator = (StringDataGeneratorTypeStruct) dataGenerator;
                        PasswordProperties passwordProperties = new PasswordProperties();
                        passwordProperties.setMinCharacterCount(getDefaultValueIfNull(generator.minimumCharacters, 5));
                        passwordProperties.setMaxCharacterCount(getDefaultValueIfNull(generator.maximumCharacters, 10));
                        passwordProperties.setUseLetters(generator.useLetters == null ? true : generator.useLetters);
                        passwordProperties.setUseDigits(generator.useDigits == null ? true : generator.useDigits);
                        passwordProperties.setUseSpaces(generator.useSpaces == null ? true : generator.useSpaces);
                        passwordProperties.setUsePunctuationMarks(generator.usePunctuationMarks == null ? true : generator.usePunctuationMarks);
                        generatorDescriptor.setProperties(passwordProperties);
                        break;
                    case phone:
                        PhoneNumberProperties phoneNumberProperties = new PhoneNumberProperties();
                        PhoneNumberDataGeneratorTypeStruct phoneDataGenerator = (PhoneNumberDataGeneratorTypeStruct) dataGenerator;
                        // Without a format, the template "XXX-XXX-XXXX" is used as given.
                        String numberFormat = phoneDataGenerator.numberFormat == null ? "XXX-XXX-XXXX" : phoneDataGenerator.numberFormat;
                        phoneNumberProperties.setPhoneNumberTemplate(numberFormat);
                        generatorDescriptor.setProperties(phoneNumberProperties);
                        break;
                    case state:
                        StateDataGeneratorTypeStruct stateDataGenerator = (StateDataGeneratorTypeStruct) dataGenerator;
                        StateProperties stateProperties = new StateProperties();
                        // The country is fixed, and the name format defaults to Full and must be
                        // an exact StateFormat constant name.
                        stateProperties.setCountry("United States");
                        String nameFormat = stateDataGenerator.nameFormat == null ? "Full" : stateDataGenerator.nameFormat;
                        stateProperties.setFormat(StateProviderSettings.StateFormat.valueOf(nameFormat));
                        generatorDescriptor.setProperties(stateProperties);
                        break;
                    case ukPostCode:
                        UKPostCodesProperties ukPostCodesProperties = new UKPostCodesProperties();
                        UKPostCodeDataGeneratorTypeStruct ukPostCodeDataGenerator = (UKPostCodeDataGeneratorTypeStruct) dataGenerator;
                        // Both post-code and zip-code types fall back to "All" through the same
                        // helper when no format is given.
                        ukPostCodesProperties.setPostCodeTemplate(getDefaultCodeFormatIfNull(ukPostCodeDataGenerator.codeFormat));
                        generatorDescriptor.setProperties(ukPostCodesProperties);
                        break;
                    case usZipCode:
                        USZipCodeProperties usZipCodeProperties = new USZipCodeProperties();
                        USZipCodeDataGeneratorTypeStruct usZipCodeDataGenerator = (USZipCodeDataGeneratorTypeStruct) dataGenerator;
                        usZipCodeProperties.setFormat(getDefaultCodeFormatIfNull(usZipCodeDataGenerator.codeFormat));
                        generatorDescriptor.setProperties(usZipCodeProperties);
                        break;
                    case integer:
                        IntegerProperties integerProperties = new IntegerProperties();
                        IntegerDataGeneratorTypeStruct intDataGenerator = (IntegerDataGeneratorTypeStruct) dataGenerator;
                        // Bounds and step are narrowed with intValue() and then widened to long,
                        // so only the int range survives; defaults are 1 to 100 with step 1.
                        // Values are random unless the mode is exactly "Sequential".
                        integerProperties.setMin(intDataGenerator.minimumValue == null ? 1L : intDataGenerator.minimumValue.intValue());
                        integerProperties.setMax(intDataGenerator.maximumValue == null ? 100L : intDataGenerator.maximumValue.intValue());
                        integerProperties.setSequent(isGenerationModeSequential(intDataGenerator.generationMode));
                        integerProperties.setStep(intDataGenerator.incrementBy == null ? 1L : intDataGenerator.incrementBy.intValue());
                        generatorDescriptor.setProperties(integerProperties);
                        break;
                    case real:
                        RealProperties realProperties = new RealProperties();
                        RealNumberDataGeneratorTypeStruct realNumberDataGenerator = (RealNumberDataGeneratorTypeStruct) dataGenerator;
                        // Defaults are 1.0 to 100.0, step 1.0 and two decimal places; for example,
                        // a recipe with only decimalPlaces 3 yields 1.0 to 100.0 at three places.
                        realProperties.setMin(realNumberDataGenerator.minimumValue == null ? 1.0 : realNumberDataGenerator.minimumValue.doubleValue());
                        realProperties.setMax(realNumberDataGenerator.maximumValue == null ? 100.0 : realNumberDataGenerator.maximumValue.doubleValue());
                        realProperties.setSequent(isGenerationModeSequential(realNumberDataGenerator.generationMode));
                        realProperties.setStep(realNumberDataGenerator.incrementBy == null ? 1.0 : realNumberDataGenerator.incrementBy.doubleValue());
                        realProperties.setDecimalDigitsAfterPoint(realNumberDataGenerator.decimalPlaces == null ? 2 : realNumberDataGenerator.decimalPlaces.intValue());
                        generatorDescriptor.setProperties(realProperties);
                        break;
                    case valueFromSet:
                        ValuesFromSetDataGeneratorTypeStruct dataGeneratorTypeStruct = (ValuesFromSetDataGeneratorTypeStruct) dataGenerator;
                        ValueFromSetProperties valueFromSetProperties = new ValueFromSetProperties();
                        // The values array is handed over as is, and sequential order again
                        // requires the exact mode "Sequential".
                        valueFromSetProperties.setSequence(isGenerationModeSequential(dataGeneratorTypeStruct.generationMode));
                        valueFromSetProperties.setStrings(dataGeneratorTypeStruct.values);
                        generatorDescriptor.setProperties(valueFromSetProperties);
                        break;
                    case dateTime:
                        DateAndTimeDataGeneratorTypeStruct dateAndTimeDataGenerator = (DateAndTimeDataGeneratorTypeStruct) dataGenerator;
                        DateTimeProperties dateTimeProperties = new DateTimeProperties();
                        dateTimeProperties.setSequent(isGenerationModeSequential(dateAndTimeDataGenerator.generationMode));
                        // The format is resolved from its display string, with "HH:MM AM/PM" as
                        // the fallback, so recipe formats must match a DateSetting display string.
                        String dateFormat = dateAndTimeDataGenerator.dateTimeFormat == null ? "HH:MM AM/PM" : dateAndTimeDataGenerator.dateTimeFormat;
                        dateTimeProperties.setFormat(DateSetting.getValueByDisplayString(dateFormat));
                        // Each of the day, hour, minute and second increments defaults to 1 when
                        // absent.
                        dateTimeProperties.setStepDays(getDefaultValueIfNull(dateAndTimeDataGenerator.incrementValueDay, 1));
                        dateTimeProperties.setStepHours(getDefaultValueIfNull(dateAndTimeDataGenerator.incrementValueHour, 1));
                        dateTimeProperties.setStepMins(getDefaultValueIfNull(dateAndTimeDataGenerator.incrementValueMinute, 1));
                        dateTimeProperties.setStepSeconds(getDefaultValueIfNull(dateAndTimeDataGenerator.incrementValueSecond, 1));
                        // The minimum is parsed as an XML Schema dateTime string by
                        // DatatypeConverter, which throws IllegalArgumentException on malformed
                        // input; without one, a fixed built-in instant is used.
                        Calendar startDate = dateAndTimeDataGenerator.minimumValue == null ? DatatypeConverter.parseDateTime("1984-02-12T17:26:20Z") : DatatypeConverter.parseDateTime(dateAndTimeDataGenerator.minimumValue);
                        dateTimeProperties.setMinDate(startDate);
                        // Without a maximum, the current time when the recipe is parsed is used,
                        // so the upper bound differs between runs.
                        Calendar endDate = dateAndTimeDataGenerator.maximumValue == null ? Calendar.getInstance() : DatatypeConverter.parseDateTime(dateAndTimeDataGenerator.maximumValue);
                        dateTimeProperties.setMaxDate(endDate);
                        generatorDescriptor.setProperties(dateTimeProperties);
                        break;
                }
                // Registered after the switch so every generator, including types without a case,
                // ends up on the data source.
                dataSource.setGeneratorDescriptor(generatorDescriptor);
            }
        }
    }

    private String getDefaultCodeFormatIfNull(String codeFormat) {
        // Shared by the UK post-code and US zip-code generators so both default to the same "All"
        // format.
        return codeFormat == null ? "All" : codeFormat;
    }

    private Integer getDefaultValueIfNull(Integer value, Integer defaultValue) {
        // Callers pass Integer literals as defaults, so the result is never null when a default is
        // given.
        return value == null ? defaultValue : value;
    }

    private boolean isGenerationModeSequential(String generationMode) {
        // Only the exact, case-sensitive string "Sequential" selects sequential generation; null,
        // "sequential" or any other value means random.
        return generationMode != null && "Sequential".equals(generationMode);
    }

    private GeneratorDescriptor createGeneratorDescriptor(DataGeneratorTypeStruct dataGenerator) {
        GeneratorDescriptor generatorDescriptor = new GeneratorDescriptor();
        // Binds the generator to its property and sets repetition: a duplicationFactor of 3 gives
        // repeatValues true with a count of 3, while 1, 0 or a negative value gives false with a
        // count of 1.
        generatorDescriptor.setProperty(dataGenerator.propertyName);
        generatorDescriptor.setRepeatValues(dataGenerator.duplicationFactor > 1);
        generatorDescriptor.setRepetitionCount(dataGenerator.duplicationFactor > 1 ? dataGenerator.duplicationFactor : 1);
        return generatorDescriptor;
    }

    private void createExcelDataSource(ExcelDataSourceStruct excel, WsdlDataSourceTestStep dataSourceTestStep) {
        // Switches the source to "Excel" and copies file, worksheet, start cell and the
        // ignore-empty flag from the recipe.
        ExcelDataSource dataSource = (ExcelDataSource) dataSourceTestStep.setDataSource("Excel");
        dataSource.setFileName(excel.file);
        dataSource.setWorksheet(excel.worksheet);
        dataSource.setStartCell(excel.startAtCell);
        dataSource.setIgnoreEmpty(excel.ignoreEmpty);
    }

    private void createFileDataSource(FileDataSourceStruct file, WsdlDataSourceTestStep dataSourceTestStep) {
        // Switches the source to "File" and copies file name, separator, charset, trim and
        // quoted-values flags from the recipe.
        FileDataSource dataSource = (FileDataSource) dataSourceTestStep.setDataSource("File");
        dataSource.setFileName(file.file);
        dataSource.setSeparator(file.separator);
        dataSource.setCharset(file.charset);
        dataSource.setTrim(file.trim);
        dataSource.setQuoted(file.quotedValues);
    }

    private void createGridDataSource(Map<String, List<String>> grid, WsdlDataSourceTestStep dataSourceTestStep) {
        // Columns are numbered from 1 in map iteration order: the first key fills column 1, the
        // second column 2, matching the property order added in addDataSourceTestStep.
        GridDataSource dataSource = (GridDataSource) dataSourceTestStep.setDataSource("Grid");
        GridDataSource.GridTableModel gridModel = dataSource.getGridModel();
        int column = 1;
        for (Map.Entry<String, List<String>> property : grid.entrySet()) {
            fillRows(gridModel, column, property.getValue());
            column++;
        }
    }

    /**
     * Writes one column top-down starting at row 0; for a list of three values, rows 0, 1 and 2
     * are set. Columns with shorter lists leave their lower cells unset.
     */
    private void fillRows(GridDataSource.GridTableModel gridModel, int column, List<String> values) {
        int row = 0;
        for (String value : values) {
            gridModel.setValueAt(value, row, column);
            row++;
        }
    }
}
