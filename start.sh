#!/usr/bin/env bash
# The start: builds the app, then runs it in its host (src/test/java/org/rentatia/sound/Start.kt),
# which reads one command a line on standard input. See README.md.
set -euo pipefail
cd "$(dirname "$0")"
mvn -q -B test-compile dependency:build-classpath -Dmdep.outputFile=target/classpath -Dmdep.includeScope=test </dev/null
exec java -Drobolectric.usePreinstrumentedJars=false --add-opens java.base/java.io=ALL-UNNAMED \
  -cp "target/test-classes:target/classes:$(cat target/classpath)" org.rentatia.sound.StartKt
