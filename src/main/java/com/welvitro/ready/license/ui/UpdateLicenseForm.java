/*
 * Declares the Add/Update license dialog through form annotations: a file chooser for the license,
 * an info label and a link label. Each constant repeats the name given in its own field
 * annotation.
 */
package com.welvitro.ready.license.ui;

import com.eviware.x.form.support.AField;
import com.eviware.x.form.support.AForm;

@AForm(
   description = "Enter Ready! API license data as obtained at purchase",
   name = "Add/Update Ready! API License",
   icon = "/applications-system.png" )
public interface UpdateLicenseForm
{
	@AField(
			description="The license file",
			name="License File",
			type=AField.AFieldType.FILE )
	public final static String LICENSE_FILE = "License File";
	
	@AField(
			description = "You can select a single license key or a licenses.zip file",
			name = "###You can select a single license key or a licenses.zip file",
			type = AField.AFieldType.LABEL )
	public final static String LICENSE_INFO_LABEL = "###You can select a single license key or a licenses.zip file";
	
	/**
	 * The url attribute gives the target opened through this LABEL_LINK field.
	 */
	@AField(
			description="Add/Update an existing license",
			name="###Add/Update an existing license",
			url = "http://licensing.example/licenses/install/fixed/new",
			type=AField.AFieldType.LABEL_LINK )
	public final static String ADD_UPDATE_LICENSE_LINK = "###Add/Update an existing license";
}
