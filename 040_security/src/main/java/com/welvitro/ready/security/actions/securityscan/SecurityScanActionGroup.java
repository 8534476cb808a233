/*
 * Declares the context-menu group for a single security scan. It holds enable, disable and
 * clone-parameters entries, then a separator, then remove bound to the Delete key, and its default
 * action opens the desktop panel. The constructor passes the group's id and name to the base
 * group.
 */
package com.welvitro.ready.security.actions.securityscan;

import com.eviware.soapui.model.security.SecurityScan;
import com.eviware.soapui.plugins.ActionGroup;
import com.eviware.soapui.plugins.ActionMapping;
import com.eviware.soapui.support.action.support.DefaultSoapUIActionGroup;

@ActionGroup( defaultAction = "ShowSecurityTestDesktopPanelAction", actions = {
		@ActionMapping( actionClass = EnableSecurityScanAction.class, iconPath = "" ),
		@ActionMapping( actionClass = DisableSecurityScanAction.class, iconPath = "" ),
		@ActionMapping( actionClass = CloneParametersAction.class, iconPath = "/clone_parameters.png" ),
		@ActionMapping( type = ActionMapping.Type.SEPARATOR ),
		@ActionMapping( actionClass = RemoveSecurityScanAction.class, iconPath = "/delete.svg", keyStroke = "DELETE" )
} )
public class SecurityScanActionGroup extends DefaultSoapUIActionGroup<SecurityScan>
{
	public SecurityScanActionGroup()
	{
		super( "SecurityModuleSecurityScanActions", "SecurityScanGroup" );
	}
}
