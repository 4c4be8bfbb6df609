#!/usr/bin/env bash
# Unpacks the support library AARs (their classes for kotlinc and the tests, their resources for aapt) and runs aapt,
# which writes R for the app (com.qqk.chdoctor, again as com.jallevo.app.qqk) and for each AAR that reads its own.
set -euo pipefail
target=$1; framework=$2
base=$(cd "$(dirname "$0")/.." && pwd)
res_args=(); packages=com.jallevo.app.qqk
for scope in main test; do
  rm -rf "$target/aar-classes/$scope"; mkdir -p "$target/aar-classes/$scope" "$target/aar-unpacked/$scope"
  for aar in "$target/aar/$scope"/*.aar; do
    [ -e "$aar" ] || continue
    dir="$target/aar-unpacked/$scope/$(basename "$aar" .aar)"
    rm -rf "$dir"; mkdir -p "$dir"
    (cd "$dir" && jar xf "$aar")
    [ -f "$dir/classes.jar" ] && (cd "$target/aar-classes/$scope" && jar xf "$dir/classes.jar")
    if [ "$scope" = main ] && [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
      res_args+=(-S "$dir/res")
      packages="$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)"
    fi
  done
done
rm -rf "$target/aar-classes/main/META-INF" "$target/aar-classes/test/META-INF"
mkdir -p "$target/generated-sources/r" "$target/android"
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res_args[@]}" \
  -I "$framework" -J "$target/generated-sources/r" --extra-packages "$packages" -F "$target/android/resources.ap_"
