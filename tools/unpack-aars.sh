#!/usr/bin/env bash
# Unpacks the AARs that maven-dependency-plugin copied to TARGET/aar-files (repository layout):
# classes.jar and libs/*.jar go into TARGET/classes, res/ and the manifest's package into
# TARGET/aar/<group>-<artifact>/, where tools/sanitize-res.py makes the res fit aapt v1.
# Usage: unpack-aars.sh TARGET
set -euo pipefail
target=$(cd "$1" && pwd)
tools=$(cd "$(dirname "$0")" && pwd)
framework=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
mkdir -p "$target/classes" "$target/aar"
known="$target/aar/framework-known.txt"
if [ ! -s "$known" ]; then
  aapt dump resources "$framework" | sed -n 's/^ *spec resource 0x[0-9a-f]* android:\([^:]*\): flags=0x4.*/\1/p' > "$known"
fi
find "$target/aar-files" -name '*.aar' | sort | while read -r aar; do
  rel=${aar#"$target/aar-files/"}
  artifact=$(basename "$(dirname "$(dirname "$rel")")")
  group=$(dirname "$(dirname "$(dirname "$rel")")" | tr / .)
  out="$target/aar/$group-$artifact"
  [ -f "$out/.done" ] && [ "$out/.done" -nt "$aar" ] && continue
  rm -rf "$out"; mkdir -p "$out"
  unzip -q -o "$aar" -d "$out/x"
  for jar in "$out/x/classes.jar" "$out"/x/libs/*.jar; do
    [ -f "$jar" ] || continue
    # exit code 11: an excluded name that the jar lacks
    unzip -q -o "$jar" -d "$target/classes" -x 'META-INF/*.SF' 'META-INF/*.RSA' 'META-INF/*.DSA' \
      'META-INF/versions/*' 'module-info.class' 2>/dev/null || [ $? -eq 11 ]
  done
  sed -n 's/.*package="\([^"]*\)".*/\1/p' "$out/x/AndroidManifest.xml" | head -1 > "$out/package"
  if [ -d "$out/x/res" ] && [ -n "$(ls -A "$out/x/res")" ]; then
    mv "$out/x/res" "$out/res"
    python3 "$tools/sanitize-res.py" "$out/res" "$known"
  fi
  [ -d "$out/x/assets" ] && mv "$out/x/assets" "$out/assets"
  rm -rf "$out/x"
  touch "$out/.done"
done
