/*
 * Stand-in for Mzip-Android's ir.mahdi.mzip.rar.RarArchive (not served here): extractArchive
 * hands the work on to junrar 7.5.5.
 */
package ir.mahdi.mzip.rar;

import com.github.junrar.Junrar;

import java.io.File;

public class RarArchive {

    /** Extracts the rar archive into the existing folder destination; failures are thrown as RuntimeException. */
    public static void extractArchive(String archive, String destination) {
        File rar = new File(archive);
        File dest = new File(destination);
        if (!rar.isFile()) {
            throw new RuntimeException("archive not found: " + archive);
        }
        if (!dest.isDirectory()) {
            throw new RuntimeException("destination is not a folder: " + destination);
        }
        try {
            Junrar.extract(rar, dest);
        } catch (Exception e) {
            throw new RuntimeException("cannot extract " + archive, e);
        }
    }
}
