/*
 * Builds the dashboard welcome panel: a title bar with an icon and a close button on top, welcome
 * text over three steps separated by vertical rules in the centre, and a start button at the
 * bottom. Every constructor hands its arguments to BorderPane and then calls buildPane, which sets
 * the top, center and bottom regions again, so only the right and left nodes passed in stay in
 * place. setCloseAction wires both the start and the close button to one handler and needs the
 * buttons built by the constructor. showCreateNewDialogForFirstLaunch reads the valid licenses and
 * may run quick-create actions.
 */
package com.welvitro.ready.dashboard.tiles.components;

import com.eviware.soapui.support.MessageSupport;
import com.welvitro.ready.dashboard.JavaFXUtils;
import com.welvitro.ready.dashboard.tiles.DashboardGuiElements;
import com.welvitro.ready.license.protection.LicensedModule;
import com.welvitro.ready.license.StaticLicenseFacade;
import com.welvitro.ready.license.slm.LicenseManagerService;
import com.welvitro.ready.ui.actions.file.QuickCreateFunctionalTestAction;
import com.welvitro.ready.ui.actions.file.QuickCreateLoadTestAction;
import com.welvitro.ready.ui.actions.file.QuickCreateSecureTestAction;
import com.welvitro.ready.ui.actions.file.QuickCreateVirtAction;

import java.util.List;
import java.util.stream.Collectors;

import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.shape.Rectangle;
import javafx.scene.text.TextAlignment;

public class DashboardWelcomeScreen extends BorderPane {
    /**
     * Loaded once when the class initialises and shared by all instances; each use wraps the Image
     * in a new ImageView, because an Image can be shared but a node can have only one parent.
     */
    private static final Image FIRST_STEP_ICON = JavaFXUtils.toThemedIcon("/run.svg");
    private static final Image SECOND_STEP_ICON = JavaFXUtils.createFxIcon("/graph_icon-getting-started-page.png");
    private static final Image THIRD_STEP_ICON = JavaFXUtils.toThemedIcon("/table.svg");
    private static final Image RAPI_ICON = JavaFXUtils.createFxIcon("/ready-api-icon-48.png");
    private final MessageSupport messages = MessageSupport.getMessages(DashboardWelcomeScreen.class);
    private HBox stepsPane;
    private Button startButton;
    private Button closeButton;

    public DashboardWelcomeScreen() {
        super();
        buildPane();
    }

    public DashboardWelcomeScreen(Node center) {
        super(center);
        buildPane();
    }

    public DashboardWelcomeScreen(Node center, Node top, Node right, Node bottom, Node left) {
        super(center, top, right, bottom, left);
        buildPane();
    }

    private void buildPane() {
        setStyle("-fx-border-width: 0px;");
        // The title step assigns closeButton and the start-button step assigns startButton, which
        // setCloseAction later uses.
        buildTitle();
        buildDetails();
        buildStartButton();
    }

    private void buildDetails() {
        VBox vBox = new VBox();
        BorderPane detailsPane = new BorderPane();
        // No bottom padding here; the start-button row below adds its own 25-pixel padding.
        detailsPane.setPadding(new Insets(25, 25, 0, 25));

        Label text = new Label(messages.get("DashboardWelcomeScreen.WelcomeText"));
        text.setWrapText(true);
        text.getStyleClass().add("welcome-screen-text");
        text.setTextAlignment(TextAlignment.JUSTIFY);
        vBox.getChildren().addAll(text);
        detailsPane.setTop(vBox);
        detailsPane.setCenter(buildStepsPane());
        setCenter(detailsPane);
    }

    /**
     * Produces five children (step, rule, step, rule, step). Priority.SOMETIMES lets the three
     * steps share spare width while each 1-pixel rule keeps its size.
     */
    private Pane buildStepsPane() {
        stepsPane = new HBox();
        stepsPane.setPadding(new Insets(15));
        stepsPane.setAlignment(Pos.CENTER);
        stepsPane.setSpacing(20);

        Node firstStep = buildStep(messages.get("DashboardWelcomeScreen.FirstStep"), new ImageView(FIRST_STEP_ICON));
        stepsPane.getChildren().addAll(firstStep, buildDelimiter());
        HBox.setHgrow(firstStep, Priority.SOMETIMES);

        Node secondStep = buildStep(messages.get("DashboardWelcomeScreen.SecondStep"), new ImageView(SECOND_STEP_ICON));
        stepsPane.getChildren().addAll(secondStep, buildDelimiter());
        HBox.setHgrow(secondStep, Priority.SOMETIMES);

        Node thirdStep = buildStep(messages.get("DashboardWelcomeScreen.ThirdStep"), new ImageView(THIRD_STEP_ICON));
        stepsPane.getChildren().add(thirdStep);
        HBox.setHgrow(thirdStep, Priority.SOMETIMES);

        return stepsPane;
    }

    private void buildTitle() {
        BorderPane wrapper = new BorderPane();
        wrapper.getStyleClass().add("welcome-screen-title");

        HBox titleWrapper = new HBox();
        titleWrapper.setPrefHeight(70);
        titleWrapper.setAlignment(Pos.CENTER);
        // The icon is the label's graphic, so it sits beside the title text inside one node.
        Label title = new Label(messages.get("DashboardWelcomeScreen.Title"), new ImageView(RAPI_ICON));
        title.getStyleClass().add("welcome-screen-text-title");
        titleWrapper.getChildren().add(title);

        HBox closeWrapper = new HBox();
        closeWrapper.setAlignment(Pos.CENTER_RIGHT);
        closeWrapper.setPadding(new Insets(8, 17, 8, 8));
        // The close control is wired with setOnMouseClicked in setCloseAction, so only a mouse
        // click triggers it.
        closeButton = DashboardGuiElements.createImageButton("/close.svg");
        closeWrapper.getChildren().add(closeButton);
        wrapper.setCenter(titleWrapper);
        wrapper.setRight(closeWrapper);
        setTop(wrapper);
    }

    private Node buildDelimiter() {
        // A fixed 1 by 200 pixel rule, so its height does not follow the height of the steps.
        return new Rectangle(1, 200, Color.DARKGRAY);
    }

    private Pane buildStep(String stepName, ImageView image) {
        VBox vBox = new VBox();
        vBox.setSpacing(20);
        vBox.setAlignment(Pos.CENTER);
        Label label = new Label(stepName);
        label.getStyleClass().add("welcome-screen-steps-text");
        label.setWrapText(true);
        vBox.getChildren().add(label);
        // A null image leaves a text-only step; the three steps built here always pass an image.
        if (image != null) {
            vBox.getChildren().add(image);
        }
        return vBox;
    }

    private void buildStartButton() {
        HBox hBox = new HBox();
        hBox.setPadding(new Insets(25));
        startButton = new Button(messages.get("DashboardWelcomeScreen.StartButton"));
        startButton.getStyleClass().add("welcome-screen-start-button");
        // Minimum size is 285 by 50 pixels, so the button does not shrink below that in the bottom
        // row.
        startButton.setMinWidth(285);
        startButton.setMinHeight(50);
        hBox.setAlignment(Pos.CENTER_RIGHT);
        hBox.getChildren().add(startButton);
        setBottom(hBox);

    }

    /**
     * The raw EventHandler serves both an ActionEvent from the start button, fired by mouse or
     * keyboard, and a MouseEvent from the close button. A second call replaces both handlers.
     */
    public void setCloseAction(EventHandler eventHandler) {
        startButton.setOnAction(eventHandler);
        closeButton.setOnMouseClicked(eventHandler);
    }

    /**
     * Collects the license managers that report a valid license. It continues only when
     * shouldShowCreateNewDialog accepts that list, and only for a trial license, then runs the
     * quick-create actions that match its licensed module.
     */
    public void showCreateNewDialogForFirstLaunch() {
        List<LicenseManagerService> readyApiLicenseManagers = StaticLicenseFacade.getLicenseManagers();
        List<LicenseManagerService> servicesWithValidLicense = readyApiLicenseManagers.stream()
                .filter(LicenseManagerService::isLicenseValid).collect(Collectors.toList());

        if (!shouldShowCreateNewDialog(servicesWithValidLicense)) {
            return;
        }
        // The check above allows only lists with one or two entries; with two, both have the same
        // trial module, so the first entry stands for both.
        LicenseManagerService licenseManagerService = servicesWithValidLicense.get(0);

        // Non-trial licenses do nothing. Each action is called with a null event, and a module
        // matching none of the branches also does nothing.
        if (licenseManagerService.isTrial()) {
            LicensedModule licensedModule = licenseManagerService.getLicensedModule();
            // For this module group two actions run one after the other: a functional test first,
            // then a security test.
            if (licensedModule.equals(LicensedModule.SoapUIPro) || licensedModule.equals(LicensedModule.SoapUING)){
                QuickCreateFunctionalTestAction createFunctionalTestAction = new QuickCreateFunctionalTestAction();
                createFunctionalTestAction.actionPerformed(null);

                QuickCreateSecureTestAction createSecureTestAction = new QuickCreateSecureTestAction();
                createSecureTestAction.actionPerformed(null);
            } else if(licensedModule.equals(LicensedModule.LoadUI)){
                QuickCreateLoadTestAction createLoadTestAction = new QuickCreateLoadTestAction();
                createLoadTestAction.actionPerformed(null);
            } else if (licensedModule.equals(LicensedModule.ServiceV)){
                QuickCreateVirtAction createVirtAction = new QuickCreateVirtAction();
                createVirtAction.actionPerformed(null);
            }
        }
    }

    /**
     * True for exactly one valid license, or for exactly two that both report the module checked
     * in the filter and are both trials. Zero, three or more, or two with different modules or one
     * non-trial give false.
     */
    private boolean shouldShowCreateNewDialog(List<LicenseManagerService> servicesWithValidLicense) {
        if (servicesWithValidLicense.size() == 2) {
            if (servicesWithValidLicense.stream()
                    .filter(service -> service.getLicensedModule().equals(LicensedModule.SoapUIPro) && service.isTrial())
                    .count() == 2) {
                return true;
            }
        } else if (servicesWithValidLicense.size() == 1) {
            return true;
        }
        return false;
    }

}
