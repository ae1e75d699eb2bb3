package android.feghahat.baharsound.ir.feghahat;

import org.jsoup.Connection;
import org.jsoup.Jsoup;

/**
 * Connections to the archive site over HTTPS; the platform's trust store checks its certificate.
 */
public class SSLHelper {

    public static Connection getConnection(String url) {
        return Jsoup.connect(url);
    }
}
