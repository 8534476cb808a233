/*
 * Builds a step view where each statistic the template lists gets a row with a prefix label, a
 * numeric field and a unit suffix, plus a skip checkbox that greys those rows out. getPanel or
 * getNewStylePanel must run before configure, because both rebuild slaViewItems and assign
 * skipSLACheckBox, which updateEnabled and configure read. On configure, the field values become
 * AssertionInfo entries with a minimum of zero and the typed value as maximum. These go to the
 * test creator alongside its statistics setup.
 */
package com.eviware.loadui.ui.view.test.add.templates.creators;

import com.eviware.loadui.ui.view.test.add.templates.helpers.AssertionInfo;
import com.eviware.loadui.ui.view.test.add.templates.helpers.LoadUICreatorTemplate;
import com.eviware.loadui.ui.view.test.add.templates.helpers.LoadUITestFromTemplateCreator;
import com.eviware.loadui.ui.view.test.add.templates.helpers.TestCreatorContext;
import com.eviware.loadui.util.statistics.StatisticUtils;
import com.eviware.soapui.support.MessageSupport;
import com.eviware.soapui.support.UISupport;
import com.welvitro.ready.ui.style.GlobalStyles;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;
import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

public class SlaView extends TemplateConfigureCreatorView {

    private static final MessageSupport messageSupport = MessageSupport.getMessages(SlaView.class);
    private LoadUICreatorTemplate template;
    private Runnable onClose;
    private JCheckBox skipSLACheckBox;

    /**
     * Rebuilt by each panel builder; configure, updateEnabled and getAssertionsInfo see only the
     * items of the most recently built panel.
     */
    private List<SlaViewItem> slaViewItems = new ArrayList<SlaViewItem>();

    public SlaView(@Nonnull LoadUITestFromTemplateCreator testFromTemplateCreator, LoadUICreatorTemplate template,
                   Runnable onClose) {
        super(testFromTemplateCreator);
        this.template = template;
        this.onClose = onClose;
        // Sets the inherited armed flag at construction; nothing in this class clears it, so it
        // stays true whatever the fields hold.
        armed = true;
    }

    @Override
    public JPanel getPanel() {
        JPanel contentPanel = new JPanel(new MigLayout("wrap", "8[grow, fill]8", "8[]0[]push[]0"));
        contentPanel.setBorder(BorderFactory.createEmptyBorder());

        JLabel menuLabel = new JLabel(messageSupport.get("DefineSLACreatorView.Item.MainLabel"));
        menuLabel.setFont(GlobalStyles.titleFont());
        contentPanel.add(menuLabel);

        // Three columns: prefix, input field and suffix. Each SlaViewItem fills two rows, its
        // input row and a hint row. The row gaps alternate 8 and 0, so a hint sits flush under its
        // input and separate items stay apart.
        JPanel slaPanel = new JPanel(new MigLayout("wrap 3", "0[]8[]8[]0",
                "8[]0[]8[]0[]8[]0[]8[]0[]8[]0[]8[]0[]8"));
        contentPanel.add(slaPanel);

        // Created SLA View items for each type of statistics in our template and add them to slaPanel
        slaViewItems.clear();
        // The clear just above keeps a repeated build from holding items whose widgets belong to a
        // discarded panel; one item is made per template statistic, in template order.
        for (StatisticUtils.StatisticType type : template.getSlaStatistics()) {
            SlaViewItem item = new SlaViewItem(type, slaPanel);
            slaViewItems.add(item);
        }

        // Add SkipSLA Checkbox and "Skip" label to slaPanel
        skipSLACheckBox = new JCheckBox(messageSupport.get("DefineSLACreatorView.Skip"));
        // The empty label fills the prefix column, so the checkbox, spanning the other two
        // columns, lines up under the input fields.
        slaPanel.add(new JLabel());
        slaPanel.add(skipSLACheckBox, "span 2");
        // Each toggle of the box re-runs updateEnabled, so every item's widgets follow the box.
        skipSLACheckBox.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                updateEnabled();
            }
        });

        JPanel helpPanel = new JPanel(new MigLayout("wrap", "0[grow, fill]0", "0[]8"));
        helpPanel.add(UISupport.createLabelLink("/loadui_ng/configure/assertions/about",
                messageSupport.get("DefineSLACreatorView.help.label")));
        contentPanel.add(helpPanel);

        registerValidatorException(skipSLACheckBox);

        // Syncs the fresh items with the new, unticked box, which leaves them enabled.
        updateEnabled();

        return contentPanel;
    }

    /**
     * Same build as getPanel but with other spacing, regular rather than title font, other message
     * keys and no help link. Like getPanel, it replaces slaViewItems and skipSLACheckBox.
     */
    public JPanel getNewStylePanel() {
        JPanel contentPanel = new JPanel(new MigLayout("wrap", "0[grow, fill]0", "0[]0[]push[]0"));
        contentPanel.setBorder(BorderFactory.createEmptyBorder());

        JLabel menuLabel = new JLabel(messageSupport.get("DefineSLACreatorView.Item.MainLabel.NewStyle"));
        menuLabel.setFont(GlobalStyles.regularFont());
        contentPanel.add(menuLabel);

        JPanel slaPanel = new JPanel(new MigLayout("wrap 3", "10[]20[]8[]0",
                "10[]0[]8[]0[]8[]0[]8[]0[]8[]0[]8[]0[]8"));
        contentPanel.add(slaPanel);

        // Created SLA View items for each type of statistics in our template and add them to slaPanel
        slaViewItems.clear();
        for (StatisticUtils.StatisticType type : template.getSlaStatistics()) {
            SlaViewItem item = new SlaViewItem(type, slaPanel);
            slaViewItems.add(item);
        }

        // Add SkipSLA Checkbox and "Skip" label to slaPanel
        skipSLACheckBox = new JCheckBox(messageSupport.get("DefineSLACreatorView.Skip.NewStyle"));
        slaPanel.add(new JLabel());
        slaPanel.add(skipSLACheckBox, "span 2");
        skipSLACheckBox.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                updateEnabled();
            }
        });

        registerValidatorException(skipSLACheckBox);

        updateEnabled();

        return contentPanel;
    }

    public boolean isSkipSla() {
        // Before any panel is built the box is null, and that counts as skipping; an SLA is
        // reported only when a built box is unticked.
        if (skipSLACheckBox == null || skipSLACheckBox.isSelected()) {
            return true;
        }
        return false;
    }

    private void updateEnabled() {
        // Needs skipSLACheckBox to be set, so it runs only from the panel builders and from the
        // box's listener.
        for (SlaViewItem item : slaViewItems) {
            item.setEnabled(!skipSLACheckBox.isSelected());
        }
    }

    public String getLabel() {
        return messageSupport.get("DefineSLACreatorView.Menu.ItemName");
    }

    /**
     * One AssertionInfo per item in build order, with min 0 and max parsed from the field; e.g. a
     * TimeTaken field holding 800 gives (TimeTaken, 0.0, 800.0). Text that Double.valueOf cannot
     * parse, including an empty field, throws NumberFormatException.
     */
    public List<AssertionInfo> getAssertionsInfo(){
        List<AssertionInfo> assertionsInfo = new ArrayList<AssertionInfo>();
        for (SlaViewItem slaViewItem : slaViewItems) {
            assertionsInfo.add(new AssertionInfo(slaViewItem.getType(), slaViewItem.getMinValue(), slaViewItem.getMaxValue()));
        }
        return assertionsInfo;
    }

    @Override
    public boolean configure(TestCreatorContext context) {
        // configureStatistics always runs, even when skip is ticked. A ticked skip box leaves
        // assertionsConfigured true, so configureStatistics alone decides the result. Unlike isSkipSla, this
        // needs a panel builder to have run first, or skipSLACheckBox is null.
        boolean assertionsConfigured = skipSLACheckBox.isSelected() ? true:getTestFromTemplateCreator().configureAssertions(getAssertionsInfo());
        // The step succeeds only when the statistics setup and the assertions (or the skip) both
        // report true.
        if (getTestFromTemplateCreator().configureStatistics() && assertionsConfigured) {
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

    /**
     * Owns the widgets of one statistic and maps its StatisticType to label, unit, hint and
     * default text. The constructor adds five components to the three-column panel, filling two
     * rows.
     */
    private class SlaViewItem {
        private final StatisticUtils.StatisticType type;
        private JLabel prefix;
        private JTextField edit;
        private JLabel suffix;

        public SlaViewItem(StatisticUtils.StatisticType type, JPanel slaPanel) {
            this.type = type;

            // Create prefix label and add it to slaPanel
            prefix = new JLabel(getPrefix());
            slaPanel.add(prefix);

            // Create TextEdit for input of value and add it to slaPanel
            edit = new JTextField(getDefaultValue());
            edit.setPreferredSize(new Dimension(100, 10));
            registerValidateLongEdit(edit);
            slaPanel.add(edit);

            // Create suffix label and add it to slaPanel
            suffix = new JLabel(getSuffix());
            slaPanel.add(suffix);

            JLabel hintLabel = new JLabel(getDescription());
            hintLabel.setFont(GlobalStyles.subtextFont());
            hintLabel.setForeground(Color.GRAY);
            // The empty first cell pushes the hint under the field and suffix columns.
            slaPanel.add(new JLabel());
            slaPanel.add(hintLabel, "span 2");
        }

        /**
         * Only the input row is toggled; the hint label keeps its state.
         */
        private void setEnabled(boolean enabled) {
            prefix.setEnabled(enabled);
            edit.setEnabled(enabled);
            suffix.setEnabled(enabled);
        }

        private String getPrefix() {
            if (type == StatisticUtils.StatisticType.TimeTaken) {
                return messageSupport.get("DefineSLACreatorView.MaxResponseTime.label");
            } else if (type == StatisticUtils.StatisticType.AvgTimeTaken) {
                return messageSupport.get("DefineSLACreatorView.AvgMaxResponseTime.label");
            } else if (type == StatisticUtils.StatisticType.FailuresPs) {
                return messageSupport.get("DefineSLACreatorView.FailuresPS.label");
            } else if (type == StatisticUtils.StatisticType.Failures) {
                return messageSupport.get("DefineSLACreatorView.Failures.label");
            } else if (type == StatisticUtils.StatisticType.MaxTimeTaken) {
                return messageSupport.get("DefineSLACreatorView.MaxTimeTaken.label");
            }
            // Any type not listed above falls back to a fixed, untranslated label.
            return "Unknown Statistic:";
        }

        private String getSuffix() {
            // The three time statistics share the millisecond unit; Failures and unlisted types
            // get an empty suffix cell.
            if (type == StatisticUtils.StatisticType.TimeTaken || type == StatisticUtils.StatisticType.AvgTimeTaken || type == StatisticUtils.StatisticType.MaxTimeTaken) {
                return messageSupport.get("DefineSLACreatorView.ms");
            } else if (type == StatisticUtils.StatisticType.FailuresPs) {
                return messageSupport.get("DefineSLACreatorView.ps");
            }
            return "";
        }

        private String getDescription() {
            // MaxTimeTaken reuses the max response time hint; unlisted types get a fixed
            // placeholder text.
            if (type == StatisticUtils.StatisticType.TimeTaken || type == StatisticUtils.StatisticType.AvgTimeTaken
                    || type == StatisticUtils.StatisticType.MaxTimeTaken) {
                return messageSupport.get("DefineSLACreatorView.MaxResponseTime.Hint");
            } else if (type == StatisticUtils.StatisticType.FailuresPs) {
                return messageSupport.get("DefineSLACreatorView.FailuresPS.Hint");
            } else if (type == StatisticUtils.StatisticType.Failures) {
                return messageSupport.get("DefineSLACreatorView.Failures.Hint");
            }
            return "description";
        }

        private String getDefaultValue() {
            // These strings seed the input fields: 800 for the three time types, 1 for FailuresPs,
            // and 0 for Failures and anything else.
            if (type == StatisticUtils.StatisticType.TimeTaken || type == StatisticUtils.StatisticType.AvgTimeTaken
                    || type == StatisticUtils.StatisticType.MaxTimeTaken) {
                return "800";
            } else if (type == StatisticUtils.StatisticType.FailuresPs) {
                return "1";
            } else if (type == StatisticUtils.StatisticType.Failures) {
                return "0";
            }
            return "0";
        }

        public StatisticUtils.StatisticType getType() {
            return type;
        }

        public double getMaxValue() {
            // Reads the live field text on every call, so edits made after the build are picked
            // up; see getAssertionsInfo for parse failures.
            return Double.valueOf(edit.getText());
        }

        public double getMinValue() {
            // The lower bound is fixed at zero; the view offers no minimum input.
            return 0;
        }
    }
}
