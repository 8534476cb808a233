/*
 * Registers, through the plugin annotation, a panel builder for LoadUITestPro model items. The
 * builder gets its view factory and test utilities by injection and passes them to every desktop
 * panel it creates. Each panel converts its model item to a LoadUITest and asks the factory for a
 * Swing view over that test's load test facade. It calls onShow on the view whenever the component
 * is requested, and release when the panel closes.
 */
package com.eviware.loadui.ui.view;

import com.eviware.loadui.ui.utils.LoadUIViewFactory;
import com.eviware.soapui.impl.EmptyPanelBuilder;
import com.eviware.soapui.loadui.LoadUITestPro;
import com.eviware.soapui.plugins.auto.PluginPanelBuilder;
import com.eviware.soapui.ui.desktop.DesktopPanel;
import com.eviware.soapui.ui.support.ModelItemDesktopPanel;
import com.google.inject.Inject;
import com.welvitro.load.LoadUITest;
import com.welvitro.load.impl.LoadUITestUtils;
import com.welvitro.loadui.view.test.LoadUITestPanel;

@PluginPanelBuilder( targetModelItem = LoadUITestPro.class )
public class LoadUITestPanelBuilder extends EmptyPanelBuilder<LoadUITestPro>
{
   private final LoadUIViewFactory loadUIViewFactory;
   private final LoadUITestUtils loadUITestUtils;

   public static class LoadUITestProjectPanel extends ModelItemDesktopPanel<LoadUITestPro>
   {

      private LoadUITestPanel view;

      /**
       * The view is built here, when the panel is constructed, so getComponent and onClose can
       * rely on the view field being set.
       */
      private LoadUITestProjectPanel( LoadUITestPro modelItem, LoadUIViewFactory loadUIViewFactory,
            LoadUITestUtils loadUITestUtils )
      {
         super( modelItem );
         LoadUITest loadUITest = loadUITestUtils.asLoadUITest( modelItem );
         view = loadUIViewFactory.createSwingBuilderSimpleTestPanel( loadUITest.getLoadTestFacade() );
      }


      @Override
      public boolean onClose( boolean canCancel )
      {
         // The view is released first, and then the superclass decides what onClose returns.
         view.release();
         return super.onClose( canCancel );
      }


      @Override
      public LoadUITestPanel getComponent()
      {
         // onShow runs on every call of getComponent, not only on the first one, so it runs each
         // time the desktop asks for the component.
         view.onShow();
         return view;
      }
   }

   @Inject
   public LoadUITestPanelBuilder( LoadUIViewFactory loadUIViewFactory, LoadUITestUtils loadUITestUtils )
   {
      this.loadUIViewFactory = loadUIViewFactory;
      this.loadUITestUtils = loadUITestUtils;
   }

   @Override
   public boolean hasDesktopPanel()
   {
      // Returning true tells the desktop that this model item has a panel, so it goes on to call
      // buildDesktopPanel.
      return true;
   }

   @Override
   public DesktopPanel buildDesktopPanel( LoadUITestPro modelItem )
   {
      // Each call creates a new panel with its own new view; panels never share a view.
      return new LoadUITestProjectPanel( modelItem, loadUIViewFactory, loadUITestUtils );
   }
}
