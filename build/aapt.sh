#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aar (their classes into target/classes, or
# target/test-classes for the test libraries, as Maven puts no AAR on a class path), then links
# the app's resources with those of the AARs (Debian's aapt against the API 29 framework), writes
# R for the app and for every library package that has resources, the resource APK, and the
# test_config.properties through which Robolectric finds them.
set -euo pipefail
cd "$(dirname "$0")/.."
for f in target/aar/*.aar; do
  d=${f%.aar}
  name=${d##*/}
  if [ "$f" -nt "$d/classes.jar" ]; then
    rm -rf "$d"
    unzip -q -o "$f" -d "$d"
    touch "$d/classes.jar"
    # aapt 1 knows ids declared as <item type="id">, not the newer <id> tag
    if [ -d "$d/res" ]; then find "$d/res" -name '*.xml' -exec sed -i 's/<id name=/<item type="id" name=/g' {} +; fi
  fi
  case "$name" in monitor|test-core) out=target/test-classes ;; *) out=target/classes ;; esac
  if [ ! -e "$out/.$name.aar" ]; then
    unzip -q -o "$d/classes.jar" -d "$out"
    touch "$out/.$name.aar"
  fi
done
res=(-S src/main/res)
pkgs=()
for d in target/aar/*/; do
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
mkdir -p target/generated-sources/r target/test-classes/com/android/tools
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  -J target/generated-sources/r -F target/resources.ap_
cat > target/test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$PWD/target/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_custom_package=com.belmelia.salesservices
PROPS
