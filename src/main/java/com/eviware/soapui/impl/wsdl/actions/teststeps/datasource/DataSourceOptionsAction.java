/*
 * Shows a tabbed dialog of options for a DataSource test step, loads it from the step and writes
 * the edited values back when the user confirms. perform first asks for a SoapUIPro license, has
 * createDialog build the dialog on first use, then copies eleven values from the step into fields
 * on the Settings, Data Processing and Load Testing pages. After that it shows the dialog and, on
 * OK, reads the same values back into the step. The nested annotated interfaces describe the
 * dialog: Form names the three pages, and each page interface declares its fields.
 */
package com.eviware.soapui.impl.wsdl.actions.teststeps.datasource;

import com.eviware.soapui.impl.wsdl.teststeps.WsdlDataSourceTestStep;
import com.eviware.soapui.support.action.support.AbstractSoapUIAction;
import com.eviware.x.form.XFormDialog;
import com.eviware.x.form.support.ADialogBuilder;
import com.eviware.x.form.support.AField;
import com.eviware.x.form.support.AForm;
import com.eviware.x.form.support.APage;
import com.welvitro.ready.license.ui.action.EnterMissingLicenseAction;
import com.welvitro.ready.license.protection.LicensedModule;

/**
 * Edits the options of a DataSource step in a three-page tabbed dialog. The dialog is built once
 * per action instance and reused. Its values are reloaded from the target each time, so it never
 * shows another step's state.
 */
public class DataSourceOptionsAction extends AbstractSoapUIAction<WsdlDataSourceTestStep> {
    public final static String SOAPUI_ACTION_ID = "DataSourceOptionsAction";
    /**
     * Stays null until the first licensed call to perform. createDialog fills it and nothing here
     * resets it, so later steps reuse the same dialog.
     */
    private XFormDialog dialog;

    public DataSourceOptionsAction() {
        super("Options", "Sets options for this DataSource");
    }

    public void perform(WsdlDataSourceTestStep target, Object param) {
        // Needs a SoapUIPro license. Without one, and if the user enters none, the step is left
        // unchanged.
        if (!EnterMissingLicenseAction.promptForLicenseIfNotPresent(LicensedModule.SoapUIPro)) {
            return;
        }
        // The license check comes first, so no dialog is built if the user declines to enter a
        // license.
        if (dialog == null) {
            createDialog();
        }
        // Every field is loaded before the dialog is shown. A cancelled dialog therefore writes
        // nothing back to the step.
        dialog.setBooleanValue(SettingsForm.RESTARTONRUN, target.isRestartOnRun());
        dialog.setBooleanValue(SettingsForm.PRELOAD, target.isPreload());
        dialog.setBooleanValue(SettingsForm.FAIL_ON_EMPTY, target.isFailOnEmpty());
        // The Skip Loop on Empty field is backed by the step's gotoLoopOnEmpty property, so the
        // names differ between dialog and step.
        dialog.setBooleanValue(SettingsForm.SKIP_LOOP_ON_EMPTY, target.isGotoLoopOnEmpty());
        dialog.setValue(SettingsForm.START_ROW, target.getStartRow());
        dialog.setValue(SettingsForm.END_ROW, target.getEndRow());
        dialog.setBooleanValue(DataProcessingForm.TRIM, target.isTrimValues());
        dialog.setBooleanValue(DataProcessingForm.ENTITIZE, target.isEntitizeValues());
        dialog.setBooleanValue(DataProcessingForm.EXPAND, target.isExpandProperties());
        dialog.setBooleanValue(LoadTestingForm.SHARED, target.isShared());
        dialog.setBooleanValue(LoadTestingForm.RESTARTSHARED, target.isRestartShared());
        boolean result = dialog.show();
        // Only runs on OK. Each value is then copied back to the step in the same order it was
        // loaded.
        if (result) {
            // The setters run in sequence. If any call in this block throws NumberFormatException,
            // the values set before it stay applied, and those after it keep their old values on
            // the step.
            try {
                target.setRestartOnRun(dialog.getBooleanValue(SettingsForm.RESTARTONRUN));
                target.setPreload(dialog.getBooleanValue(SettingsForm.PRELOAD));
                target.setFailOnEmpty(dialog.getBooleanValue(SettingsForm.FAIL_ON_EMPTY));
                target.setGotoLoopOnEmpty(dialog.getBooleanValue(SettingsForm.SKIP_LOOP_ON_EMPTY));
                // Start and end rows are zero-based, as the field descriptions state.
                target.setStartRow(dialog.getValue(SettingsForm.START_ROW));
                target.setEndRow(dialog.getValue(SettingsForm.END_ROW));
                target.setTrimValues(dialog.getBooleanValue(DataProcessingForm.TRIM));
                target.setEntitizeValues(dialog.getBooleanValue(DataProcessingForm.ENTITIZE));
                target.setExpandProperties(dialog.getBooleanValue(DataProcessingForm.EXPAND));
                target.setShared(dialog.getBooleanValue(LoadTestingForm.SHARED));
                target.setRestartShared(dialog.getBooleanValue(LoadTestingForm.RESTARTSHARED));
            } catch (NumberFormatException ex) {
            }
        }
    }

    private void createDialog() {
        // Passes the Form interface, whose @APage fields list the page interfaces. Each field
        // constant there holds the same string as its @AField name, and that string is the key
        // used with setValue, getValue and getFormField.
        dialog = ADialogBuilder.buildTabbedDialog(Form.class, null);
        // Restart Shared is editable only while Shared is "true", because restarting applies only
        // to shared DataSources.
        dialog.getFormField(LoadTestingForm.SHARED).addComponentEnabler(dialog.getFormField(LoadTestingForm.RESTARTSHARED), "true");
    }

    @AForm(name = "DataSource Options", description = "Set options for this DataSource", helpUrl = "/structure/steps/data/source/start", icon = "/preferences-system.png")
    private interface Form {
        @APage(name = "Settings")
        SettingsForm settings = null;

        @APage(name = "Data Processing")
        DataProcessingForm dataProcessing = null;

        @APage(name = "Load Testing")
        LoadTestingForm loadTesting = null;
    }

    @AForm(name = "Settings", description = "", helpUrl = "/structure/steps/data/source/start", icon = "/preferences-system.png")
    private interface SettingsForm {
        /**
         * Loaded from isRestartOnRun and written back through setRestartOnRun.
         */
        @AField(name = "Restart On Run", description = "Restarts DataSource when this step is run", type = AField.AFieldType.BOOLEAN)
        public final static String RESTARTONRUN = "Restart On Run";
        @AField(name = "Preload", description = "Preloads available data if possible", type = AField.AFieldType.BOOLEAN)
        public final static String PRELOAD = "Preload";
        @AField(name = "Fail on Empty", description = "Fails this DataSource if no data is available", type = AField.AFieldType.BOOLEAN)
        public final static String FAIL_ON_EMPTY = "Fail on Empty";
        /**
         * Boolean field stored on the step as gotoLoopOnEmpty. Per its description, it sends
         * execution to the step after the matching DataSource Loop step.
         */
        @AField(name = "Skip Loop on Empty", description = "Skip to step after corresponding DataSource Loop step", type = AField.AFieldType.BOOLEAN)
        public final static String SKIP_LOOP_ON_EMPTY = "Skip Loop on Empty";
        /**
         * Loaded from getStartRow and written back through setStartRow, unlike the boolean fields
         * on this page.
         */
        @AField(name = "Start Row", description = "The row to start at (first row = 0 )", type = AField.AFieldType.INT)
        public final static String START_ROW = "Start Row";
        @AField(name = "End Row", description = "The last row to read (first row = 0 )", type = AField.AFieldType.INT)
        public final static String END_ROW = "End Row";
    }

    @AForm(name = "Data Processing", description = "", helpUrl = "/structure/steps/data/source/start", icon = "/preferences-system.png")
    private interface DataProcessingForm {
        @AField(name = "Trim", description = "Trims data values", type = AField.AFieldType.BOOLEAN)
        public final static String TRIM = "Trim";

        @AField(name = "Entitize", description = "Entitize data values", type = AField.AFieldType.BOOLEAN)
        public final static String ENTITIZE = "Entitize";

        @AField(name = "Expand", description = "Expand property-expansions in values", type = AField.AFieldType.BOOLEAN)
        public final static String EXPAND = "Expand";
    }

    @AForm(name = "Load Testing", description = "", helpUrl = "/structure/steps/data/source/start", icon = "/preferences-system.png")
    private interface LoadTestingForm {
        /**
         * This field is the source for the enabler that createDialog attaches to Restart Shared.
         */
        @AField(name = "Shared", description = "Sets to share this DataSource between running threads during a LoadTest", type = AField.AFieldType.BOOLEAN)
        public final static String SHARED = "Shared";

        @AField(name = "Restart Shared", description = "Restarts shared DataSources during LoadTests", type = AField.AFieldType.BOOLEAN)
        public final static String RESTARTSHARED = "Restart Shared";
    }
}
