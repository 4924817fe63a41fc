#!/usr/bin/env bash
# Build step (generate-sources): puts the classes of the copied AARs on the class path, makes R
# and the resources apk with Debian's aapt, and writes Robolectric's test config.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
rm -rf "$T/aar" "$T/generated-sources/r" "$T/res-ids"
mkdir -p "$T/aar" "$T/classes" "$T/generated-sources/r" "$T/res-ids/values" "$T/test-classes/com/android/tools"
pkgs=()
for f in "$T"/aars/*.aar; do
  d="$T/aar/$(basename "$f" .aar)"
  mkdir -p "$d" && unzip -q -o "$f" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d "$T/classes" || true
  for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -q -o "$j" -d "$T/classes" || true; done
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && [ -d "$d/res" ] && pkgs+=("$p")
done
rm -rf "$T/aars" "$T/src"
python3 scripts/fixres.py "$T/aar" "$T/res-ids/values/ids.xml" src/main/res
res=(-S src/main/res)
for d in "$T"/aar/*/res; do res+=(-S "$d"); done
res+=(-S "$T/res-ids")
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | grep -vx renrovia.noaaweather | paste -sd:)
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$T/generated-sources/r" \
  --extra-packages "$extra" -F "$T/resources.ap_"
# core >= 1.6 reads this index, which aapt dropped with the lStar attribute
for r in $(find "$T/generated-sources/r" -name R.java); do
  sed -i 's/^\(\s*\)public static final int ColorStateListItem_lStar = \([0-9]*\);/&\n\1public static final int ColorStateListItem_android_lStar = \2;/' "$r"
done
cat > "$T/test-classes/com/android/tools/test_config.properties" <<P
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_merged_assets=$PWD/src/main/assets
android_custom_package=renrovia.noaaweather
P
