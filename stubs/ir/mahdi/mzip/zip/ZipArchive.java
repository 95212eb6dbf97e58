/*
 * Stand-in for Mzip-Android's ir.mahdi.mzip.zip.ZipArchive (not served here): unzip hands the
 * work on to zip4j 1.3.2.
 */
package ir.mahdi.mzip.zip;

import net.lingala.zip4j.core.ZipFile;

public class ZipArchive {

    /**
     * Extracts every entry of targetZip into destFolder, with the password if the zip is
     * encrypted. Every error (zip4j's ZipException, or the NullPointerException it throws for an
     * empty password) is printed, not thrown.
     */
    public static void unzip(String targetZip, String destFolder, String password) {
        try {
            ZipFile zipFile = new ZipFile(targetZip);
            if (zipFile.isEncrypted()) {
                zipFile.setPassword(password);
            }
            zipFile.extractAll(destFolder);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
