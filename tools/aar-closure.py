#!/usr/bin/env python3
"""Dev-time helper: resolves the Android (AAR) dependency closure the way Gradle does
(highest version wins, support-library artifacts dropped) and writes it into pom.xml
between the ANDROID-DEPS markers. AARs get a *:* exclusion (Maven follows none of their
POM edges); the jars they name are listed once, at their highest version, and Maven
resolves those jars' own dependencies. Usage: REPO_URL=<maven repository base> tools/aar-closure.py"""
import os, re, sys, urllib.request, xml.etree.ElementTree as ET

REPO = os.environ["REPO_URL"].rstrip("/")
DEPS = [l.split() for l in open(os.path.join(os.path.dirname(__file__), "android-deps.txt"))
        if l.strip() and not l.startswith("#")]
DROP = re.compile(r"^(com\.android\.support|android\.arch\.)")
NS = "{http://maven.apache.org/POM/4.0.0}"
cache = {}

def fetch(g, a, v, ext):
    url = "%s/%s/%s/%s/%s-%s.%s" % (REPO, g.replace(".", "/"), a, v, a, v, ext)
    try:
        return urllib.request.urlopen(url).read()
    except Exception:
        return None

def vkey(v):
    return [int(x) if x.isdigit() else x for x in re.split(r"[.\-]", v)]

def info(g, a, v):
    if (g, a, v) not in cache:
        root = ET.fromstring(fetch(g, a, v, "pom"))
        pack = root.findtext(NS + "packaging") or "jar"
        is_aar = pack == "aar" or (pack != "jar" and fetch(g, a, v, "aar") is not None)
        deps = []
        for d in root.findall("%sdependencies/%sdependency" % (NS, NS)):
            scope = d.findtext(NS + "scope") or "compile"
            if scope not in ("compile", "runtime") or d.findtext(NS + "optional") == "true":
                continue
            dv = (d.findtext(NS + "version") or "").strip("[]() ").split(",")[0]
            deps.append((d.findtext(NS + "groupId"), d.findtext(NS + "artifactId"), dv))
        cache[(g, a, v)] = (is_aar, deps)
    return cache[(g, a, v)]

best, order, jars = {}, [], {}
queue = [(g, a, v, scope) for g, a, v, scope in DEPS]
while queue:
    g, a, v, scope = queue.pop(0)
    if DROP.match(g):
        continue
    key = (g, a)
    old = best.get(key) or jars.get(key)
    if old and vkey(old[0]) >= vkey(v) and (old[1] == scope or old[1] == "compile"):
        continue
    is_aar, deps = info(g, a, v)
    if not is_aar:
        jars[key] = (v, scope)
        continue
    best[key] = (v, scope)
    if key in order:
        order.remove(key)
    order.append(key)
    queue += [(dg, da, dv, scope) for dg, da, dv in deps if dv]

ex = "<exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId></exclusion></exclusions>"
lines = []
for g, a in order:
    v, scope = best[(g, a)]
    lines.append("    <dependency><groupId>%s</groupId><artifactId>%s</artifactId><version>%s</version><type>aar</type>%s%s</dependency>"
                 % (g, a, v, "" if scope == "compile" else "<scope>%s</scope>" % scope, ex))
for (g, a), (v, scope) in jars.items():
    lines.append("    <dependency><groupId>%s</groupId><artifactId>%s</artifactId><version>%s</version>%s</dependency>"
                 % (g, a, v, "" if scope == "compile" else "<scope>%s</scope>" % scope))
pom = open("pom.xml").read()
start, end = "<!-- ANDROID-DEPS -->", "<!-- /ANDROID-DEPS -->"
pom = pom[:pom.index(start) + len(start)] + "\n" + "\n".join(lines) + "\n    " + pom[pom.index(end):]
open("pom.xml", "w").write(pom)
print("%d aars, %d jars" % (len(order), len(jars)))
