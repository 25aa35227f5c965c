#!/usr/bin/env bash
# Starts the stand-in journal server on a free local port, runs the app from MainActivity under
# Robolectric against it (AppRun), prints the screen it opens, saves a picture in target/, and
# stops the server.
set -euo pipefail
cd "$(dirname "$0")"
log=$(mktemp)
java stubs/server/JournalServer.java 0 > "$log" 2>&1 &
server=$!
trap 'kill $server 2>/dev/null; rm -f "$log"' EXIT
host=""
for i in $(seq 150); do
	host=$(sed -n 's/^listening on //p' "$log")
	[ -n "$host" ] && break
	sleep 0.2
done
[ -n "$host" ] || { cat "$log"; exit 1; }
mvn -B -q test -Dtest=AppRun -Djournal.api="$host" -Djournal.server="$host"
