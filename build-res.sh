#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks each AAR the build lists in aars.txt,
# puts its classes.jar into target/classes, and runs Debian's aapt once to make R for the app
# and every AAR package, and the resource table (resources.ap_) that Robolectric reads.
set -euo pipefail
target=$1
framework=$2
base=$(cd "$(dirname "$0")" && pwd)
mkdir -p "$target/aar" "$target/classes" "$target/generated-sources/r"
res_args=()
packages=()
for aar in $(tr ':' ' ' < "$target/aars.txt"); do
  # the repository path (group/artifact/version) names the folder, so no two AARs share one
  name=$(echo "$aar" | sed 's#.*/repository/##; s#/[^/]*$##; s#/#.#g')
  dir="$target/aar/$name"
  [ -d "$dir" ] || unzip -qo "$aar" -d "$dir"
  [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$target/classes" -x 'META-INF/*'
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" \
  -S "$base/src/main/res" "${res_args[@]}" -I "$framework" \
  -J "$target/generated-sources/r" -F "$target/resources.ap_" --extra-packages "$extra"
