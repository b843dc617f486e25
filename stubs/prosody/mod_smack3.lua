-- Lets the app's XMPP library, Smack 3.2.1, create group rooms here as it did on the product's
-- own server (whose room form offered these fields).
-- On the MUC component: the room configuration form also offers muc#roomconfig_allowinvites,
-- which service.ImService.createRoom sets (Smack refuses to answer a field the form lacks).
-- On the user host: Smack keeps only the last <status/> of a MUC presence, and
-- MultiUserChat.create() looks for code 201 there ("Missing acknowledge of room creation"
-- otherwise); prosody sends 201 first and 110 (own presence) after it, so 201 is moved last.
local muc_user = "http://jabber.org/protocol/muc#user";

if module:get_host_type() == "component" then
	module:hook("muc-config-form", function(event)
		local room = event.room;
		table.insert(event.form, {
			name = "muc#roomconfig_allowinvites";
			type = "boolean";
			label = "Allow users to invite other users";
			value = not room._data.members_only or not not room._data.allow_member_invites;
		});
	end, 90-4);
	module:hook("muc-config-submitted/muc#roomconfig_allowinvites", function(event)
		event.room._data.allow_member_invites = event.value and true or nil;
	end);
	return;
end

module:hook("presence/full", function(event)
	local x = event.stanza:get_child("x", muc_user);
	if not x then return; end
	local created;
	x:maptags(function(tag)
		if tag.name == "status" and tag.attr.code == "201" then
			created = tag;
			return nil;
		end
		return tag;
	end);
	if created then
		x:add_direct_child(created);
	end
end, 1000);
