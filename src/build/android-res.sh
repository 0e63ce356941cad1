#!/usr/bin/env bash
# Unzips each AAR (classes to the class path, res/ to aapt), then makes R and the resource package with aapt.
# Usage (from Maven, in the project folder): bash src/build/android-res.sh /usr/share/android-framework-res/framework-res.apk
set -euo pipefail
FRAMEWORK=$1
T=target
mkdir -p $T/aar-unpacked $T/classes $T/test-classes/com/android/tools $T/generated-sources/r
RES=() ; PKGS=()
for aar in $T/aar/*.aar; do
  name=$(basename "$aar" .aar)
  d=$T/aar-unpacked/$name
  rm -rf "$d" && unzip -oq "$aar" -d "$d"
  out=$T/classes
  case $name in monitor-*|espresso-*) out=$T/test-classes ;; esac
  [ -f "$d/classes.jar" ] && unzip -oq "$d/classes.jar" -d "$out" -x 'META-INF/*'
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    RES+=(-S "$d/res")
    PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
EXTRA=$(IFS=:; echo "${PKGS[*]}")
aapt package -f -m --auto-add-overlay --extra-packages "$EXTRA" \
  -M src/main/AndroidManifest.xml -S src/main/res "${RES[@]}" -I "$FRAMEWORK" \
  -J $T/generated-sources/r -F $T/resources.ap_
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=fenmetor.apps.mapcel
PROPS
