/*
 * Runs the wizard step where the user chooses where a license comes from: an online account, a
 * license file, a license server, or, in one install mode, no license at all. build() first turns
 * a DEFAULT source into ONLINE or FILE. It then adds one radio button per source and a card panel
 * whose cards are keyed by LicenseSource names. Each radio handler only sets
 * wizardData.licenseSource, shows the matching card and asks the controller to refresh its
 * buttons. Text fields copy their contents into wizardData as the user types. The Next and Finish
 * methods and commit all branch on that same licenseSource, and commit does the actual install,
 * showing a progress dialog for the server-backed paths.
 */
package com.welvitro.ready.license.ui.wizard.install;

import com.eviware.soapui.support.StringUtils;
import com.eviware.soapui.support.UISupport;
import com.eviware.soapui.support.components.ProgressDialogWithResult;
import com.eviware.soapui.support.types.StringList;
import com.eviware.x.dialogs.Worker;
import com.eviware.x.dialogs.XProgressMonitor;
import com.welvitro.analytics.api.ProductInfo;
import com.welvitro.ready.license.ModuleLicenseInfo;
import com.welvitro.ready.license.analytics.ReadyApiProductInfo;
import com.welvitro.ready.license.api.LicenseManagerService;
import com.welvitro.ready.license.protection.LicensedModule;
import com.welvitro.ready.license.ui.views.ProxyInformationPanel;
import com.welvitro.ready.license.util.SlmOnPremServerDetector;
import com.welvitro.ready.slm.tokens.license.LicenseStatusInformation;
import com.welvitro.ready.slm.tokens.user.UserProfile;
import com.welvitro.ready.slm.tools.SlmAuthenticator;
import com.welvitro.ready.ui.style.GlobalColors;
import com.welvitro.ready.ui.style.GlobalStyles;
import com.welvitro.ready.ui.swing.style.JPanelStyle;
import com.welvitro.soapui.ui.components.buttons.ButtonStyle;

import java.awt.CardLayout;
import java.awt.Dimension;
import java.io.File;
import java.util.HashMap;
import java.util.Map;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.MatteBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import net.miginfocom.swing.MigLayout;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Step whose state is kept in the shared wizardData rather than in its own fields, so the Next,
 * Finish and commit logic reads the same values the widgets write.
 */
public class LocateLicenseStep extends InstallLicenseBaseStep
{
    /**
     * Used only to log exceptions thrown while a progress dialog runs its worker.
     */
    private static final Logger logger = LogManager.getLogger( LocateLicenseStep.class );

    public static final String STEP_ID = "LOCATE_LICENSE_STEP_ID";

    /**
     * Maps the file-dialog filter description to its accepted extensions, "zip" and "key"; the
     * Browse button passes this map together with the same description string.
     */
    private final Map<String, StringList> licenseExtensions = new java.util.HashMap<>();

    /**
     * Cards in extraPanel are added under LicenseSource names, so showExtraPanel(source.name())
     * picks the card for a source; CardLayout.show does nothing for a name that has no card.
     */
    private CardLayout extraPanelCardLayout;
    private JPanel extraPanel;

    /**
     * Created in build() before buildExtraForms runs, because that method only adds the online
     * card when this is non-null; commit also checks it for null.
     */
    private OnlineLicenseHelper onlineLicenseHelper;

    private JPanel proxyInformationPanel;
    private JCheckBox useProxyCheckBox;
    private JTextField floatingServerUrlTextField;
    private JTextField licenseFileField;

    /**
     * Keyed by each module's SLM product id; if two modules share an id, both rows are added to
     * the panel but only the later one stays in the map and gets updated.
     */
    private java.util.HashMap<Integer, OnlineLicenseHelper.LicenseStatusPanel> slmOnPremLicenseStatus = new java.util.HashMap<>();
    private JLabel welcomeOnPremUser;
    private JPanel loggedInPanel;
    /**
     * Minimum size in pixels of the bordered license-server box.
     */
    private static final int CHECKOUT_PANEL_WIDTH = 500;
    private static final int CHECKOUT_PANEL_HEIGHT = 250;

    public LocateLicenseStep( InstallLicenseWizardData wizardData )
    {
        // getStepCaption is static because an instance method cannot be called inside the
        // super(...) argument list.
        super( STEP_ID, getStepCaption(wizardData), "Locate License", wizardData );
        // The only file filter the Browse dialog offers.
        licenseExtensions.put( "ZIP (*.zip), License (*.key)", new StringList( new String[]{ "zip", "key" } ) );
        doBuild();
    }

    /**
     * With exactly one licensed module the caption uses that module's modern name; with zero or
     * several it uses the product name from ReadyApiProductInfo.
     */
    private static String getStepCaption( InstallLicenseWizardData wizardData )
    {
        if ( wizardData.licensedModules.size() == 1)
            return String.format("Activate %s License", wizardData.licensedModules.get( 0 ).getModernName() );
        ProductInfo productInfo = ReadyApiProductInfo.getInstance();
        return String.format("Activate %s License", productInfo.getName() );
    }

    private void showExtraPanel( String id )
    {
        extraPanelCardLayout.show( extraPanel, id );
    }

    /**
     * Builds the SERVER card. When exactly one module is licensed and its current license is
     * valid, fixed and not a trial, a warning goes first that checking out a floating license
     * overwrites it. The card then holds the server URL field, the proxy checkbox, a hidden
     * logged-in box with per-module status rows, and a proxy panel that starts hidden.
     */
    private void buildFloatingLicenseServerPanel()
    {
        JPanel floatingServerPanel = panelBuilder.withLayout( GlobalStyles.growFillLayout() ).addTo( extraPanel, LicenseSource.SERVER.name() );

        if(wizardData.licensedModules.size() == 1) {
            LicensedModule readyApiModule = wizardData.licensedModules.get(0);
            LicenseManagerService licenseManagerService = licenseService.getLicenseManager(readyApiModule);
            ModuleLicenseInfo info = licenseManagerService.getLicenseInfo();
            // info is checked for null before isFixed and isTrial are called, so a missing license
            // info just skips the warning.
            if (licenseManagerService.isLicenseValid() && info != null && info.isFixed() && !info.isTrial()) {
                JPanel floatingLicenseNotification = panelBuilder.withPanelStyle(new NotificationPanelStyle()).addTo( floatingServerPanel );
                labelBuilder
                        .withText( "A valid fixed license already exists. It will be overwritten and lost if the floating license is checked out." )
                        .addTo( floatingLicenseNotification );
                labelBuilder
                        .withText( "Please uninstall and back up the fixed license first if you want to be able to use it in the future." )
                        .addTo( floatingLicenseNotification );
            }
        }

        JPanel contentPanel = panelBuilder
                .withLayout( new MigLayout("wrap", "8[grow, fill]8", "8[]8"))
                .withBorder( new MatteBorder( 1, 1, 1, 1, GlobalStyles.defaultBorderColor() ) )
                .addTo( floatingServerPanel );
        contentPanel.setMinimumSize( new Dimension( CHECKOUT_PANEL_WIDTH, CHECKOUT_PANEL_HEIGHT ) );

        labelBuilder
                .withText( "License server" )
                .withFont( GlobalStyles.regularBoldFont() )
                .addTo( contentPanel );
        labelBuilder
                .withText( "Enter the License Server address provided by your License Administrator" )
                .addTo( contentPanel );
        // Starts with the URL already in wizardData; the listener copies every later edit back,
        // which is the value commit reads.
        floatingServerUrlTextField = customTextFieldBuilder
                .withText( wizardData.floatingLicenseServerUrl )
                .withDocumentListener(new FloatingServerUrlFieldDocumentListener())
                .addTo( contentPanel );
        useProxyCheckBox = customCheckBoxBuilder
                .withText( "Use Proxy" )
                .withActionListener( event -> {
                    // The lambda runs only on a click, after proxyInformationPanel is assigned
                    // further down, so the field is set by then.
                    wizardData.useFloatingServerProxy = useProxyCheckBox.isSelected();
                    proxyInformationPanel.setVisible( wizardData.useFloatingServerProxy );
                } )
                .addTo( contentPanel );

        loggedInPanel = panelBuilder
                .withLayout( new MigLayout("wrap", "8[grow, fill]8", "8[]8"))
                .withBorder( new MatteBorder( 1, 1, 1, 1, GlobalStyles.defaultBorderColor() ) )
                .addTo( contentPanel, "hidemode 2" );
        welcomeOnPremUser = labelBuilder.withFont(GlobalStyles.regularBoldFont()).addTo(loggedInPanel);
        loggedInPanel.setVisible(false);
        // Revalidating the parent makes the layout pick up the visibility change at once.
        loggedInPanel.getParent().validate();

        final SlmAuthenticator authenticator = slmToolsFactory.getAuthenticator();
        UserProfile user = authenticator.getCurrentUser();
        String licenseSource = wizardData.userPreferences.getLicenseSource();
        // The stored preference must be the name of a LicenseSource constant; valueOf throws for
        // any other string and for null. The box shows only when a user is signed in and the saved
        // source is SERVER.
        if( user != null && LicenseSource.SERVER == LicenseSource.valueOf(licenseSource)) {
            welcomeOnPremUser.setText( String.format( "Welcome, %s", user.getDisplayName() ) );
            loggedInPanel.setVisible( true );
            loggedInPanel.getParent().validate();
        }

        // Rows must exist in slmOnPremLicenseStatus before updateSlmOnPremLicenseStatus can fill
        // them.
        buildSlmOnPremLicenseStatus();
        updateSlmOnPremLicenseStatus();

        proxyInformationPanel = new ProxyInformationPanel( wizardData.proxyInformation );
        contentPanel.add( proxyInformationPanel );
        proxyInformationPanel.setVisible( false );
    }

    /**
     * Adds one status row per licensed module to a new panel inside loggedInPanel and records it
     * by SLM product id. Clearing first keeps the map in step with the rows just created.
     */
    private void buildSlmOnPremLicenseStatus()
    {
        slmOnPremLicenseStatus.clear();
        JPanel loginAndStatusPanel = panelBuilder
                .withLayout( new MigLayout("wrap", "8[grow, fill]8", "8[]8"))
                .addTo( loggedInPanel );
        for ( LicensedModule readyApiModule : wizardData.licensedModules)
        {
            // Each row starts with a null status and is filled in by updateSlmOnPremLicenseStatus.
            OnlineLicenseHelper.LicenseStatusPanel statusRow = new OnlineLicenseHelper.LicenseStatusPanel(readyApiModule.getModernName(), null);
            slmOnPremLicenseStatus.put(readyApiModule.getSlmProductId(), statusRow);
            loginAndStatusPanel.add(statusRow);
        }
    }

    /**
     * Refreshes every status row from the current license statuses and re-applies the logged-in
     * box rule. build() also passes this method to OnlineLicenseHelper as a callback, so it reruns
     * whenever the helper calls back.
     */
    private void updateSlmOnPremLicenseStatus()
    {
        final Map<Integer, LicenseStatusInformation> licenseStatuses = slmToolsFactory.getLicenses().getLicenseStatuses();
        for ( Map.Entry<Integer, OnlineLicenseHelper.LicenseStatusPanel> statusEntry : slmOnPremLicenseStatus.entrySet() )
        {
            // An id with no entry in the status map passes null to updateStatus; getOrDefault with
            // null behaves like get here.
            statusEntry.getValue().updateStatus( licenseStatuses.getOrDefault(statusEntry.getKey(), null) );
        }
        final SlmAuthenticator authenticator = slmToolsFactory.getAuthenticator();
        UserProfile user = authenticator.getCurrentUser();
        String licenseSource = wizardData.userPreferences.getLicenseSource();
        // Same rule as at build time: a signed-in user and a saved source of SERVER.
        loggedInPanel.setVisible( user != null && LicenseSource.SERVER == LicenseSource.valueOf(licenseSource));
        loggedInPanel.getParent().validate();
    }

    /**
     * The NO_LICENSE card exists only in ANY_MODULES_LICENSE mode, which matches the only mode
     * that shows the matching radio button.
     */
    private void buildHaveNoLicensePanel()
    {
        if( wizardData.installLicenseMode != InstallLicenseMode.ANY_MODULES_LICENSE)
            return;

        final JPanel haveNoLicensePanel = panelBuilder
                .withLayout(new MigLayout("", "8[grow, fill]8", "8[grow, align top]8"))
                .withBorder(new MatteBorder(1, 1, 1, 1, GlobalStyles.defaultBorderColor()))
                .addTo( extraPanel, LicenseSource.NO_LICENSE.name() );

        final JPanel notificationPanel = panelBuilder
                .withLayout(new MigLayout("wrap", "8[grow]8", "0[grow]8"))
                .withBackground(GlobalStyles.getActiveBackgroundColor())
                .withBorder( new CompoundBorder(
                        new MatteBorder( 2, 2, 2, 2, GlobalStyles.defaultBorderColor() ),
                        new EmptyBorder( 8, 0, 8, 0 )
                        ))
                .addTo( haveNoLicensePanel );

        labelBuilder
                .withText( "Select this option if you have neither a SmartBear account nor a license file." )
                .addTo( notificationPanel );

        labelBuilder
                .withText( "On the next screen, you will be able to start a trial or purchase a license." )
                .addTo( notificationPanel );
    }

    /**
     * Adds the cards in this order: online (when the helper exists), FILE, SERVER, then
     * NO_LICENSE. CardLayout shows the first card added until show is called, so build() selects
     * the right card right after this returns.
     */
    private void buildExtraForms( JPanel parentPanel )
    {
        extraPanelCardLayout = new CardLayout();
        extraPanel = panelBuilder.withLayout( extraPanelCardLayout ).addTo( parentPanel );

        if(onlineLicenseHelper != null) {
            onlineLicenseHelper.buildOnlineLicensePanel(extraPanel);
        }

        final JPanel haveLicenseFilePanel = panelBuilder
                .withLayout( new MigLayout("wrap","8[]8", "8[]8[]8"))
                .withBorder( new MatteBorder( 1, 1, 1, 1, GlobalStyles.defaultBorderColor() ) )
                .addTo( extraPanel, LicenseSource.FILE.name() );

        labelBuilder
                .withText( "License from file" )
                .withFont( GlobalStyles.regularBoldFont() )
                .addTo( haveLicenseFilePanel );

        JPanel licenseFilePathPanel = panelBuilder
                .withLayout( new MigLayout("wrap", "0[]8[]0", "8[]4[]8"))
                .addTo( haveLicenseFilePanel );

        // The field starts with the default license path as both its name and its text; every edit
        // goes through LicenseFileFieldDocumentListener into wizardData.
        licenseFileField = customTextFieldBuilder
                .withName( InstallLicenseWizardData.defaultLicensePath )
                .withText( InstallLicenseWizardData.defaultLicensePath )
                .withForeground( GlobalColors.CONCRETE )
                .withColumns( 30 )
                .withFocusListener( new TextFieldGrayHintFocusListener() )
                .withDocumentListener( new LicenseFileFieldDocumentListener() )
                .addTo( licenseFilePathPanel );

        customButtonBuilder
                .withButtonStyle( ButtonStyle.PREFERENCE )
                .withText( "Browse..." )
                .withActionListener( event -> {
                    File file = UISupport.getFileDialogs().openFile( this, "Select license file", licenseExtensions, "ZIP (*.zip), License (*.key)", InstallLicenseWizardData.defaultLicensePath );
                    // A cancelled dialog returns null and leaves the field and wizardData
                    // unchanged.
                    String filePath = file != null ? file.getAbsolutePath() : null;
                    if( filePath != null )
                    {
                        wizardData.licenseFilePath = filePath;
                        // A newly picked file is not installed yet, so the flag is reset before
                        // commit tries it.
                        wizardData.isLicenseFileInstalled = false;
                        // setText fires document events, so LicenseFileFieldDocumentListener also
                        // copies the path and recomputes whether Next is enabled.
                        licenseFileField.setText( wizardData.licenseFilePath );
                        licenseFileField.setForeground( GlobalStyles.Common.ENABLED_TEXT_COLOR );
                    }
                } )
                .addTo( licenseFilePathPanel );

        labelBuilder
                .withText( "Enter path or select file" )
                .withForeground( GlobalStyles.subtleInformationColor() )
                .addTo( licenseFilePathPanel, "span" );
        // Called after extraPanel exists, because both builders add their cards to it.
        buildFloatingLicenseServerPanel();
        buildHaveNoLicensePanel();
    }

    @Override
    protected void build()
    {
        // The base build runs first; this step then resets the layout and background of the whole
        // step.
        super.build();

        // Two rows: the source selection, then the card area that grows to fill the rest.
        this.setLayout(new MigLayout("wrap", "0[grow, fill]0", "0[]16[grow, fill]0"));
        this.setBackground( GlobalStyles.Dialog.DIALOG_BACKGROUND_COLOR );

        final JPanel selectionPanel = panelBuilder
                .withLayout( new MigLayout("wrap", "0[]0", "0[]8[]8[]0" ) )
                .withBackground( GlobalStyles.Dialog.DIALOG_BACKGROUND_COLOR )
                .addTo( this );

        final ButtonGroup buttonGroup = new ButtonGroup();
        // Resolving DEFAULT before the radio buttons are made means one of them, or the NO_LICENSE
        // one, starts selected and the initial card matches it.
        if ( wizardData.licenseSource == LicenseSource.DEFAULT )
        {
            UserProfile user = slmToolsFactory.getAuthenticator().getCurrentUser();
            // ONLINE is chosen when SLM is preferred or a user is already signed in; otherwise
            // FILE.
            if(licenseService.isSlmPreferred() || user != null) {
                wizardData.licenseSource = LicenseSource.ONLINE;
            } else {
                wizardData.licenseSource = LicenseSource.FILE;
            }
        }

        // The callback lets the helper refresh the on-prem status rows and logged-in box.
        onlineLicenseHelper = new OnlineLicenseHelper( wizardData, this::updateSlmOnPremLicenseStatus );

        // The heading comes from the saved preference, not from the current selection; valueOf
        // throws if the stored string is not a LicenseSource name.
        LicenseSource defaultLicenseSource = LicenseSource.valueOf(wizardData.userPreferences.getLicenseSource());
        labelBuilder
                .withText(defaultLicenseSource.getDescription())
                .addTo(selectionPanel);

        customRadioButtonBuilder
                .withText( LicenseSource.ONLINE.getDescription() )
                .withSelected(wizardData.licenseSource == LicenseSource.ONLINE)
                .withButtonGroup(buttonGroup)
                .withActionListener( event -> onlineOptionSelected())
                .addTo( selectionPanel );

        customRadioButtonBuilder
                .withText( LicenseSource.FILE.getDescription() )
                .withSelected(wizardData.licenseSource == LicenseSource.FILE)
                .withButtonGroup(buttonGroup)
                .withActionListener( event -> fileOptionSelected())
                .addTo( selectionPanel );

        customRadioButtonBuilder
                .withText( LicenseSource.SERVER.getDescription() )
                .withSelected(wizardData.licenseSource == LicenseSource.SERVER)
                .withButtonGroup(buttonGroup)
                .withActionListener( event -> serverOptionSelected())
                .addTo( selectionPanel );

        // The NO_LICENSE option appears only in ANY_MODULES_LICENSE mode, matching the card built
        // by buildHaveNoLicensePanel.
        if(wizardData.installLicenseMode == InstallLicenseMode.ANY_MODULES_LICENSE ) {
            customRadioButtonBuilder
                    .withText( LicenseSource.NO_LICENSE.getDescription() )
                    .withSelected(wizardData.licenseSource == LicenseSource.NO_LICENSE)
                    .withButtonGroup(buttonGroup)
                    .withActionListener( event -> {
                        wizardData.getLog().debug( "{}: Have no license selected", "Install License" );
                        wizardData.licenseSource = LicenseSource.NO_LICENSE;
                        showExtraPanel( wizardData.licenseSource.name() );
                        wizardController.updateButtons();
                    })
                    .addTo( selectionPanel );
        }
        // Cards are built after the radio buttons; showing the card for the resolved source comes
        // last so the two match.
        buildExtraForms( this );
        showExtraPanel( wizardData.licenseSource.name() );
    }

    /**
     * Each option handler follows the same order: record the source, show its card, then refresh
     * the buttons, because the button logic reads the new licenseSource.
     */
    private void fileOptionSelected()
    {
        wizardData.getLog().debug( "{}: License from file selected", "Install License" );
        wizardData.licenseSource = LicenseSource.FILE;
        showExtraPanel( wizardData.licenseSource.name() );
        wizardController.updateButtons();
    }

    private void serverOptionSelected()
    {
        wizardData.getLog().debug( "{}: Floating server license selected", "Install License" );
        wizardData.licenseSource = LicenseSource.SERVER;
        showExtraPanel( wizardData.licenseSource.name() );
        wizardController.updateButtons();
    }

    private void onlineOptionSelected()
    {
        wizardData.getLog().debug( "{}: SmartBear license selected", "Install License" );
        wizardData.licenseSource = LicenseSource.ONLINE;
        showExtraPanel(wizardData.licenseSource.name());
        wizardController.updateButtons();
    }

    @Override
    public String getCaption() {
        return getStepCaption(wizardData);
    }

    /**
     * For this step Next is enabled only for FILE and only while the selected license file exists;
     * any other step id is always enabled.
     */
    @Override
    public boolean isNextEnabled( String targetStepId )
    {
        if(isStepId( targetStepId ))
        {
            if(wizardData.licenseSource == LicenseSource.FILE)
            {
                return jProdLicenseLogic.isSelectedLicenseFileExists();
            }
            return false;
        }
        return true;
    }

    @Override
    public boolean isNextVisible( String targetStepId )
    {
        // Sets the finish button text as a side effect: "Next" for NO_LICENSE, "Finish" for every
        // other source.
        if(isStepId( targetStepId )) {
            if( wizardData.licenseSource == LicenseSource.NO_LICENSE) {
                wizardController.setFinishText("Next");
            } else {
                wizardController.setFinishText("Finish");
            }
            // Next is shown only for FILE, which goes on to the activation options step; the other
            // sources finish here.
            if(wizardData.licenseSource == LicenseSource.FILE)
            {
                return true;
            }
            return false;
        }
        return true;
    }

    /**
     * For this step Finish is shown for SERVER and NO_LICENSE, for ONLINE only when the helper
     * reports an online license, and never for FILE, which uses Next instead.
     */
    @Override
    public boolean isFinishVisible( String targetStepId )
    {
        if(isStepId( targetStepId )) {
            if(wizardData.licenseSource == LicenseSource.SERVER || wizardData.licenseSource == LicenseSource.NO_LICENSE) {
                return true;
            } else {
                if(wizardData.licenseSource == LicenseSource.ONLINE) {
                    return onlineLicenseHelper.hasOnlineLicense();
                } else
                    return false;
            }
        }
        return true;
    }

    /**
     * Ignores targetStepId: FILE leads to the activation options step, and every other source
     * returns null.
     */
    @Override
    public String getNextStepId( String targetStepId )
    {
        if(wizardData.licenseSource == LicenseSource.FILE)
            return "ACTIVATION_OPTIONS_STEP_ID";
        else
            return null;
    }

    /**
     * For this step, runs the install for the chosen source and saves that source as a preference;
     * a false result reports failure to the wizard. Any other step id returns true without action.
     */
    @Override
    public boolean commit( String targetStepId )
    {
        if(isStepId( targetStepId ))
        {
            if (onlineLicenseHelper != null) {
                // Helper cleanup runs first, for every source, before any branch can return.
                onlineLicenseHelper.cleanup();
            }
            if (wizardData.licenseSource == LicenseSource.NO_LICENSE) {
                wizardData.userPreferences.setLicenseSource(LicenseSource.NO_LICENSE.name());
                return true;
            }

            if (wizardData.licenseSource == LicenseSource.FILE) {
                wizardData.userPreferences.setLicenseSource(LicenseSource.FILE.name());
                // Modules are inferred first; if that fails, nothing is installed.
                if (!jProdLicenseLogic.updateInferredLicensedModules()) {
                    return false;
                }
                return jProdLicenseLogic.tryToInstallLicenseFromSelectedFile();
            }

            if (wizardData.licenseSource == LicenseSource.ONLINE) {
                wizardData.userPreferences.setLicenseSource(LicenseSource.ONLINE.name());
                // The dialog's own result is not used; the value returned comes from the
                // lockAvailableLicenses call on the next line.
                showOnlineLicenseProgress();
                return onlineLicenseHelper.lockAvailableLicenses();
            }

            if (wizardData.licenseSource == LicenseSource.SERVER) {
                // hasContent rejects a null or empty URL before any install is tried.
                if (StringUtils.hasContent(wizardData.floatingLicenseServerUrl)) {
                    // The old URL is read before it is overwritten so a failed attempt can put it
                    // back; for example, stored A and entered B with a failed install leaves A
                    // saved.
                    String floatingLicenseServerUrl = wizardData.userPreferences.getFloatingLicenseServerUrl();
                    wizardData.userPreferences.setFloatingLicenseServerUrl(wizardData.floatingLicenseServerUrl);
                    boolean succeed = false;
                    // The URL decides the path: SLM on-prem servers go through the progress dialog
                    // and login, and other servers go through jProdLicenseLogic.
                    if (SlmOnPremServerDetector.isSlmServer(wizardData.floatingLicenseServerUrl)) {
                        succeed = showSlmOnPremProgress();
                    } else {
                        succeed = jProdLicenseLogic.installAndActivateLicense();
                    }
                    // restore the previously stored server URL when installation failed
                    if( !succeed ) {
                        wizardData.userPreferences.setFloatingLicenseServerUrl(floatingLicenseServerUrl);
                    }
                    return succeed;
                } else {
                    UISupport.showErrorMessage("Please enter a valid license server IP and port.");
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Runs installAndActivateSlmOnPremLicense as a worker under a progress dialog and returns the
     * worker's result as a Boolean. An exception from run is logged with the server URL and then
     * the dialog result is still read.
     */
    private boolean showSlmOnPremProgress() {
        ProgressDialogWithResult dlg = new ProgressDialogWithResult("Installing license", "Installing license from : " + wizardData.floatingLicenseServerUrl, 3, "");
        try {
            dlg.run(new Worker.WorkerAdapter() {
                public Object construct(XProgressMonitor monitor) {
                    return installAndActivateSlmOnPremLicense();
                }
            });
        } catch( Exception e) {
            logger.error("Cannot install license from server: {}", wizardData.floatingLicenseServerUrl, e);
        }
        return (Boolean) dlg.getResult();
    }

    /**
     * Same pattern as showSlmOnPremProgress, but the worker locks the online licenses.
     */
    private boolean showOnlineLicenseProgress() {
        ProgressDialogWithResult dlg = new ProgressDialogWithResult("Installing license", "Installing license from : Smartbear License Server", 3, "");
        try {
            dlg.run(new Worker.WorkerAdapter() {
                public Object construct(XProgressMonitor monitor) {
                    return onlineLicenseHelper.lockAvailableLicenses();
                }
            });
        } catch( Exception e) {
            logger.error("Cannot install license from server: {}", "Smartbear License Server", e);
        }
        return (Boolean) dlg.getResult();
    }

    /**
     * Saves the URL and the SERVER source, logs in, then marks success if any module has an
     * AVAILABLE status, activating only those whose license is not already valid. For example,
     * with two modules where one is AVAILABLE and one has no status, the result is true and only
     * the first may be activated.
     */
    private boolean installAndActivateSlmOnPremLicense()
    {
        wizardData.userPreferences.setFloatingLicenseServerUrl(wizardData.floatingLicenseServerUrl);
        wizardData.userPreferences.setLicenseSource(LicenseSource.SERVER.name());
        final SlmAuthenticator authenticator = slmToolsFactory.getAuthenticator();
        authenticator.login(true);
        UserProfile user = authenticator.getCurrentUser();
        if( user != null ) {
            welcomeOnPremUser.setText( String.format( "Welcome, %s", user.getDisplayName() ) );
        }
        boolean success = false;
        final Map<Integer, LicenseStatusInformation> licenseStatuses = slmToolsFactory.getLicenses().getLicenseStatuses();
        for ( LicensedModule readyApiModule : wizardData.licensedModules )
        {
            LicenseStatusInformation statusInformation = licenseStatuses.getOrDefault( readyApiModule.getSlmProductId(), null );
            if ( statusInformation != null && statusInformation.getStatus() == LicenseStatusInformation.LicenseStatus.AVAILABLE)
            {
                success = true;
                LicenseManagerService licenseManagerService = licenseService.getLicenseManager( readyApiModule );
                if( !licenseManagerService.isLicenseValid() )
                    licenseManagerService.activateLicense();
            }
        }
        // With a signed-in user and nothing available, an error is shown and false returned
        // without refreshing the status rows; with no user, the rows are refreshed and false is
        // returned silently.
        if( user != null && !success) {
            UISupport.showErrorMessage( "There is no license found. Please verify the license server address." );
            return false;
        }
        updateSlmOnPremLicenseStatus();
        return success;
    }

    /**
     * Same bordered, highlighted look as the NO_LICENSE notification panel, with layout constraint
     * "North".
     */
    static class NotificationPanelStyle extends JPanelStyle
    {
        NotificationPanelStyle()
        {
            this.constraints = "North";
            this.layout = new MigLayout("wrap", "8[grow]8", "0[grow]8");
            this.background = GlobalStyles.getActiveBackgroundColor();
            this.border = new CompoundBorder(
                    new MatteBorder( 2, 2, 2, 2, GlobalStyles.defaultBorderColor() ),
                    new EmptyBorder( 8, 0, 8, 0 ) );
        }
    }

    /**
     * Every change to the license file field copies the text into wizardData, marks the file as
     * not installed and re-enables or disables Next based on whether the selected file exists.
     */
    public class LicenseFileFieldDocumentListener implements DocumentListener
    {
        private void updateLicenseFilePath()
        {
            wizardData.licenseFilePath = licenseFileField.getText();
            wizardData.isLicenseFileInstalled = false;
            wizardController.setNextEnabled( jProdLicenseLogic.isSelectedLicenseFileExists() );
        }

        @Override
        public void insertUpdate( DocumentEvent e )
        {
            updateLicenseFilePath();
        }

        @Override
        public void removeUpdate( DocumentEvent e )
        {
            updateLicenseFilePath();
        }

        @Override
        public void changedUpdate( DocumentEvent e )
        {
            updateLicenseFilePath();
        }
    }

    /**
     * Keeps wizardData.floatingLicenseServerUrl equal to the text field after each insert, remove
     * or attribute change, so commit always sees the latest URL.
     */
    public class FloatingServerUrlFieldDocumentListener implements DocumentListener
    {

        @Override
        public void insertUpdate( DocumentEvent e )
        {
            wizardData.floatingLicenseServerUrl = floatingServerUrlTextField.getText();
        }

        @Override
        public void removeUpdate( DocumentEvent e )
        {
            wizardData.floatingLicenseServerUrl = floatingServerUrlTextField.getText();
        }

        @Override
        public void changedUpdate( DocumentEvent e )
        {
            wizardData.floatingLicenseServerUrl = floatingServerUrlTextField.getText();
        }
    }
}
