#!/bin/bash
# 1. Unzips each AAR copied by maven-dependency-plugin (target/aar/{main,test}/*.aar) to
#    target/aars/<name>/ and its classes.jar (+ libs/*.jar) into target/classes (test: target/test-classes).
# 2. Runs Debian's aapt once over the app's res/ plus every AAR's res/.
# Out: target/generated-sources/r/**/R.java (app + each AAR package),
#      target/resources.ap_ (binary manifest, resources.arsc, compiled res/),
#      target/test-classes/com/android/tools/test_config.properties for Robolectric.
set -euo pipefail
target=${1:-target}; framework=${2:-/usr/share/android-framework-res/framework-res.apk}
base=$(cd "$(dirname "$0")" && pwd)
command -v aapt >/dev/null && [ -f "$framework" ] ||
  { echo "android.sh: needs Debian's aapt and $framework: apt-get install aapt android-framework-res" >&2; exit 1; }
gen=$target/generated-sources/r
rm -rf "$gen"; mkdir -p "$gen" "$target/test-classes/com/android/tools"

unpack() { # $1 = dir of .aar files, $2 = where to unzip them, $3 = class output dir
  rm -rf "$2"; mkdir -p "$2" "$3"
  for f in "$1"/*.aar; do
    [ -e "$f" ] || continue
    d=$2/$(basename "$f" .aar)
    unzip -q -o "$f" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      [ -e "$j" ] || continue
      unzip -q -o "$j" -d "$3"
    done
  done
  rm -f "$3/META-INF/MANIFEST.MF"
}
unpack "$target/aar/main" "$target/aars" "$target/classes"
unpack "$target/aar/test" "$target/aars-test" "$target/test-classes"

res_args=(-S "$base/src/main/res")
pkgs=()
for aar in "$target"/aars/*/; do
  # only AARs with resources get an R class (exactly those whose classes reference their R)
  [ -n "$(ls -A "$aar/res" 2>/dev/null)" ] || continue
  res_args+=(-S "$aar/res")
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -1)")
done
extra=$(IFS=:; echo "${pkgs[*]}")

aapt package -f -m --auto-add-overlay \
  -M "$base/src/main/AndroidManifest.xml" \
  -I "$framework" \
  "${res_args[@]}" \
  --custom-package com.solnonia.vtlib \
  --extra-packages "$extra" \
  -J "$gen" \
  -F "$target/resources.ap_"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$(cd "$target" && pwd)/resources.ap_
android_custom_package=com.solnonia.vtlib
PROPS
