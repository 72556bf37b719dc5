#!/usr/bin/env bash
# Generated test material for the app's servers on this machine (run once; the results are
# tracked): a test CA (ca.key, ca.crt, copied to the app as root_ca.crt), the stand-in's server
# certificate with a SAN for every name in src/test/resources/hosts (server.p12, password
# "standin"), the app's client certificates signed by the CA (assets/clientcert.p12 opens with
# CLIENT_CERT_PASSWORD, res/raw/clientcert.p12 with KEYSTORE_PASSWORD, as before), and the trust
# store that surefire hands the test JVM for callers with default trust (truststore.p12, "standin").
set -euo pipefail
cd "$(dirname "$0")"
app=../../src/main
work=$(mktemp -d)
trap 'rm -rf "$work"' EXIT
openssl req -x509 -newkey rsa:2048 -nodes -keyout ca.key -out ca.crt -days 3650 -subj "/CN=Project Test CA" \
  -addext basicConstraints=critical,CA:TRUE -addext keyUsage=critical,keyCertSign,cRLSign
sans=$(awk '/^[0-9]/ && $2 != "localhost" {printf "%sDNS:%s", sep, $2; sep=","}' ../../src/test/resources/hosts)
openssl req -newkey rsa:2048 -nodes -keyout "$work/server.key" -out "$work/server.csr" -subj "/CN=api.example"
printf 'subjectAltName=%s\nextendedKeyUsage=serverAuth\n' "$sans" > "$work/server.ext"
openssl x509 -req -in "$work/server.csr" -CA ca.crt -CAkey ca.key -CAcreateserial -days 3650 -extfile "$work/server.ext" -out "$work/server.crt"
openssl pkcs12 -export -inkey "$work/server.key" -in "$work/server.crt" -certfile ca.crt -name server -passout pass:standin -out server.p12
openssl req -newkey rsa:2048 -nodes -keyout "$work/client.key" -out "$work/client.csr" -subj "/CN=test-client"
printf 'extendedKeyUsage=clientAuth\n' > "$work/client.ext"
openssl x509 -req -in "$work/client.csr" -CA ca.crt -CAkey ca.key -CAcreateserial -days 3650 -extfile "$work/client.ext" -out "$work/client.crt"
openssl pkcs12 -export -inkey "$work/client.key" -in "$work/client.crt" -name client -passout pass:CLIENT_CERT_PASSWORD -out "$app/assets/clientcert.p12"
openssl pkcs12 -export -inkey "$work/client.key" -in "$work/client.crt" -name client -passout pass:KEYSTORE_PASSWORD -out "$app/res/raw/clientcert.p12"
rm -f truststore.p12 ca.srl
keytool -importcert -noprompt -alias test-ca -file ca.crt -keystore truststore.p12 -storetype PKCS12 -storepass standin
cp ca.crt "$app/assets/root_ca.crt"
cp ca.crt "$app/res/raw/root_ca.crt"
