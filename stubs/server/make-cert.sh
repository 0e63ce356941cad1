#!/usr/bin/env bash
# Makes the stand-in server's TLS key (target/stub-server.p12) and a trust store holding only its
# certificate (target/stub-truststore.p12), both PKCS12 with password changeit. Does nothing when both exist.
set -e
cd "$(dirname "$0")/../.."
KS=target/stub-server.p12
TS=target/stub-truststore.p12
[ -f "$KS" ] && [ -f "$TS" ] && exit 0
KEYTOOL=$(command -v keytool || echo "$JAVA_HOME/bin/keytool")
mkdir -p target
rm -f "$KS" "$TS" target/stub-server.cer
"$KEYTOOL" -genkeypair -alias stub-server -keyalg RSA -keysize 2048 -validity 3650 \
    -dname "CN=ws.example, O=Stand-in" -ext "SAN=dns:auth.example,dns:ws.example,dns:localhost,ip:127.0.0.1" \
    -storetype PKCS12 -keystore "$KS" -storepass changeit -keypass changeit
"$KEYTOOL" -exportcert -alias stub-server -storetype PKCS12 -keystore "$KS" -storepass changeit -file target/stub-server.cer
"$KEYTOOL" -importcert -noprompt -alias stub-server -file target/stub-server.cer \
    -storetype PKCS12 -keystore "$TS" -storepass changeit
rm -f target/stub-server.cer
