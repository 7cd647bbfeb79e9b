#!/usr/bin/env python3
# Writes src/main/res/values/public.xml: every resource that src/main/res defines and that
# the hand-written com.dorbeza.string.R or com.welretix.imessageutility.R numbers keeps that
# number (ids are declared here too: aapt wants a public id defined in values). Run it after adding a resource: python3 tools/pin-ids.py
import os, re, glob
root = os.path.join(os.path.dirname(os.path.abspath(__file__)), "..")
java = os.path.join(root, "src/main/java")
res = os.path.join(root, "src/main/res")
fixed = {}
for f in ("com/dorbeza/string/R.java", "com/welretix/imessageutility/R.java"):
	text = open(os.path.join(java, f), encoding="utf-8").read()
	for cls, body in re.findall(r"class (\w+) \{(.*?)\n\s*private \w+\(\)", text, re.S):
		for name, value in re.findall(r"int (\w+) *= *(0x[0-9a-fA-F]+|\d+);", body):
			fixed.setdefault((cls, name), int(value, 0))
defined = set()
for path in glob.glob(os.path.join(res, "*/*")):
	folder = os.path.basename(os.path.dirname(path)).split("-")[0]
	text = open(path, encoding="utf-8", errors="ignore").read() if path.endswith(".xml") else ""
	if folder == "values":
		for tag, name in re.findall(r"<(\w+(?:-array)?)[^>]*\bname=\"([^\"]+)\"", text):
			tag = {"string-array": "array", "integer-array": "array", "item": None}.get(tag, tag)
			if tag:
				defined.add((tag, name.replace(".", "_")))
	else:
		defined.add((folder, os.path.splitext(os.path.splitext(os.path.basename(path))[0])[0]))
	for name in re.findall(r"@\+id/(\w+)", text):
		defined.add(("id", name))
lines = ['<?xml version="1.0" encoding="utf-8"?>', "<!-- Made by tools/pin-ids.py: the numbers that the hand-written R classes give -->", "<resources>"]
for (cls, name), value in sorted(fixed.items(), key=lambda kv: kv[1]):
	if (cls, name) in defined and name != "public":
		if cls == "id":
			lines.append('    <item type="id" name="%s" />' % name)
		lines.append('    <public type="%s" name="%s" id="0x%08x" />' % (cls, name, value))
lines.append("</resources>")
open(os.path.join(res, "values/public.xml"), "w", encoding="utf-8").write("\n".join(lines) + "\n")
