#!/usr/bin/env bash
# Build step (run by Maven): unpacks each AAR in $1, puts its classes into $2 (the class path), and
# has aapt make R for the app and every AAR package, and the resource package Robolectric reads.
# Usage: aapt.sh AAR_DIR CLASSES_DIR GEN_DIR RES_APK FRAMEWORK_RES_APK
set -euo pipefail
aars=$1 classes=$2 gen=$3 apk=$4 framework=$5
here=$(cd "$(dirname "$0")" && pwd)
mkdir -p "$classes" "$gen"
res=() pkgs=()
for aar in "$aars"/*.aar; do
  dir=${aar%.aar}
  rm -rf "$dir" && mkdir "$dir" && unzip -qo "$aar" -d "$dir"
  if [ -f "$dir/classes.jar" ]; then unzip -qo "$dir/classes.jar" -x 'META-INF/*' -d "$classes"; fi
  if [ -d "$dir/res" ]; then res+=(-S "$dir/res"); fi
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M "$here/src/main/AndroidManifest.xml" -I "$framework" \
  -S "$here/src/main/res" "${res[@]}" -J "$gen" -F "$apk" --extra-packages "$extra"
