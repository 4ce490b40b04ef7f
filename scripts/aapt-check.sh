#!/usr/bin/env bash
# Checks src/main/res with aapt against the support libraries' resources (after one `mvn generate-sources`).
set -euo pipefail
cd "$(dirname "$0")/.."
args=()
for d in target/aar/*/res; do [ -n "$(ls -A "$d")" ] && args+=(-S "$d"); done
out=$(mktemp -d)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${args[@]}" \
    -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk -J "$out" && echo "aapt: ok"
rm -rf "$out"
