#!/usr/bin/env bash
# Starts the app under Robolectric, its host here: the Google Books stand-in on a free port of
# 127.0.0.1, then MainActivity with the books.api setting pointed at it. The main screen is saved
# as target/main-screen.png and its texts are printed; the stand-in is stopped at the end.
set -euo pipefail
cd "$(dirname "$0")"
mvn -q test-compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt
coproc SERVER { exec python3 -u stubs/google-books/server.py 0; }
trap 'kill $SERVER_PID' EXIT
read -r line <&"${SERVER[0]}"
port=${line##*:}
java -cp "target/test-classes:target/classes:$(cat target/classpath.txt)" \
    -Drobolectric.usePreinstrumentedJars=false -Dbooks.api="http://127.0.0.1:$port/books/v1/" \
    com.dortelor.mybookslibrary.Start
