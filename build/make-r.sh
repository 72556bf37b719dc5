#!/usr/bin/env bash
# Build step (run by the pom in generate-sources): unpacks each AAR dependency, puts its classes.jar on the
# class path (target/classes) and runs Debian's aapt over the app's and the AARs' resources,
# writing R (final ids) for the app and every AAR package, and target/resources.ap_.
set -euo pipefail
base=$1; target=$base/target; aars=$target/aars
mkdir -p "$target/classes" "$target/generated-sources/r"
for f in "$target"/aar-files/*.aar; do
  d=$aars/$(basename "$f" .aar); [ -d "$d" ] || { mkdir -p "$d" && unzip -qo "$f" -d "$d"; }
done
res=(); pkgs=()
for d in "$aars"/*/; do
  [ -f "$d/classes.jar" ] && (cd "$target/classes" && unzip -qo "$d/classes.jar" -x 'META-INF/*')
  for j in "$d"/libs/*.jar; do [ -f "$j" ] && (cd "$target/classes" && unzip -qo "$j" -x 'META-INF/*'); done
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -J "$target/generated-sources/r" \
  -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res[@]}" -A "$base/src/main/assets" \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$extra" \
  -F "$target/resources.ap_"
