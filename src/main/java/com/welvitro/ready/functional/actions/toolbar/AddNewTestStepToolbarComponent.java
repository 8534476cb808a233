/*
 * Supplies a Test Step toolbar button that opens an AddTestStepPopupMenu for the navigator's
 * selected item, placed at the mouse pointer. getComponent builds the button lazily around the
 * private action and caches it. The inner action reuses that same component as the popup's
 * invoker. The index, model item types and margin flag tell the toolbar where the button goes and
 * for which selections.
 */
package com.welvitro.ready.functional.actions.toolbar;

import com.eviware.soapui.model.ModelItem;
import com.eviware.soapui.model.testsuite.TestCase;
import com.eviware.soapui.support.icons.ImagePath;
import com.welvitro.ready.core.ApplicationEnvironment;
import com.welvitro.ready.ui.components.designkit.buttons.SBButtonBuilder;
import com.welvitro.ready.ui.toolbar.ToolbarItem;
import com.welvitro.soapui.ui.components.popupmenu.AddTestStepPopupMenu;
import com.welvitro.soapui.ui.components.toolbar.ToolbarButtonWrapper;

import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JComponent;

public class AddNewTestStepToolbarComponent implements ToolbarItem {

  private static final String ADD_TEST_STEP_ACTION_DESCRIPTION = "Add a step to your test";

  /**
   * A single action instance, whose tooltip text is set in the constructor before the button first
   * binds to it.
   */
  private final AbstractAction action = new AddTestStepAction();
  /**
   * Null until the first getComponent call, which builds and caches the button. Later calls return
   * the same instance.
   */
  private JComponent component;

  public AddNewTestStepToolbarComponent() {
    action.putValue(AbstractAction.SHORT_DESCRIPTION, ADD_TEST_STEP_ACTION_DESCRIPTION);
  }

  private class AddTestStepAction extends AbstractAction {

    @Override
    public void actionPerformed(final ActionEvent e) {
      // A new popup is built on every click from the navigator's selection at that moment, so it
      // always reflects the current item.
      final AddTestStepPopupMenu addTestStepPopup = new AddTestStepPopupMenu(
          ApplicationEnvironment.getNavigator().getSelectedItem()
      );
      // JPopupMenu.setLocation takes screen coordinates, so the pointer's screen position places
      // the popup directly under the cursor.
      final Point mousePosition = MouseInfo.getPointerInfo().getLocation();
      final JComponent parent = getComponent();
      // getComponent builds the wrapper if it does not exist yet, so the invoker is never null
      // here.
      addTestStepPopup.setInvoker(parent);
      addTestStepPopup.setLocation(mousePosition.x, mousePosition.y);
      addTestStepPopup.setVisible(true);

    }

  }

  @Override
  public JComponent getComponent() {
    if (component == null) {
      this.component = new ToolbarButtonWrapper(SBButtonBuilder.createTextButton("Test Step").setAction(action).setIcon(ImagePath.themed("/add_sienna.svg")).build());
    }
    return component;
  }

  @Override
  public int getToolbarIndex() {
    // Slot 2 in the toolbar ordering.
    return 2;
  }

  @Override
  public Class<? extends ModelItem>[] forModelItems() {
    // Restricts the component to selections of type TestCase.
    return new Class[]{TestCase.class};
  }

  @Override
  public boolean needsMargin() {
    return true;
  }

}
