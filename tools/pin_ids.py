#!/usr/bin/env python3
"""Pins aapt's resource numbers to the committed R.java files.

Usage: pin_ids.py RES_DIR R.java...
Writes RES_DIR/values/ids_pinned.xml (every id the R files name: aapt wants a public id declared in
values) and RES_DIR/values/public.xml (a public entry for each resource that RES_DIR defines and an
R file names), so that the .ap_ aapt packages holds the numbers the code was compiled with.
"""
import os, re, sys

res, r_files = sys.argv[1], sys.argv[2:]
pinned = {}
for path in r_files:
	kind = None
	for line in open(path, encoding="utf-8"):
		m = re.match(r"\s*public static final class (\w+)", line)
		if m:
			kind = m.group(1)
			continue
		m = re.match(r"\s*public static final int (\w+) = (\d+);", line)
		if m and kind != "styleable":
			pinned[(kind, m.group(1))] = int(m.group(2))

# (type, name as R spells it) -> name as res/ spells it ("a.b" for R's "a_b")
defined = {}
for folder in os.listdir(res):
	kind = folder.split("-")[0]
	for name in os.listdir(os.path.join(res, folder)):
		if kind != "values":
			defined[(kind, name.split(".")[0])] = name.split(".")[0]
			continue
		for tag, attrs in re.findall(r"<([\w-]+)\s([^>]*)>", open(os.path.join(res, folder, name), encoding="utf-8").read()):
			m = re.search(r'\bname="([^"]+)"', attrs)
			if m and tag not in ("declare-styleable", "public"):
				t = re.search(r'\btype="(\w+)"', attrs)
				typ = t.group(1) if tag == "item" and t else "array" if tag.endswith("array") else tag
				defined[(typ, m.group(1).replace(".", "_"))] = m.group(1)

ids = sorted(n for (k, n) in pinned if k == "id")
with open(os.path.join(res, "values", "ids_pinned.xml"), "w", encoding="utf-8") as out:
	out.write("<resources>\n")
	out.writelines('\t<item type="id" name="%s"/>\n' % n for n in ids)
	out.write("</resources>\n")
defined.update((("id", n), n) for n in ids)

with open(os.path.join(res, "values", "public.xml"), "w", encoding="utf-8") as out:
	out.write("<resources>\n")
	for key, value in sorted(pinned.items()):
		if key in defined:
			out.write('\t<public type="%s" name="%s" id="0x%08x"/>\n' % (key[0], defined[key], value))
	out.write("</resources>\n")
