-- XMPP server for the app's chat (Debian's prosody 0.12), used by the tests and the start command.
-- The app's XMPP domain is xmpp.Constants.SERVERDOMAIN ("203.0.113.10"), with its group-chat
-- service at conference.<domain>; the app connects to the machine named by its xmpp_host setting
-- (xmpp.NetUtil; the tests point it at 127.0.0.1). Everything is kept in memory: each start is
-- empty. Accounts are made by the REST stand-in (com.galrevo.yizhen.stub.XmppAccounts) through
-- in-band registration when it creates a user, with the password the app logs in with.
-- Start (as the prosody user, in the foreground):
--   cd <checkout> && runuser -u prosody -- prosody --config stubs/prosody/prosody.cfg.lua

-- mod_smack3.lua sits next to this file; prosody is started in the checkout ($PWD).
plugin_paths = { (ENV_PWD or ".") .. "/stubs/prosody" }
modules_enabled = {
	"roster"; "saslauth"; "disco"; "vcard"; "private"; "register"; "ping"; "time";
	"smack3";
}
modules_disabled = { "s2s" }

c2s_ports = { 5222 }
c2s_interfaces = { "127.0.0.1" }
c2s_require_encryption = false
allow_unencrypted_plain_auth = true
authentication = "internal_plain"
storage = "memory"
allow_registration = true
log = { info = "*stdout" }

VirtualHost "203.0.113.10"

Component "conference.203.0.113.10" "muc"
	modules_enabled = { "smack3" }
	muc_room_locking = false
	-- listed in disco#items, where ImService looks for the group rooms
	muc_room_default_public = true
	restrict_room_creation = false
