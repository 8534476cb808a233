package com.welvitro.ready.recipe.teststeps;

/**
 * A data source step ("DataSource"): reads the rows of its source into its properties, runs its
 * nested steps for each row and loops back while rows are left.
 */
public class DataSourceTestStepStruct extends TestStepStruct {
    public DataSourceStruct dataSource;
    public TestStepStruct[] testSteps;
    public Boolean restartOnRun;
    public boolean preload;
    public boolean failOnEmpty;
    public boolean skipLoopOnEmpty;
    public String startRow = "";
    public String endRow = "";
    public boolean trimValues;
    public boolean entitizeValues;
    public boolean expandProperties;
    public boolean shared;
    public boolean restartShared;

    /**
     * The rows start again on each run unless the recipe says otherwise.
     */
    public boolean isRestartOnRun() {
        return restartOnRun == null || restartOnRun;
    }
}
