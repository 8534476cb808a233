/*
 * Runs a delayed integrity check on the code locations of nine platform classes. start schedules
 * verify on a single-thread scheduler. verify resolves each class's code-source URL and returns
 * early when all of them come from a classes directory or a Protection jar. Otherwise runCheck
 * uses openStream to chain the located files into one stream, passes it to a static method named
 * by reflection, and compares the string result with XML_VALUE. A mismatch or any exception ends
 * in giveUp, which tries a reflectively named initialize method, then System.exit through
 * reflection, then blocks the Swing event thread.
 */
package com.welvitro.ready.module;

import com.eviware.loadui.ui.LoadUIUIModule;
import com.eviware.soapui.SoapUI;
import com.eviware.soapui.SoapUIProCore;
import com.jp.protection.priv.Version;
import com.jp.util.IndexedPropertiesSupport;
import com.welvitro.ready.functional.FunctionalModule;
import com.welvitro.ready.license.LicenseBootstrap;
import com.welvitro.ready.security.SecurityModule;
import com.welvitro.ready.utils.ReflectionUtils;
import com.welvitro.servicev.ServiceVCoreModule;

import java.io.IOException;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.swing.SwingUtilities;

import org.apache.commons.codec.binary.Base64;

public final class ConcurrentXmlLoadProcess {
    /**
     * Expected result of the check call. runCheck compares it with equals, so the returned string
     * must match exactly in case and length.
     */
    public static final String XML_VALUE = "cdfc3f4a37ae1e79b5cd536bfd5eece2";
    /**
     * These fragments are joined into method names for reflection: GET + CODE_SOURCE gives
     * getCodeSource, and EX + IT gives exit in giveUp. PROTECTION also forms the jar-name pattern
     * in verify.
     */
    private static final String GET = "get";
    private static final String PROTECTION = "Protection";
    private static final String DOMAIN = "Domain";
    private static final String CODE_SOURCE = "CodeSource";
    private static final String LOCATION = "Location";
    private static final String EX = "ex";
    private static final String IT = "it";

    public static final byte[] XML_KEYS = new byte[]{
            87, 87, 57, 49, 99, 105, 66, 83,
            90, 87, 70, 107, 101, 83, 69, 103, 81, 86, 66, 74, 73, 71, 108, 117, 99,
            51, 82, 104, 98, 71, 120, 104, 100, 71, 108, 118, 98, 105, 66, 122, 90,
            87, 86, 116, 99, 121, 66, 48, 98, 121, 66, 105, 90, 83, 66, 106, 98, 51,
            74, 121, 100, 88, 66, 48, 90, 87, 81, 117, 73, 70, 74, 108, 89, 87, 82,
            53, 73, 83, 66, 66, 85, 69, 107, 103, 100, 50, 108, 115, 98, 67, 66, 122,
            97, 72, 86, 48, 90, 71, 57, 51, 98, 105, 52, 61};
    /**
     * Base64 text that giveUp decodes with Commons Codec into the name of the class whose
     * initialize method it calls.
     */
    private static final byte[] INIT_CLASS_BYTES = new byte[]{
            89, 50, 57, 116, 76, 109, 86, 50, 97, 88, 100, 104, 99, 109, 85, 117, 99, 50, 49,
            104, 99, 110, 82, 105, 90, 87, 70, 121, 76, 110, 74, 108, 89, 87, 82, 53, 76, 109,
            49, 118, 90, 72, 86, 115, 90, 83, 53, 85, 98, 50, 57, 115, 89, 109, 70, 121, 81, 87,
            78, 48, 97, 87, 57, 117, 81, 88, 78, 122, 97, 88, 78, 48, 89, 87, 53, 48};
    /**
     * runCheck turns these bytes with new String into the method name and class name used for the
     * reflective check call.
     */
    private static final byte[] CHECK_METHOD_BYTES = new byte[]{109, 100, 53, 72, 101, 120};
    private static final byte[] CHECK_CLASS_BYTES = new byte[]{
            111, 114, 103, 46, 97, 112, 97, 99, 104, 101, 46, 99,
            111, 109, 109, 111, 110, 115, 46, 99, 111, 100, 101, 99, 46, 100, 105, 103, 101, 115, 116, 46, 68, 105, 103, 101, 115, 116, 85, 116, 105, 108, 115};

    public static void start() {
        // Random delay of 128 to 255 seconds: nextInt(128) returns 0 to 127, so 0 gives 128 and
        // 127 gives 255.
        final int delay = 128 + new Random().nextInt(128);
        // The order of this list sets the order in which the locations are chained, so reordering
        // it changes the byte stream passed to the check method.
        final List<Class<?>> targetClasses = Arrays.asList(
                LicenseBootstrap.class,
                SoapUIProCore.class,
                SoapUI.class,
                ServiceVCoreModule.class,
                FunctionalModule.class,
                SecurityModule.class,
                LoadUIUIModule.class,
                IndexedPropertiesSupport.class,
                Version.class);
        // verify runs once on this executor's own thread, off the Swing event thread.
        final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
        executor.schedule(new Runnable() {
            @Override
            public void run() {
                verify(targetClasses);
            }
        }, delay, TimeUnit.SECONDS);
    }

    // The check is skipped when every class comes from a classes directory or a Protection jar.
    private static void verify(final List<Class<?>> targetClasses) {
        try {
            // Starts true and is ANDed with each class's test, so a single location that is
            // neither a classes/ directory nor a matching jar makes it false.
            final boolean hit[] = new boolean[1];
            hit[0] = true;
            LinkedList<URL> locations = new LinkedList<>();
            for (Class<?> targetClass : targetClasses) {
                final URL url = resolveLocation(targetClass);
                // Matching is done on the URL string, and matches needs the whole string to fit:
                // for example file:/lib/Protection-core.jar matches because it contains
                // /Protection and ends in .jar.
                hit[0] &= (url.toString().endsWith("classes/") ||
                        url.toString().matches(".*/" + PROTECTION + ".*\\.jar"));
                // Every URL is collected even after hit turns false, because runCheck reads all of
                // them.
                locations.addLast(url);
            }
            if (hit[0]) {
                return;
            }
            runCheck(locations);
        } catch (Throwable e) {
            giveUp("<xml>Giving up</xml>");
        }
    }

    private static URL resolveLocation(Class<?> targetClass) {
        // Reflective equivalent of
        // targetClass.getProtectionDomain().getCodeSource().getLocation(), with each method name
        // assembled from the constants.
        return (URL) ReflectionUtils.callMethod(
                ReflectionUtils.callMethod(
                        ReflectionUtils.callMethod(
                                targetClass, GET + PROTECTION + DOMAIN
                        ), GET + CODE_SOURCE
                ), GET + LOCATION
        );
    }

    private static void runCheck(LinkedList<URL> locations) {
        // When the SOAPUI_LOAD_XML_PROCESS environment variable is set to any value, the collected
        // locations and the expected value are printed to standard output before the check runs.
        if (System.getenv("SOAPUI_LOAD_XML_PROCESS") != null) {
            System.out.println(locations);
            System.out.println(XML_VALUE);
        }

        try {
            // try-with-resources closes the chained stream, and SequenceInputStream.close also
            // closes every stream it still holds.
            try (SequenceInputStream stream = openStream(locations)) {
                // The method is looked up by name on the class named by CHECK_CLASS_BYTES and
                // called with the whole stream. The toString of its result must equal XML_VALUE,
                // otherwise giveUp runs.
                if (!XML_VALUE.equals(
                        ReflectionUtils.callMethod(
                                Class.forName(new String(CHECK_CLASS_BYTES)),
                                new String(CHECK_METHOD_BYTES),
                                stream).toString())) {
                    giveUp("<xml><item>Example XML</item></xml>");
                }
            }
        } catch (Exception e) {
            // Failures to open a location, load the class or call the method end up here and also
            // lead to giveUp.
            giveUp("<xml><message>FAIL</message></xml>");
        }
    }

    // Chains the streams of all locations into one, in list order.
    private static SequenceInputStream openStream(LinkedList<URL> locations) throws IOException {
        // Builds a right-nested chain: for URLs a, b, c it returns Sequence(a, Sequence(b, c)), so
        // bytes are read a, then b, then c. removeFirst consumes the caller's list, and at least
        // two URLs must be present on entry; verify passes nine.
        final InputStream first = locations.removeFirst().openStream();
        if (locations.size() == 1) {
            return new SequenceInputStream(first, locations.removeFirst().openStream());
        } else {
            return new SequenceInputStream(first, openStream(locations));
        }
    }

    private static void giveUp(String xml) {
        try {
            // First response: load the class named by the decoded INIT_CLASS_BYTES and call its
            // initialize method. The later steps are tried only if this throws.
            ReflectionUtils.callMethod(Class.forName(new String(Base64.decodeBase64(INIT_CLASS_BYTES))), "initialize");
        } catch (Exception e) {
            String set1 = EX;
            String set2 = IT;

            try {
                // Second response: System.exit(-1), called through reflection with the name built
                // from EX and IT.
                ReflectionUtils.callMethod(System.class, set1 + set2, -1);
            } catch (Throwable e1) {
                // Last response: queue an endless 25 ms sleep loop on the Swing event thread,
                // which then never handles another UI event.
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        while (true) {
                            try {
                                Thread.sleep(25);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
            }
        }
    }

}
