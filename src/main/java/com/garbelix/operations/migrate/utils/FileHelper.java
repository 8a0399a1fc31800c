package com.garbelix.operations.migrate.utils;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Text files of the operations module's caches.
 */
public class FileHelper {

    private static final String TAG = "FileHelper";

    /**
     * Creates the file and its folders if missing; true when the file is there afterwards.
     */
    public static boolean createFileIfNotExist(String path) {
        File file = new File(path);
        try {
            File parent = file.getParentFile();
            if (parent != null) {
                parent.mkdirs();
            }
            return file.exists() || file.createNewFile();
        } catch (IOException e) {
            Log.e(TAG, "createFileIfNotExist " + path, e);
            return false;
        }
    }

    public static void writeStringToFile(String path, String text) throws IOException {
        Files.write(new File(path).toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * The whole file as text; "" when it is missing.
     */
    public static String readStringFromFile(String path) throws IOException {
        File file = new File(path);
        return file.exists() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : "";
    }
}
