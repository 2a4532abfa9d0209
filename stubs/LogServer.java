// Stand-in for the app's log server: stores the file part of a multipart POST /uploadlog into FOLDER.
// Serves HTTPS with the key in KEYSTORE (PKCS12) under PASSWORD.
import com.sun.net.httpserver.*;
import java.io.*;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.KeyStore;
import javax.net.ssl.*;
import java.util.regex.*;

public class LogServer {
    public static void main(String[] a) throws Exception {
        Path dir = Paths.get(a[1]);
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(a[2])) { keys.load(in, a[3].toCharArray()); }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, a[3].toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), null, null);
        HttpsServer s = HttpsServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(a[0])), 0);
        s.setHttpsConfigurator(new HttpsConfigurator(tls));
        s.createContext("/", x -> {
            int code = 404;
            if (x.getRequestURI().getPath().equals("/uploadlog")) code = store(x, dir) ? 200 : 400;
            byte[] b = (code == 200 ? "OK" : code == 404 ? "Not Found" : "Bad Request").getBytes();
            x.sendResponseHeaders(code, b.length);
            try (OutputStream o = x.getResponseBody()) { o.write(b); }
        });
        s.start();
    }

    static boolean store(HttpExchange x, Path dir) throws IOException {
        byte[] body = x.getRequestBody().readAllBytes();
        Matcher m = Pattern.compile("boundary=\"?([^\";]+)").matcher(String.valueOf(x.getRequestHeaders().getFirst("Content-Type")));
        if (!m.find()) return false;
        // ISO-8859-1 maps bytes 1:1 to chars, so indexes are byte offsets.
        String s = new String(body, StandardCharsets.ISO_8859_1), delim = "--" + m.group(1);
        for (int i = s.indexOf(delim); i >= 0; ) {
            int headEnd = s.indexOf("\r\n\r\n", i), next = s.indexOf("\r\n" + delim, headEnd);
            if (headEnd < 0 || next < 0) return false;
            Matcher f = Pattern.compile("filename=\"([^\"]*)\"").matcher(s.substring(i, headEnd));
            if (f.find() && !f.group(1).isEmpty()) {
                String name = new File(new String(f.group(1).getBytes(StandardCharsets.ISO_8859_1),
                        StandardCharsets.UTF_8).replace('\\', '/')).getName();
                if (name.matches("\\.*")) return false; // "", ".", ".."
                Files.createDirectories(dir);
                Files.write(dir.resolve(name), java.util.Arrays.copyOfRange(body, headEnd + 4, next));
                System.out.println("stored " + name);
                System.out.flush();
                return true;
            }
            i = next + 2;
        }
        return false;
    }
}
