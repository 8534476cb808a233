/*
 * Sends a SoapUI test case to LoadUI Pro over a Cajo connection. perform starts a named background
 * thread running TestCaseRunner and returns at once. The runner force-saves the project, then
 * checks for a Cajo connection. If none answers, it asks whether to launch LoadUI Pro. It then
 * polls until the connection works, sends the project path and the suite and case names, and
 * brings LoadUI Pro to the front.
 */
package com.welvitro.ready.functional.actions.testcase;

import com.eviware.soapui.SoapUI;
import com.eviware.soapui.impl.wsdl.testcase.WsdlTestCase;
import com.eviware.soapui.integration.impl.CajoClient;
import com.eviware.soapui.integration.loadui.ContextMapping;
import com.eviware.soapui.integration.loadui.IntegrationUtils;
import com.eviware.soapui.integration.loadui.LoadUIStarter;
import com.eviware.soapui.integration.loadui.actions.LaunchLoadUIAction;
import com.eviware.soapui.plugins.ActionConfiguration;
import com.eviware.soapui.support.UISupport;
import com.eviware.soapui.support.action.support.AbstractSoapUIAction;
import com.google.inject.Inject;

import java.io.IOException;
import java.util.HashMap;

@ActionConfiguration( targetType = WsdlTestCase.class )
public class RunTestCaseWithLoadUIAction extends AbstractSoapUIAction<WsdlTestCase> {
   public static final String SOAPUI_ACTION_ID = "RunTestCaseWithLoadUIAction";
   /**
    * Filled by Guice injection; used only when no connection answers and the user agrees to
    * launch.
    */
   @Inject
   private LaunchLoadUIAction launchLoadUIAction;

   public RunTestCaseWithLoadUIAction() {
      super("Run with LoadUI Pro", "Run selected TestCase with LoadUI Pro");
   }

   /**
    * The param argument is ignored.
    */
   public void perform(WsdlTestCase testCase, Object param) {
      Thread executeTestCaseInLoadUI = new Thread(new RunTestCaseWithLoadUIAction.TestCaseRunner(testCase), "TestCase_To_LoadUIPro_Export");
      executeTestCaseInLoadUI.start();
   }

   private final class TestCaseRunner implements Runnable {
      private final WsdlTestCase testCase;

      public TestCaseRunner(WsdlTestCase testCase) {
         this.testCase = testCase;
      }

      public void run() {
         // If the forced save does not succeed, the runner ends without contacting LoadUI Pro.
         if(IntegrationUtils.forceSaveProject(this.testCase.getTestSuite().getProject())) {
            if(!LoadUIStarter.testCajoConnection()) {
               if(!UISupport.confirm("For this action you have to launch LoadUI Pro. Launch it now?", "Launch LoadUI Pro")) {
                  return;
               }

               // The launch is not awaited here; the polling loop below waits for the connection
               // instead.
               RunTestCaseWithLoadUIAction.this.launchLoadUIAction.perform(null, null);
            }

            // Poll until LoadUI Pro accepts Cajo connections or the thread is interrupted
            while(true) {
               if(LoadUIStarter.testCajoConnection()) {
                  String soapUITestCase = this.testCase.getName();
                  String soapUITestSuite = this.testCase.getTestSuite().getName();
                  String soapUIProjectPath = this.testCase.getTestSuite().getProject().getPath();

                  // Each outcome of the export ends the thread. An IOException is only printed,
                  // and any other exception is logged.
                  try {
                     ContextMapping contextMapping = new ContextMapping(soapUIProjectPath, soapUITestSuite, soapUITestCase);
                     HashMap<String, Object> context = contextMapping.fillTestCaseContext();
                     CajoClient.getInstance().invoke("exportSoapUILoadTestToLoadUI", context);
                     IntegrationUtils.bringLoadUIToFront();
                     return;
                  } catch (IOException e) {
                     e.printStackTrace();
                     return;
                  } catch (Exception e) {
                     SoapUI.log.error("Error while invoking cajo server in loadui pro ", e);
                     return;
                  }
               }

               // There is no time limit, so if LoadUI Pro never accepts a connection, the loop
               // runs until the thread is interrupted.
               try {
                  Thread.sleep(100L);
               } catch (InterruptedException e) {
                  e.printStackTrace();
                  return;
               }

               // Thread.interrupted also clears the thread's interrupt flag.
               if(Thread.interrupted()) {
                  return;
               }
            }
         }
      }
   }
}
