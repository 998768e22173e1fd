#!/bin/sh
# Starts Debian's prosody as the app's chat host on 127.0.0.1:5222 (in the background) with the config next to this
# script, and registers every seeded account (stubs/server/seed/accounts.json): JID <lower-cased EmpNo>@chat.example,
# password the same lower-cased EmpNo. Idempotent: a running server of this config is kept (accounts are registered again,
# which leaves existing ones as they are). Needs `apt-get install prosody`.
# Environment: PROSODY_DIR (default /tmp/zentaria-prosody: data, pid, logs), PROSODY_PORT (default 5222).
set -e
HERE=$(cd "$(dirname "$0")" && pwd)
SEED="$HERE/../server/seed/accounts.json"
export PROSODY_DIR="${PROSODY_DIR:-/tmp/zentaria-prosody}"
export PROSODY_PORT="${PROSODY_PORT:-5222}"
CFG="$PROSODY_DIR/prosody.cfg.lua"
command -v prosody >/dev/null 2>&1 || { echo "prosody is not installed (apt-get install prosody)" >&2; exit 2; }
mkdir -p "$PROSODY_DIR/data" "$PROSODY_DIR/certs"
cp "$HERE/prosody.cfg.lua" "$CFG"

# seeded accounts (prosodyctl writes the account files directly; a running server reads them at login)
for emp in $(grep -o '"EmpNo": *"[^"]*"' "$SEED" | sed 's/.*"\([^"]*\)"$/\1/' | tr 'A-Z' 'a-z'); do
	prosodyctl --config "$CFG" register "$emp" chat.example "$emp" >/dev/null 2>&1 \
		|| prosodyctl --config "$CFG" passwd "$emp@chat.example" >/dev/null 2>&1 </dev/null || true
done

# the back-end replacement's administrator of the group rooms (prosody.cfg.lua admins)
prosodyctl --config "$CFG" register groupadmin chat.example groupadmin >/dev/null 2>&1 || true

# the service accounts that write to users: xxt001 the team helpdesk (ChatTeamFragment), xxt002 the bulk-send assistant
# (MsgSendsListFrgment); not in accounts.json, so nobody's roster or contact list gains them
for svc in xxt001 xxt002; do
	prosodyctl --config "$CFG" register "$svc" chat.example "$svc" >/dev/null 2>&1 || true
done

# rosters ("both" for each pair of seed/friends.json) and vCards with the app's custom fields
python3 "$HERE/seed.py" "$PROSODY_DIR/data" "$HERE/../server/seed"

running() {
	[ -f "$PROSODY_DIR/prosody.pid" ] && kill -0 "$(cat "$PROSODY_DIR/prosody.pid")" 2>/dev/null
}

if running; then
	echo "prosody already running (pid $(cat "$PROSODY_DIR/prosody.pid")) on 127.0.0.1:$PROSODY_PORT"
	exit 0
fi
if bash -c "exec 3<>/dev/tcp/127.0.0.1/$PROSODY_PORT" 2>/dev/null; then
	echo "port 127.0.0.1:$PROSODY_PORT is taken by another process (not this prosody: $PROSODY_DIR)" >&2
	exit 3
fi
nohup setsid prosody --config "$CFG" >"$PROSODY_DIR/prosody.out" 2>&1 </dev/null &
echo $! >"$PROSODY_DIR/prosody.pid"
i=0
while ! bash -c "exec 3<>/dev/tcp/127.0.0.1/$PROSODY_PORT" 2>/dev/null; do
	i=$((i + 1))
	if [ $i -gt 100 ] || ! running; then
		echo "prosody did not start; see $PROSODY_DIR/prosody.out and prosody.err" >&2
		cat "$PROSODY_DIR/prosody.out" "$PROSODY_DIR/prosody.err" 2>/dev/null | tail -20 >&2
		exit 1
	fi
	sleep 0.1
done
echo "prosody started (pid $(cat "$PROSODY_DIR/prosody.pid")) on 127.0.0.1:$PROSODY_PORT"
