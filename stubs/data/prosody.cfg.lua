-- Config of the chat server stand-in (Debian's prosody), written by backend.BackEnd
-- into its own folder at each start: @DIR@ is that folder.
pidfile = "@DIR@/prosody.pid"
data_path = "@DIR@/data"
admin_socket = "@DIR@/prosody.sock"
certificates = "@DIR@"
interfaces = { "127.0.0.1" }
c2s_ports = { 5222 }
c2s_require_encryption = false
allow_unencrypted_plain_auth = true
authentication = "internal_plain"
modules_enabled = { "roster", "saslauth", "disco", "ping", "offline", "admin_shell" }
modules_disabled = { "s2s" }
log = { info = "*console" }

VirtualHost "127.0.0.1"

Component "conference.127.0.0.1" "muc"
