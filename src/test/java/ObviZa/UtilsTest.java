/*
 * Tests for the SLP interfaces line and configuration file, the two XML printers, the jar class
 * list and extraction, and the numeric random string tied to the first local IPv4 address. Output
 * written to System.out is captured by redirecting the stream for the duration of one call.
 */
package ObviZa;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.io.StringReader;
import java.nio.file.Files;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import org.apache.xerces.parsers.DOMParser;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;

/**
 * SLP configuration, XML printing, jar utilities and the local-host random string.
 */
public class UtilsTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Restores the old stream in finally even when run throws; autoflush makes sure every printed
     * line reaches the buffer.
     */
    private static String captureOut(Runnable run) {
        PrintStream old = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buf, true));
        try {
            run.run();
        } finally {
            System.setOut(old);
        }
        return buf.toString();
    }

    @Test public void slpMainPrintsInterfacesLine() {
        String out = captureOut(() -> SLPMgr.main(new String[0]));
        assertTrue(out, out.matches("net\\.slp\\.interfaces=(\\d+\\.\\d+\\.\\d+\\.\\d+,)*\\d+\\.\\d+\\.\\d+\\.\\d+\\r?\\n"));
        assertTrue(out, out.contains("127.0.0.1"));
    }

    @Test public void slpConfFileBothForms() throws Exception {
        NetworkIFDescr a = new NetworkIFDescr(), b = new NetworkIFDescr();
        a.ipAddr = "10.0.0.1";
        b.ipAddr = "10.0.0.2";
        File f = tmp.newFile();
        SLPMgr.writeSLPConfFile(f.getPath(), new NetworkIFDescr[] {a, b});
        assertEquals("net.slp.interfaces=10.0.0.1,10.0.0.2", new String(Files.readAllBytes(f.toPath())));
        // The second write replaces the file contents rather than appending, and neither form adds
        // a trailing newline.
        SLPMgr.writeSLPConfFile(f.getPath(), new String[] {"x"});
        assertEquals("net.slp.interfaces=x", new String(Files.readAllBytes(f.toPath())));
    }

    @Test public void printDocInPreOrderAndToStream() throws Exception {
        DOMParser parser = new DOMParser();
        parser.parse(new InputSource(new StringReader("<r k=\"v\"><a><b/></a><c/></r>")));
        Document doc = parser.getDocument();
        String out = captureOut(() -> Utils.printDoc(doc));
        // The console form prints elements in pre-order (r, a, b, c), with two spaces before
        // unquoted attributes.
        assertTrue(out, out.startsWith("<r  k=v>\n<a >\n<b >\n<c >\n"));
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        Utils.printDocToStream(doc, buf);
        // The stream form quotes attribute values and indents each child by three spaces.
        assertTrue(buf.toString(), buf.toString().contains("<r k=\"v\">\n   <a>"));
    }

    private File jar(String name, String[] names) throws Exception {
        File jar = tmp.newFile(name);
        JarOutputStream out = new JarOutputStream(new FileOutputStream(jar));
        for (int i = 0; i < names.length; i++) {
            out.putNextEntry(new JarEntry(names[i]));
            // Each entry holds its own name as content, so the extracted file can be compared
            // against the name.
            out.write(names[i].getBytes());
        }
        out.close();
        return jar;
    }

    @Test public void jarClassListAndExtraction() throws Exception {
        File jar = jar("t.jar", new String[] {"p/A.class", "p/notes.txt", "../x"});
        // Only .class entries are listed, with slashes turned into dots and the suffix dropped:
        // "p/A.class" becomes "p.A".
        assertArrayEquals(new String[] {"p.A"}, Utils.getJarClassList(jar.getPath()));

        String root = tmp.newFolder("root").getPath() + "/";
        // The "../x" entry is left out of the result, and the check below confirms it was not
        // written one level above root.
        assertArrayEquals(new String[] {root + "p/A.class", root + "p/notes.txt"},
                          Utils.extractJarFile(jar.getPath(), root));
        assertEquals("p/notes.txt", new String(Files.readAllBytes(new File(root, "p/notes.txt").toPath())));
        assertFalse(new File(tmp.getRoot(), "x").exists());
    }

    @Test public void missingJarHasNoClassesAndTopLevelEntryGoesToCurrentDirectory() throws Exception {
        // A missing jar gives an empty array rather than an exception.
        assertEquals(0, Utils.getJarClassList(new File(tmp.getRoot(), "missing.jar").getPath()).length);
        File jar = jar("top.jar", new String[] {"UtilsTest.top"});
        try {
            // An empty rootdir puts the entry in the working directory, so it is deleted in
            // finally.
            assertArrayEquals(new String[] {"UtilsTest.top"}, Utils.extractJarFile(jar.getPath(), ""));
            assertTrue(new File("UtilsTest.top").isFile());
        } finally {
            new File("UtilsTest.top").delete();
        }
    }

    @Test public void randomStringCarriesFirstLocalAddress() {
        String[] addr = new IFUtils().getLocalHostAddresses()[0].split("\\.");
        long expected = 0;
        for (int i = 3; i >= 0; i--) expected = expected * 256 + Integer.parseInt(addr[i]);
        // Only the low 32 bits of the random string's value must equal the packed address.
        assertEquals(expected, Long.parseLong(Utils.getLocalHostRandomString()) % (1L << 32));
    }
}
