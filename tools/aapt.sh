#!/usr/bin/env bash
# Unpacks the AARs (their classes go to target/classes), then makes R.java for the app and for every
# library package (ids shared), the resources APK, and the test_config.properties through which
# Robolectric reads that APK. Run by Maven in generate-sources.
set -e
cd "$(dirname "$0")/.."
top=$(pwd)
gen=target/generated-sources/r
mkdir -p "$gen" target/test-classes/com/android/tools
res=() pkgs=com.dravavia.init:com.lanvalin.util
for f in target/aar-files/*.aar; do
  d=target/aars/$(basename "$f" .aar)
  if [ ! -d "$d" ]; then
    mkdir -p "$d" && unzip -q -o "$f" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      if [ -f "$j" ]; then unzip -q -o "$j" -d target/classes; fi
    done
  fi
done
for d in target/aars/*/; do
  [ -d "$d/res" ] && res+=(-S "$d/res")
  p=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  [ -n "$p" ] && pkgs="$pkgs:$p"
done
aapt package -f -m --auto-add-overlay -J "$gen" -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$pkgs" \
  -F target/resources.ap_
cat > target/test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$top/target/resources.ap_
android_merged_manifest=$top/src/main/AndroidManifest.xml
android_merged_assets=$top/src/main/assets
android_custom_package=com.dravavia.wallpaper
PROPS
