/*
 * Registers a builder for FunctionalModelItem that provides no overview panel but does provide a
 * desktop panel listing the project's test suites. The desktop panel wraps the tab panel that the
 * injected view factory creates for the item's project. It forwards its component, toolbar,
 * progress panel, run, cancel and close calls to that tab panel.
 */
package com.welvitro.ready.functional.view;

import com.eviware.soapui.impl.EmptyPanelBuilder;
import com.eviware.soapui.impl.wsdl.WsdlProjectPro;
import com.eviware.soapui.impl.wsdl.panels.project.ProWsdlProjectTestSuitesTabPanel;
import com.eviware.soapui.model.tree.nodes.support.FunctionalModelItem;
import com.eviware.soapui.plugins.auto.PluginPanelBuilder;
import com.eviware.soapui.ui.SoapUIProViewFactory;
import com.eviware.soapui.ui.desktop.DesktopPanel;
import com.eviware.soapui.ui.support.ModelItemDesktopPanel;
import com.google.inject.Inject;
import com.welvitro.ready.ui.panel.RunnableDesktopPanel;

import javax.swing.JComponent;
import javax.swing.JPanel;

@PluginPanelBuilder( targetModelItem = FunctionalModelItem.class )
public class FunctionalModuleProjectOverviewPanelBuilder extends EmptyPanelBuilder<FunctionalModelItem> {

   /**
    * This is shared with the inner panel, which uses it to create the test suites tab panel.
    */
   protected final SoapUIProViewFactory viewFactory;

   @Inject
   FunctionalModuleProjectOverviewPanelBuilder(SoapUIProViewFactory viewFactory) {
      this.viewFactory = viewFactory;
   }

   @Override
   public boolean hasOverviewPanel() {
      return false;
   }

   @Override
   public boolean hasDesktopPanel() {
      return true;
   }

   @Override
   public DesktopPanel buildDesktopPanel( FunctionalModelItem functionalModelItem )
   {
      return new TestSuitesOverviewPanel( functionalModelItem );
   }

   private class TestSuitesOverviewPanel extends ModelItemDesktopPanel<FunctionalModelItem> implements RunnableDesktopPanel
   {
      private final ProWsdlProjectTestSuitesTabPanel testSuitesOverviewPanel;
      private final WsdlProjectPro project;

      /**
       * The item's project is cast to WsdlProjectPro, and one tab panel is created for each
       * desktop panel instance.
       */
      public TestSuitesOverviewPanel(FunctionalModelItem modelItem)
      {
         super(modelItem);
         this.project = ( WsdlProjectPro )modelItem.getProject();
         testSuitesOverviewPanel = viewFactory.createTestSuitesTabPanel( project );
      }

      public JComponent getComponent()
      {
         return testSuitesOverviewPanel;
      }

      /**
       * The wrapped panel is closed first and its return value is ignored; the base class alone
       * decides whether closing proceeds.
       */
      @Override
      public boolean onClose( boolean canCancel )
      {
         testSuitesOverviewPanel.onClose( canCancel );
         return super.onClose( canCancel );
      }

      @Override
      public void runModelItem()
      {
         testSuitesOverviewPanel.runModelItem();
      }

      @Override
      public void cancel()
      {
         testSuitesOverviewPanel.cancel();
      }

      @Override
      public JComponent getToolBar()
      {
         return testSuitesOverviewPanel.getToolBar();
      }

      @Override
      public JPanel getProgressPanel()
      {
         return testSuitesOverviewPanel.getProgressPanel();
      }
   }

}
