#!/usr/bin/env bash
# Puts the AARs' classes on the class path and makes R with aapt.
#   $1 project folder   $2 build folder (target)   $3 the JDK's jar tool
set -euo pipefail
base=$1; target=$2; jar=$3
framework=/usr/share/android-framework-res/framework-res.apk
rm -rf "$target/aar-unpacked"
res_args=(); packages=()
for aar in "$target"/aars/*/*.aar; do
  scope=$(basename "$(dirname "$aar")")
  out="$target/aar-unpacked/$scope/$(basename "$aar" .aar)"
  mkdir -p "$out"
  (cd "$out" && "$jar" xf "$aar")
  classes="$target/classes"; [ "$scope" = test ] && classes="$target/test-classes"
  mkdir -p "$classes"
  for j in "$out"/classes.jar "$out"/libs/*.jar; do
    [ -f "$j" ] && (cd "$classes" && "$jar" xf "$j")
  done
  if [ "$scope" != test ]; then
    [ -d "$out/res" ] && res_args+=(-S "$out/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$out/AndroidManifest.xml" | head -n 1)")
  fi
done
extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)
mkdir -p "$target/generated-sources/r"
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" \
  "${res_args[@]}" -I "$framework" --extra-packages "$extra" \
  -J "$target/generated-sources/r" -F "$target/resources.ap_"
