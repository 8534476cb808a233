package com.welvitro.ready.license.util;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.stream.Stream;

/**
 * A helper class for checking whether the application is running in Docker.
 * The class checks for the presence of the "docker" keyword in the /proc/1/cgroup file.
 */
public class LicenseDockerChecker {

    /**
     * Null means not checked yet. Once set, the result is reused for the life of the JVM.
     * Concurrent first calls may each read the file, but they store the same answer.
     */
    private static volatile Boolean dockerEnvironment = null;

    /**
     * Checks whether the application is running in a Docker environment.
     *
     * @return true if running in Docker, false otherwise.
     */
    public static Boolean isDockerEnvironment() {
        if (dockerEnvironment != null) {
            return dockerEnvironment;
        }
        try (Stream<String> lines = Files.lines(Paths.get("/proc/1/cgroup"))) {
            dockerEnvironment = lines.anyMatch(line -> line.contains("docker"));
        } catch (IOException e) {
            // An unreadable or absent file, as on non-Linux hosts, counts as not Docker.
            dockerEnvironment = false;
        }
        return dockerEnvironment;
    }
}
