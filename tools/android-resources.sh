#!/usr/bin/env bash
# Build step run by Maven in generate-sources: Maven puts no AAR on a class path, so this
# unpacks each AAR's classes into target/classes (test-only AARs into target/test-classes)
# and runs Debian's aapt once over the app's and the AARs' resources. That gives the R
# classes (target/generated-sources/r) and the resource apk that Robolectric reads
# (target/resources.ap_).
set -euo pipefail
target=$1
base=$(cd "$(dirname "$0")/.." && pwd)
work=$target/aar-unpacked
rm -rf "$work" "$target/generated-sources/r" "$target/assets"
mkdir -p "$work" "$target/classes" "$target/test-classes" "$target/generated-sources/r" "$target/assets"

res_args=()
packages=()
[ -d "$base/src/main/assets" ] && cp -r "$base/src/main/assets/." "$target/assets/"

unpack() { # aar, classes folder
    local aar=$1 classes=$2 dir
    dir=$work/$(basename "$aar" .aar)
    mkdir -p "$dir"
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        if [ -f "$jar" ]; then unzip -qo "$jar" -d "$classes"; fi
    done
}

for aar in "$target"/aars/*.aar; do
    unpack "$aar" "$target/classes"
    dir=$work/$(basename "$aar" .aar)
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then res_args+=(-S "$dir/res"); fi
    if [ -d "$dir/assets" ]; then cp -r "$dir/assets/." "$target/assets/"; fi
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    if [ -n "$pkg" ] && [ -f "$dir/classes.jar" ] \
        && { unzip -p "$dir/classes.jar"; true; } | grep -aq "${pkg//.//}/R\\$"; then
        packages+=("$pkg")
    fi
done

for aar in "$target"/test-aars/*.aar; do
    if [ ! -f "$target/aars/$(basename "$aar")" ]; then unpack "$aar" "$target/test-classes"; fi
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
    -M "$base/src/main/AndroidManifest.xml" \
    -S "$base/src/main/res" "${res_args[@]}" \
    -A "$target/assets" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$target/generated-sources/r" \
    --extra-packages "$extra" \
    -F "$target/resources.ap_"
