-- Prosody configuration of the chat host used by the app in tests and local runs (Debian's prosody 0.12).
-- stubs/prosody/start.sh starts it with PROSODY_DIR (data, pid, logs) in the environment.
-- The app (app.chat.invite.XmppManager) logs in as <lower-cased EmpNo>@chat.example, password the same string,
-- host/port from the home settings (stubs/server/seed/home-settings.json: 127.0.0.1:5222); rooms live on conference.chat.example.

local dir = ENV_PROSODY_DIR or "/tmp/zentaria-prosody"
data_path = dir .. "/data"
pidfile = dir .. "/prosody.pid"
log = { info = dir .. "/prosody.log"; error = dir .. "/prosody.err" }
certificates = dir .. "/certs"
daemonize = false
run_as_root = true -- a throw-away local test server; started as whoever runs the tests

interfaces = { "127.0.0.1" }
c2s_ports = { tonumber(ENV_PROSODY_PORT or "5222") }
s2s_ports = { }
http_ports = { }
https_ports = { }
-- the back-end replacement changes group rooms as this administrator (stubs/server/java/backend/Groups.java); admins own every room
admins = { "groupadmin@chat.example" }

modules_enabled = {
	"roster"; "saslauth"; "disco"; "vcard"; "private"; "register"; "ping"; "time"; "version";
	"carbons"; "mam"; "offline"; "blocklist"; "pep";
}
modules_disabled = { "s2s"; "posix"; "tls" }

-- in-band registration (the app registers when AppPrefs.isOpenFire() is false)
allow_registration = true
min_seconds_between_registrations = 0
-- no TLS on this local server: plain SASL over the loopback connection
c2s_require_encryption = false
allow_unencrypted_plain_auth = true
authentication = "internal_hashed"
storage = "internal"

-- message archive: every one-to-one message is kept (whole stanza, custom extension included) for offline catch-up
default_archive_policy = true
archive_expires_after = "never"
max_archive_query_results = 500

VirtualHost "chat.example"

Component "conference.chat.example" "muc"
	modules_enabled = { "muc_mam" }
	muc_room_default_persistent = true
	muc_room_default_public = true
	muc_room_default_members_only = false
	muc_room_default_history_length = 50
	-- a dissolved group's room name can be used again (the back-end store starts from its seed at each start)
	muc_tombstones = false
	muc_log_by_default = true
	muc_log_all_rooms = true
	muc_log_expires_after = "never"
