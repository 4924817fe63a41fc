#!/usr/bin/env python3
"""Build step: rewrites the unpacked AAR resources that aapt v1 (Debian's, Android 10) rejects, and
writes one ids.xml declaring every id that any layout references. Usage: fixres.py AAR_DIR IDS_XML APP_RES"""
import re, shutil, sys
from pathlib import Path

aars, ids_out, app_res = Path(sys.argv[1]), Path(sys.argv[2]), Path(sys.argv[3])
res_dirs = [d for d in aars.glob("*/res") if d.is_dir()]
for res in res_dirs:
    for sub in list(res.iterdir()):
        m = re.search(r"-v(\d+)(-|$)", sub.name)
        if m and int(m.group(1)) > 29:
            shutil.rmtree(sub)

macros = {}
for res in res_dirs:
    for f in res.glob("values*/*.xml"):
        for name, val in re.findall(r'<macro name="([^"]+)">([^<]*)</macro>', f.read_text("utf-8")):
            macros[name] = val.strip()

def fix_values(s):
    s = re.sub(r"<macro [^>]*>[^<]*</macro>", "", s)
    s = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', s)
    s = re.sub(r'<id name="([^"]+)">([^<]*)</id>', r'<item type="id" name="\1">\2</item>', s)
    s = re.sub(r'<font name="([^"]+)">([^<]*)</font>', r'<item name="\1" type="font">\2</item>', s)
    s = re.sub(r'<dimen name="([^"]+)">([^<]*%)</dimen>', r'<item name="\1" type="dimen">\2</item>', s)
    s = re.sub(r'<attr (format="[^"]*" )?name="(android:[^"]+)"( format="[^"]*")?', r'<attr name="\2"', s)
    s = re.sub(r'\s*<attr name="android:lStar"\s*/>', "", s)
    s = re.sub(r'\s*<item name="android:lStar">[^<]*</item>', "", s)
    return s

for res in res_dirs:
    for f in res.rglob("*.xml"):
        s = f.read_text("utf-8")
        t = re.sub(r"@macro/([A-Za-z0-9_.]+)", lambda m: macros[m.group(1)], s)
        t = re.sub(r'\s+android:lStar="[^"]*"', "", t)
        if f.parent.name.startswith("values"):
            t = fix_values(t)
        if t != s:
            f.write_text(t, "utf-8")

ids = set()
for res in res_dirs + [app_res]:
    for f in res.rglob("*.xml"):
        ids.update(re.findall(r'@\+?id/([A-Za-z0-9_.]+)', f.read_text("utf-8")))
ids_out.write_text('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n'
                   + "".join(f'  <item type="id" name="{i}"/>\n' for i in sorted(ids)) + "</resources>\n")
