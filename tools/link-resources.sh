#!/usr/bin/env bash
# Unpacks the AAR dependencies that Maven copied to <build dir>/aars: their classes go to <build dir>/classes,
# their res/ is linked with the app's res/ by Debian's aapt into R classes for the app and for each
# library package, and into the resources .ap_ that Robolectric reads.
set -euo pipefail
cd "$(dirname "$0")/.."
T=${1:-target}; A=$T/aar; C=$T/classes; G=$T/generated-sources/r
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$A" "$C"
rm -rf "$G"; mkdir -p "$G"
# an AAR left from an older version of the pom goes, with everything unpacked so far
for f in $(ls -t "$T"/aars/*.aar); do
  base=$(basename "$f" | sed -E 's/-[0-9][^-]*(-[a-z0-9]+)?\.aar$//')
  for old in $(ls -t "$T"/aars/"$base"-[0-9]*.aar | tail -n +2); do
    [ "$(basename "$old" | sed -E 's/-[0-9][^-]*(-[a-z0-9]+)?\.aar$//')" = "$base" ] || continue
    rm -f "$old"; rm -rf "$A" "$C"; mkdir -p "$A" "$C"
  done
done
res=(); packages=()
for f in "$T"/aars/*.aar; do
  d="$A/$(basename "$f" .aar)"
  if [ ! -d "$d" ]; then
    mkdir -p "$d"; unzip -qo "$f" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      [ -f "$j" ] && unzip -qo "$j" -d "$C" -x 'META-INF/*' 'module-info.class' 2>/dev/null || true
    done
    # this aapt rejects <id name="x"/> in values files, and knows no android:lStar (API 31)
    if [ -d "$d/res" ]; then
      find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E -e 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g' -e '/<attr name="android:lStar"\/>/d' {} +
    fi
  fi
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res+=(-S "$d/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(IFS=:; echo "${packages[*]}")
# what a manifest merger and an asset merge give: the app's manifest with the components that the
# libraries' manifests declare, and the libraries' assets beside the app's own
M=$T/merged; app=org.eu.thedoc.shelper.zenleren
rm -rf "$M"; mkdir -p "$M/assets"
for d in "$A"/*/; do
  awk '/<\/application>/{p=0} p{print} /<application/{s=1} s&&/>/{s=0; if (!/\/>/) p=1}' "$d/AndroidManifest.xml"
  [ -d "$d/assets" ] && cp -r "$d/assets/." "$M/assets/"
done | sed -e "s/\${applicationId}/$app/g" -e 's/ *tools:[A-Za-z]*="[^"]*"//' > "$M/components.xml"
cp -r src/main/assets/. "$M/assets/"
awk -v f="$M/components.xml" '/<\/application>/{while ((getline l < f) > 0) print l} {print}' \
  src/main/AndroidManifest.xml > "$M/AndroidManifest.xml"
aapt package -f -m --auto-add-overlay -M "$M/AndroidManifest.xml" -S src/main/res "${res[@]}" \
  -A "$M/assets" -I "$FRAMEWORK" -J "$G" -F "$T/resources.ap_" --extra-packages "$extra"
# core's colour state list code still reads the dropped attribute's index: give it lStar's
grep -rl 'ColorStateListItem_lStar = ' "$G" | xargs -r sed -i -E 's/^(\s*)public static final int ColorStateListItem_lStar = ([0-9]+);/&\n\1public static final int ColorStateListItem_android_lStar = \2;/'
mkdir -p "$C/com/android/tools"
cat > "$C/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$(realpath "$M")/AndroidManifest.xml
android_merged_assets=$(realpath "$M")/assets
android_resource_apk=$(realpath "$T")/resources.ap_
android_custom_package=$app
EOF
