// Stand-in for the functional-test platform's tutorial launcher (no part holds the platform).
package com.eviware.soapui.support.onboarding;

public class OnBoarding {
    public static final String MAIN_TUTORIAL = "main";
    public static final String LOAD_TUTORIAL = "load";
    private static volatile String runningTutorial;

    public static void runTutorial(String tutorial) {
        runningTutorial = tutorial;
    }

    public static boolean isTutorialMode() {
        return runningTutorial != null;
    }
}
