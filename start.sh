#!/bin/bash
# Builds the app, then starts it under Robolectric as Android would and prints each screen.
# usage: ./start.sh [ACTIONS_FILE | -]     (actions: see README; "-" reads them from standard input)
#        PNG=DIR ./start.sh ...            also saves a PNG of each screen in DIR
set -eu
cd "$(dirname "$0")"
mvn -B -q test-compile
[ -f target/cp.txt ] && [ target/cp.txt -nt pom.xml ] || mvn -B -q dependency:build-classpath -Dmdep.outputFile=target/cp.txt >/dev/null
exec java -Drobolectric.usePreinstrumentedJars=false -Djdk.net.hosts.file=stubs/hosts \
  -Djavax.net.ssl.trustStore=stubs/tls/client-truststore.p12 -Djavax.net.ssl.trustStorePassword=standin -Djavax.net.ssl.trustStoreType=PKCS12 \
  ${PNG:+-Dlaunch.png=$PNG} -cp "target/test-classes:target/classes:$(cat target/cp.txt)" \
  com.zallenor.asuswebstorage.LaunchApp "${1:-}"
