package app.weather;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File copy, move and delete.
 */
public final class FileUtils {

    public static void copy(File source, File target) throws IOException {
        InputStream in = new FileInputStream(source);
        try {
            OutputStream out = new FileOutputStream(target);
            try {
                ConditionUtils.copyStream(in, out);
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }

    // deletes everything inside folder; the folder itself stays
    public static void deleteFiles(File folder) {
        File[] files = folder.listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.isDirectory()) {
                    deleteFiles(f);
                }
                f.delete();
            }
        }
    }

    // renames, or copies and deletes when a rename is not possible (another file system)
    public static void move(File source, File target) throws IOException {
        if (!source.renameTo(target)) {
            copy(source, target);
            if (!source.delete()) {
                throw new IOException("cannot delete " + source);
            }
        }
    }
}
