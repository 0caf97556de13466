#!/usr/bin/env bash
# Puts the AARs' classes on the class path and links the app's resources with Debian's aapt:
# R.java for the app and for every AAR that has resources, and the resource apk Robolectric reads.
set -euo pipefail
T=${1:-target}
X=$T/aar-unpacked
rm -rf "$X" && mkdir -p "$X" $T/classes $T/test-classes/com/android/tools $T/generated-sources/r
unpack() { # aar, classes dir
  local d=$X/$(basename "$1" .aar)
  unzip -q -o "$1" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -q -o "$j" -d "$2"; done
  rm -rf "$2/META-INF"
}
res=() pkgs=()
for aar in $T/aar/main/*.aar; do
  unpack "$aar" $T/classes
  d=$X/$(basename "$aar" .aar)
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    find "$d/res" -path '*values*' -name '*.xml' -exec sed -i -E 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' {} +
    res+=(-S "$d/res")
    pkgs+=("$(sed -n -E 's/.*package="([^"]+)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
for aar in $T/aar/all/*.aar; do
  [ -f "$T/aar/main/$(basename "$aar")" ] || unpack "$aar" $T/test-classes
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
  -J $T/generated-sources/r -F $T/app-resources.apk --extra-packages "$extra"
echo "android_resource_apk=$(cd $T && pwd)/app-resources.apk" > $T/test-classes/com/android/tools/test_config.properties
