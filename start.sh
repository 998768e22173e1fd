#!/usr/bin/env bash
# Starts the program in Robolectric (README "Start"): the Application, then the launcher activity and the
# activities it leads to; prints what is shown and writes a PNG of the screen (target/start-screen.png).
set -euo pipefail
cd "$(dirname "$0")"
sh stubs/prosody/start.sh
mvn -B -q test -Dtest=StartProgram -Dsurefire.failIfNoSpecifiedTests=false "$@"
