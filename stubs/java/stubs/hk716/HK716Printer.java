/*
 * STAND-IN for the HK716 device's built-in printer service (its SDK is served by no registry).
 * It is not the vendor SDK: it only receives the slip text as the device would, and keeps it so a
 * run can see what was printed: in RECEIVED, and appended to <dir>/hk716_printer.txt when the
 * system property "stubs.printer.dir" names a folder.
 */
package stubs.hk716;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class HK716Printer {
    /** Every slip text received, oldest first. */
    public static final List<String> RECEIVED = new CopyOnWriteArrayList<>();

    /** Prints the text (with its printer command sequences) on the built-in printer. */
    public static void printText(String text) throws IOException {
        RECEIVED.add(text);
        String dir = System.getProperty("stubs.printer.dir");
        if (dir != null && !dir.isEmpty()) {
            try (FileOutputStream out = new FileOutputStream(new File(dir, "hk716_printer.txt"), true)) {
                out.write(text.getBytes(StandardCharsets.UTF_8));
            }
        }
    }
}
