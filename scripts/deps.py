#!/usr/bin/env python3
"""Prints the flat <dependency> list of the AAR/JAR closure that pom.xml carries between its
'closure' markers. Google's POMs are written for Gradle, so Maven can't resolve them itself: this
reads the POMs (properties, parents, dependencyManagement, imported BOMs), takes for each artifact
the highest version any path asks for (the lower bound of a range), and prints each with its real
packaging and a *:* exclusion. Run by hand when versions change: python3 scripts/deps.py"""
import re, sys, urllib.request, xml.etree.ElementTree as ET
from pathlib import Path

REPO = "https://repo.maven.apache.org/maven2/"
LOCAL = Path.home() / ".m2/repository"
MAIN = """androidx.appcompat:appcompat:1.7.1 com.google.android.material:material:1.13.0
androidx.fragment:fragment:1.8.9 androidx.recyclerview:recyclerview:1.4.0 androidx.drawerlayout:drawerlayout:1.2.0
androidx.swiperefreshlayout:swiperefreshlayout:1.1.0 androidx.viewpager:viewpager:1.1.0 androidx.cardview:cardview:1.0.0
androidx.loader:loader:1.1.0 androidx.core:core-ktx:1.17.0 androidx.preference:preference:1.2.1
androidx.work:work-runtime:2.12.0 androidx.lifecycle:lifecycle-runtime-ktx:2.9.4
org.jetbrains.kotlinx:kotlinx-coroutines-android:1.10.2 com.github.bumptech.glide:glide:4.16.0
com.github.bumptech.glide:okhttp3-integration:4.16.0 com.squareup.okhttp3:okhttp:4.12.0
com.android.billingclient:billing:5.1.0 com.google.android.gms:play-services-auth:21.4.0
com.google.android.gms:play-services-ads:19.0.1 com.google.maps.android:android-maps-utils:3.19.1
com.google.android.play:review:2.0.2 com.google.firebase:firebase-analytics:24.0.0
com.google.firebase:firebase-crashlytics:20.0.6 com.google.firebase:firebase-common:23.0.0""".split()
TEST = ["androidx.work:work-testing:2.12.0"]
# stand-ins in stubs/ take these names
SKIP = {"com.google.android.gms:play-services-maps"}
NS = ""
_poms = {}


def fetch(g, a, v, ext):
    rel = f"{g.replace('.', '/')}/{a}/{v}/{a}-{v}.{ext}"
    if (LOCAL / rel).exists():
        return (LOCAL / rel).read_bytes()
    try:
        with urllib.request.urlopen(REPO + rel, timeout=60) as r:
            return r.read()
    except Exception:
        return None


def exists(g, a, v, ext):
    rel = f"{g.replace('.', '/')}/{a}/{v}/{a}-{v}.{ext}"
    if (LOCAL / rel).exists():
        return True
    try:
        urllib.request.urlopen(urllib.request.Request(REPO + rel, method="HEAD"), timeout=60)
        return True
    except Exception:
        return False


def t(el, name):
    x = el.find(NS + name)
    return x.text.strip() if x is not None and x.text else None


def pom(g, a, v):
    key = (g, a, v)
    if key in _poms:
        return _poms[key]
    root = ET.fromstring(fetch(g, a, v, "pom"))
    for el in root.iter():
        el.tag = el.tag.split("}")[-1]
    props, mgmt = {}, {}
    parent = root.find(NS + "parent")
    if parent is not None:
        pp = pom(t(parent, "groupId"), t(parent, "artifactId"), t(parent, "version"))
        props.update(pp["props"]); mgmt.update(pp["mgmt"])
    gid = t(root, "groupId") or (t(parent, "groupId") if parent is not None else g)
    ver = t(root, "version") or (t(parent, "version") if parent is not None else v)
    props.update({"project.groupId": gid, "project.version": ver, "pom.version": ver})
    for p in root.findall(f"{NS}properties/*"):
        props[p.tag] = (p.text or "").strip()
    sub = lambda s: re.sub(r"\$\{([^}]+)\}", lambda m: props.get(m.group(1), m.group(0)), s) if s else s
    for d in root.findall(f"{NS}dependencyManagement/{NS}dependencies/{NS}dependency"):
        dg, da, dv = sub(t(d, "groupId")), sub(t(d, "artifactId")), sub(t(d, "version"))
        if t(d, "scope") == "import":
            mgmt.update(pom(dg, da, low(dv))["mgmt"])
        else:
            mgmt[(dg, da)] = dv
    deps = []
    for d in root.findall(f"{NS}dependencies/{NS}dependency"):
        if t(d, "scope") in ("test", "provided", "system") or t(d, "optional") == "true":
            continue
        dg, da = sub(t(d, "groupId")), sub(t(d, "artifactId"))
        dv = sub(t(d, "version")) or mgmt.get((dg, da))
        if dv:
            deps.append((dg, da, low(dv)))
    res = {"props": props, "mgmt": mgmt, "deps": deps, "packaging": t(root, "packaging") or "jar"}
    _poms[key] = res
    return res


def low(v):
    m = re.match(r"[\[(]([^,\])]*)", v)
    return m.group(1).strip() if m else v


def vkey(v):
    return [(0, int(p)) if p.isdigit() else (-1, p) for p in re.split(r"[.\-]", v)]


def closure(roots, chosen):
    for _ in range(50):
        before = dict(chosen)
        seen, queue = set(), [r.split(":") for r in roots]
        while queue:
            g, a, v = queue.pop()
            if f"{g}:{a}" in SKIP:
                continue
            cur = chosen.get((g, a))
            if cur is None or vkey(v) > vkey(cur):
                chosen[(g, a)] = v
            v = chosen[(g, a)]
            if (g, a, v) in seen:
                continue
            seen.add((g, a, v))
            queue.extend(pom(g, a, v)["deps"])
        if before == chosen:
            return {k: chosen[k] for k in chosen if (k[0], k[1], chosen[k]) in seen}
    raise SystemExit("no fixpoint")


def entry(g, a, v, scope):
    pk = pom(g, a, v)["packaging"]
    kind = "aar" if pk == "aar" or not exists(g, a, v, "jar") and exists(g, a, v, "aar") else "jar"
    if pk == "pom" and not exists(g, a, v, "jar") and not exists(g, a, v, "aar"):
        return ""
    typ = "<type>aar</type>" if kind == "aar" else ""
    sc = f"<scope>{scope}</scope>" if scope else ""
    return (f"    <dependency><groupId>{g}</groupId><artifactId>{a}</artifactId><version>{v}</version>{typ}{sc}"
            f"<exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId></exclusion></exclusions></dependency>")


main = closure(MAIN, {})
test = closure(TEST, dict(main))
lines = [entry(g, a, v, None) for (g, a), v in sorted(main.items())]
lines += [entry(g, a, v, "test") for (g, a), v in sorted(test.items()) if (g, a) not in main]
print("\n".join(x for x in lines if x))
