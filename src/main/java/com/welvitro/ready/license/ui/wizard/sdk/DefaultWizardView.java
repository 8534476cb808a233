/*
 * Builds the Swing panel for a step-by-step wizard. On the left is a column of numbered step
 * labels. On the right is a caption and description header above a CardLayout that shows one step
 * component at a time, and along the bottom are a help link and Back, Next, Finish and Cancel
 * buttons. The buttons only run the four Runnables passed to the constructor, so the navigation
 * logic belongs to the caller, which drives the view through addStep, displayStep,
 * updateShortLabels and the button setters. Step ids are shared as map keys and as card names.
 * Every step must be added before it is displayed, and updateShortLabels reads the step that
 * displayStep last stored.
 */
package com.welvitro.ready.license.ui.wizard.sdk;

import com.welvitro.ready.license.ui.views.LicenseStyles;
import com.welvitro.ready.ui.components.designkit.buttons.SBButtonBuilder;
import com.welvitro.ready.ui.components.designkit.labels.LabelSize;
import com.welvitro.ready.ui.components.designkit.labels.SBLabel;
import com.welvitro.ready.ui.components.designkit.labels.SBLabelFactory;
import com.welvitro.ready.ui.components.designkit.link.SBLink;
import com.welvitro.ready.ui.components.designkit.link.SBLinkFactory;
import com.welvitro.ready.ui.style.GlobalStyles;
import com.welvitro.ready.ui.style.gradient.GradientLabel;
import com.welvitro.ready.ui.swing.BuilderBasedPanel;
import com.welvitro.ready.ui.swing.style.JPanelStyle;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.util.HashMap;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

import org.apache.commons.lang3.StringUtils;

public class DefaultWizardView extends BuilderBasedPanel implements WizardView {
    private static final String LINK = "Link";
    private final Runnable onBackButtonHandler;
    private final Runnable onNextButtonHandler;
    private final Runnable onFinishButtonHandler;
    private final Runnable onCancelButtonHandler;
    /**
     * Step lookup by id, used when walking the next-step chain and when renumbering; adding an id
     * again replaces the entry here, while the earlier component and label stay in their panels.
     */
    private final Map<String, WizardStep> allSteps = new HashMap<>();
    /**
     * Left-column labels, keyed by the same ids as allSteps.
     */
    private final Map<String, GradientLabelWithStepId> allShortLabels = new HashMap<>();
    private JPanel stepsViewPanel;
    /**
     * The same CardLayout instance the steps panel uses, kept so displayStep can flip cards by id.
     */
    private CardLayout stepsViewPanelLayout;
    private JPanel shortStepLabelsPanel;
    /**
     * Null until the first displayStep call; updateShortLabels does nothing while it is null.
     */
    private WizardStep currentStep;
    private SBLabel captionLabel;
    private SBLabel descriptionLabel;
    private String helpUrl;
    private JPanel helpLinkPanel;
    private SBLink helpLinkLabel;
    private JPanel bottomPanel;
    private JButton backButton;
    private JButton nextButton;
    private JButton finishButton;
    private JButton cancelButton;

    /**
     * The listeners read these handler fields at click time, so a null handler only fails when its
     * button is pressed.
     */
    public DefaultWizardView(Runnable onBackButtonHandler, Runnable onNextButtonHandler,
            Runnable onFinishButtonHandler, Runnable onCancelButtonHandler) {
        this.onBackButtonHandler = onBackButtonHandler;
        this.onNextButtonHandler = onNextButtonHandler;
        this.onFinishButtonHandler = onFinishButtonHandler;
        this.onCancelButtonHandler = onCancelButtonHandler;
        doBuild();
    }

    /**
     * A null, empty or whitespace-only text hides the label and keeps its previous text; for
     * example, a description of "  " hides descriptionLabel.
     */
    private static void setLabelText(SBLabel label, String text) {
        if (StringUtils.isNotBlank(text)) {
            label.setText(text);
            label.setVisible(true);
        } else {
            label.setVisible(false);
        }
    }

    /**
     * The normal and hover colours are all the selector background, so a label changes look only
     * when it is active.
     */
    private GradientLabelWithStepId createStepLabel(String stepId, String label, boolean isActive) {
        GradientLabelWithStepId result = new GradientLabelWithStepId(stepId, label,
                GlobalStyles.Wizard.SELECTOR_PANEL_BACKGROUND, GlobalStyles.Wizard.SELECTOR_PANEL_BACKGROUND,
                GlobalStyles.Wizard.SELECTOR_PANEL_BACKGROUND, GlobalStyles.Wizard.SELECTOR_PANEL_BACKGROUND,
                GlobalStyles.defaultSelectedColor(), GlobalStyles.defaultSelectedColor());

        if (isActive) {
            result.activate();
        }

        result.clearFocusListeners();
        // A one-pixel bottom line divides each label from the next.
        result.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, GlobalStyles.defaultBorderColor()));
        return result;
    }

    @Override
    protected void build() {
        // One column with three rows: the content fills the first, and push drives the bottom
        // panel to the foot of the wizard.
        setLayout(new MigLayout("wrap",
                "0[grow, fill]0",
                "0[grow, fill]push[]0[]0"));

        // Left column sized by its labels, right column grows; with hidemode 3, hidden children
        // take no space.
        JPanel contentPanel = panelBuilder.withLayout(new MigLayout("hidemode 3, wrap",
                        "0[]0[grow, fill]0",
                        "0[grow, fill]0"))
                .addTo(this);

        shortStepLabelsPanel = panelBuilder.withPanelStyle(new StepLabelsPanelStyle())
                .addTo(contentPanel);

        // The 8-pixel side borders in the dialog colour act as padding around the header and step
        // cards.
        JPanel rightContentPanel = panelBuilder.withPanelStyle(new LicenseStyles.PanelWithHeaderStyle())
                .withBorder(BorderFactory.createMatteBorder(0, 8, 0, 8, GlobalStyles.Dialog.DIALOG_BACKGROUND_COLOR))
                .withBackground(GlobalStyles.Dialog.DIALOG_BACKGROUND_COLOR)
                .addTo(contentPanel);

        JPanel headerPanel = panelBuilder.withLayout(LicenseStyles.growFillHideLayout())
                .withBackground(GlobalStyles.Dialog.DIALOG_BACKGROUND_COLOR)
                .addTo(rightContentPanel);
        captionLabel = SBLabelFactory.createDefaultLabelNoUppercase("Step caption")
                .labelSize(LabelSize.H4)
                .build();
        headerPanel.add(captionLabel);

        descriptionLabel = SBLabelFactory.createDefaultLabelNoUppercase("Step description").enabled(false)
                .build();
        headerPanel.add(descriptionLabel);

        StepsViewPanelStyle stepsViewPanelStyle = new StepsViewPanelStyle();
        // Taken from the style before the panel is built, because displayStep needs this exact
        // layout object to call show.
        stepsViewPanelLayout = stepsViewPanelStyle.cardLayout;
        stepsViewPanel = panelBuilder.withPanelStyle(stepsViewPanelStyle).addTo(rightContentPanel);

        // The help link sits on the left and the buttons sit on the right of this panel.
        bottomPanel = panelBuilder.withPanelStyle(new LicenseStyles.BottomPanelStyle()).addTo(this);

        helpLinkPanel = panelBuilder.withLayout(new FlowLayout(FlowLayout.LEFT, 0, 0))
                .withBorder(BorderFactory.createEmptyBorder())
                .withBackground(GlobalStyles.Dialog.DIALOG_BACKGROUND_COLOR)
                .addTo(bottomPanel);

        JPanel buttonsPanel = panelBuilder.withLayout(new FlowLayout(FlowLayout.RIGHT, 8, 0))
                .withBorder(BorderFactory.createEmptyBorder())
                .withBackground(GlobalStyles.Dialog.DIALOG_BACKGROUND_COLOR)
                .addTo(bottomPanel);

        backButton = SBButtonBuilder.createSecondaryButton()
                .setText("Back")
                .build();
        backButton.addActionListener(e -> onBackButtonHandler.run());
        buttonsPanel.add(backButton);

        nextButton = SBButtonBuilder.createSecondaryButton()
                .setText("Next")
                .build();
        nextButton.addActionListener(e -> onNextButtonHandler.run());
        buttonsPanel.add(nextButton);

        // Finish is the only primary button; the other three are secondary.
        finishButton = SBButtonBuilder.createPrimaryButton()
                .setText("Finish")
                .build();
        finishButton.addActionListener(e -> onFinishButtonHandler.run());
        buttonsPanel.add(finishButton);

        cancelButton = SBButtonBuilder.createSecondaryButton()
                .setText("Cancel")
                .build();
        cancelButton.addActionListener(e -> onCancelButtonHandler.run());
        buttonsPanel.add(cancelButton);
    }

    @Override
    public void addStep(WizardStep step) {
        // The id becomes both the map key and the CardLayout card name, and displayStep relies on
        // that.
        String stepId = step.getId();

        allSteps.put(stepId, step);
        stepsViewPanel.add(step.getComponent(), stepId);

        // The number comes from the labels already in the panel. With two labels present, a step
        // labelled "Keys" becomes "3. Keys". Labels start inactive.
        GradientLabelWithStepId stepLabel = createStepLabel(step.getId(),
                String.format("%s. %s", shortStepLabelsPanel.getComponentCount() + 1, step.getLabel()),
                false);

        allShortLabels.put(stepId, stepLabel);
        shortStepLabelsPanel.add(stepLabel);
    }

    @Override
    public void displayStep(WizardStep step) {
        String stepId = step.getId();
        currentStep = step;
        stepsViewPanelLayout.show(stepsViewPanel, stepId);

        setLabelText(captionLabel, step.getCaption());
        captionLabel.setFocusable(true);
        // The accessible name is set even when the caption is blank and the label is hidden.
        captionLabel.getAccessibleContext().setAccessibleName(step.getCaption());

        setLabelText(descriptionLabel, step.getDescription());
        descriptionLabel.setFocusable(true);
        descriptionLabel.getAccessibleContext().setAccessibleName(step.getDescription());

        // The previous link is removed first, so the panel holds at most the one link added below.
        if (helpLinkLabel != null) {
            helpLinkPanel.remove(helpLinkLabel);
        }

        // A link is built even for a blank URL; the panel is then hidden on the next lines.
        helpLinkLabel = SBLinkFactory.createRegularLink(step.getHelpText(), step.getHelpUrl()).build();
        helpLinkPanel.add(helpLinkLabel);

        helpUrl = step.getHelpUrl();
        helpLinkPanel.setVisible(StringUtils.isNotBlank(helpUrl));

        // The panel's children changed after it was shown, so it must lay out and paint again.
        helpLinkPanel.revalidate();
        helpLinkPanel.repaint();
    }

    @Override
    public void updateShortLabels() {
        // Three passes follow: mark the current label active, fix which labels are visible, then
        // renumber the visible ones.
        if (currentStep == null) {
            return;
        }

        String currentStepId = currentStep.getId();

        // If the current id was never added, no label ends up active.
        allShortLabels.values().forEach(GradientLabel::deactivate);
        if (allShortLabels.containsKey(currentStepId)) {
            GradientLabelWithStepId currentLabel = allShortLabels.get(currentStepId);
            currentLabel.activate();
        }

        // First, hide all labels that follow after active
        for (int i = shortStepLabelsPanel.getComponentCount() - 1; i >= 0; i--) {
            // Walks the labels from last to first and hides each one until it meets the active
            // label. With five labels and the third active, the fourth and fifth are hidden and
            // labels before the third keep their visibility. If no label is active, every label is
            // hidden.
            GradientLabelWithStepId stepLabel = (GradientLabelWithStepId) shortStepLabelsPanel.getComponent(i);
            if (stepLabel.getActive()) {
                break;
            } else {
                stepLabel.setVisible(false);
            }
        }

        // Now, find their children and show them
        String nextStepId = currentStep.getNextStepId(currentStepId);
        // Follows the chain from the current step, showing each reachable label until a blank id
        // ends it. For example, if A points to B, B points to C, and C returns "", then B and C
        // are shown again.
        while (StringUtils.isNotBlank(nextStepId)) {
            WizardStep nextStep = allSteps.get(nextStepId);
            if (allShortLabels.containsKey(nextStepId)) {
                GradientLabelWithStepId nextStepLabel = allShortLabels.get(nextStepId);
                nextStepLabel.setVisible(true);
            }

            // Each step is asked for its successor with its own id.
            nextStepId = nextStep.getNextStepId(nextStepId);
        }

        // Now, use all the visible labels and renumber them
        int stepNumber = 1;
        // Numbers only the visible labels, in panel order. With five labels and the third hidden,
        // the rest read 1, 2, 3 and 4. The step's current label text is used each time.
        for (int i = 0; i < shortStepLabelsPanel.getComponentCount(); i++) {
            GradientLabelWithStepId stepLabel = (GradientLabelWithStepId) shortStepLabelsPanel.getComponent(i);
            if (stepLabel.isVisible()) {
                WizardStep step = allSteps.get(stepLabel.getStepId());
                stepLabel.setText(String.format("%s. %s", stepNumber++, step.getLabel()));
            }
        }
    }

    @Override
    public void updateButtons() {
    }

    @Override
    public boolean isBackVisible() {
        return backButton.isVisible();
    }

    @Override
    public void setBackVisible(boolean visible) {
        backButton.setVisible(visible);
    }

    @Override
    public boolean isNextVisible() {
        return nextButton.isVisible();
    }

    @Override
    public void setNextVisible(boolean visible) {
        nextButton.setVisible(visible);
    }

    @Override
    public boolean isFinishVisible() {
        return finishButton.isVisible();
    }

    @Override
    public void setFinishVisible(boolean visible) {
        finishButton.setVisible(visible);
    }

    @Override
    public boolean isBackEnabled() {
        return backButton.isEnabled();
    }

    @Override
    public void setBackEnabled(boolean enabled) {
        backButton.setEnabled(enabled);
    }

    @Override
    public boolean isNextEnabled() {
        return nextButton.isEnabled();
    }

    @Override
    public void setNextEnabled(boolean enabled) {
        nextButton.setEnabled(enabled);
    }

    @Override
    public boolean isFinishEnabled() {
        return finishButton.isEnabled();
    }

    @Override
    public void setFinishEnabled(boolean enabled) {
        finishButton.setEnabled(enabled);
    }

    @Override
    public void setNextDefault(boolean nextDefault) {
    }

    @Override
    public void setFinishDefault(boolean finishDefault) {
    }

    @Override
    public void setFinishText(String text) {
        finishButton.setText(text);
    }

    /**
     * One column at least 150 pixels wide. With hidemode 2, hidden labels shrink to zero along
     * with their gaps. The border draws lines on the top and right.
     */
    public static class StepLabelsPanelStyle extends JPanelStyle {
        public StepLabelsPanelStyle() {
            layout = new MigLayout("hidemode 2, wrap", "0[150, grow, fill]0", "0[]0");
            border = BorderFactory.createMatteBorder(1, 0, 0, 1, GlobalStyles.defaultBorderColor());
        }
    }

    public static class StepsViewPanelStyle extends JPanelStyle {
        /**
         * No horizontal gap and 8 pixels of vertical gap around each card; the field is public so
         * the view can keep this instance.
         */
        public CardLayout cardLayout = new CardLayout(0, 8);

        public StepsViewPanelStyle() {
            layout = cardLayout;
        }
    }

    /**
     * The step id is stored on the label so the renumbering pass can find the step from a panel
     * child.
     */
    public static class GradientLabelWithStepId extends GradientLabel {
        private final String stepId;

        public GradientLabelWithStepId(String stepId, String text, Color from, Color to, Color hoverTop,
                Color hoverBottom, Color activeTop, Color activeBottom) {
            super(text, from, to, hoverTop, hoverBottom, activeTop, activeBottom);
            this.stepId = stepId;
        }

        public String getStepId() {
            return stepId;
        }
    }
}
