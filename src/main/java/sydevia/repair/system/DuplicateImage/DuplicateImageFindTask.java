/*
 * Runs as an AsyncTask. doInBackground gathers every file under paths[0] whose name has a picture
 * extension and buckets the files by length. It hashes only files that share a length with another
 * file. Every stage reports to a DuplicateFindCallback from the worker thread, in this order:
 * start with the count, then execute and progress for each file, a section for each duplicate
 * group as soon as its length bucket is done, and finally finished with the totals. Each group's
 * list is handed over inside a SectionItem by reference.
 */
package sydevia.repair.system.DuplicateImage;

import android.content.Context;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Walks a folder and its subfolders for pictures and reports, from its worker thread, each group
 * of pictures whose contents are identical: same length first, then same MD5.
 */
public class DuplicateImageFindTask extends AsyncTask<String, Void, Void> {
    /**
     * The whole name must match, case-insensitively, so a2.JPG counts and notes.txt does not.
     */
    private static final Pattern PICTURE = Pattern.compile(".*\\.(jpe?g|png|gif|bmp|webp)", Pattern.CASE_INSENSITIVE);
    private final DuplicateFindCallback callback;

    public DuplicateImageFindTask(Context context, DuplicateFindCallback callback) {
        this.callback = callback;
    }

    @Override
    protected Void doInBackground(String... paths) {
        List<File> pictures = new ArrayList<>();
        collect(new File(paths[0]), pictures);
        // message is the scanned root path, and count covers all pictures found, whether
        // duplicated or not.
        callback.onDuplicateFindStart(paths[0], pictures.size());

        // LinkedHashMap keeps buckets in the order their first file was found, so groups come out
        // in walk order.
        Map<Long, List<File>> byLength = new LinkedHashMap<>();
        for (File picture : pictures) {
            put(byLength, picture.length(), picture);
        }
        int read = 0;
        long totalSize = 0;
        for (List<File> sameLength : byLength.values()) {
            Map<String, List<File>> byDigest = new LinkedHashMap<>();
            for (File picture : sameLength) {
                callback.onDuplicateFindExecute(picture.getName(), picture.length());
                totalSize += picture.length();
                // A length no other file shares can't have a copy, so its file is never read. With
                // files of 4, 4 and 2 bytes, only the two 4-byte files are hashed.
                if (sameLength.size() > 1) {
                    put(byDigest, md5(picture), picture);
                }
                // Progress is a percent over all pictures, skipped ones included: the 3rd of 6
                // gives 50.0. Because of the pre-increment, the last file reports exactly 100.
                callback.onDuplicateFindProgressUpdate(100.0 * ++read / pictures.size());
            }
            for (List<File> same : byDigest.values()) {
                if (same.size() > 1) {
                    // All files in the group share one length, so the first file's size stands for
                    // all of them. An example header is "3 x 2 B".
                    callback.onDuplicateSectionFind(new SectionItem(same.size() + " x "
                            + StringUtils.convertFileSize(same.get(0).length()), same));
                }
            }
        }
        // totalSize sums every picture, not only the duplicates.
        callback.onDuplicateFindFinished(pictures.size(), totalSize);
        return null;
    }

    private static void collect(File folder, List<File> pictures) {
        File[] files = folder.listFiles();
        // listFiles gives null for a path that isn't a listable folder, and that path is skipped.
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                collect(file, pictures);
            } else if (PICTURE.matcher(file.getName()).matches()) {
                pictures.add(file);
            }
        }
    }

    /**
     * Appends file to the list under key, creating the list on first use.
     */
    private static <K> void put(Map<K, List<File>> groups, K key, File file) {
        List<File> group = groups.get(key);
        if (group == null) {
            groups.put(key, group = new ArrayList<>());
        }
        group.add(file);
    }

    // A file that can't be read gets its own path as digest, so it matches no other file.
    private static String md5(File file) {
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            // Reads in 8 KB chunks until read returns -1 at end of stream.
            for (int n; (n = in.read(buffer)) > 0; ) {
                digest.update(buffer, 0, n);
            }
            // Signum 1 keeps the hex non-negative. toString(16) drops leading zeros, which is
            // harmless since digests are only compared with one another.
            return new BigInteger(1, digest.digest()).toString(16);
        } catch (IOException | NoSuchAlgorithmException e) {
            return file.getPath();
        }
    }

    public interface DuplicateFindCallback {
        void onDuplicateFindStart(String message, int count);

        void onDuplicateFindExecute(String message, long size);

        void onDuplicateFindProgressUpdate(double progress);

        void onDuplicateSectionFind(SectionItem sectionItem);

        void onDuplicateFindFinished(int fileCount, long fileSize);
    }

    public static class SectionItem {
        private final String header;
        private final List<File> images;

        public SectionItem(String header, List<File> images) {
            this.header = header;
            // The list is stored by reference, so CountSectionAdapter.deleteAll's removals change
            // what getImages returns.
            this.images = images;
        }

        public String getHeader() {
            return header;
        }

        public List<File> getImages() {
            return images;
        }
    }
}
