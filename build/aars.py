#!/usr/bin/env python3
"""Flattens the app's Android dependencies for Maven and compiles its resources with aapt.

Maven puts no AAR on a class path. This reads the dependency tree of build/deps.xml, keeps the
highest version of each artifact as Gradle does (test-only paths never raise a main one), writes
each one's classes as plain jars into the file repository target/repo with two POMs that list
them (flat.deps:main and flat.deps:test), and runs aapt over src/main/res and the libraries' res/
to make R for the app and its libraries, and the resource table that Robolectric reads."""
import os, re, shutil, subprocess, zipfile

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
T = os.path.join(ROOT, "target")
M2 = os.path.expanduser("~/.m2/repository")
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
COORD = re.compile(r"([\w.-]+):([\w.-]+):(?:jar|aar|pom|bundle):([\w.-]+):(\w+)")
DEP = "<dependency><groupId>%s</groupId><artifactId>%s</artifactId><version>%s</version>%s" \
      "<exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId></exclusion></exclusions></dependency>"
POM = '<project xmlns="http://maven.apache.org/POM/4.0.0"><modelVersion>4.0.0</modelVersion>' \
      "<groupId>%s</groupId><artifactId>%s</artifactId><version>%s</version><packaging>%s</packaging>" \
      "<dependencies>%s</dependencies></project>"


def mvn(pom, goal, *args):
    subprocess.run(["mvn", "-B", "-q", "-f", pom, "org.apache.maven.plugins:maven-dependency-plugin:3.8.1:" + goal, *args],
                   check=True)


def vkey(version):
    parts = [(1, int(p)) if p.isdigit() else (0, p) for p in re.split(r"[.-]", version)]
    return parts + [(1, 0)] * (10 - len(parts))


def chosen():
    out = os.path.join(T, "tree.txt")
    mvn(os.path.join(ROOT, "build", "deps.xml"), "tree", "-Dverbose", "-DoutputFile=" + out)
    best, kind = {"main": {}, "test": {}}, None
    for line in open(out).read().splitlines()[1:]:
        m = COORD.search(line)
        if not m:
            continue
        g, a, v, scope = m.groups()
        if re.match(r"[+\\]- ", line):
            kind = "test" if scope == "test" else "main"
        if scope not in ("provided", "system") and vkey(v) > vkey(best[kind].get((g, a), "0")):
            best[kind][(g, a)] = v
    for key in best["main"]:
        best["test"].pop(key, None)
    return best


def packaging(g, a, v):
    pom = open(os.path.join(M2, *g.split("."), a, v, f"{a}-{v}.pom")).read()
    m = re.search(r"<packaging>(\w+)</packaging>", pom)
    return {"bundle": "jar"}.get(m.group(1), m.group(1)) if m else "jar"


def flatten(sets):
    typed = {s: [(g, a, v, packaging(g, a, v)) for (g, a), v in sorted(deps.items())] for s, deps in sets.items()}
    fetch = os.path.join(T, "fetch.xml")
    with open(fetch, "w") as f:
        f.write(POM % ("flat.deps", "fetch", "1", "pom", "".join(
            DEP % (g, a, v, f"<type>{t}</type>") for deps in typed.values() for g, a, v, t in deps if t != "pom")))
    mvn(fetch, "resolve")
    repo, aars = os.path.join(T, "repo"), []
    shutil.rmtree(repo, ignore_errors=True)
    shutil.rmtree(os.path.join(M2, "flat", "deps"), ignore_errors=True)
    for folder, _, files in os.walk(os.path.join(M2, "flat")):
        for name in files:
            if name.endswith(".lastUpdated"):
                os.remove(os.path.join(folder, name))
    for scope, deps in typed.items():
        listed = []
        for g, a, v, t in deps:
            if t == "pom":
                continue
            src = os.path.join(M2, *g.split("."), a, v, f"{a}-{v}.{t}")
            if t == "jar":
                jars = [(a, open(src, "rb").read())]
            else:
                z = zipfile.ZipFile(src)
                jars = [(a if n == "classes.jar" else a + "-" + n[5:-4], z.read(n)) for n in z.namelist()
                        if n == "classes.jar" or re.fullmatch(r"libs/[^/]+\.jar", n)]
                keep = os.path.join(T, "aar", f"{g}_{a}")
                shutil.rmtree(keep, ignore_errors=True)
                z.extractall(keep, [n for n in z.namelist() if n.startswith("res/") or n in ("AndroidManifest.xml", "R.txt")])
                aars.append(keep)
            for art, data in jars:
                folder = os.path.join(repo, "flat", *g.split("."), art, v)
                os.makedirs(folder)
                open(os.path.join(folder, f"{art}-{v}.jar"), "wb").write(data)
                open(os.path.join(folder, f"{art}-{v}.pom"), "w").write(POM % ("flat." + g, art, v, "jar", ""))
                listed.append(DEP % ("flat." + g, art, v, ""))
        folder = os.path.join(repo, "flat", "deps", scope, "1")
        os.makedirs(folder)
        open(os.path.join(folder, f"{scope}-1.pom"), "w").write(POM % ("flat.deps", scope, "1", "pom", "".join(listed)))
    return aars


def resources(aars):
    dirs, packages = ["-S", os.path.join(ROOT, "src", "main", "res")], []
    for keep in aars:
        res = os.path.join(keep, "res")
        if os.path.isdir(res):
            for folder, _, files in os.walk(res):
                for name in files:
                    path = os.path.join(folder, name)
                    if os.path.basename(folder).startswith("values") and name.endswith(".xml"):
                        text = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', open(path).read())
                        text = re.sub(r'<(attr|item) name="android:lStar"[^>]*?(/>|>[^<]*</\1>)', "", text)
                        open(path, "w").write(text)
            dirs += ["-S", res]
        rtxt = os.path.join(keep, "R.txt")
        if os.path.exists(rtxt) and os.path.getsize(rtxt):
            packages.append(re.search(r'package="([^"]+)"', open(os.path.join(keep, "AndroidManifest.xml")).read()).group(1))
    gen, manifest, assets = os.path.join(T, "gen"), os.path.join(ROOT, "src", "main", "AndroidManifest.xml"), os.path.join(T, "assets")
    shutil.rmtree(gen, ignore_errors=True)
    os.makedirs(gen)
    os.makedirs(assets, exist_ok=True)
    apk = os.path.join(T, "resources.ap_")
    subprocess.run(["aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors", "-M", manifest,
                    "-I", FRAMEWORK, "-F", apk, "-J", gen, *dirs, "--extra-packages", ":".join(sorted(set(packages)))],
                   check=True)
    config = os.path.join(T, "test-config", "com", "android", "tools")
    os.makedirs(config, exist_ok=True)
    open(os.path.join(config, "test_config.properties"), "w").write(
        f"android_resource_apk={apk}\nandroid_merged_manifest={manifest}\n"
        f"android_merged_assets={assets}\nandroid_custom_package=org.renlebex.app\n")


if __name__ == "__main__":
    os.makedirs(T, exist_ok=True)
    resources(flatten(chosen()))
