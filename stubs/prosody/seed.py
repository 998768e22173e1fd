# Seeds rosters and vCards of the seeded accounts into prosody's internal storage (prosody 0.12, storage = "internal"),
# next to the account registration (start.sh). Usage: python3 seed.py DATA_PATH SEED_DIR
# Rosters: every pair of stubs/server/seed/friends.json as subscription "both" on both sides (the Contacts tab lists only
# "both" entries). vCards (vcard-temp, module "vcard"): the custom fields the app reads (SmackExt.VCARD_*); MsgContactsFragment
# leaves out any roster entry whose vCard does not load, and nothing in the live stack writes one.
import json, os, sys
data, seed = sys.argv[1], sys.argv[2]
host = os.path.join(data, "chat%2eexample")
os.makedirs(os.path.join(host, "roster"), exist_ok=True)
os.makedirs(os.path.join(host, "vcard"), exist_ok=True)
ro = {}
for a, b in json.load(open(os.path.join(seed, "friends.json"))):
    a, b = a.lower(), b.lower()
    ro.setdefault(a, []).append(b)
    ro.setdefault(b, []).append(a)
for u, fs in ro.items():
    s = 'return {\n\t[false] = { ["version"] = 1; ["pending"] = {}; };\n'
    for f in fs:
        s += '\t["%s@chat.example"] = { ["subscription"] = "both"; ["groups"] = {}; };\n' % f
    open(os.path.join(host, "roster", u + ".dat"), "w").write(s + '};\n')
for a in json.load(open(os.path.join(seed, "accounts.json"))):
    f = {"ROLEID": "30567", "USERNAME": a["EmpName"], "CHINESENAME": a["ChineseName"], "ENNAME": a["EnName"],
         "USERNO": a["EmpNo"], "NICKNAME": a["EnName"]}
    s = 'return {\n\t["name"] = "vCard";\n\t["attr"] = { ["xmlns"] = "vcard-temp"; };\n'
    for i, (k, v) in enumerate(f.items()):
        s += '\t[%d] = { ["name"] = "%s"; ["attr"] = {}; [1] = "%s"; };\n' % (i + 1, k, v)
    open(os.path.join(host, "vcard", a["EmpNo"].lower() + ".dat"), "w").write(s + '};\n')
