#!/usr/bin/env python3
"""Writes the flat, locked dependency list between the aar-lock markers in pom.xml.

Maven cannot walk Google's Android POMs (AARs listed without <type>aar</type>, hard version
ranges), so this walks them itself from the roots in tools/roots.txt, takes the highest version
asked for (as Gradle does), aligns the androidx groups that release together, and writes every
artifact with its packaging and a *:* exclusion. Kotlin's own libraries are left to the pom.
Run it only when the roots change: python3 tools/aar-lock.py
"""
import os, re, subprocess, sys, tempfile
import xml.etree.ElementTree as ET

HERE = os.path.dirname(os.path.abspath(__file__))
POM = os.path.join(HERE, "..", "pom.xml")
REPO = os.path.expanduser("~/.m2/repository")
NS = "{http://maven.apache.org/POM/4.0.0}"
PINNED = re.compile(r"^org\.jetbrains\.kotlinx?:")          # kotlin and coroutines: pinned in pom.xml
ALIGN = ("androidx.lifecycle", "androidx.activity", "androidx.fragment", "androidx.appcompat",
         "androidx.savedstate", "androidx.emoji2", "androidx.databinding", "androidx.core")

def vkey(v):
    return [int(p) if p.isdigit() else p for p in re.split(r"[.\-]", v)]

def newer(a, b):
    try:
        return vkey(a) > vkey(b)
    except TypeError:
        return a > b

def pom_path(g, a, v):
    return os.path.join(REPO, *g.split("."), a, v, f"{a}-{v}.pom")

def mvn_fetch(gavs):
    deps = "".join(f"<dependency><groupId>{g}</groupId><artifactId>{a}</artifactId><version>{v}</version>"
                   f"<type>pom</type><exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId>"
                   f"</exclusion></exclusions></dependency>" for g, a, v in gavs)
    with tempfile.TemporaryDirectory() as d:
        with open(os.path.join(d, "pom.xml"), "w") as f:
            f.write(f'<project xmlns="http://maven.apache.org/POM/4.0.0"><modelVersion>4.0.0</modelVersion>'
                    f'<groupId>lock</groupId><artifactId>lock</artifactId><version>1</version>'
                    f'<packaging>pom</packaging><dependencies>{deps}</dependencies></project>')
        ok = subprocess.run(["mvn", "-q", "-B", "-U", "dependency:resolve"], cwd=d, capture_output=True).returncode == 0
    if not ok and len(gavs) > 1:          # one POM that is not served fails the whole run: split
        mvn_fetch(gavs[:len(gavs) // 2])
        mvn_fetch(gavs[len(gavs) // 2:])

def fetch(gavs, strict=True):
    """Downloads the POMs (and their parents) of gavs; returns those that are not served."""
    missing = sorted({x for x in gavs if not os.path.exists(pom_path(*x))})
    if missing:
        mvn_fetch(missing)
    gone = [x for x in missing if not os.path.exists(pom_path(*x))]
    if gone and strict:
        sys.exit("not served (pin a served version in roots.txt): " + " ".join(":".join(x) for x in gone))
    return gone

def text(el, tag):
    c = el.find(NS + tag)
    return c.text.strip() if c is not None and c.text else None

def read_pom(g, a, v):
    root = ET.parse(pom_path(g, a, v)).getroot()
    props = {"project.version": v, "version": v, "project.groupId": g}
    managed = {}
    parent = root.find(NS + "parent")
    if parent is not None:
        pg, pa, pv = text(parent, "groupId"), text(parent, "artifactId"), text(parent, "version")
        fetch([(pg, pa, pv)])
        pprops, pmanaged, _, _ = read_pom(pg, pa, pv)
        props.update({k: x for k, x in pprops.items() if not k.startswith("project.")})
        managed.update(pmanaged)
    for p in root.find(NS + "properties") or []:
        props[p.tag.replace(NS, "")] = (p.text or "").strip()
    sub = lambda s: re.sub(r"\$\{([^}]+)\}", lambda m: props.get(m.group(1), m.group(0)), s) if s else s
    dm = root.find(NS + "dependencyManagement")
    for d in (dm.find(NS + "dependencies") if dm is not None else None) or []:
        managed[(sub(text(d, "groupId")), text(d, "artifactId"))] = sub(text(d, "version"))
    deps = []
    for d in root.find(NS + "dependencies") or []:
        if text(d, "scope") in ("test", "provided", "system") or text(d, "optional") == "true":
            continue
        dg, da = sub(text(d, "groupId")), sub(text(d, "artifactId"))
        dv = sub(text(d, "version")) or managed.get((dg, da))
        if dv:
            deps.append((dg, da, re.sub(r"^[\[(]([^,\])]+).*$", r"\1", dv)))
    return props, managed, deps, text(root, "packaging") or "jar"

def main():
    roots = [tuple(l.strip().split(":")) for l in open(os.path.join(HERE, "roots.txt"))
             if l.strip() and not l.startswith("#")]
    chosen, packaging, needed = {}, {}, {}
    todo = list(roots)
    unserved = set()
    fetch(todo)
    while todo:
        for g, a, v in todo:
            if PINNED.match(f"{g}:") and newer(v, needed.get((g, a), "0")):
                needed[(g, a)] = v
        todo = [x for x in todo if not PINNED.match(f"{x[0]}:")]
        unserved |= set(fetch(todo, strict=False))
        nxt = []
        for g, a, v in todo:
            if (g, a, v) in unserved or ((g, a) in chosen and not newer(v, chosen[(g, a)])):
                continue
            chosen[(g, a)] = v
            _, _, deps, pk = read_pom(g, a, v)
            packaging[(g, a)] = pk
            nxt += deps
        todo = nxt
        # alignment: every artifact of an aligned group takes the group's highest version
        for grp in ALIGN:
            vs = [v for (g, a), v in chosen.items() if g == grp and not a.endswith(("-android", "-jvm"))]
            top = max(vs, key=vkey) if vs else None
            bump = [(g, a, top) for (g, a), v in chosen.items()
                    if g == grp and top and newer(top, v) and (g, a, top) not in todo]
            fetch(bump, strict=False)
            todo += [x for x in bump if os.path.exists(pom_path(*x))]
    for g, a, v in sorted(unserved):
        if newer(v, chosen.get((g, a), "0")):
            sys.exit(f"not served (pin a served version in roots.txt): {g}:{a}:{v}")
    lines = []
    for (g, a), v in sorted(chosen.items()):
        pk = packaging[(g, a)]
        t = "aar" if pk == "aar" else "jar"
        lines.append(f"    <dependency><groupId>{g}</groupId><artifactId>{a}</artifactId><version>{v}</version>"
                     f"<type>{t}</type><exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId>"
                     f"</exclusion></exclusions></dependency>")
    pom = open(POM).read()
    pom = re.sub(r"(<!-- BEGIN aar-lock -->\n).*?(\s*<!-- END aar-lock -->)",
                 lambda m: m.group(1) + "\n".join(lines) + m.group(2), pom, flags=re.S)
    open(POM, "w").write(pom)
    print(f"locked {len(lines)} artifacts ({sum('<type>aar' in l for l in lines)} AARs)")
    for (g, a), v in sorted(needed.items()):
        print(f"needed by the libraries: {g}:{a}:{v} or newer")

main()
