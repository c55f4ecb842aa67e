// Stand-in for the Send Anywhere transfer server, which is not rebuilt: it hands out a six-digit key
// for files that can be read and refuses anything else.
package com.sendanywhere;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.SecureRandom;
import java.util.List;
import java.util.Locale;

public class TransferServer {
    private static final SecureRandom random = new SecureRandom();

    public static String requestKey(List<String> paths) throws IOException {
        if (paths == null || paths.isEmpty()) throw new IOException("Nothing to send");
        for (String path : paths) {
            File file = new File(path);
            if (!file.isFile() || !file.canRead()) throw new FileNotFoundException(path);
        }
        return String.format(Locale.US, "%06d", random.nextInt(1000000));
    }
}
