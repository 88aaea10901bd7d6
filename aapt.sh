#!/usr/bin/env bash
# Called by Maven (exec-maven-plugin, generate-sources) as: bash aapt.sh <basedir> <build dir>
# 1. unzips the AARs that maven-dependency-plugin copied to <build>/aar/{main,test}/ and puts their
#    classes.jar (and libs/*.jar) contents into <build>/classes (main) or <build>/test-classes (test),
#    which are on the compile and test class paths;
# 2. links src/main/AndroidManifest.xml + src/main/res + every AAR's res/ with Debian's aapt against the
#    API 29 framework-res.apk into <build>/resources.ap_ and writes R.java for the app package and for
#    every library package that has resources into <build>/generated-sources/r.
set -euo pipefail
BASE=$1; T=$2
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
# A fresh machine lacks Debian's aapt and framework-res: install them (machines run as root).
if ! command -v aapt >/dev/null || [ ! -f "$FRAMEWORK" ] || ! command -v unzip >/dev/null; then
  apt-get update -qq && DEBIAN_FRONTEND=noninteractive apt-get install -y -qq aapt android-framework-res unzip >/dev/null
fi
unpack() {  # $1 = scope dir (main|test), $2 = class output dir
  # maven-dependency-plugin copies the current AARs here on every build; each is unzipped to a folder
  # of its own name and then deleted, so folders of versions no longer resolved do not linger.
  mkdir -p "$2" "$T/aar/$1"
  find "$T/aar/$1" -mindepth 1 -maxdepth 1 -type d -exec rm -rf {} +
  for aar in "$T/aar/$1"/*.aar; do
    if [ ! -e "$aar" ]; then continue; fi
    d=${aar%.aar}
    mkdir -p "$d"
    unzip -q -o "$aar" -d "$d"
    for j in "$d/classes.jar" "$d"/libs/*.jar; do
      if [ -f "$j" ]; then unzip -q -o "$j" -d "$2"; fi
    done
    rm "$aar"
  done
}
unpack main "$T/classes"
unpack test "$T/test-classes"

# aapt 1 reads neither of two aapt2-only forms found in AAR values: <id name="x"/> (lifecycle 2.3,
# savedstate 1.1) and a format on a redeclared android: attr (constraintlayout 2.x). Rewrite both.
find "$T/aar/main" -path '*/res/values*' -name '*.xml' -print0 | xargs -0 -r perl -pi -e \
  's{<id name="([^"]+)"\s*/>}{<item type="id" name="$1"/>}g; s{<attr\b([^>]*?)\s+format="[^"]*"([^>]*?name="android:[^"]*")}{<attr$1$2}g; s{<attr\b([^>]*?name="android:[^"]*"[^>]*?)\s+format="[^"]*"}{<attr$1}g'

# aapt2 also accepts a layout's @id/x that is declared (@+id/x) only further down; aapt 1 needs @+id.
find "$T/aar/main" -path '*/res/layout*' -name '*.xml' -print0 | xargs -0 -r perl -pi -e 's{"\@id/}{"\@+id/}g'

RES=(-S "$BASE/src/main/res")
PKGS=()
APP_PKG=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$BASE/src/main/AndroidManifest.xml" | head -1)
for d in "$T/aar/main"/*/; do
  d=${d%/}
  if [ -d "$d/res" ] && [ -n "$(find "$d/res" -type f -print -quit)" ]; then RES+=(-S "$d/res"); fi
  if [ -s "$d/R.txt" ]; then
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    if [ -n "$p" ] && [ "$p" != "$APP_PKG" ]; then PKGS+=("$p"); fi
  fi
done
EXTRA=$(printf '%s\n' "${PKGS[@]}" | sort -u | paste -sd: -)

rm -rf "$T/generated-sources/r"; mkdir -p "$T/generated-sources/r"
set -x
aapt package -f -m --auto-add-overlay \
  -M "$BASE/src/main/AndroidManifest.xml" \
  -I "$FRAMEWORK" \
  "${RES[@]}" \
  --extra-packages "$EXTRA" \
  -J "$T/generated-sources/r" \
  -F "$T/resources.ap_"
{ set +x; } 2>/dev/null
