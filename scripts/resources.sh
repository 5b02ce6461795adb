#!/usr/bin/env bash
# Unpacks the AARs that maven-dependency-plugin copied to target/aars: their classes go into
# target/classes, their res folders into one aapt call that makes R (for the app and each AAR's
# package) and the resource table that Robolectric loads.
set -euo pipefail
t=${1:-target}
rm -rf "$t/aar" "$t/generated-sources/r"
# R's ids change as resources change and javac inlines them: recompile every class of ours
for src in src/main/java src/test/java stubs/libraries; do
  (cd "$src" && find . -name '*.java' -exec dirname {} \;) | sort -u | while read -r d; do
    rm -f "$t/classes/$d"/*.class "$t/test-classes/$d"/*.class
  done
done
mkdir -p "$t/aar" "$t/classes" "$t/generated-sources/r"
res=(-S src/main/res)
pkgs=()
for a in "$t"/aars/*.aar; do
  d="$t/aar/$(basename "$a" .aar)"
  unzip -q -o "$a" -d "$d"
  # the test libraries' classes go on the test class path only
  case "$d" in *androidx.test*) mkdir -p "$t/test-classes"
    unzip -q -o "$d/classes.jar" -d "$t/test-classes" -x 'META-INF/*'; continue;; esac
  [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d "$t/classes" -x 'META-INF/*'
  for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -q -o "$j" -d "$t/classes" -x 'META-INF/*'; done
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && res+=(-S "$d/res")
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && pkgs+=("$p")
done
aapt package -f -m --auto-add-overlay --no-version-vectors \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  -M src/main/AndroidManifest.xml "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$t/generated-sources/r" -F "$t/resources.ap_"
