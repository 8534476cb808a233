/*
 * Base for controllers that create a cloud agent from a form. It builds a panel with a unique
 * default agent name and a read-only provider field, then leaves the credential-profile controls
 * to subclasses. doCreateCloudAgent checks the name, creates the agent in the facade and fills in
 * region, zone, image and instance type from the cloud provider. It then names the agent, attaches
 * the profile, posts a created notification and adds the first scenario. The constructor registers
 * on the event bus and finalizeController unregisters, so each controller needs that call when it
 * is discarded.
 */
package com.eviware.loadui.ui.view.agent;

import com.eviware.loadui.api.events.notify.agents.AgentCreatedNotification;
import com.eviware.loadui.util.StringUtils;
import com.eviware.loadui.util.cloud.amazon.AmazonEC2AvailabilityZoneInfo;
import com.eviware.loadui.util.cloud.amazon.AmazonEC2ConnectionParams;
import com.eviware.loadui.util.cloud.amazon.AmazonEC2Credentials;
import com.eviware.loadui.util.cloud.amazon.AmazonEC2InstanceTypeInfo;
import com.eviware.loadui.util.cloud.amazon.AmazonEC2Provider;
import com.eviware.loadui.util.cloud.amazon.AmazonEC2RegionInfo;
import com.eviware.soapui.support.MessageSupport;
import com.eviware.soapui.support.UISupport;
import com.welvitro.load.facade.LoadScenario;
import com.welvitro.load.facade.LoadTestFacade;
import com.welvitro.load.facade.agent.LoadCloudAgent;
import com.welvitro.load.facade.agent.credentials.LoadCloudCredentialProfile;
import com.welvitro.load.impl.facade.agent.LoadAmazonAgentImpl;
import com.welvitro.ready.core.ReadyApiCoreModule;
import com.welvitro.ready.core.event.bus.ReadyApiEventBus;

import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

public abstract class CreateCloudAgentControllerBase extends AbstractAgentController {
    private final static MessageSupport messages = MessageSupport.getMessages(CreateCloudAgentControllerBase.class);

    protected LoadTestFacade loadTestFacade;
    protected ReadyApiEventBus eventBus;

    protected JTextField createCloudAgentNameTextEdit;
    protected JTextField createCloudAgentAccessKey;
    protected JTextField createCloudAgentSecretAccessKey;

    protected ActionListener createCloudAgentCredentialProfilesActionListener;

    protected JPanel cloudAgentPanel;

    public CreateCloudAgentControllerBase(LoadTestFacade loadTestFacade, ReadyApiEventBus eventBus) {

        eventBus.register(this);
        this.loadTestFacade = loadTestFacade;
        this.eventBus = eventBus;
    }

    public void finalizeController() {
        eventBus.unregister(this);
    }

    public JComponent createCloudAgentPanel() {
        cloudAgentPanel = new JPanel(new MigLayout("wrap 1", "0[grow, fill]0", "0[]8[]16[]8[]0"));

        cloudAgentPanel.add( createGrayLabel(messages.get( "AddAnyAgentDialog.CloudAgentName")) );
        String agentName = messages.get( "AddAnyAgentDialog.DefaultCloudAgentName");
        int agentIndex = 1;
        // Finds a free default name: if the default name N and "N 1" both exist, the loop settles
        // on "N 2".
        while ( isExistingCloudAgent(agentName) ) {
            agentName = String.format("%s %d", messages.get( "AddAnyAgentDialog.DefaultCloudAgentName"), agentIndex++ );
        }
        createCloudAgentNameTextEdit = new JTextField(agentName);
        createCloudAgentNameTextEdit.setName("CloudAgentName");
        cloudAgentPanel.add( createCloudAgentNameTextEdit );

        cloudAgentPanel.add( createGrayLabel(messages.get( "AddAnyAgentDialog.Provider")) );
        JTextField providerName = new JTextField(messages.get( "AddAnyAgentDialog.AmazonProviderName"));
        providerName.setEditable(false);
        cloudAgentPanel.add( providerName );

        // Subclass hook, run after the name and provider rows have been added.
        createProfileControls();

        return cloudAgentPanel;
    }

    protected abstract void createProfileControls();

    /**
     * A null or empty name counts as taken, so such names are rejected. Other names are compared
     * exactly and case-sensitively against every cloud agent.
     */
    private boolean isExistingCloudAgent( String agentName ) {
        if (StringUtils.isNullOrEmpty(agentName) ) {
            return true;
        }

        for( LoadCloudAgent agent : loadTestFacade.getCloudAgents().getAgentList() ) {
            if (agentName.equals(agent.getName())) {
                return true;
            }
        }
        return false;
    }

    public boolean doCreateCloudAgent() {
        LoadCloudCredentialProfile amazonProfile = getEC2Profile();

        // Without a profile nothing is created; the subclass is asked for credentials instead, and
        // false is returned.
        if ( amazonProfile != null ){

            // Trimmed before the check, so "  A " is tested and stored as "A".
            String agentName = createCloudAgentNameTextEdit.getText().trim();

            if ( isExistingCloudAgent(agentName) ) {
                UISupport.showErrorMessage( messages.get("AddAnyAgentDialog.IncorrectAgentName") );
                return false;
            }

            // The agent is created in the facade before any cloud calls. If a call fails it is
            // still kept, with only the settings applied so far.
            LoadAmazonAgentImpl agent = (LoadAmazonAgentImpl) loadTestFacade.getCloudAgents().createCloudAgentForAmazonProvider();

            try {
                // Reads the key fields, so the subclass must have created
                // createCloudAgentAccessKey and createCloudAgentSecretAccessKey by now.
                AmazonEC2Provider amazonEC2 = new AmazonEC2Provider(new AmazonEC2Credentials(this.createCloudAgentAccessKey.getText(), this.createCloudAgentSecretAccessKey.getText()));

                AmazonEC2RegionInfo region = amazonEC2.getDefaultRegionInfo();
                agent.setRegion(region.getName(), region.getDisplayName());

                amazonEC2.connect(new AmazonEC2ConnectionParams(region.getDisplayName()));

                List<AmazonEC2AvailabilityZoneInfo> zones = amazonEC2.getAvailabilityZonesInfo();

                if (zones.size() > 0)  {
                    // The first availability zone is taken; with no zones, the zone is left unset.
                    agent.setZone(zones.get(0).getName());
                }

                agent.setImage(LoadAmazonAgentImpl.DEFAULT_PUBLIC_IMAGE_NAME);
                String imageID = LoadAmazonAgentImpl.getImageIDByName(LoadAmazonAgentImpl.DEFAULT_PUBLIC_IMAGE_NAME, amazonEC2);

                // The first instance type offered for the default image is taken.
                List<AmazonEC2InstanceTypeInfo> instances = amazonEC2.getInstanceTypesInfo(imageID);
                if (instances.size() > 0) {
                    AmazonEC2InstanceTypeInfo instanceTypeInfo = instances.get(0);
                    if (instanceTypeInfo != null) {
                        agent.setInstanceType(instanceTypeInfo.getInstanceType().getName());
                    }
                }
            }
            catch( Exception e ) {
                // the user is told about the error; the agent is created with whatever settings were applied
                UISupport.showErrorMessage( e.toString() );
            }

            // Name and profile are set even after a cloud error.
            agent.setName(agentName);
            agent.setCredentialProfile(amazonProfile);

            // notify listeners that the agent was created
            ReadyApiCoreModule.getEventBus().postAsync( new AgentCreatedNotification( loadTestFacade.getProjectItem().getId(), agent.getId(), true ) );

            // add first scenario if we have one
            if( loadTestFacade.getScenarios().getSize() > 0 ) {
                agent.addScenario((LoadScenario) loadTestFacade.getScenarios().get(0));
            }

            return true;
        }

        // no EC2 credential profile available - ask for credentials
        requestEC2Credentials();
        return false;
    }

    protected abstract void requestEC2Credentials();

    protected abstract LoadCloudCredentialProfile getEC2Profile();

}
