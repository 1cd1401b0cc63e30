package app.weather;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File copy and move.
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
