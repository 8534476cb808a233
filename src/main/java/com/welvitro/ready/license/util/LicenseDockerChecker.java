/*
 * Decides once whether the process runs inside a container by scanning /proc/1/cgroup, then
 * /proc/self/mountinfo, for marker text; the answer is cached in a static field and returned on
 * later calls.
 */
package com.welvitro.ready.license.util;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.stream.Stream;

public class LicenseDockerChecker {
    /**
     * Null means not yet checked; volatile makes a stored answer visible to other threads.
     */
    private static volatile Boolean isDockerEnv = null;

    public static Boolean isDockerEnvironment() {
        if (isDockerEnv != null) {
            return isDockerEnv;
        }
        //try first check
        try (Stream<String> lines = Files.lines(Paths.get("/proc/1/cgroup"))) {
            isDockerEnv = lines.anyMatch(line -> line.contains("docker"));
        } catch (IOException e) {
            // An unreadable file, as on hosts without /proc, counts as no match.
            isDockerEnv = false;
        }
        //try second check if first check did not detect docker
        if (!isDockerEnv) {
            try (Stream<String> lines = Files.lines(Paths.get("/proc/self/mountinfo"))) {
                isDockerEnv = lines.anyMatch(line -> line.contains("/docker/containers/"));
            } catch (IOException e) {
                isDockerEnv = false;
            }
        }
        return isDockerEnv;
    }
}
