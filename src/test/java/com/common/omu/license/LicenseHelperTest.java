/*
 * Tests reading, decrypting and rechecking the stored licence file. Files are written with
 * EncryptionHelper under the helper's getSystemUUID and then read back through a new
 * LicenseHelper. The stored text is key, timestamp and status word joined by @. Rechecks go either
 * to the stub server, which always answers Expired, or to a freed port where nothing listens.
 */
package com.common.omu.license;

import static org.junit.jupiter.api.Assertions.*;

import com.sparescripts.helper.EncryptionHelper;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import licenseserver.LicenseServerStub;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LicenseHelperTest {
    @TempDir
    Path dir;

    private Path file()
    {
        return dir.resolve("license.dat");
    }

    /** Writes text to the licence file encrypted as LicenseHelper does, or under the given key. */
    private void write(String text, String key) throws Exception
    {
        EncryptionHelper eh = new EncryptionHelper();
        // With a null key the EncryptionHelper keeps its own default key.
        if(key != null)
        {
            eh.setEncryptionKey(key);
        }
        Files.write(file(), eh.encrypt(text.getBytes()));
    }

    private LicenseEntry read(String text) throws Exception
    {
        // Encrypts under this machine's UUID as given by the helper, so the file reads back like
        // one the helper stored itself.
        write(text, new LicenseHelper(null, file().toString()).getSystemUUID());
        return new LicenseHelper(null, file().toString()).getLicenseEntry();
    }

    @Test
    void selfCheckDecryptsWhatItEncrypted()
    {
        PrintStream out = System.out;
        ByteArrayOutputStream captured = new ByteArrayOutputStream();
        System.setOut(new PrintStream(captured));
        try
        {
            // main prints a "MSG: " line and a "Decrypted: " line; the substrings skip those 5-
            // and 11-character prefixes.
            LicenseHelper.main(new String[0]);
        }
        finally
        {
            System.setOut(out);
        }
        String[] lines = captured.toString().split("\n");
        String msg = Arrays.stream(lines).filter(l -> l.startsWith("MSG: ")).findFirst().orElseThrow();
        String decrypted = Arrays.stream(lines).filter(l -> l.startsWith("Decrypted: ")).findFirst().orElseThrow();
        assertEquals(msg.substring(5), decrypted.substring(11));
    }

    @Test
    void fileThatDoesNotDecryptOrIsMissingGivesNoEntry() throws Exception
    {
        // A missing file gives null, and so does a file encrypted under another key.
        assertNull(new LicenseHelper(null, file().toString()).getLicenseEntry());

        write("K1@1700000000@expired", "another machine");
        assertNull(new LicenseHelper(null, file().toString()).getLicenseEntry());
    }

    @Test
    void storedEntryIsReadFromItsThreeFields() throws Exception
    {
        // The status word is matched regardless of case, and a word that is not known, such as
        // revoked, reads as INVALID.
        LicenseEntry entry = read("K1@1700000000@EXPIRED");
        assertEquals("K1", entry.getLicense());
        assertEquals(1700000000L, entry.getTimestamp());
        assertEquals(LicenseEntry.EXPIRED, entry.getStatus());

        assertEquals(LicenseEntry.INVALID, read("K1@1700000000@revoked").getStatus());

        // A zero timestamp, a timestamp that is not a number, and a fourth field each make the
        // whole entry unreadable.
        assertNull(read("K1@0@expired"));
        assertNull(read("K1@soon@expired"));
        assertNull(read("K1@1700000000@expired@x"));
    }

    @Test
    void recheckRewritesTheFileWithTheServerReply() throws Exception
    {
        HttpServer server = LicenseServerStub.start(0);
        try
        {
            System.setProperty("license.server", "http://127.0.0.1:" + server.getAddress().getPort());
            long before = System.currentTimeMillis() / 1000;
            LicenseHelper helper = new LicenseHelper(null, file().toString());

            // The space and & in the key test that it survives the query string: the stub echoes
            // the decoded sn as Serial_Number, and the stored key comes back whole. The Expired
            // reply gives STATUS_NOT_VALID.
            assertEquals(LicenseHelper.STATUS_NOT_VALID, helper.isLicenseEntryValid(new LicenseEntry("key one&x", 1700000000L, LicenseEntry.EXPIRED)));

            LicenseEntry stored = new LicenseHelper(null, file().toString()).getLicenseEntry();
            assertEquals("key one&x", stored.getLicense());
            // The stub sets the expiration to the request time in seconds, so the stored timestamp
            // must fall between before and now.
            assertTrue(stored.getTimestamp() >= before && stored.getTimestamp() <= System.currentTimeMillis() / 1000);
            assertEquals(LicenseEntry.INVALID, stored.getStatus());
        }
        finally
        {
            server.stop(0);
        }
    }

    @Test
    void recheckWithNoServerLeavesTheFileAlone() throws Exception
    {
        int port;
        try(ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress()))
        {
            port = socket.getLocalPort();
        }
        System.setProperty("license.server", "http://127.0.0.1:" + port);
        LicenseEntry entry = read("K1@1700000000@expired");
        byte[] stored = Files.readAllBytes(file());

        // When it cannot connect the helper reports STATUS_ERROR, and the byte-for-byte comparison
        // shows the file was not rewritten.
        assertEquals(LicenseHelper.STATUS_ERROR, new LicenseHelper(null, file().toString()).isLicenseEntryValid(entry));
        assertArrayEquals(stored, Files.readAllBytes(file()));
    }
}
