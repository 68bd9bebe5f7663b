package com.obrorio.android.downloader;

import com.obrorio.android.internal.Utils;
import com.obrorio.android.logger.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;

/**
 * Wraps another HttpClient and spools each download into dir as "<escaped url>.partial", so a
 * broken transfer can resume later with a Range request. Callers get a stream over a local
 * ".completed" file, except when the server answers a range request with 200.
 */
public class HttpClientPartialSupported implements HttpClient {

    private HttpClient http;
    private PartialStorage storage;
    private boolean isAborted;
    private Logger logger = Logger.getRootLogger().createChildLogger(this);

    protected static final int TAIL_CHECK_LENGTH = 100;

    public HttpClientPartialSupported(HttpClient http, File dir) {
        this.http = http;
        storage = new PartialStorage(dir);
    }

    @Override
    public InputStream get(String url) throws DownloadAbortedException, IOException {
        logger.d("get");
        logger.v("url", url);

        // Expired files are removed before the lookup, so a stale partial is never resumed.
        storage.invalidatePartials();
        File file = storage.getPartial(url);
        if (file == null) {
            //no such partial, create one
            return initPartial(url);
        } else {
            //partial available, send to resume
            return resumePartial(file, url);
        }

    }

    @Override
    public synchronized void abort() {
        logger.d("abort");
        isAborted = true;
        http.abort();
    }

    @Override
    public int getResponseCode() {
        return http.getResponseCode();
    }

    /**
     * entry point, executes if there is no existing partial
     *
     * @param url http url
     * @return http stream
     * @throws HttpClient.DownloadAbortedException
     *
     * @throws IOException
     */
    private InputStream initPartial(String url) throws DownloadAbortedException, IOException {
        logger.d("initPartial");
        logger.v("url", url);

        File file = storage.createPartial(url);
        // resumePartial may have left a Range header on the shared client. Without removing it, a
        // fresh download would receive only the tail.
        http.removeRequestHeader("Range");
        return appendPartial(file, http.get(url));
    }

    /**
     * ask server if partial file is OK
     *
     * @param file file to be checked
     * @param url  http url
     * @return http stream response
     * @throws DownloadAbortedException if aborted by abort()
     * @throws IOException
     */
    private InputStream resumePartial(File file, String url) throws DownloadAbortedException, IOException {
        logger.d("resumePartial");
        logger.v("url", url);

        InputStream result = null;
        InputStream httpStream = null;
        InputStream fstream = null;

        long partialLength = file.length();
        logger.v("pl", partialLength);
        try {
            // The tail check needs at least TAIL_CHECK_LENGTH bytes. This also covers an empty
            // partial.
            if (partialLength < TAIL_CHECK_LENGTH) { //check partial size, if less than TAIL_CHECK_LENGTH, empty file fetch again
                file.delete(); //too small to check tail, partial file is invalid, remove
                return initPartial(url);
            }

            //attempt to download 100 last bytes from server to compare
            //if partials are not supported, code is 200, give result as is response
            //otherwise read next TAIL_CHECK_LENGTH bytes and compare with local partial
            http.addRequestHeader("Range", "bytes=" + (partialLength - TAIL_CHECK_LENGTH) + "-");
            httpStream = http.get(url);
            // The body is returned straight to the caller without being written to disk. The
            // existing partial file is left untouched.
            if (http.getResponseCode() == 200) { //partials not supported
                logger.d("partials not supported");

                result = httpStream;
                return httpStream;
            }

            byte[] headBuf = new byte[TAIL_CHECK_LENGTH];
            int readed = 0;
            int n;
            // These bytes are consumed from the server stream. The stream handed to appendPartial
            // therefore starts exactly at partialLength, and appending does not write the overlap
            // twice.
            while (readed < TAIL_CHECK_LENGTH && (n = httpStream.read(headBuf, readed, TAIL_CHECK_LENGTH - readed)) != -1) {
                readed += n;
            }
            if (readed < TAIL_CHECK_LENGTH) {
                logger.d("cannot read tail");
                // createPartial deletes and recreates the file, so the old partial is discarded
                // here too.
                return initPartial(url); //not enough data, cannot compare, fetch partial again
            }

            fstream = new FileInputStream(file);
            // After this skip the read covers the last TAIL_CHECK_LENGTH bytes of the partial. For
            // a 1000-byte partial those are bytes 900..999, the same span the Range request asked
            // the server for.
            fstream.skip(partialLength - TAIL_CHECK_LENGTH); //skip all partial except last TAIL_CHECK_LENGTH bytes
            byte[] tailBuf = new byte[TAIL_CHECK_LENGTH];
            readed = fstream.read(tailBuf);
            if (readed != TAIL_CHECK_LENGTH) { //cannot read tail from partial. Need to fetch file again
                logger.d("cannot read tail from partial");
                file.delete(); //invalidate partial
                return initPartial(url);
            }
            //check first, middle and last byte, if they are same
            if (headBuf[0] == tailBuf[0]
                    && headBuf[50] == tailBuf[50] && headBuf[99] == tailBuf[99]) {
                //tails matched, partial file is fine
                //result input stream is partial append old stream
                InputStream source = httpStream;
                // Clearing the local keeps the finally block from closing a stream that is now
                // owned by appendPartial.
                httpStream = null; //appendPartial closes the http stream itself
                result = appendPartial(file, source);
            } else {
                logger.d("tails doesn't match");
                file.delete(); //invalidate partial
                return initPartial(url);
            }
            return result;
        } finally {
            if (fstream != null) {
                Utils.safeClose(fstream);
            }
            // The stream is closed on every path except when it is handed back to the caller as
            // the result.
            if (httpStream != null && result != httpStream) { //need to close httpStream if it's not in result
                Utils.safeClose(httpStream);
            }
        }
    }


    /**
     * read partial from server stream and append its content to partial file, rename to completed
     *
     * @param file
     * @param stream
     * @return completed file stream
     * @throws DownloadAbortedException
     * @throws IOException
     */
    private InputStream appendPartial(File file, InputStream stream) throws DownloadAbortedException, IOException {
        logger.d("appendPartial");
        logger.v("partial", file.getAbsolutePath());
        boolean keepFiles = false;
        // Append mode writes a fresh download onto an empty file, and a resumed download after the
        // existing bytes.
        FileOutputStream fileOutputStream = new FileOutputStream(file, true);
        File completedFile = null;
        try {
            try {
                int readed;
                byte[] tmp = new byte[0xFFFF];
                while (true) {
                    try {
                        readed = stream.read(tmp);
                    } catch (IOException e) {
                        //connection broken, keep the partial to resume later
                        keepFiles = true;
                        // keepFiles is already true at this point, so a read failure leaves the
                        // partial on disk for a later resume. Write failures leave keepFiles
                        // false, and the partial is deleted.
                        throw new IOException(e);
                    }
                    if (readed == -1) {
                        break;
                    }
                    fileOutputStream.write(tmp, 0, readed);
                }
                //file download is complete, but need to rename
                completedFile = storage.createCompleted(file);
                file.renameTo(completedFile);
                logger.v("completed", completedFile.getAbsolutePath());
                // The completed file now belongs to the returned stream, which deletes it on
                // close. This flag stops the finally block from deleting it first.
                keepFiles = true; //for finalize clean if exception thrown
                return new FileInputStreamDeleteOnClose(completedFile, logger);
            } catch (IOException e) {
                //in case of error, check if aborted by user
                synchronized (this) {
                    if (isAborted) {
                        logger.d("aborted, stop downloading NOW");
                        throw new DownloadAbortedException(e);
                    } else {
                        throw e;
                    }
                }
            }

        } finally {
            Utils.safeClose(fileOutputStream);
            Utils.safeClose(stream);
            logger.v("thecase", keepFiles);
            if (!keepFiles) {
                if (file != null) {
                    file.delete();
                }
                if (completedFile != null) {
                    completedFile.delete();
                }
            }
        }
    }


    @Override
    public void addRequestHeader(String key, String value) {
        http.addRequestHeader(key, value);
    }

    @Override
    public void removeRequestHeader(String key) {
        http.removeRequestHeader(key);
    }

    @Override
    public void setHttpTimeout(long timeoutMsecs) {
        http.setHttpTimeout(timeoutMsecs);
    }

    @Override
    public String getResponseHeader(String name) {
        return http.getResponseHeader(name);
    }

    /**
     * A stream over a completed download that deletes its file when closed. Clearing the field
     * makes the delete and its log entry run only on the first close.
     */
    public static class FileInputStreamDeleteOnClose extends FileInputStream {
        private File file;
        Logger logger;

        public FileInputStreamDeleteOnClose(File completedFile, Logger rootLogger) throws FileNotFoundException {
            super(completedFile);
            this.file = completedFile;
            this.logger = rootLogger;
        }

        @Override
        public void close() throws IOException {
            try {
                super.close();
            } finally {
                if (file != null) {
                    logger.d("invalidate");
                    //delete after close
                    file.delete();
                    //set for null to prevent execute finalize in any case
                    file = null;
                }
            }
        }
    }

    static class PartialStorage {

        private final File dir;

        long partialInvalidateMsecs;
        long completedInvalidateMsecs;

        final static long PARTIAL_INVALIDATE_MSECS = 60 * 60 * 60 * 1000L;
        final static long COMPLETED_INVALIDATE_MSECS = 60 * 60 * 1000L;

        Logger logger;


        PartialStorage(File dir) {
            partialInvalidateMsecs = PARTIAL_INVALIDATE_MSECS;
            completedInvalidateMsecs = COMPLETED_INVALIDATE_MSECS;
            logger = Logger.getRootLogger().createChildLogger(this);
            this.dir = dir;
        }

        void invalidatePartials() {
            logger.d("invalidatePartials");

            String[] partials = dir.list();
            long ts = new Date().getTime();
            if (partials != null) {
                for (String partial : partials) {
                    File f = new File(dir, partial);
                    long lastModified = f.lastModified();
                    logger.v("f", f.getAbsolutePath());
                    logger.v("delta", ts - lastModified);

                    // Files are matched by name suffix. Partials expire after 216,000,000 ms (60
                    // hours), and completed files after 3,600,000 ms (1 hour).
                    if (partial.endsWith("partial") && ts - lastModified > partialInvalidateMsecs) {
                        logger.d("invalidated");
                        //invalidate
                        f.delete();
                    } else if (partial.endsWith("completed") && ts - lastModified > completedInvalidateMsecs) {
                        logger.d("invalidated");
                        //invalidate
                        f.delete();
                    }
                }

            }
        }


        File createPartial(String url) throws IOException {
            // Uses the same naming as getPartial. Any existing partial for this url is replaced by
            // an empty file.
            File partial = new File(dir, Utils.escapeFileName(url) + ".partial");
            if (partial.exists()) {
                partial.delete();
            }
            partial.createNewFile();
            return partial;
        }

        File getPartial(String url) {
            File partial = new File(dir, Utils.escapeFileName(url) + ".partial");
            return partial.exists() ? partial : null;
        }

        File createCompleted(File partial) throws IOException {
            String name = partial.getName();
            // Only the text before the first dot is kept, so "abc.partial" becomes
            // "abc.completed".
            String completed = name.split("\\.")[0];
            File file = new File(dir, completed + ".completed");
            if (file.exists()) {
                file.delete();
            }
            file.createNewFile();
            return file;
        }

        /**
         * Deletes every entry in dir, whatever its suffix.
         */
        void clear() {
            logger.d("clear");
            String[] partials = dir.list();
            if (partials != null) {
                for (String partial : partials) {
                    File f = new File(dir, partial);
                    f.delete();
                }

            }
        }

    }
}
