#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aars, merges their classes into
# target/aar-classes.jar, and links their resources with the app's through aapt:
# R for the app and for every library package, and target/resources.ap_ for Robolectric.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FW=/usr/share/android-framework-res/framework-res.apk
stamp=$(ls -l $T/aars | md5sum | cut -d' ' -f1)
if [ "$(cat $T/aar/.stamp 2>/dev/null)" != "$stamp" ]; then
  rm -rf $T/aar $T/aar-merge && mkdir -p $T/aar $T/aar-merge
  for a in $T/aars/*.aar; do
    d=$T/aar/$(basename "$a" .aar)
    unzip -q -o "$a" -d "$d"
    for j in "$d/classes.jar" "$d"/libs/*.jar; do
      [ -f "$j" ] && unzip -qq -o "$j" -d $T/aar-merge -x 'META-INF/*' 2>/dev/null || true
    done
    # aapt1 does not take <id name="x"/> in values
    [ -d "$d/res" ] && grep -rl '<id name=' "$d/res" | xargs -r sed -i 's/<id name="\([^"]*\)"\s*\/>/<item type="id" name="\1"\/>/g' || true
  done
  rm -f $T/aar-classes.jar
  (cd $T/aar-merge && jar cf ../aar-classes.jar .)
  echo "$stamp" > $T/aar/.stamp
fi
res=(-S src/main/res)
pkgs=()
for d in $T/aar/*/; do
  case "$d" in */support-compat-*) continue ;; esac  # classes only: its resources repeat androidx core's
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && res+=(-S "$d/res")
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && [ -d "$d/res" ] && pkgs+=("$p")
done
# the libraries' assets (Iconify's font) with the app's
rm -rf $T/assets && mkdir -p $T/assets
for a in $T/aar/*/assets; do [ -d "$a" ] && cp -r "$a"/. $T/assets/; done
cp -r src/main/assets/. $T/assets/
mkdir -p $T/generated-sources/r
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" -A $T/assets -I $FW \
  -J $T/generated-sources/r -F $T/resources.ap_ --extra-packages "$extra"
