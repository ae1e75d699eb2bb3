#!/usr/bin/env bash
# Starts the stand-in for the archive web site and the update host: Debian's nginx serving
# stubs/site and the voice files over HTTPS on 127.0.0.1:443 (stubs/nginx.conf). It makes, in
# target/stub, a self-signed certificate for both names, a trust store of it and a hosts file that
# maps both names to this machine; the JVM reaches them through -Djdk.net.hosts.file and
# -Djavax.net.ssl.trustStore (pom.xml). Each run stops the stand-in that the last one started and
# starts its own; run as root.
set -euo pipefail
here=$(cd "$(dirname "$0")" && pwd)
out=$(cd "$here/.." && pwd)/target/stub
mkdir -p "$out/logs" "$out/update" "$out/voices"
cd "$out"

if [ ! -f truststore.p12 ]; then
    openssl req -x509 -newkey rsa:2048 -nodes -days 3650 -subj "/CN=www.eshia.ir" \
        -addext "subjectAltName=DNS:www.eshia.ir,DNS:mobileupdate.archive.example" \
        -keyout key.pem -out cert.pem 2>/dev/null
    keytool -importcert -noprompt -alias stub-site -file cert.pem -keystore truststore.p12 \
        -storetype PKCS12 -storepass changeit >/dev/null
fi
echo "127.0.0.1 localhost www.eshia.ir mobileupdate.archive.example" > hosts

# The published version code: the app's own, so no update is offered; a test publishes another.
echo 14001001 > update/version.txt

# A voice file, a few hundred kilobytes of any bytes, for each voice link of the sample site.
for link in $(grep -rhoE 'href="[^"]*/voice/[^"]*"' "$here/site" | sed -e 's/^href="//' -e 's/"$//'); do
    if [ ! -f "voices$link" ]; then
        mkdir -p "$(dirname "voices$link")"
        head -c $((300000 + RANDOM)) /dev/urandom > "voices$link"
    fi
done

# The stand-in that an earlier run started, from this checkout or another, holds the port: its pid
# is kept at one place outside target/, so that it is stopped even after a clean.
pid=/tmp/feghahat-stub-nginx.pid
if [ -f "$pid" ] && old=$(cat "$pid") && kill "$old" 2>/dev/null; then
    for _ in $(seq 50); do kill -0 "$old" 2>/dev/null || break; sleep 0.1; done
fi
sed -e "s|@SITE@|$here/site|g" -e "s|@OUT@|$out|g" -e "s|@PID@|$pid|g" "$here/nginx.conf" > nginx.conf
nginx -p "$out" -e "$out/logs/error.log" -c "$out/nginx.conf"
