/*
 * Wraps a LoadUIManualCreator that lets the user pick a test case from the given project, and
 * passes its armed state on to this view's listeners. The constructor subscribes to the creator,
 * and propertyChange copies its armed property into the inherited field and re-fires it. configure
 * hands the chosen test case to the test creator's configureTarget.
 */
package com.eviware.loadui.ui.view.test.add.templates.creators;

import com.eviware.loadui.ui.view.test.add.templates.helpers.LoadUITestFromTemplateCreator;
import com.eviware.loadui.ui.view.test.add.templates.helpers.TestCreatorContext;
import com.eviware.soapui.impl.wsdl.WsdlProject;
import com.eviware.soapui.support.MessageSupport;
import com.welvitro.loadui.view.test.add.creators.LoadUIManualCreator;

import groovy.swing.SwingBuilder;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

public class TargetSelectionView extends TemplateConfigureCreatorView implements PropertyChangeListener {

    private static final MessageSupport messageSupport = MessageSupport.getMessages( TargetSelectionView.class );
    private Runnable onClose;
    private LoadUIManualCreator loadUIManualCreator;

    public TargetSelectionView(LoadUITestFromTemplateCreator testFromTemplateCreator, WsdlProject project, Runnable onClose ) {
        super(testFromTemplateCreator);
        this.onClose = onClose;
        loadUIManualCreator = new LoadUIManualCreator(project,
                messageSupport.get( "SelectTargetCreatorView.Item.MainLabel" ),
                messageSupport.get( "SelectTargetCreatorView.Help.Label" ),
                "/loadui_ng/configure/targets/about#targettypes");
        // Without this subscription, armed would keep its inherited value instead of following the
        // embedded creator.
        loadUIManualCreator.addPropertyChangeListener( this );
    }

    @Override
    public JPanel getPanel() {
        JPanel contentPanel = new JPanel( new MigLayout( "wrap", "0[grow, fill]0", "0[grow, fill]0" ) );
        contentPanel.setBorder( BorderFactory.createEmptyBorder() );
        // Each call builds the creator's UI with a new SwingBuilder, while the creator itself is
        // shared across builds.
        contentPanel.add( loadUIManualCreator.buildUI( new SwingBuilder() ) );
        return contentPanel;
    }

    public String getLabel() {
        return messageSupport.get( "SelectTargetCreatorView.Menu.ItemName" );
    }

    @Override
    public boolean configure(TestCreatorContext context) {
        // The second argument to configureTarget is always null here; the result is whatever the
        // test creator reports for the selected test case.
        return getTestFromTemplateCreator().configureTarget(loadUIManualCreator.getSelectedTestCase(), null);
    }

    @Override
    public void storeState() {
    }

    @Override
    public void loadState() {
    }


    @Override
    public void propertyChange( PropertyChangeEvent evt ) {
        // Only armed events are relayed. The field is updated before firing, so listeners that
        // read it see the new value.
        if(evt.getPropertyName().equals( "armed" )){
            armed = (Boolean)evt.getNewValue();
            firePropertyChange( "armed", (Boolean)evt.getOldValue(), (Boolean)evt.getNewValue());
        }
    }
}
