#!/bin/sh
# Unpacks the support-library AARs and turns the app's resources into R with aapt.
# Called by Maven (pom.xml) at generate-sources: build-res.sh <target dir> <app package> <framework-res.apk>
set -e
mkdir -p "$1/classes" "$1/generated-sources/r" "$1/test-classes/com/android/tools"
T=$(cd "$1" && pwd)
RES=""
for a in "$T"/aar/*.aar; do
  d="$T/aar/$(basename "$a" .aar)"
  rm -rf "$d"; mkdir -p "$d"; (cd "$d" && unzip -qo "$a")
  if [ -f "$d/classes.jar" ]; then (cd "$T/classes" && unzip -qo "$d/classes.jar" -x 'META-INF/*'); fi
  if [ -d "$d/res" ]; then RES="$RES -S $d/res"; fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $RES -A src/main/assets \
  --extra-packages android.support.v7.appcompat:android.support.compat:android.support.v7.recyclerview:android.support.coordinatorlayout \
  -I "$3" -J "$T/generated-sources/r" -F "$T/resources.ap_"
printf 'android_resource_apk=%s\nandroid_custom_package=%s\n' "$T/resources.ap_" "$2" > "$T/test-classes/com/android/tools/test_config.properties"
