#!/usr/bin/env bash
# Android build steps Maven has no plugin for: takes in the AARs (classes and
# resources), makes R with aapt, compiles the .aidl files, and points
# Robolectric at the built resources (test_config.properties).
# Usage: android-build.sh <target dir> <generated sources dir>
set -euo pipefail
root=$(cd "$(dirname "$0")/.." && pwd)
target=$1
gen=$2
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$gen" "$target/classes" "$target/aar-unpacked"

res_args=(-S "$root/src/main/res")
packages=()
for aar in "$target"/aars/*.aar; do
    [ -e "$aar" ] || continue
    name=$(basename "$aar" .aar)
    dir="$target/aar-unpacked/$name"
    if [ ! -d "$dir" ]; then
        mkdir -p "$dir"
        unzip -q -o "$aar" -d "$dir"
    fi
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -q -o "$jar" -d "$target/classes"
    done
    if [ -d "$dir/res" ]; then
        res_args+=(-S "$dir/res")
    fi
    if [ -s "$dir/R.txt" ]; then
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
done
packages+=(framework.base.com.framework)
extra=$(IFS=:; echo "${packages[*]}")

aapt package -f -m --auto-add-overlay \
    --custom-package com.lantera.qinghua \
    ${extra:+--extra-packages "$extra"} \
    -J "$gen" -M "$root/src/main/AndroidManifest.xml" "${res_args[@]}" \
    $( [ -d "$root/src/main/assets" ] && echo -A "$root/src/main/assets" ) \
    -I "$framework" -F "$target/resources.ap_"
# The first commit keeps the Manifest class that aapt writes from the permissions.
rm -f "$gen/com/lantera/qinghua/Manifest.java"

if [ -d "$root/src/main/aidl" ]; then
    find "$root/src/main/aidl" -name '*.aidl' | while read -r f; do
        aidl -I"$root/src/main/aidl" -o"$gen" "$f"
    done
fi

mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_custom_package=com.lantera.qinghua
PROPS
