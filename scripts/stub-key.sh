#!/usr/bin/env bash
# Makes the backend stand-in's TLS key, valid for every host in stubs/hosts, and a trust store
# holding its certificate for the test JVM.
set -euo pipefail
t=${1:-target}
[ -f "$t/stub-trust.jks" ] && exit 0
san=$(awk '!/^#/ && NF >= 2 { printf "%sdns:%s", (n++ ? "," : ""), $2 }' stubs/hosts)
keytool -genkeypair -alias stub -keyalg RSA -keysize 2048 -validity 3650 -dname CN=stub \
  -ext "SAN=$san" -keystore "$t/stub-server.jks" -storepass changeit -keypass changeit
keytool -exportcert -alias stub -keystore "$t/stub-server.jks" -storepass changeit -file "$t/stub.cer"
keytool -importcert -noprompt -alias stub -file "$t/stub.cer" -keystore "$t/stub-trust.jks" -storepass changeit
