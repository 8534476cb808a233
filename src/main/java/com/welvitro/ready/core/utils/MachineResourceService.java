package com.welvitro.ready.core.utils;

import com.google.inject.Singleton;
import com.welvitro.ready.core.ReadyApiPaths;

import java.io.IOException;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;
import java.nio.file.StandardOpenOption;
import java.util.HashMap;
import java.util.Map;

/**
 * Resources that one program instance on this machine holds: named locks in the data dir.
 */
@Singleton
public class MachineResourceService {
    private final Map<String, FileLock> locks = new HashMap<>();

    /**
     * Takes the lock file "NAME.lock" in the data dir and holds it until the program ends.
     *
     * @throws OverlappingFileLockException when another instance holds it already
     */
    public synchronized void tryAcquireLock(String name) throws IOException {
        FileChannel channel = FileChannel.open(ReadyApiPaths.relativeToReadyApiDataDir(name + ".lock"),
                StandardOpenOption.CREATE, StandardOpenOption.WRITE);
        FileLock lock;
        try {
            lock = channel.tryLock();
        } catch (OverlappingFileLockException e) {
            channel.close();
            throw e;
        }
        if (lock == null) {
            channel.close();
            throw new OverlappingFileLockException();
        }
        locks.put(name, lock);
    }
}
