/*
 * Shows a read-only HTML summary of the test being created. A titled panel holds an editor pane
 * that stays empty until configure fills it from the TestCreatorContext. configure joins
 * assertions and monitors into lists separated by <br/>, formats durations with msToStr, and fills
 * a localized format template with all of it. getPanel must run first, because configure writes
 * into the pane that getPanel creates.
 */
package com.eviware.loadui.ui.view.test.add.templates.creators;

import com.eviware.loadui.ui.view.test.add.templates.helpers.LoadUICreatorTemplate;
import com.eviware.loadui.ui.view.test.add.templates.helpers.LoadUITestFromTemplateCreator;
import com.eviware.loadui.ui.view.test.add.templates.helpers.TestCreatorContext;
import com.eviware.soapui.support.MessageSupport;
import com.welvitro.load.facade.LoadAssertion;
import com.welvitro.load.facade.LoadGeneratorType;
import com.welvitro.load.facade.MonitoringMonitor;
import com.welvitro.load.facade.MonitoringServer;
import com.welvitro.ready.ui.style.GlobalStyles;

import java.awt.Font;

import javax.annotation.Nonnull;
import javax.swing.BorderFactory;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.UIManager;
import javax.swing.text.html.HTMLDocument;

import net.miginfocom.swing.MigLayout;

public class SummaryView extends TemplateConfigureCreatorView {

    private static final MessageSupport messageSupport = MessageSupport.getMessages( SummaryView.class );
    private Runnable onClose;
    /**
     * Created by getPanel and written by configure; null until a panel is built.
     */
    private JEditorPane contentLabel;

    public SummaryView(@Nonnull LoadUITestFromTemplateCreator testFromTemplateCreator, Runnable onClose ) {
        super(testFromTemplateCreator);
        this.onClose = onClose;
    }

    @Override
    public JPanel getPanel() {
        JPanel contentPanel = new JPanel( new MigLayout( "wrap", "8[grow, fill]8", "8[]8[grow, fill]8" ) );
        contentPanel.setBorder( BorderFactory.createEmptyBorder() );

        JLabel menuLabel = new JLabel( messageSupport.get( "SummaryCreatorView.Item.MainLabel" ) );
        menuLabel.setFont( GlobalStyles.titleFont() );
        contentPanel.add( menuLabel );

        JPanel panel = new JPanel( new MigLayout( "", "left", "top" ) );

        contentLabel = new JEditorPane( "text/html", "");
        contentLabel.setEditable(false);
        contentLabel.setBorder(null);
        contentLabel.setOpaque(true);
        // Copies the look-and-feel label font into the HTML stylesheet, so the summary text
        // matches ordinary Swing labels.
        Font font = UIManager.getFont("Label.font");

        String bodyRule = "body { font-family: " + font.getFamily() + "; "
                + "font-size: " + font.getSize() + "pt; }"+"table {cellpadding: 0;  cellspacing: 0; border: 0; width: 100%; }";

        ((HTMLDocument)contentLabel.getDocument()).getStyleSheet().addRule(bodyRule);

        panel.add( contentLabel );

        // The content scrolls vertically only, so long assertion or monitor lists never get a
        // sideways scrollbar.
        JScrollPane scrollView = new JScrollPane(panel,
                ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        contentPanel.add( scrollView );

        return contentPanel;
    }

    public String getLabel() {
        return messageSupport.get( "SummaryCreatorView.Menu.ItemName" );
    }

    /**
     * Picks the largest whole unit that divides the truncated seconds exactly. 500 gives 500
     * millisecond(s); 7200000 gives s=7200, a multiple of 3600, so 2 hour(s); 120000 gives 2
     * minute(s); 90000 gives 90 second(s); 1500 truncates to 1 second(s). 0 gives 0 second(s).
     */
    private String msToStr(long ms){
        long s = ms/1000;
        if(s == 0 && ms > 0 ){
            return ms + " millisecond(s)";
        }
        if(s%(60*60) == 0 && (s/(60*60))>0){
            return s/(60*60) + " hour(s)";
        }
        if(s%(60) == 0 && (s/(60))>0){
            return s/(60) + " minute(s)";
        }
        return s + " second(s)";
    }

    private String getWaitTimeRow(TestCreatorContext context){
        LoadUICreatorTemplate creatorTemplate = context.getLoadUICreatorTemplate();
        // A wait time is shown only for the VUS generator type; for any other type the empty
        // string leaves that slot of the summary template blank.
        if(creatorTemplate.getLoadProfileType().getLoadGeneratorType() == LoadGeneratorType.VUS){
            return String.format(messageSupport.get("SummaryView.WaitTimeTemplate"), msToStr(creatorTemplate.getWaitTime()));
        }
            return "";
    }

    @Override
    public boolean configure(TestCreatorContext context) {
        StringBuilder assertions = new StringBuilder();
        boolean firstItem = true;
        // The assertions come back untyped, so each element is cast; an element that is not a
        // LoadAssertion throws ClassCastException.
        for (Object obj : context.getLoadTestFacade().getAssertions()) {
            LoadAssertion assertion = (LoadAssertion) obj;
            // firstItem places <br/> only between entries, never before the first or after the
            // last.
            if (firstItem) {
                firstItem = false;
            } else {
                assertions.append("<br/>");
            }
            assertions.append(assertion.getShortDescription());
        }
        StringBuilder monitors = new StringBuilder();
        // Reset so the monitor list follows the same separator rule; the monitors of all servers
        // form one flat list.
        firstItem = true;
        for (MonitoringServer monitoringServer : context.getLoadTestFacade().getMonitoringServers()) {
            for (MonitoringMonitor monitoringMonitor: monitoringServer.getMonitors()){
             if (firstItem) {
                firstItem = false;
            } else {
                monitors.append("<br/>");
            }
            monitors.append(monitoringMonitor.getName());
            }
 
        }
        // The thirteen arguments fill the template's placeholders in this order, so the message
        // text and this argument list must change together.
        contentLabel.setText(
                String.format(messageSupport.get("SummaryView.SummaryTemplate"),
                        context.getLoadUICreatorTemplate().getCaption(),
                        msToStr(context.getLoadUICreatorTemplate().getDuration()),
                        context.getLoadUICreatorTemplate().getLoadDistributionType().name(),
                        context.getLoadUICreatorTemplate().getLoadProfileType().getName(),
                        context.getLoadUICreatorTemplate().getLoadProfileType().getLoadGeneratorType().getSimpleLabel(),
                        context.getLoadUICreatorTemplate().getVus(),
                        getWaitTimeRow(context),
                        msToStr(context.getLoadUICreatorTemplate().getThinkTime()),
                        msToStr(context.getLoadUICreatorTemplate().getWarmUpTime()),
                        assertions.toString(),
                        context.getAddedStatistics(),
                        monitors.toString(),
                        context.getAddedMonitorStatistics()
                )
        );

        contentLabel.revalidate();
        // The summary is written in either case; the step counts as done only when the context
        // already holds a load test model item.
        if(context.getLoadTestModelItem() != null){
            return true;
        }
        return false;
    }

    @Override
    public void storeState() {

    }

    @Override
    public void loadState() {
    }

}
