/*
 * Builds a toolbar dropdown whose two entries open either the WS-Security configuration or the
 * authentication manager for the selected project. getComponent fills a small combo box with
 * localized labels, enables it only when the navigator's selected item belongs to an open project,
 * and wraps it in a centered flow panel. Choosing an entry first records an analytics event and
 * then runs a registered action, looked up by name, against the currently selected project.
 */
package com.welvitro.ready.apis.toolbar;

import com.eviware.soapui.model.ModelItem;
import com.eviware.soapui.model.project.Project;
import com.eviware.soapui.model.support.ModelSupport;
import com.eviware.soapui.support.MessageSupport;
import com.eviware.soapui.support.SBPanel;
import com.eviware.soapui.ui.Navigator;
import com.welvitro.analytics.Analytics;
import com.welvitro.analytics.impl.events.toolbar.ApiOpenWssSecurityEvent;
import com.welvitro.analytics.impl.events.toolbar.global.ProjectOpenAuthManagerEvent;
import com.welvitro.analytics.impl.events.toolbar.global.ProjectOpenWssSecurityEvent;
import com.welvitro.ready.core.ApplicationEnvironment;
import com.welvitro.ready.core.Registries;
import com.welvitro.ready.ui.SelectedModelItemProvider;
import com.welvitro.ready.ui.components.designkit.combobox.SBComboBox;
import com.welvitro.ready.ui.components.designkit.combobox.SBComboBoxFactory;
import com.welvitro.ready.ui.toolbar.ToolbarItem;

import java.awt.FlowLayout;
import java.util.Objects;
import java.util.Optional;

import javax.swing.JComponent;

public class AuthAndSecurityToolbarComponent implements ToolbarItem {
    private static final MessageSupport messages = MessageSupport.getMessages( AuthAndSecurityToolbarComponent.class );

    /**
     * Yields false when the navigator has no selected item; the result is read once, when
     * getComponent builds the box.
     */
    private boolean isSelectedItemInOpenProject() {
        return Optional.of( ApplicationEnvironment.getNavigator() ).map(Navigator::getSelectedItem)
                .map(this::isItemProjectOpen).orElse(false);
    }

    private boolean isItemProjectOpen(ModelItem item) {
        // An item that resolves to no project counts as not being in an open project.
        Project modelItemProject = ModelSupport.getModelItemProject( item );
        if (modelItemProject != null && modelItemProject.isOpen()) {
            return true;
        }
        return false;
    }

    @Override
    public JComponent getComponent() {
        String configPanelLabel = messages.get("AuthAndSecurityToolbarComponent.ConfigPanel.Label.Text");
        String authManagerPanelLabel = messages.get("AuthAndSecurityToolbarComponent.AuthManagerPanel.Label.Text");

        String authAndSecurityText = messages.get("AuthAndSecurityToolbarComponent.AuthAndSecurity.Text");

        SBComboBox box = SBComboBoxFactory.small()
                .items(new String[]{configPanelLabel, authManagerPanelLabel})
                .accessibleName(authAndSecurityText)
                .actionListener(e -> {
                    SBComboBox source = (SBComboBox) e.getSource();
                    String o = (String) source.getSelectedItem();
                    // Entries are told apart by their label text, so the two localized labels must
                    // differ; any other value skips both actions.
                    if (Objects.equals(o, configPanelLabel)) {
                        openWssSecurityConfig();
                    } else if (Objects.equals(o, authManagerPanelLabel)) {
                        openAuthManager();
                    }
                    // The popup is closed after every selection, whichever branch ran.
                    source.hidePopup();
                })
                .enabled(isSelectedItemInOpenProject())
                .build();
        box.setToolTipText( messages.get( "AuthAndSecurityToolbarComponent.AuthAndSecurity.Tooltip" ) );

        SBPanel panel = new SBPanel( new FlowLayout( FlowLayout.CENTER, 5, 4 ) );
        panel.add( box );
        return panel;
    }

    private void openWssSecurityConfig() {
        // The event type depends on what is selected: the project node itself logs the project
        // event, while any other item, such as an API, logs the API event.
        if ( SelectedModelItemProvider.getInstance().getSelectedModelItem() instanceof Project ) {
            Analytics.getAnalyticsManager().trackEvent( new ProjectOpenWssSecurityEvent() );
        } else {
            Analytics.getAnalyticsManager().trackEvent( new ApiOpenWssSecurityEvent() );
        }
        // The action is fetched from the registry by its string name and given the selected
        // project, with null as its second argument.
        Registries.getActionRegistry().getAction( "WsSecurityConfigAction" )
                .perform( ModelSupport.getSelectedProject(), null );
    }

    private void openAuthManager() {
        // Unlike the WS-Security path, this always logs the project-level event, whatever item is
        // selected.
        Analytics.getAnalyticsManager().trackEvent( new ProjectOpenAuthManagerEvent() );
        Registries.getActionRegistry().getAction( "AuthManagerAction" )
                .perform( ModelSupport.getSelectedProject(), null );
    }

    @Override
    public int getToolbarIndex() {
        return 5;
    }

    @Override
    public boolean needsMargin() {
        return true;
    }
}
