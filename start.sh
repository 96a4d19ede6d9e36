#!/usr/bin/env bash
# The start: builds, starts the platform stand-in (stubs/standin/platform) on 127.0.0.1:$PORT,
# and runs the example (UnityExample), whose requests reach it through the http proxy setting.
set -euo pipefail
cd "$(dirname "$0")"
PORT=${PORT:-8099}
mvn -q -B process-test-classes
mvn -q -B exec:java@platform -Dplatform.port="$PORT" &
server=$!
trap 'kill $server 2>/dev/null' EXIT
for i in $(seq 60); do
	(echo > "/dev/tcp/127.0.0.1/$PORT") 2>/dev/null && break
	sleep 1
done
mvn -q -B surefire:test -Dtest=UnityExample -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort="$PORT"
