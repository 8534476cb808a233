/*
 * Resolves the local hostname in three tiers: the native machine name, then the name from
 * InetAddress.getLocalHost, then a default given by the caller. Each lookup signals failure by
 * throwing. getHostname catches any exception from one tier before trying the next, so lookup
 * exceptions never escape it.
 */
package com.welvitro.ready.license.slm.tokens.client;

import com.sun.jna.Library;
import com.sun.jna.Native;
import com.sun.jna.Platform;
import com.sun.jna.platform.win32.Kernel32Util;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Scanner;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Utility to get hostname.
 */
public class HostnameUtil {
    private static final Logger LOGGER = LoggerFactory.getLogger(HostnameUtil.class);

    private static final String GETHOSTNAME_FAILED = "C library call to gethostname failed";
    private static final String FETCH_HOSTNAME_FAILED = "Fetch hostname failed";
    private static final String EVERYTHING_FAILED = "Hostname can not be resolved: {}";

    private interface LibC extends Library {
        /**
         * The library is bound when the interface is first used; after a failed load, later uses
         * surface as NoClassDefFoundError, which getMachineName also catches.
         */
        LibC INSTANCE = Native.loadLibrary("c", LibC.class); // may throw UnsatisfiedLinkError or NoClassDefFoundError

        int gethostname(byte[] hostname, int size);
    }

    //
    // Public
    //

    public static String getHostname() {
        // Uses an empty string as the value returned when every lookup fails.
        return getHostname("");
    }

    public static String getHostname(String defValue) {
        try {
            return getMachineName();
        } catch (Exception e) {
            LOGGER.warn(FETCH_HOSTNAME_FAILED, e);
            try {
                return getInetAddressHostName();
            } catch (Exception ee) {
                LOGGER.error(EVERYTHING_FAILED, ee.getMessage());
                return defValue;
            }
        }
    }

    //
    // Private
    //

    private static String getMachineName() {
        if (Platform.isWindows()) {
            return Kernel32Util.getComputerName();
        }

        byte[] response = new byte[4097];

        try {
            int err = LibC.INSTANCE.gethostname(response, response.length);
            // A nonzero return from gethostname is treated as failure and thrown as
            // HostnameException, which sends getHostname on to the InetAddress tier.
            if (err != 0) {
                fail(GETHOSTNAME_FAILED);
            }
        } catch (UnsatisfiedLinkError | NoClassDefFoundError e) {
            if (Platform.isMac()) {
                // fall back to the hostname command when the C library can't be used
                return execReadToString("hostname");
            }
            // Systems other than macOS that lack a usable C library fail here, which also moves
            // getHostname to the InetAddress tier.
            fail(GETHOSTNAME_FAILED);
        }

        // Native.toString reads the buffer only up to its first zero byte, so the unused tail is
        // dropped.
        return Native.toString(response);
    }

    private static String getInetAddressHostName() {
        try {
            InetAddress localAddr = InetAddress.getLocalHost();
            return localAddr.getHostName();
        } catch (UnknownHostException e) {
            throw new HostnameException(e);
        }
    }

    private static String execReadToString(String execCommand) {
        // The \A delimiter makes next() return the whole output in one piece, and chomp drops one
        // trailing line break, so "host1\n" gives "host1".
        try (var s = new Scanner(Runtime.getRuntime().exec(execCommand).getInputStream()).useDelimiter("\\A")) {
            if (!s.hasNext()) {
                fail(FETCH_HOSTNAME_FAILED);
            }
            return StringUtils.chomp(s.next());
        } catch (Exception e) {
            // Any failure, including empty output, is rethrown as IllegalStateException, which
            // getHostname still catches.
            throw new IllegalStateException(FETCH_HOSTNAME_FAILED, e);
        }
    }

    private static void fail(String msg) {
        throw new HostnameException(msg);
    }
}
