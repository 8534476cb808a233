/*
 * Builds white, non-floatable Swing toolbars from registered component groups, and keeps their
 * action buttons enabled or disabled as selection and license messages arrive on the core event
 * bus. buildToolBar lays out each requested group in order. It adds glue before the last group so
 * that group sits at the far end, and it may append a trial or buy-license link. Action delegates
 * placed on any toolbar are collected in one shared set, which enableDisableActions walks on each
 * selection or license message. The instance registers with the bus when constructed, and release
 * must be called to unregister it and drop the collected actions.
 */
package com.welvitro.ready.ui.toolbar;

import com.eviware.soapui.SoapUI;
import com.eviware.soapui.model.ModelItem;
import com.eviware.soapui.support.StringUtils;
import com.eviware.soapui.support.UISupport;
import com.eviware.soapui.support.action.support.AbstractSoapUIAction;
import com.eviware.soapui.support.action.swing.SwingToolbarActionDelegate;
import com.eviware.soapui.support.components.JXToolBar;
import com.google.inject.Inject;
import com.jgoodies.looks.HeaderStyle;
import com.jgoodies.looks.Options;
import com.welvitro.ready.core.ReadyApiCoreModule;
import com.welvitro.ready.core.event.ModelItemDeletionMessage;
import com.welvitro.ready.core.event.ModelItemSelectionMessage;
import com.welvitro.ready.core.module.ReadyApiModule;
import com.welvitro.ready.core.module.ModuleType;
import com.welvitro.ready.license.BasicModuleLicenseInfo;
import com.welvitro.ready.license.LicenseManagerServiceFactory;
import com.welvitro.ready.license.ModuleLicenseInfo;
import com.welvitro.ready.license.action.BuyLicenseAction;
import com.welvitro.ready.license.action.StartTrialAction;
import com.welvitro.ready.license.api.LicenseManagerService;
import com.welvitro.ready.license.events.LicenseLostMessage;
import com.welvitro.ready.license.events.LicenseUpdatedMessage;
import com.welvitro.ready.license.events.ReserveLicenseInstalledMessage;
import com.welvitro.ready.license.protection.LicensedModule;
import com.welvitro.ready.license.util.LicenseUtil;
import com.welvitro.ready.ui.ModuleLicenseMapper;
import com.welvitro.ready.ui.ModuleLicenseState;
import com.welvitro.ready.ui.style.GlobalStyles;
import com.welvitro.ready.ui.style.disabled.LicenseValidator;
import com.welvitro.ready.ui.style.disabled.LicensedButton;
import com.welvitro.ready.ui.style.links.ActivateTrialLink;
import com.welvitro.ready.ui.style.links.BuyLicenseLink;
import com.welvitro.ready.ui.swinginvoke.SwingInvoke;
import com.welvitro.servicev.event.VirtItemsSelectedMessage;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.annotation.PreDestroy;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JToolBar;
import javax.swing.border.MatteBorder;

import net.engio.mbassy.listener.Handler;

public class ReadyApiToolbarBuilder
{
	/**
	 * Pixel gap placed before and after a trial or buy-license link.
	 */
	private final static int TOOLBAR_SPACE = 15;
	@Inject
	private ReadyApiToolbarComponentRegistry readyApiToolbarComponentRegistry;
	/**
	 * Shared across every toolbar this builder creates, so one message re-evaluates buttons on all
	 * of them.
	 */
	private Set<SwingToolbarActionDelegate> actions = new HashSet<SwingToolbarActionDelegate>();
	/**
	 * Updated by selection messages and cleared when that same object is deleted; buildToolBar
	 * re-posts it so newly built toolbars get evaluated against the current selection.
	 */
	private ModelItem currentModelItemSelected;
	@Inject
	private StartTrialAction startTrialAction;
	@Inject
	private LicenseManagerServiceFactory licenseManagerServiceFactory;
	@Inject
	private ModuleLicenseMapper moduleLicenseMapper;
	/**
	 * Group ids whose disabled icons were already brightened, so building the same group again
	 * does not brighten the same buttons a second time.
	 */
	private Set<String> toolbarGroupsWithModifiedIcons = new HashSet<String>();

	public ReadyApiToolbarBuilder()
	{
		// From here on, the annotated handlers receive bus messages; release undoes this.
		ReadyApiCoreModule.getEventBus().register( this );
	}

	@PreDestroy
	public void release()
	{
		actions.clear();
		ReadyApiCoreModule.getEventBus().unregister( this );
	}

	@SwingInvoke
	@Handler( priority = 90 )
	public void handleModelItemSelectionMessage( ModelItemSelectionMessage message )
	{
		currentModelItemSelected = message.getItemSelected();
		enableDisableActions();
	}

	@SwingInvoke
	@Handler
	public void handleMiniVirtSelection( VirtItemsSelectedMessage message )
	{
		enableDisableActions();
	}

	@SwingInvoke
	@Handler
	public void handleLicenseUpdated( LicenseUpdatedMessage message )
	{
		enableDisableActions();
	}

	@SwingInvoke
	@Handler
	public void handleReserveLicenseInstalled( ReserveLicenseInstalledMessage message )
	{
		enableDisableActions();
	}

	@SwingInvoke
	@Handler
	public void handleLicenseExpired( LicenseLostMessage message )
	{
		enableDisableActions();
	}

	/**
	 * Compared by reference, so a distinct but equal item leaves the field unchanged; this handler
	 * only clears state and does not re-evaluate the buttons.
	 */
	@Handler
	public void handleModelItemDeletionMessage( ModelItemDeletionMessage message )
	{
		if( currentModelItemSelected == message.getItemDeleted() )
		{
			currentModelItemSelected = null;
		}
	}

	/**
	 * Actions that are not AbstractSoapUIAction are enabled exactly when their delegate has a
	 * target. AbstractSoapUIAction ones also need a valid license, and are disabled without one
	 * even if a target exists.
	 */
	private void enableDisableActions()
	{
		for( SwingToolbarActionDelegate actionDelegate : actions )
		{
			if( !( actionDelegate.getAction() instanceof AbstractSoapUIAction ) )
			{
				actionDelegate.setEnabled( actionDelegate.getTarget() != null );
			}
			else
			{
				// Backfills a missing tooltip from the action mapping's description before the
				// enabled state is set.
				if( StringUtils.isNullOrEmpty( ( String )actionDelegate.getValue( Action.SHORT_DESCRIPTION ) ) )
				{
					actionDelegate.putValue( Action.SHORT_DESCRIPTION, actionDelegate.getMapping().getDescription() );
				}
				if( ( ( AbstractSoapUIAction )actionDelegate.getAction() ).isLicenseValid() )
				{
					actionDelegate.setEnabled( actionDelegate.getTarget() != null );
				}
				else
				{
					actionDelegate.setEnabled( false );
				}
			}
		}

	}

	/**
	 * With ids "a", "b" and "c", groups a and b are laid out first, glue is added, then c, pushing
	 * c to the far end. With a single id, glue comes before that only group.
	 */
	public JToolBar buildToolBar( ReadyApiModule module, String... toolbarGroupIds )
	{
		JXToolBar toolBar = createJXToolbar();
		for( int i = 0; i < toolbarGroupIds.length; i++ )
		{
			if( i == toolbarGroupIds.length - 1 )
			{
				toolBar.addGlue();
			}
			addToolbarComponentsForGroup( toolBar, toolbarGroupIds[i], module );
		}
		if( moduleLicenseMapper.getLicenseStateForModule( module.getId() ) == ModuleLicenseState.NOT_LICENSED )
		{
			addTrialLinkToToolbar( toolBar, module );
		}
		// Re-posting the selection with this builder as source re-runs the selection handler, so
		// delegates added just above get their enabled state set.
		if( currentModelItemSelected != null )
		{
			ReadyApiCoreModule.getEventBus().post( new ModelItemSelectionMessage( currentModelItemSelected, this ) );
		}
		toolBar.setBorder( new MatteBorder( 0, 0, 1, 0, GlobalStyles.defaultBorderColor() ) );
		return toolBar;
	}

	/**
	 * Only the first licensed module mapped to the ReadyAPI module is considered. A trial link is
	 * shown when no trial license exists yet and activation is available; otherwise a buy link is
	 * shown if the license is invalid. Nothing is added when no licensed module is mapped.
	 */
	private void addTrialLinkToToolbar( JXToolBar toolBar, ReadyApiModule module )
	{
		LicensedModule firstLicensedModuleForReadyApiModule = moduleLicenseMapper
				.getFirstLicensedModuleForReadyApiModule( module.getId() );
		if( firstLicensedModuleForReadyApiModule != null )
		{
			LicenseManagerService licenseManagerServiceForModule = LicenseManagerServiceFactory.getInstance()
					.getLicenseManagerServiceForModule( firstLicensedModuleForReadyApiModule );
			if( !LicenseUtil.trialLicenseExists( licenseManagerServiceForModule )
					&& LicenseUtil.isTrialActivationAvailable( firstLicensedModuleForReadyApiModule ) )
			{
				toolBar.addSpace( TOOLBAR_SPACE );
				StartTrialAction.Parameters parameters = new StartTrialAction.Parameters( Arrays.asList( new ModuleLicenseInfo[] { new BasicModuleLicenseInfo( firstLicensedModuleForReadyApiModule ) } ) );
				toolBar.add( new ActivateTrialLink( ( AbstractSoapUIAction )startTrialAction, SoapUI
						.getWorkspace(), parameters ) );
				toolBar.addSpace( TOOLBAR_SPACE );
			}
			else if( !licenseManagerServiceForModule.isLicenseValid() )
			{
				toolBar.addSpace( TOOLBAR_SPACE );
				toolBar.add( new BuyLicenseLink(
						( AbstractSoapUIAction )new BuyLicenseAction( licenseManagerServiceFactory ), SoapUI.getWorkspace(),
						firstLicensedModuleForReadyApiModule ) );
				toolBar.addSpace( TOOLBAR_SPACE );
			}
		}
	}

	/**
	 * The registry is queried before the null check, so a null id still reaches the registry; a
	 * null id or unknown group adds nothing.
	 */
	private void addToolbarComponentsForGroup( JXToolBar toolBar, String toolbarId, ReadyApiModule module )
	{
		ToolbarComponentGroup componentGroup = readyApiToolbarComponentRegistry.getToolbarComponentGroup( toolbarId );

		if( toolbarId == null || componentGroup == null )
		{
			return;
		}
		// A null module yields an empty module id, which the license mapper then receives for
		// licensed buttons.
		String moduleId = module != null ? getLicensedModuleId( toolbarId, module ) : "";
		for( final ToolbarItem toolbarComponent : componentGroup.getToolbarItems() )
		{
			toolBar.addRelatedGap();
			JComponent component = toolbarComponent.getComponent();
			if( component instanceof LicensedButton )
			{
				final LicensedButton button = ( LicensedButton )component;
				List<ModuleLicenseInfo> moduleInfos = new ArrayList<ModuleLicenseInfo>();
				moduleInfos.add( new BasicModuleLicenseInfo( moduleLicenseMapper.getFirstLicensedModuleForReadyApiModule( moduleId ) ) );
				final StartTrialAction.Parameters parameters = new StartTrialAction.Parameters( moduleInfos );
				// Hovering or clicking the tooltip link starts a trial for this module with no
				// target item.
				button.setTooltipCallbackAction( new Runnable()
				{
					@Override
					public void run()
					{
						startTrialAction.perform( null, parameters );
					}
				} );
				// The validator re-queries the mapper on each call, so the button follows license
				// changes without being rebuilt.
				button.setLicenseValidator( new LicenseValidator()
				{
					@Override
					public boolean isValid()
					{
						if( ( moduleLicenseMapper.getLicenseStateForModule( moduleId ) != ModuleLicenseState.NOT_LICENSED ) )
						{
							return true;
						}
						return false;
					}
				} );
			}
			// Sizing happens before adding so the toolbar lays the component out at the forced
			// height.
			setComponentSize( toolBar, component );
			toolBar.add( component );
			if( toolbarComponent instanceof SwingToolbarActionDelegate )
			{
				SwingToolbarActionDelegate actionDelegate = ( SwingToolbarActionDelegate )toolbarComponent;
				actions.add( actionDelegate );
			}
		}
		// Runs after all components are added and only once per group id.
		modifyDisabledIcons( componentGroup );
	}

	// The global toolbar group is licensed through the functional module
	private String getLicensedModuleId( String toolbarId, ReadyApiModule module )
	{
		return "ReadyApiGlobalToolBarActionGroup".equals( toolbarId ) ? ModuleType.SOAPUI_NG.getId() : module.getId();
	}

	private void modifyDisabledIcons( ToolbarComponentGroup group )
	{
		if( toolbarGroupsWithModifiedIcons.contains( group.getToolbarGroupId() ) )
		{
			return;
		}
		for( ToolbarItem toolbarComponent : group.getToolbarItems() )
		{
			if( toolbarComponent.getComponent() instanceof JButton )
			{
				JButton button = ( JButton )toolbarComponent.getComponent();
				Icon disabledIcon = button.getDisabledIcon();
				// Only ImageIcon disabled icons can be brightened; other icon types are left as
				// they are.
				if( disabledIcon == null || !( disabledIcon instanceof ImageIcon ) )
				{
					continue;
				}
				ImageIcon imageDisabledIcon = ( ImageIcon )disabledIcon;
				Image image = imageDisabledIcon.getImage();
				// Replaces the disabled icon with a copy whose luminosity is scaled by 1.3.
				button.setDisabledIcon( new ImageIcon( UISupport.modifyImageLuminosity( image, 1.3 ) ) );
			}
		}
		toolbarGroupsWithModifiedIcons.add( group.getToolbarGroupId() );
	}

	private void setComponentSize( final JXToolBar toolBar, JComponent component )
	{
		// The toolbar is not laid out yet, so this is the 35 set in createJXToolbar. For example,
		// a button preferring 60x24 is fixed at 60x35.
		final int toolbarHeight = toolBar.getHeight();
		Dimension dimension = new Dimension( ( int )component.getPreferredSize().getWidth(), toolbarHeight );
		component.setPreferredSize( dimension );
		component.setMaximumSize( dimension );
		component.setMinimumSize( dimension );
	}

	private JXToolBar createJXToolbar()
	{
		// Fills plain white without calling super, so the look-and-feel background is never
		// painted.
		JXToolBar toolBar = new JXToolBar()
		{
			@Override
			protected void paintComponent( Graphics g )
			{
				g.setColor( Color.WHITE );
				g.fillRect( 0, 0, getWidth(), getHeight() );
			}
		};
		// Gives a definite height before layout, which setComponentSize relies on.
		toolBar.setSize( 500, 35 );
		toolBar.setFloatable( false );
		toolBar.setRollover( true );
		// JGoodies Looks header style applied to both toolbar edges.
		toolBar.putClientProperty( Options.HEADER_STYLE_KEY, HeaderStyle.BOTH );
		return toolBar;
	}

}
