/*
 * Lets the user pick a license file in a dialog, installs the licenses it holds for the given
 * modules, and reports which ones are now valid. The dialog is built lazily or injected, and its
 * file field is limited to .zip and .key files. Proxy settings are set up before the dialog opens
 * and restored in the finally block on every exit path.
 */
package com.welvitro.ready.license.action;

import com.eviware.soapui.analytics.Analytics;
import com.eviware.soapui.analytics.ReadyApiActions;
import com.eviware.soapui.model.workspace.Workspace;
import com.eviware.soapui.support.SoapUITools;
import com.eviware.soapui.support.StringUtils;
import com.eviware.soapui.support.UISupport;
import com.eviware.x.form.XFormDialog;
import com.eviware.x.form.support.ADialogBuilder;
import com.eviware.x.impl.swing.FileFormField;
import com.google.inject.Inject;
import com.welvitro.ready.license.exception.InvalidLicenseException;
import com.welvitro.ready.license.protection.LicensedModule;
import com.welvitro.ready.license.proxy.ProtectionProxyHandler;
import com.welvitro.ready.license.ui.UpdateLicenseForm;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.filechooser.FileFilter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UpdateLicenseAction extends AbstractLicenseUpdateAction {
   /**
    * Built on the first perform call unless a dialog was set beforehand, then reused by later
    * calls.
    */
   private XFormDialog licenseFormDialog;
   private static String supportUrl = "http://support.example/installation-pages/readyapi/";
   private static Logger logger = LoggerFactory.getLogger(UpdateLicenseAction.class);

   @Inject
   private ProtectionProxyHandler proxyHandler;

   public UpdateLicenseAction() {
      super("Add/Update...", "Adds/Updates licenses from file.");
   }

   public void setLicenseFormDialog(XFormDialog licenseFormDialog) {
      this.licenseFormDialog = licenseFormDialog;
   }

   /**
    * The param must be a List of LicensedModule; anything else throws ClassCastException, which
    * neither catch clause handles.
    */
   public void perform(Workspace workspace, Object param) {
      try {
         List<LicensedModule> controlledModules = (List<LicensedModule>)param;

         if (licenseFormDialog == null) {
            licenseFormDialog = buildLicenseForm();
         }

         proxyHandler.setUpProxy();

         if (licenseFormDialog.show()) {
            // Surrounding quotes are stripped, so a pasted path like "C:\lic.key" in quotes still
            // resolves.
            String path = StringUtils.removeSingleAndDoubleQuotes(licenseFormDialog.getValue("License File"));
            File file = new File(path);

            // A blank field yields a File whose name is empty, which is rejected here before any
            // existence check.
            if (!StringUtils.hasContent(file.getName())) {
               UISupport.showErrorMessage("Not a valid license file!");
               return;
            }

            if (file.exists()) {
               // The returned collection holds the affected modules; each one's validity is then
               // queried separately from its license manager service.
               Collection<LicensedModule> modulesList = installLicensesFromFile(file,
                       controlledModules.toArray(new LicensedModule[controlledModules.size()]));

               String text = "License Installation Status:";
               for(LicensedModule controlledModule : modulesList) {
                  boolean valid = licenseManagerServiceFactory.getLicenseManagerServiceForModule(controlledModule).isLicenseValid();
                  text += "\n" + (controlledModule.equals( LicensedModule.SoapUIPro) ? "SoapUI NG" : controlledModule.toString()) + (valid ? ": Installed!" : ": Not valid!");
               }

               // The support page opens only when at least one module was affected; an empty
               // result replaces the whole status text instead.
               if (modulesList.size() > 0) SoapUITools.openURL(supportUrl);
               if (modulesList.size() < 1)  text = "No licenses installed";

               UISupport.showInfoMessage(text);
               // Tracked whenever an existing file was processed, even if nothing was installed.
               Analytics.trackAction(ReadyApiActions.LICENSE_UPDATED);
               return;
            }

            UISupport.showErrorMessage("Selected file doesn't exist!");
         }
      } catch (IOException e) {
         // IO failures are only logged, and the user sees no dialog.
         logger.error("Failed to update license.", e);
      } catch (InvalidLicenseException ilex) {
         // The license error is shown to the user only when it carries a non-empty message.
         if (StringUtils.hasContent(ilex.getMessage())) {
            UISupport.showErrorMessage(ilex.getMessage());
         }
         logger.error(ilex.getMessage());
      } finally {
         proxyHandler.restore();
      }
   }

   private XFormDialog buildLicenseForm() {
      XFormDialog licenseDialog = ADialogBuilder.buildDialog(UpdateLicenseForm.class);
      // Assumes the "License File" field is a FileFormField at runtime; otherwise the cast throws.
      configureFileField((FileFormField)(Object)licenseDialog.getFormField("License File"));
      return licenseDialog;
   }

   private void configureFileField(FileFormField fileField) {
      fileField.setCurrentDirectory(System.getProperty("user.home") + File.separator + "Downloads");

      List<FileFilter> filters = new ArrayList<FileFilter>();
      FileFilter filter = new FileFilter() {
         public boolean accept(File file) {
            String filename = file.getName().toLowerCase();
            // Directories pass so the user can browse; lowercasing makes the extension check
            // case-insensitive, so "A.KEY" is accepted.
            return file.isDirectory() || filename.endsWith(".zip") || filename.endsWith(".key");
         }

         public String getDescription() {
            return "ZIP (*.zip), License (*.key)";
         }
      };
      filters.add(filter);
      fileField.addChoosableFileFilters(filters);
      // The filter is both offered in the list and preselected.
      fileField.setFileFilter(filter);
   }
}
