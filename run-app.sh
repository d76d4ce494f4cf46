#!/bin/bash
# The app's start: runs the app under Robolectric as a device would, beside the stand-in API server.
#
#   ./run-app.sh SEED.json CALLS.txt [granted|ask|denied]
#
# Builds the project, starts the stand-in API server (stubs/io/foxtrot/standin/ApiServer) on
# 127.0.0.1:18080 (where res/raw/defaultfoxtrotsdk points the SDK) seeded from SEED.json and the
# stand-in NTP responder (stubs/io/foxtrot/standin/NtpResponder) on the port those settings name,
# then runs AppRunner (src/test/java/com/dorvovel/prod): the runtime permissions granted before
# launch (granted, the default), or asked for by the app and granted (ask) or denied (denied) by the
# user it plays; the launcher activity FoxtrotSDKSetupActivity sets the SDK up and opens MainActivity, and
# the module calls of CALLS.txt go to the registered "FoxtrotSDK" native module, each event it emits
# printed as "EVENT <name> <json>". At the end it prints the server's state. Example files: examples/.
set -euo pipefail
if [ $# -lt 2 ]; then
	echo "usage: $0 SEED.json CALLS.txt [granted|ask|denied]" >&2
	exit 2
fi
SEED=$(realpath "$1")
CALLS=$(realpath "$2")
PERMISSIONS=${3:-granted}
PORT=18080
cd "$(dirname "$0")"

mvn -B -q -Dstyle.color=never package -DskipTests

NTP_PORT=$(awk '/^ *ntp *\{/ { inside = 1 } inside && $1 == "port" { print $3; exit }' src/main/res/raw/defaultfoxtrotsdk)
java -cp app/target/classes io.foxtrot.standin.NtpResponder "$NTP_PORT" &
NTP=$!

LOG=$(mktemp)
java -cp app/target/classes:deps/target/foxtrot-deps-1.0.jar io.foxtrot.standin.ApiServer "$PORT" "$SEED" > "$LOG" 2>&1 &
SERVER=$!
trap 'kill "$SERVER" "$NTP" 2>/dev/null; rm -f "$LOG"' EXIT
for _ in $(seq 1 100); do
	grep -q listening "$LOG" && break
	kill -0 "$SERVER" 2>/dev/null || { cat "$LOG" >&2; exit 1; }
	sleep 0.1
done
echo "stand-in API server: $(grep listening "$LOG")"

mvn -B -q -Dstyle.color=never package -Dtest=AppRunner -Dsurefire.failIfNoSpecifiedTests=false \
	-Dapp.calls="$CALLS" -Dapp.permissions="$PERMISSIONS"

echo "stand-in API server state:"
curl -s "http://127.0.0.1:$PORT/_state"
echo
