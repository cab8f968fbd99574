#!/usr/bin/env bash
# Builds the app and runs all tests: starts the stand-in Atlas service (stubs/) on 127.0.0.1:443
# with a key store made here, runs `mvn test`, and stops the stand-in after. STUB_HOST sets another
# loopback address, so that two checkouts can run their tests at once.
set -eu
host=${STUB_HOST:-127.0.0.1}
cd "$(dirname "$0")"
stub=target/stub
mkdir -p "$stub"
if [ ! -f "$stub/atlas.p12" ]; then
  keytool -genkeypair -alias atlas -keyalg RSA -keysize 2048 -validity 3650 -storetype PKCS12 \
    -keystore "$stub/atlas.p12" -storepass atlasstub -keypass atlasstub -dname CN=devtest1.services.example \
    -ext SAN=dns:devtest1.services.example,dns:devtest1.labserver.example,dns:devtest1.reports.example,dns:localhost
fi
echo "$host devtest1.services.example devtest1.labserver.example devtest1.reports.example localhost" > "$stub/hosts"
mvn -B -q dependency:copy -Dartifact=com.google.code.gson:gson:2.13.2 -DoutputDirectory="$stub"
java -cp "$stub/gson-2.13.2.jar" stubs/AtlasStub.java stubs/atlas-data.json 443 "$stub/atlas.p12" atlasstub "$host" > "$stub/stub.log" 2>&1 &
pid=$!
trap 'kill $pid 2>/dev/null || true' EXIT
for i in $(seq 1 60); do
  grep -q "listening" "$stub/stub.log" && break
  kill -0 $pid 2>/dev/null || { cat "$stub/stub.log"; exit 1; }
  sleep 1
done
mvn -B test "$@"
