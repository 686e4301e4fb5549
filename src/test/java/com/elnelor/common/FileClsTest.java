/*
 * Covers FileCls writes, BOM removal, INI reads and writes and upload, using a temporary folder
 * and a loopback socket. Writes must replace content, and when the target's folder doesn't exist
 * they must not create it. An INI path that is a folder gives the default value and a failed
 * write. An upload whose server closes without replying must report failure.
 */
package com.elnelor.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.CompletableFuture;

/** File writes, the BOM check and the upload reply check of FileCls. */
public class FileClsTest {
    /**
     * A new empty folder for each test, deleted after it.
     */
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    static String read(File f) throws Exception {
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void writeBytesReplacesTheFileAndSkipsAMissingFolder() throws Exception {
        File f = new File(dir.getRoot(), "a.txt");
        FileCls.writeBytes(f.getPath(), "long old text".getBytes(StandardCharsets.UTF_8));
        // The second text is shorter than the first, so reading back exactly "new" shows the old
        // file is truncated, not overwritten in place.
        FileCls.writeBytes(f.getPath(), "new".getBytes(StandardCharsets.UTF_8));
        assertEquals("new", read(f));

        File missing = new File(dir.getRoot(), "none/a.txt");
        FileCls.writeBytes(missing.getPath(), "x".getBytes(StandardCharsets.UTF_8));
        assertFalse(missing.exists());
    }

    @Test
    public void appendLineKeepsNonAsciiTextAndSkipsAMissingFolder() throws Exception {
        File f = new File(dir.getRoot(), "log.txt");
        FileCls.appendLine(f.getPath(), "单词 café");
        // Read back as UTF-8 with a CRLF line end.
        assertEquals("单词 café\r\n", read(f));

        File missing = new File(dir.getRoot(), "none/log.txt");
        FileCls.appendLine(missing.getPath(), "x");
        assertFalse(missing.exists());
    }

    @Test
    public void onlyABomIsRemovedFromTheFirstLine() {
        // U+00FF is not a byte-order mark, so the text must stay unchanged. Only U+FEFF is
        // stripped.
        assertEquals("ÿes", FileCls.removeBom("ÿes"));
        assertEquals("yes", FileCls.removeBom("\uFEFFyes"));
    }

    @Test
    public void aDirectoryAtAnIniPathGivesTheDefault() throws Exception {
        String path = dir.newFolder("user.ini").getPath();
        assertEquals("d", FileCls.readIniString(path, "UserSet", "clickMode", "d"));
        assertFalse(FileCls.writeIniValue(path, "UserSet", "clickMode", "1"));
    }

    @Test
    public void uploadWithoutAReplyFails() throws Exception {
        File f = dir.newFile("up.txt");
        Files.write(f.toPath(), "data".getBytes(StandardCharsets.UTF_8));
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            CompletableFuture<Void> closed = CompletableFuture.runAsync(() -> {
                try (Socket s = server.accept()) {
                    // The server closes its sending side at once, so the client reads end of
                    // stream and never gets a reply. It then drains what the client sends until
                    // the client closes, so the upload can finish writing.
                    s.shutdownOutput();
                    InputStream in = s.getInputStream();
                    while (in.read() >= 0) { }
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            });
            assertFalse(FileCls.uploadFile("127.0.0.1", server.getLocalPort(), f.getPath(), "up.txt", 5000));
            // Rethrows any exception raised on the server thread.
            closed.get();
        }
    }
}
