package com.welvitro.ready.ui;

import com.eviware.soapui.SoapUI;
import com.eviware.soapui.model.ModelItem;
import com.eviware.soapui.model.PanelBuilder;
import com.eviware.soapui.model.project.Project;
import com.eviware.soapui.plugins.ActionConfiguration;
import com.eviware.soapui.plugins.ActionGroup;
import com.eviware.soapui.plugins.ActionMapping;
import com.eviware.soapui.plugins.auto.PluginPanelBuilder;
import com.eviware.soapui.ready.ReadyApiPanelBuilderRegistry;
import com.eviware.soapui.support.action.SoapUIAction;
import com.eviware.soapui.support.action.SoapUIActionGroup;
import com.eviware.soapui.support.action.SoapUIActionMapping;
import com.eviware.soapui.support.action.SoapUIActionRegistry;
import com.eviware.soapui.support.action.swing.SwingToolbarActionDelegate;
import com.google.inject.ConfigurationException;
import com.google.inject.Injector;
import com.welvitro.ready.ui.toolbar.ToolbarComponentGroup;
import com.welvitro.ready.ui.toolbar.ToolbarComponentGroupConfiguration;
import com.welvitro.ready.ui.toolbar.ToolbarItem;
import com.welvitro.soapui.ui.components.toolbar.ToolbarButtonWrapper;

import io.github.classgraph.ClassGraph;
import io.github.classgraph.ScanResult;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComponent;
import java.util.HashSet;
import java.util.Set;

/**
 * Fills the action registry at start from the classes that carry the annotations: each
 * {@link ActionConfiguration} action, and each {@link ActionGroup} with its mapped actions, its
 * toolbar actions and the components of its {@link ToolbarComponentGroupConfiguration}; and each
 * {@link PluginPanelBuilder}, for the panels of its model item type.
 */
public class AnnotatedActionRegistrar {
    private final Injector injector;
    private final SoapUIActionRegistry registry = SoapUI.getActionRegistry();
    private final Set<String> mappedActionIds = new HashSet<>();

    public AnnotatedActionRegistrar(Injector injector) {
        this.injector = injector;
    }

    public void registerAll(String... packages) {
        try (ScanResult scan = new ClassGraph().enableAnnotationInfo().acceptPackages(packages).scan()) {
            for (Class<?> groupClass : scan.getClassesWithAnnotation(ActionGroup.class).loadClasses()) {
                ifModuleInstalled(() -> registerGroup(groupClass));
            }
            for (Class<?> actionClass : scan.getClassesWithAnnotation(ActionConfiguration.class).loadClasses()) {
                // Swing toolbar actions (AuthManagerAction) are made by the toolbar components that show them.
                if (!SoapUIAction.class.isAssignableFrom(actionClass)) {
                    continue;
                }
                ifModuleInstalled(() -> {
                    SoapUIAction<?> action = registerAction(actionClass);
                    ActionConfiguration configuration = actionClass.getAnnotation(ActionConfiguration.class);
                    String groupId = configuration.actionGroup();
                    if (groupId.isEmpty() && Project.class.isAssignableFrom(configuration.targetType())
                            && !mappedActionIds.contains(action.getId())) {
                        // A project action that no group maps goes with those common to all projects,
                        // which each project popup takes in.
                        groupId = "CommonProjectActions";
                    }
                    SoapUIActionGroup<?> group = registry.getActionGroup(groupId);
                    if (group != null) {
                        group.addMapping(new SoapUIActionMapping(action.getId(), action.getName(), action.getDescription(),
                                null, null, null));
                    }
                });
            }
            for (Class<?> builderClass : scan.getClassesWithAnnotation(PluginPanelBuilder.class).loadClasses()) {
                ifModuleInstalled(() -> registerPanelBuilder(builderClass));
            }
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void registerPanelBuilder(Class<?> builderClass) {
        injector.getInstance(ReadyApiPanelBuilderRegistry.class).register(
                (Class) builderClass.getAnnotation(PluginPanelBuilder.class).targetModelItem(), (PanelBuilder) injector.getInstance(builderClass));
    }

    @SuppressWarnings("unchecked")
    private SoapUIAction<ModelItem> registerAction(Class<?> actionClass) {
        SoapUIAction<ModelItem> action = (SoapUIAction<ModelItem>) injector.getInstance(actionClass);
        registry.addAction(action.getId(), action);
        return action;
    }

    private void registerGroup(Class<?> groupClass) {
        SoapUIActionGroup<?> group = (SoapUIActionGroup<?>) injector.getInstance(groupClass);
        int position = 0;
        for (ActionMapping annotation : groupClass.getAnnotation(ActionGroup.class).actions()) {
            if (annotation.type() == ActionMapping.Type.SEPARATOR) {
                group.addMapping(new SoapUIActionMapping(null, null, null, null, null, null));
                continue;
            }
            if (annotation.type() == ActionMapping.Type.INSERT) {
                // The actions of the named group, spliced in where the popup is built.
                group.addMapping(new SoapUIActionMapping(null, annotation.groupId(), null, null, null, ActionMapping.Type.INSERT));
                continue;
            }
            if (annotation.actionClass() == Object.class) {
                // An action registered elsewhere under its id; the popup finds it when it is built.
                if (!annotation.actionId().isEmpty()) {
                    mappedActionIds.add(annotation.actionId());
                    group.addMapping(new SoapUIActionMapping(annotation.actionId(), annotation.name().isEmpty() ? null : annotation.name(),
                            annotation.description().isEmpty() ? null : annotation.description(),
                            annotation.keyStroke().isEmpty() ? null : annotation.keyStroke(),
                            annotation.iconPath().isEmpty() ? null : annotation.iconPath(), null));
                }
                continue;
            }
            if (!SoapUIAction.class.isAssignableFrom(annotation.actionClass())) {
                // A toolbar button that is a Swing action of its own and follows the selection itself.
                if (annotation.isToolbarAction() && group instanceof ToolbarComponentGroup) {
                    ((ToolbarComponentGroup) group).addToolbarItem(toolbarButton((Action) injector.getInstance(annotation.actionClass()),
                            annotation.toolbarIndex() >= 0 ? annotation.toolbarIndex() : position, annotation.forModelItems()));
                }
                position++;
                continue;
            }
            SoapUIAction<ModelItem> action;
            try {
                action = registerAction(annotation.actionClass());
            } catch (ConfigurationException e) {
                // An action of a module that is not in this program (its bindings are missing) is left out.
                position++;
                continue;
            }
            SoapUIActionMapping mapping = new SoapUIActionMapping(action.getId(),
                    annotation.name().isEmpty() ? action.getName() : annotation.name(),
                    annotation.description().isEmpty() ? action.getDescription() : annotation.description(),
                    annotation.keyStroke().isEmpty() ? null : annotation.keyStroke(),
                    annotation.iconPath().isEmpty() ? null : annotation.iconPath(), null);
            group.addMapping(mapping);
            mappedActionIds.add(action.getId());
            if (annotation.isToolbarAction() && group instanceof ToolbarComponentGroup) {
                int index = annotation.toolbarIndex() >= 0 ? annotation.toolbarIndex() : position;
                ((ToolbarComponentGroup) group).addToolbarItem(action instanceof Action
                        ? toolbarButton((Action) action, index, annotation.forModelItems())
                        : new SwingToolbarActionDelegate(mapping, action, index));
            }
            position++;
        }
        ToolbarComponentGroupConfiguration components = groupClass.getAnnotation(ToolbarComponentGroupConfiguration.class);
        if (components != null && group instanceof ToolbarComponentGroup) {
            for (Class<? extends ToolbarItem> component : components.components()) {
                ((ToolbarComponentGroup) group).addToolbarItem(injector.getInstance(component));
            }
        }
        registry.addActionGroup(group);
    }

    private static ToolbarItem toolbarButton(Action action, int toolbarIndex, Class<?>[] modelItems) {
        JComponent button = new ToolbarButtonWrapper(new JButton(action));
        return new ToolbarItem() {
            public JComponent getComponent() {
                return button;
            }

            public int getToolbarIndex() {
                return toolbarIndex;
            }

            @SuppressWarnings("unchecked")
            public Class<? extends ModelItem>[] forModelItems() {
                return (Class<? extends ModelItem>[]) modelItems;
            }
        };
    }

    /** Leaves out the groups, actions and panel builders of a module that the program does not install. */
    private static void ifModuleInstalled(Runnable registration) {
        try {
            registration.run();
        } catch (ConfigurationException e) {
            // What they take is bound by their module, which is not in the program's list.
        }
    }
}
