/*
 * Shows the workspace's projects, with their load tests as leaves, in a scrollable checkbox tree
 * under a root titled by rootTitle. The content is read from SoapUI's workspace once, at
 * construction, and fully expanded. A custom renderer draws each node with its own icon and name.
 * Load-test nodes are created without allowing children, which is how CloneMonitorDialog tells
 * them apart from project and root nodes.
 */
package com.eviware.loadui.ui.view.monitors;

import com.eviware.soapui.SoapUI;
import com.eviware.soapui.model.load.LoadTestModelItem;
import com.eviware.soapui.model.project.Project;
import com.jidesoft.swing.CheckBoxTree;

import java.awt.Component;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.border.EmptyBorder;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreeSelectionModel;

public class LoadTestTree extends JScrollPane
{
   private String rootTitle = null;
   private CheckBoxTree tree;

   public LoadTestTree(String rootTitle)
   {
      this.rootTitle = rootTitle;
      initialize();
   }

   private void initialize()
   {
      // The model is a snapshot, so projects or tests added later do not appear in this tree.
      tree = new CheckBoxTree( getTreeContent() )
         {
         };
      tree.getSelectionModel().setSelectionMode(TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION);

      // Expanding a row adds its children as new rows, so getRowCount grows during the loop and
      // those rows are expanded too, leaving the whole tree open.
      for(int row = 0; row < tree.getRowCount(); row++)
         tree.expandRow(row);

      tree.setCellRenderer( getCellRenderer() );
      setViewportView( tree );
      setBorder( new EmptyBorder(0,0,0,0) );
   }

   public CheckBoxTree getTree()
   {
      return tree;
   }

   protected DefaultMutableTreeNode getTreeContent()
   {
      DefaultMutableTreeNode rootItem = new DefaultMutableTreeNode( new ProjectsRoot() );
      for( Project projectItem : SoapUI.getWorkspace().getProjectList() ) {
         DefaultMutableTreeNode mutableTreeNode = new DefaultMutableTreeNode(projectItem);

         for(LoadTestModelItem item : projectItem.getLoadUITestList()) {
            // The false argument marks load-test nodes as not allowing children.
            DefaultMutableTreeNode defaultMutableTreeNode = new DefaultMutableTreeNode(item, false);
            mutableTreeNode.add(defaultMutableTreeNode);
         }
         rootItem.add(mutableTreeNode);
      }

      return rootItem;
   }

   public TreeCellRenderer getCellRenderer()
   {
      return new CellRenderer();
   }

   /**
    * One JLabel is reused for every cell. The selected and focus flags are ignored, so ticked or
    * focused rows look the same as others. Unknown nodes show the node's toString.
    */
   private class CellRenderer extends DefaultTreeCellRenderer implements TreeCellRenderer
   {
      private JLabel label;

      public CellRenderer()
      {
         label = new JLabel();
      }

      @Override
      public Component getTreeCellRendererComponent( JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus )
      {
         Object userObject = ((DefaultMutableTreeNode)value).getUserObject();

         if(userObject instanceof Project){
            Project project = (Project)userObject;
            label.setIcon( project.getIcon() );
            label.setText( project.getName() );
            label.setBackground( tree.getBackground() );
         }
         else if(userObject instanceof LoadTestModelItem)
         {
            LoadTestModelItem item = (LoadTestModelItem)( userObject );
            label.setIcon( item.getIcon() );
            label.setText( item.getName() );
         }
         else if(userObject instanceof ProjectsRoot )
         {
            ProjectsRoot root = (ProjectsRoot)userObject;
            label.setIcon( root.getIcon() );
            label.setText( root.getName() );
         }
         else
         {
            label.setIcon( null );
            label.setText( "" + value );
         }

         return label;
      }
   }

   /**
    * An inner, non-static class, so getName reads the enclosing tree's rootTitle; the null icon
    * leaves the root without an icon.
    */
   protected class ProjectsRoot
   {
      public ProjectsRoot()
      {}

      protected String getName()
      {
         return rootTitle;
      }

      protected ImageIcon getIcon()
      {
         return null;
      }
   }
}
