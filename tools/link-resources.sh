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
res=(); packages=()
for f in "$T"/aars/*.aar; do
  d="$A/$(basename "$f" .aar)"
  if [ ! -d "$d" ]; then
    mkdir -p "$d"; unzip -qo "$f" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      [ -f "$j" ] && unzip -qo "$j" -d "$C" -x 'META-INF/*' 'module-info.class' 2>/dev/null || true
    done
    # this aapt rejects <id name="x"/> in values files
    if [ -d "$d/res" ]; then
      find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g' {} +
    fi
  fi
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res+=(-S "$d/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -A src/main/assets -I "$FRAMEWORK" -J "$G" -F "$T/resources.ap_" --extra-packages "$extra"
mkdir -p "$C/com/android/tools"
cat > "$C/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_resource_apk=$(realpath "$T")/resources.ap_
android_custom_package=org.eu.thedoc.shelper.zenleren
EOF
