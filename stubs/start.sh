#!/usr/bin/env bash
# Stand-in start: builds the mod with the stand-ins, starts the stand-in LibreTranslate server on localhost and the
# stand-in launcher with the mod pointed at it. Commands come one a line on standard input (see README.md).
set -e
cd "$(dirname "$0")/.."
PORT="${LIBRETRANSLATE_PORT:-5000}"
mvn -B -q compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt -Dmdep.includeScope=test
CLASSPATH="target/classes:$(cat target/classpath.txt)"
java -cp "$CLASSPATH" standin.LibreTranslateServer "$PORT" &
trap 'kill $!' EXIT
until (echo > "/dev/tcp/localhost/$PORT") 2>/dev/null; do sleep 0.2; done
java -cp "$CLASSPATH" -Dlibretranslate.url="http://localhost:$PORT/translate" standin.Launcher
