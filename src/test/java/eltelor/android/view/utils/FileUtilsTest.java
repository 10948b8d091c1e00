/*
 * Builds small archives in a JUnit temporary folder. It checks that FileUtils.unzip writes entries
 * under the destination and returns false when an entry resolves outside it. It also checks that
 * copyDirectory merges into an existing tree, that deleteFile removes a whole tree, and that
 * Md5Util gives lowercase hex digests.
 */
package eltelor.android.view.utils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** What the module download job rests on: unzip, MD5 check, copy into place and delete. */
@RunWith(RobolectricTestRunner.class)
public class FileUtilsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Takes alternating entry names and contents, so an odd count throws on namesAndContents[i +
     * 1]. A null content writes an empty entry, which is how directory entries such as "lizard/"
     * are made. The stream is closed before returning, so the archive is complete when ZipFile
     * opens it.
     */
    private File zip(String... namesAndContents) throws Exception {
        File file = tmp.newFile();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
            for (int i = 0; i < namesAndContents.length; i += 2) {
                out.putNextEntry(new ZipEntry(namesAndContents[i]));
                if (namesAndContents[i + 1] != null) {
                    out.write(namesAndContents[i + 1].getBytes(StandardCharsets.UTF_8));
                }
                out.closeEntry();
            }
        }
        return file;
    }

    @Test
    public void unzipWritesTheModuleTree() throws Exception {
        File dest = new File(tmp.getRoot(), "unzip");
        File module = zip("lizard/", null, "lizard/index.html", "<html>首页</html>", "lizard/js/app.js", "app()");

        // unzip takes an open ZipFile and a destination path and reports success as a boolean.
        assertTrue(FileUtils.unzip(new ZipFile(module), dest.getPath()));

        assertEquals("<html>首页</html>", FileUtils.readFile(new File(dest, "lizard/index.html")));
        assertEquals("app()", FileUtils.readFile(new File(dest, "lizard/js/app.js")));
    }

    @Test
    public void unzipRefusesAnEntryThatEscapesTheFolder() throws Exception {
        File dest = new File(tmp.getRoot(), "hybrid/unzip");
        // The first entry is harmless, and the second climbs two levels out of hybrid/unzip. The
        // whole call must fail, and nothing may land at the temporary root.
        File evil = zip("ok.txt", "fine", "../../outside.txt", "owned");

        assertFalse(FileUtils.unzip(new ZipFile(evil), dest.getPath()));
        assertFalse(new File(tmp.getRoot(), "outside.txt").exists());

        // a sibling whose name only starts with the folder's name is outside it too
        File sibling = zip("../unzip-evil/x.txt", "owned");
        assertFalse(FileUtils.unzip(new ZipFile(sibling), dest.getPath()));
        assertFalse(new File(tmp.getRoot(), "hybrid/unzip-evil/x.txt").exists());
    }

    @Test
    public void copyDirectoryOverwritesAndDeleteFileRemovesTheTree() throws Exception {
        File src = tmp.newFolder("unzipped");
        // writeFile creates missing parent folders, since src/Base is never made explicitly.
        FileUtils.writeFile(new File(src, "Base/index.js"), "new bundle");
        FileUtils.writeFile(new File(src, "map.json"), "{}");
        File dest = new File(tmp.getRoot(), "react");
        FileUtils.writeFile(new File(dest, "Base/index.js"), "old bundle");
        FileUtils.writeFile(new File(dest, "Other/index.js"), "kept");

        // Base/index.js exists in both trees and must be overwritten, map.json is new, and
        // Other/index.js exists only in the destination and must be kept.
        FileUtils.copyDirectory(src.getPath(), dest.getPath());

        assertEquals("new bundle", FileUtils.readFile(new File(dest, "Base/index.js")));
        assertEquals("{}", FileUtils.readFile(new File(dest, "map.json")));
        assertEquals("kept", FileUtils.readFile(new File(dest, "Other/index.js")));

        FileUtils.deleteFile(dest);
        assertFalse(dest.exists());
        // Reading a file that no longer exists gives an empty string rather than an exception.
        assertEquals("", FileUtils.readFile(new File(dest, "map.json")));
    }

    @Test
    public void md5OfFileAndStringMatchTheManifestsLowercaseHex() throws Exception {
        File file = tmp.newFile("module.zip");
        FileUtils.writeFile(file, "abc");
        // The same three bytes must give the same 32-character lowercase digest whether they are
        // read from a file or taken from a string.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", Md5Util.fileMd5(file));
        assertEquals("900150983cd24fb0d6963f7d28e17f72", Md5Util.stringMd5("abc"));
        // An empty file must still produce a digest instead of failing.
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", Md5Util.fileMd5(tmp.newFile("empty.zip")));
    }
}
