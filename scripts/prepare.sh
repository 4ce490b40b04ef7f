#!/usr/bin/env bash
# Run by the pom in generate-sources: unpacks the AARs (classes into target/classes, test-only ones into
# target/test-classes), makes R.java for the app, com.bririlor.core and each library with Debian's aapt,
# writes Robolectric's test_config.properties and a copy of android-all that kotlinc 1.7 can read.
# Usage: scripts/prepare.sh <android-all.jar> [res-check-dir]
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
ANDROID_ALL=$1
rm -rf $T/aar; mkdir -p $T/aar $T/classes $T/test-classes $T/generated-sources/r
res_args=() pkgs=com.bririlor.core
n=0
unpack() { # aar, where its classes go
    n=$((n + 1))
    local d=$T/aar/$n-$(basename "$1" .aar)
    rm -rf "$d"; mkdir -p "$d"; unzip -qo "$1" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
        [ -f "$j" ] && unzip -qo "$j" -d "$2" -x 'META-INF/*.kotlin_module'
    done
    if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then res_args+=(-S "$d/res"); fi
    if [ -s "$d/R.txt" ]; then
        pkgs+=":$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"
    fi
}
compile_aars=$(tr ':' '\n' < $T/aars-compile.txt)
for a in $compile_aars; do unpack "$a" $T/classes; done
for a in $(tr ':' '\n' < $T/aars-test.txt); do
    grep -qxF "$a" <<< "$compile_aars" || unpack "$a" $T/test-classes
done
rm -rf $T/generated-sources/r/*
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
    -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$pkgs" \
    -J $T/generated-sources/r -F $T/resources.ap_
# The app keeps its own Manifest class (petbook/Manifest.java) for its permission names.
rm -f $T/generated-sources/r/com/bririlor/petbook/Manifest.java
mkdir -p $T/test-classes/com/android/tools
cat > $T/test-classes/com/android/tools/test_config.properties <<CFG
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.bririlor.petbook
CFG
# android-all carries Kotlin 1.9 metadata that kotlinc 1.7 rejects.
if [ ! -f $T/android-all-kotlinc.jar ]; then
    cp "$ANDROID_ALL" $T/android-all-kotlinc.jar
    zip -qd $T/android-all-kotlinc.jar 'META-INF/*.kotlin_module' || true
fi
