#!/usr/bin/env bash
# Run by Maven before compiling: unpacks the AARs that it copied, puts their classes on the class path, links
# the app's resources with theirs through Debian's aapt, writing R for the app and each library package, and
# tells Robolectric where the linked resources are.
set -e
t=$PWD/target; res=(); pkgs=()
for aar in "$t"/aar/*.aar; do
  d=${aar%.aar}; unzip -qo "$aar" -d "$d"
  [ -d "$d/res" ] && res+=(-S "$d/res")
  pkgs+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml"))
  unzip -qo "$d/classes.jar" -d "$t/classes"
done
mkdir -p "$t/generated-sources/r" "$t/classes/com/android/tools"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$t/generated-sources/r" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F "$t/resources.ap_"
cat > "$t/classes/com/android/tools/test_config.properties" <<P
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.ap_
android_merged_assets=$PWD/src/main/assets
android_custom_package=com.dorsavio.musicplayer
P
