#!/bin/bash
# The Android build steps Maven lacks (run by exec-maven-plugin in generate-sources):
# 1. AAR classes (classes.jar, libs/*.jar) unpacked into target/classes (main) or target/test-classes (test),
# 2. aapt: res/ of the app and of every AAR -> R.java per package (compiled into target/classes) + target/resources.ap_,
# 3. com/android/tools/test_config.properties, which tells Robolectric where manifest and resources are.
set -euo pipefail
cd "$(dirname "$0")/.."
T=${1:-$PWD/target} FW=/usr/share/android-framework-res/framework-res.apk MANIFEST=$PWD/src/main/AndroidManifest.xml
rm -rf "$T/aar-x" "$T/generated-sources/r"; mkdir -p "$T/aar-x" "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r"
res=() pkgs=()
for scope in main test; do
  dest=$T/classes; [ $scope = test ] && dest=$T/test-classes
  for aar in "$T/aar/$scope"/*.aar; do
    [ -e "$aar" ] || continue
    x=$T/aar-x/$(basename "$aar" .aar)
    unzip -qo "$aar" 'classes.jar' 'libs/*.jar' 'res/*' AndroidManifest.xml -d "$x" 2>/dev/null || true
    for j in "$x"/classes.jar "$x"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$dest"; done
    if [ -n "$(ls -A "$x/res" 2>/dev/null)" ]; then
      # aapt (v1) lacks aapt2's <id name=".."/> shorthand; API 29's framework-res lacks android:lStar (API 31)
      # API 29's framework-res also lacks the API 31 splash-screen attributes (core-splashscreen's values-v31)
      { grep -rl 'android:windowSplashScreen' "$x/res" || true; } | xargs -r rm -f
      find "$x/res" -name '*.xml' -exec sed -i -e 's/<id name=/<item type="id" name=/g' -e 's#<attr name="android:lStar"/>##g' {} +
      res+=(-S "$x/res"); pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$x/AndroidManifest.xml")")
    fi
  done
done
pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$MANIFEST")
aapt package -f -m --auto-add-overlay -M "$MANIFEST" -S src/main/res -A src/main/assets "${res[@]}" -I "$FW" \
  -J "$T/generated-sources/r" -F "$T/resources.ap_" --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
javac --release 17 -nowarn -d "$T/classes" $(find "$T/generated-sources/r" -name '*.java')
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=%s\n' \
  "$MANIFEST" "$T/resources.ap_" "$pkg" > "$T/test-classes/com/android/tools/test_config.properties"
