/*
 * Lets the user pick one of the report generators available for a model item, configure it in a
 * form dialog, then generates the report and opens the URL it returns. actionPerformed checks the
 * license prompt, builds the dialog, loads the generator list into the reports field and
 * preselects the first one. While the dialog is open, a listener on the type field swaps in the
 * chosen generator's options panel, reading that same reports field. A finally block releases the
 * dialog and every loaded generator and clears both fields, so each invocation starts from
 * scratch.
 */
package com.eviware.soapui.impl.wsdl.actions.testcase;

import com.eviware.soapui.analytics.Analytics;
import com.eviware.soapui.analytics.ReadyApiActions;
import com.eviware.soapui.reporting.GeneratableReport;
import com.eviware.soapui.reporting.ModelItemReport;
import com.eviware.soapui.reporting.ReportEngineRegistry;
import com.eviware.soapui.support.SoapUITools;
import com.eviware.soapui.support.UISupport;
import com.eviware.x.form.XFormDialog;
import com.eviware.x.form.XFormField;
import com.eviware.x.form.XFormFieldListener;
import com.eviware.x.form.support.ADialogBuilder;
import com.eviware.x.form.support.AField;
import com.eviware.x.form.support.AForm;
import com.welvitro.ready.license.LicenseManagerServiceFactory;
import com.welvitro.ready.license.ui.action.EnterMissingLicenseAction;
import com.welvitro.ready.license.protection.LicensedModule;

import java.awt.Dimension;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JScrollPane;

public class CreateReportAction extends AbstractAction
{
    private XFormDialog dialog;
    private final ModelItemReport modelItemReport;
    private GeneratableReport[] reports;
    private LicensedModule licensedModule;


    /**
     * The tooltip is chosen once here from the license state at construction and is not recomputed
     * later.
     */
    public CreateReportAction( ModelItemReport modelItemReport, LicensedModule licensedModule)
    {
        this.modelItemReport = modelItemReport;
        this.licensedModule = licensedModule;

        putValue( Action.SMALL_ICON, UISupport.createImageIcon( "/report.png" ) );
        putValue( Action.SHORT_DESCRIPTION, hasValidLicense() ? "Creates a Report for this item" : "This feature requires a license. Click to enter license." );
    }

    public void actionPerformed( ActionEvent e )
    {
        // This return happens before the try block, so the finally cleanup does not run for it.
        if( !EnterMissingLicenseAction.promptForLicenseIfNotPresent( licensedModule ) )
            return;
        try
        {
            if( dialog == null )
            {
                dialog = ADialogBuilder.buildDialog( Form.class );
                dialog.getFormField( Form.FORMAT ).addFormFieldListener(
                        new XFormFieldListener()
                        {
                            public void valueChanged( XFormField sourceField, String newValue, String oldValue )
                            {
                                // Runs at event time, so it sees the array loaded further down;
                                // the selected option text is matched against each generator's
                                // toString.
                                for (GeneratableReport report : reports) {
                                    if( report.toString().equals(newValue) )
                                    {
                                        JScrollPane configurationComponent = new JScrollPane( report.getConfigurationComponent(
                                                modelItemReport.getModelItem().getSettings() ) );

                                        configurationComponent.setBorder( null );
                                        dialog.getFormField( Form.CONFIG ).setProperty( "component", configurationComponent );
                                    }
                                }
                            }
                        } );

                // Gives the options area a fixed preferred size, since its content is replaced
                // whenever the type changes.
                dialog.getFormField( Form.CONFIG ).setProperty( "preferredSize", new Dimension( 470, 250 ) );

                dialog.setSize( 600, 430 );
            }

            reports = ReportEngineRegistry.getAvailableReports( modelItemReport );
            // The options must be loaded before a value is selected.
            dialog.setOptions( Form.FORMAT, reports );
            // With no generators, the options area is cleared and the method returns; the finally
            // block still releases the dialog.
            if( reports.length <= 0 )
            {
                dialog.getFormField( Form.CONFIG ).setProperty( "component", null );
                UISupport.showErrorMessage( "No more reports for this item!" );
                return;
            }

            // Preselects the first generator and shows its options directly, so the panel is
            // filled when the dialog opens.
            dialog.setValue( Form.FORMAT, reports[0].toString() );
            dialog.getFormField( Form.CONFIG ).setProperty( "component",
                    reports[0].getConfigurationComponent( modelItemReport.getModelItem().getSettings() ) );

            if( !dialog.show() )
                return;

            // The index refers to the same reports array that filled the options; -1 means nothing
            // is selected.
            int formatIx = dialog.getValueIndex( Form.FORMAT );
            if( formatIx == -1 )
                return;

            Analytics.trackAction( ReadyApiActions.CREATE_REPORT,"Type",modelItemReport.getModelItem().getClass().getSimpleName() );

            // The generator receives the item's settings, the same object its configuration
            // component was built from; a null result means there is no URL to open.
            String url = reports[formatIx].generate( modelItemReport.getModelItem().getSettings() );
            if( url != null )
                SoapUITools.openURL( url );
        }
        catch( Exception ex )
        {
            UISupport.showErrorMessage( ex );
            ex.printStackTrace();
        }
        finally
        {
            // Runs after success, cancel, an empty list or an exception alike.
            dialog.release();
            dialog = null;
            if( reports != null )
            {
                for( GeneratableReport report : reports )
                    report.release();
            }
            reports = null;
        }
    }

    private boolean hasValidLicense()
    {
        return LicenseManagerServiceFactory.isValidLicensePresentForAtLeastOneModule(licensedModule);
    }

    /**
     * The constants are the keys passed to getFormField and setValue; FORMAT is an enumeration
     * filled at runtime, and CONFIG holds whatever component is set on it.
     */
    @AForm( description = "Creates a report for the current item", name = "Create Report", helpUrl = "/readyapi/reporting/start", icon = "/applications-system.png" )
    public interface Form
    {
        @AField( name = "Type", description = "Select report type", type = AField.AFieldType.ENUMERATION )
        public final static String FORMAT = "Type";

        @AField( name = "Options", description = "Configure report", type = AField.AFieldType.COMPONENT )
        public final static String CONFIG = "Options";
    }
}
