#!/bin/bash
# Builds the app, then starts it under Robolectric as Android would and prints each screen.
# usage: ./start.sh [ACTIONS_FILE | -]     (actions: see README; "-" reads them from standard input)
#        PNG=DIR ./start.sh ...            also saves a PNG of each screen in DIR
#        BUILD_DIR=DIR ./start.sh ...      builds into DIR instead of target/
set -eu
cd "$(dirname "$0")"
B=${BUILD_DIR:-$PWD/target}
mvn -B -q -Dbuild.dir="$B" test-compile
[ -f "$B/cp.txt" ] && [ "$B/cp.txt" -nt pom.xml ] || mvn -B -q -Dbuild.dir="$B" dependency:build-classpath -Dmdep.outputFile="$B/cp.txt" >/dev/null
exec java -Drobolectric.usePreinstrumentedJars=false --add-opens java.base/java.io=ALL-UNNAMED -Djdk.net.hosts.file=stubs/hosts \
  -Djavax.net.ssl.trustStore=stubs/tls/client-truststore.p12 -Djavax.net.ssl.trustStorePassword=standin -Djavax.net.ssl.trustStoreType=PKCS12 \
  ${PNG:+-Dlaunch.png=$PNG} -cp "$B/test-classes:$B/classes:$(cat "$B/cp.txt")" \
  com.zallenor.asuswebstorage.LaunchApp "${1:-}"
