package com.welvitro.ready.testserver.resource;

import com.welvitro.ready.core.ReadyApiPaths;
import com.welvitro.ready.smartest.GuiceResourceProvider;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Keeps track of executions using a standard binary file using java.io facilities.
 * <p/>
 * Tracks daily execution quota by keeping track of the number of used executions and timestamp of last change.
 * The quota is reset once the next day arrives.
 */
public class FileTimestampsProvider implements TimestampsProvider {
    public static final String TIME_STAMPS_FILE_NAME = "server.dat";
    /**
     * The file holds one int count then one long timestamp: 4 + 8 = 12 bytes.
     */
    public static final int EXPECTED_EXECUTIONS_FILE_SIZE = Integer.BYTES + Long.BYTES;
    /**
     * Count at which dailyQuotaExceeded turns true.
     */
    private final int dailyExecutionsQuota;

    private final TimeService timeService;
    private File timestampsFile;
    private ChecksumProvider checksumProvider;

    private Logger logger = LoggerFactory.getLogger(FileTimestampsProvider.class);

    public FileTimestampsProvider() {
        this(ReadyApiPaths.relativeToReadyApiDataDir(TIME_STAMPS_FILE_NAME).toFile(), new SystemTickTimeService(),
                new DefaultChecksumProvider(),
                GuiceResourceProvider.getUserLimits().getDailyExecutionsQuota());
    }

    public FileTimestampsProvider(int dailyExecutionsQuota) {
        this(ReadyApiPaths.relativeToReadyApiDataDir(TIME_STAMPS_FILE_NAME).toFile(), new SystemTickTimeService(),
                new DefaultChecksumProvider(), dailyExecutionsQuota);
    }

    @SuppressWarnings("WeakerAccess") // default constructor is public, entire class too
    FileTimestampsProvider(File timestampsFile, TimeService timeService, ChecksumProvider checksumProvider,
                           int dailyExecutionsQuota) {
        this.timestampsFile = timestampsFile;
        this.timeService = timeService;
        this.checksumProvider = checksumProvider;
        this.dailyExecutionsQuota = dailyExecutionsQuota;
    }

    /**
     * Reads the saved executions.
     * Executions are reset to zero if current time is from the next day.
     * Creates a new timestamp file if needed.
     *
     * @return number of executions as read from the file or default one.
     * @throws IOException if the timestamp could not be read
     */
    @Override
    public synchronized int readExecutionsCount() throws IOException {
        // A missing file is created empty. While no checksum has been saved, an empty file reads
        // as zero executions.
        if (!timestampsFile.exists() && !timestampsFile.createNewFile()) throw new IOException("Cannot create a file");
        ExecutionsAndTimestamp timestamp;

        // If the file's CRC differs from the saved one, the day counts as fully used: executions
        // are set to the quota and written back.
        if (checksumMatches()) {
            timestamp = refreshTimestamp(readTimestamps());
        } else {
            timestamp = newDailyTimestamp();
            writeTimestamps(timestamp);
        }

        return timestamp.getExecutions();
    }

    /**
     * Writes the current time to file and increments the number of tracked test runs
     *
     * @throws IOException if the new timestamp could not be written
     */
    @Override
    public synchronized void writeNewTimestamp() throws IOException {
        ExecutionsAndTimestamp timestamp;
        long currentTime = timeService.getCurrentTime();

        // On the same day the count goes up by one and the timestamp moves to now. A mismatched
        // checksum writes a quota-full record instead of incrementing.
        if (checksumMatches()) {
            timestamp = refreshTimestamp(readTimestamps());
            timestamp.setExecutions(timestamp.getExecutions() + 1);
            timestamp.setTimestamp(currentTime);
        } else {
            timestamp = newDailyTimestamp();
        }

        writeTimestamps(timestamp);
    }

    /**
     * Checks the server state on file to determine if daily quota is exceeded
     *
     * @return true if today's quota is exceeded
     * @throws IOException if the executions number could not be read
     */
    @Override
    public synchronized boolean dailyQuotaExceeded() throws IOException {
        // Inclusive. With a quota of 10, the tenth recorded execution already blocks the next one.
        return readExecutionsCount() >= dailyExecutionsQuota;
    }

    /**
     * Reads the contents of the timestamps file.
     * If the file size is wrong - resets the timestamp to default values
     *
     * @return previously saved or default values of timestamp
     * @throws IOException if the file could not be read
     */
    private ExecutionsAndTimestamp readTimestamps() throws IOException {
        // available() is taken as the file length. Any length other than 12 bytes gives zero
        // executions at the current time, and that result is not written here.
        try (DataInputStream dis = new DataInputStream(new FileInputStream(timestampsFile))) {
            int readExecutions;
            long readTimestamp;

            //check for invalid file
            if (dis.available() != EXPECTED_EXECUTIONS_FILE_SIZE)
                return resetTimestamp();

            readExecutions = dis.readInt();
            readTimestamp = dis.readLong();

            return new ExecutionsAndTimestamp(readExecutions, readTimestamp);
        } catch (IOException ex) {
            logger.error("Error reading from a file: ", ex);
            throw ex;
        }
    }

    private void writeTimestamps(ExecutionsAndTimestamp timestamp) throws IOException {
        try (DataOutputStream dos = new DataOutputStream(new FileOutputStream(timestampsFile))) {
            dos.writeInt(timestamp.getExecutions());
            dos.writeLong(timestamp.getTimestamp());
            dos.flush();
            // The CRC is taken after flush, so it covers both fields. Any write to the file
            // outside this method makes the next checksum check fail.
            checksumProvider.saveChecksum(FileUtils.checksumCRC32(timestampsFile));
        } catch (IOException ex) {
            logger.error("Error writing to a file: ", ex);
            throw ex;
        }
    }

    /**
     * Useful for detecting stale server state.
     *
     * @return true if the saved timestamp is fine or it never was saved; false otherwise
     * @throws IOException if the checksum could not be calculated
     */
    private boolean checksumMatches() throws IOException {
        // DEFAULT_CHECKSUM means nothing was ever saved, so any file contents are accepted.
        return (checksumProvider.getChecksum() == FileUtils.checksumCRC32(timestampsFile))
                || checksumProvider.getChecksum() == ChecksumProvider.DEFAULT_CHECKSUM;
    }

    private ExecutionsAndTimestamp refreshTimestamp(ExecutionsAndTimestamp timestamp) throws IOException {
        Calendar currentTime = toCalendar(timeService.getCurrentTime());
        Calendar lastTimestamp = toCalendar(timestamp.getTimestamp());

        // If the current day is earlier than the saved one, the clock moved back and the quota is
        // marked as used up.
        if (isBeforeDay(currentTime, lastTimestamp)) {
            timestamp = newDailyTimestamp();
            writeTimestamps(timestamp);
        } else if (isAfterDay(currentTime, lastTimestamp)) {
            String date = new SimpleDateFormat("MM/dd/yyyy").format(new Date(timestamp.getTimestamp()));
            logger.info(String.format("Last used daily quota: %d out of %d on %s",
                    timestamp.getExecutions(), dailyExecutionsQuota, date));
            timestamp = resetTimestamp();
            writeTimestamps(timestamp);
        }

        return timestamp;
    }

    /**
     * Uses the default time zone, so day boundaries fall at local midnight.
     */
    private Calendar toCalendar(long millis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date(millis));
        return calendar;
    }

    /**
     * Compares calendar days only, year first and then day of year. For example, 31 Dec of year N
     * is before 1 Jan of N+1 even though its day of year is larger.
     */
    private boolean isBeforeDay(Calendar testedTimestamp, Calendar timestampToCompare) {
        if (testedTimestamp.get(Calendar.YEAR) != timestampToCompare.get(Calendar.YEAR)) {
            return testedTimestamp.get(Calendar.YEAR) < timestampToCompare.get(Calendar.YEAR);
        }
        return testedTimestamp.get(Calendar.DAY_OF_YEAR) < timestampToCompare.get(Calendar.DAY_OF_YEAR);
    }

    private boolean isAfterDay(Calendar testedTimestamp, Calendar timestampToCompare) {
        if (testedTimestamp.get(Calendar.YEAR) != timestampToCompare.get(Calendar.YEAR)) {
            return testedTimestamp.get(Calendar.YEAR) > timestampToCompare.get(Calendar.YEAR);
        }
        return testedTimestamp.get(Calendar.DAY_OF_YEAR) > timestampToCompare.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * Executions equal to the quota, so today counts as exhausted.
     */
    private ExecutionsAndTimestamp newDailyTimestamp() {
        return new ExecutionsAndTimestamp(dailyExecutionsQuota, timeService.getCurrentTime());
    }

    /**
     * Zero executions at the current time.
     */
    private ExecutionsAndTimestamp resetTimestamp() {
        return new ExecutionsAndTimestamp(0, timeService.getCurrentTime());
    }
}
