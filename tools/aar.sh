#!/usr/bin/env bash
# Unpacks the AARs that maven-dependency-plugin copied into target/aar/{main,test}:
# classes.jar goes to target/classes (main) or target/test-classes (test-only),
# res/ is fixed for Debian's aapt, then aapt makes R.java and target/resources.ap_
# (with src/main/assets packed in).
set -euo pipefail
cd "$(dirname "$0")/.."
T=$PWD/target
mkdir -p "$T/classes" "$T/test-classes" "$T/generated-sources/r"
pkgs=() ; res=()
for aar in "$T"/aar/main/*.aar "$T"/aar/test/*.aar; do
  [ -f "$aar" ] || continue
  name=$(basename "$aar" .aar)
  kind=$(basename "$(dirname "$aar")")
  if [ "$kind" = test ] && [ -f "$T/aar/main/$name.aar" ]; then continue; fi
  out=$T/aar/x/$name
  rm -rf "$out" && mkdir -p "$out" && (cd "$out" && jar xf "$aar")
  dest=$T/classes; [ "$kind" = test ] && dest=$T/test-classes
  for j in "$out"/classes.jar "$out"/libs/*.jar; do
    if [ -f "$j" ]; then (cd "$dest" && jar xf "$j" && rm -f META-INF/MANIFEST.MF); fi
  done
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$out/AndroidManifest.xml" | head -1)")
  if [ -d "$out/res" ]; then
    find "$out/res" -path '*/values*/*.xml' -exec sed -i -e 's/<id name=/<item type="id" name=/g' -e 's#</id>#</item>#g' {} +
    res+=(-S "$out/res")
  fi
done
extra=()
[ -d src/main/assets ] && extra+=(-A src/main/assets)  # Robolectric reads assets from the .ap_
if [ ${#pkgs[@]} -gt 0 ]; then extra+=(--extra-packages "$(IFS=:; echo "${pkgs[*]}")"); fi
aapt package -f -m --auto-add-overlay "${extra[@]}" \
  -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$T/generated-sources/r" -F "$T/resources.ap_"
