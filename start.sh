#!/usr/bin/env bash
# Starts the program in Robolectric (README "Start"): the Application, then the launcher activity and the
# activities it leads to; prints what is shown and writes a PNG of the screen (target/start-screen.png).
set -euo pipefail
cd "$(dirname "$0")"
[ -e /system/bin/ping ] || { mkdir -p /system/bin && ln -sf "$PWD/stubs/host/ping" /system/bin/ping; } # the device's ping (stubs/host/ping)
sh stubs/prosody/start.sh
mvn -B -q test -Dtest=StartProgram -Dsurefire.failIfNoSpecifiedTests=false "$@"
