// Stand-in for the device's TLS stack under Robolectric, the app's host here. Robolectric's copy of
// android.net.SSLCertificateSocketFactory cannot make sockets on the JVM (it casts to the device's
// own TLS socket class), so this shadow hands back the JVM's default SSLSocketFactory, which trusts
// what -Djavax.net.ssl.trustStore names. Registered for every run in robolectric.properties.
package stubs;

import android.net.SSLCertificateSocketFactory;
import android.net.SSLSessionCache;

import javax.net.ssl.SSLSocketFactory;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(SSLCertificateSocketFactory.class)
public class ShadowSSLCertificateSocketFactory {

    @Implementation
    protected static SSLSocketFactory getDefault(int handshakeTimeoutMillis, SSLSessionCache cache) {
        return (SSLSocketFactory) SSLSocketFactory.getDefault();
    }
}
