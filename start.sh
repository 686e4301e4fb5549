#!/usr/bin/env bash
# Starts the app: builds it, starts the stand-ins of stubs/, runs MainActivity from its launcher intent under
# Robolectric (AppStartTest) and writes target/home.png and target/home-unlocked.png; stops the stand-ins after.
set -euo pipefail
cd "$(dirname "$0")"
mkdir -p target/stubs-state
python3 stubs/tcpserver.py --port 2430 --port 2432 --data-dir target/stubs-state > target/stubs-tcp.log 2>&1 &
tcp=$!
python3 -m http.server --bind 127.0.0.1 --directory stubs/content 8000 > target/stubs-http.log 2>&1 &
http=$!
trap 'kill $tcp $http 2>/dev/null || true' EXIT
sleep 1
mvn -B -q test -Dstubs.external=true -Dtest=AppStartTest -Dsurefire.failIfNoSpecifiedTests=false
echo "--- TCP stand-in log (target/stubs-tcp.log)"; cat target/stubs-tcp.log
echo "--- HTTP stand-in log (target/stubs-http.log)"; cat target/stubs-http.log
echo "Screens: target/home.png target/home-unlocked.png"
