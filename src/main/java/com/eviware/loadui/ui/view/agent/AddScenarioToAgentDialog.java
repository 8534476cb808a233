/*
 * Lists the scenarios of the current load test that the given agent does not have yet, and on OK
 * assigns each selected one to that agent. The list is built from the facade's scenarios, filtered
 * against the agent's own scenarios. How a scenario is assigned depends on the agent type: a local
 * agent gets it through an asynchronous register command on the event bus, and a cloud agent gets
 * it directly through addScenario.
 */
package com.eviware.loadui.ui.view.agent;

import com.eviware.loadui.api.events.command.agents.AgentRegisterScenarioCommand;
import com.eviware.soapui.impl.wsdl.actions.project.FlatDialog;
import com.eviware.soapui.support.MessageSupport;
import com.welvitro.load.facade.LoadScenario;
import com.welvitro.load.facade.LoadTestFacade;
import com.welvitro.load.facade.agent.AbstractLoadAgent;
import com.welvitro.load.facade.agent.LoadCloudAgent;
import com.welvitro.load.facade.agent.LoadLocalAgent;
import com.welvitro.ready.core.ReadyApiCoreModule;

import java.awt.Component;
import java.awt.Dimension;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.validation.constraints.NotNull;

import net.miginfocom.swing.MigLayout;

public class AddScenarioToAgentDialog extends FlatDialog {
    LoadTestFacade loadTestFacade;
    AbstractLoadAgent agent;

    JList<LoadScenario> scenarioJList;

    private final static MessageSupport messageSupport = MessageSupport.getMessages(AddScenarioToAgentDialog.class);

    /**
     * The description text is a format string from the message bundle, and the destination agent's
     * name is its only argument.
     */
    public AddScenarioToAgentDialog(@NotNull AbstractLoadAgent destAgent, @NotNull LoadTestFacade loadTestFacade)
    {
        super(messageSupport.get("AddScenarioToAgentDialog.DialogHeader"),
                String.format(messageSupport.get("AddScenarioToAgentDialog.DialogDescriptionFormat"), destAgent.getName()),
                "/loadui_ng/distributed/intro/create", true);

        this.agent = destAgent;
        this.loadTestFacade = loadTestFacade;
        // Fixed at 300x400 and not resizable, so the 16-row list below sets the usable space.
        setPreferredSize(new Dimension(300, 400));
        setResizable(false);
    }

    protected Component buildContent() {

        JPanel contentPanel = new JPanel(new MigLayout("wrap 1, ins 8", "0[grow, fill]0", "0[]0"));
        contentPanel.setBorder( BorderFactory.createEmptyBorder(0, 0, 0, 0) );

        DefaultListModel<LoadScenario> scenarioListModel = new DefaultListModel<LoadScenario>();

        List<LoadScenario> testScenarios = loadTestFacade.getScenarios();
        // Running insert position, so the model keeps the facade's scenario order with the
        // already-assigned ones left out.
        int availableScenariosCount = 0;
        for (LoadScenario nextScenario : testScenarios )
        {
            // Uses the list's contains, so a scenario counts as assigned when the agent's list
            // holds an equal one; the agent's list is fetched again for each scenario.
            if (!agent.getScenarios().contains(nextScenario) )
                scenarioListModel.add(availableScenariosCount++, nextScenario );
        }

        scenarioJList = new JList<LoadScenario>(scenarioListModel);
        // Multiple-interval selection lets the user add any number of scenarios in one pass.
        scenarioJList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        scenarioJList.setCellRenderer(new ScenarioListCellRenderer());

        scenarioJList.setVisibleRowCount(16);
        scenarioJList.setFixedCellHeight(18);

        JScrollPane listScrollPane = new JScrollPane( scenarioJList );
        listScrollPane.setBorder( BorderFactory.createEmptyBorder(0, 0, 0, 0) );
        contentPanel.add(listScrollPane);

        // Preselects the first available scenario; when none is left, JList ignores the
        // out-of-range index and nothing is selected, so OK adds nothing.
        scenarioJList.setSelectedIndex( 0 );
        return contentPanel;
    }

    @Override
    protected boolean handleOk() {

        // add scenarios to agent
        List<LoadScenario> selectedScenarioList = scenarioJList.getSelectedValuesList();
        // Walks the scenarios in the order the user selected them.
        for (LoadScenario scenario : selectedScenarioList )
        {
            if (agent instanceof LoadLocalAgent )
            {
                // postAsync returns before registration happens, so the agent's scenario list may
                // not include the scenario yet when the dialog closes.
                ReadyApiCoreModule.getEventBus().postAsync( new AgentRegisterScenarioCommand(loadTestFacade.getProjectId(), agent, scenario) );
            }
            else if ( agent instanceof LoadCloudAgent )
            {
                ((LoadCloudAgent)agent).addScenario(scenario);
            }
        }

        // Reports success unconditionally, even when nothing was selected.
        return true;
    }
}
