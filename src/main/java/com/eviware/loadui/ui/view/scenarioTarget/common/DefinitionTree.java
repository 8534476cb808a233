package com.eviware.loadui.ui.view.scenarioTarget.common;

import com.eviware.soapui.config.ModelItemConfig;
import com.eviware.soapui.impl.rest.RestRequest;
import com.eviware.soapui.impl.rest.RestResource;
import com.eviware.soapui.impl.rest.RestService;
import com.eviware.soapui.impl.support.AbstractInterface;
import com.eviware.soapui.impl.wsdl.WsdlProject;
import com.eviware.soapui.impl.wsdl.WsdlRequest;
import com.eviware.soapui.model.iface.Operation;
import com.eviware.soapui.model.iface.Request;

import java.awt.Dimension;
import java.util.Collections;
import java.util.List;

import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeSelectionModel;

import org.w3c.dom.Element;

/**
 * The APIs of projects, for picking the request that a new load target sends: the resources of
 * each REST service and the operations of each SOAP interface, under their project.
 */
public class DefinitionTree extends JScrollPane
{
	private final JTree tree;

	public DefinitionTree( WsdlProject project )
	{
		this( Collections.singletonList( project ), project );
	}

	/**
	 * The given project comes first, then the other projects of the list.
	 */
	public DefinitionTree( List<?> projectList, WsdlProject project )
	{
		DefaultMutableTreeNode root = new DefaultMutableTreeNode( "Projects" );
		root.add( projectNode( project ) );
		for( Object other : projectList )
			if( other != project && other instanceof WsdlProject )
				root.add( projectNode( ( WsdlProject )other ) );
		tree = new JTree( root );
		tree.setRootVisible( false );
		tree.getSelectionModel().setSelectionMode( TreeSelectionModel.SINGLE_TREE_SELECTION );
		for( int row = 0; row < tree.getRowCount(); row++ )
			tree.expandRow( row );
		setViewportView( tree );
		setPreferredSize( new Dimension( 400, 250 ) );
	}

	/**
	 * A GET request of the chosen resource, a request of the chosen operation, or null.
	 */
	public Request getSelectedRequest()
	{
		DefaultMutableTreeNode node = tree.getSelectionPath() == null ? null
				: ( DefaultMutableTreeNode )tree.getSelectionPath().getLastPathComponent();
		Object item = node == null ? null : node.getUserObject();
		return item instanceof RequestItem ? ( ( RequestItem )item ).createRequest() : null;
	}

	private static DefaultMutableTreeNode projectNode( WsdlProject project )
	{
		DefaultMutableTreeNode projectNode = new DefaultMutableTreeNode( project.getName() );
		for( AbstractInterface<?> iface : project.getInterfaceList() )
		{
			DefaultMutableTreeNode interfaceNode = new DefaultMutableTreeNode( iface.getName() );
			if( iface instanceof RestService )
			{
				for( RestResource resource : ( ( RestService )iface ).getAllResources() )
					interfaceNode.add( new DefaultMutableTreeNode( new RequestItem( iface, resource, resource.getPath() ) ) );
			}
			else
			{
				for( Operation operation : iface.getOperationList() )
					interfaceNode.add( new DefaultMutableTreeNode( new RequestItem( iface, null, operation.getName() ) ) );
			}
			projectNode.add( interfaceNode );
		}
		return projectNode;
	}

	private static final class RequestItem
	{
		private final AbstractInterface<?> iface;
		private final RestResource resource;
		private final String name;

		private RequestItem( AbstractInterface<?> iface, RestResource resource, String name )
		{
			this.iface = iface;
			this.resource = resource;
			this.name = name;
		}

		private Request createRequest()
		{
			Element element = iface.getConfig().getDomNode().getOwnerDocument().createElement( "request" );
			element.setAttribute( "name", name );
			ModelItemConfig config = new ModelItemConfig( element );
			return resource != null ? new RestRequest( resource, config ) : new WsdlRequest( iface, config );
		}

		@Override
		public String toString()
		{
			return name;
		}
	}
}
