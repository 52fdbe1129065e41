#!/bin/bash
# Run by Maven in generate-sources: unzips the AARs that maven-dependency-plugin copied, puts their
# classes in target/classes (androidx.test's in target/test-classes), links the app's res/ with the
# libraries' res/ through Debian's aapt into R.java and target/resources.ap_, and writes the
# test_config.properties by which Robolectric finds the manifest and resources.
set -euo pipefail
T=${1:-target}
B=$(cd "$(dirname "$0")" && pwd)
mkdir -p "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r"

extract() { # aar-dir dest
  for j in "$1"/classes.jar "$1"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -qqo "$j" -d "$2" -x 'META-INF/*' 2>/dev/null; fi
  done
}
for a in "$T"/aars/*.aar "$T"/test-aars/*.aar; do
  if [ -f "$a" ]; then rm -rf "${a%.aar}"; unzip -qo "$a" -d "${a%.aar}"; fi
done
for d in "$T"/aars/*/; do extract "$d" "$T/classes"; done
for d in "$T"/test-aars/*/; do extract "$d" "$T/test-classes"; done

RES=(-S "$B/src/main/res")
PKGS=()
for d in "$T"/aars/*/; do
  if [ -d "$d/res" ]; then RES+=(-S "$d/res"); fi
  PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
aapt package -f -m --auto-add-overlay -M "$B/src/main/AndroidManifest.xml" \
  -I /usr/share/android-framework-res/framework-res.apk "${RES[@]}" \
  -J "$T/generated-sources/r" --extra-packages "$(IFS=:; echo "${PKGS[*]}")" -F "$T/resources.ap_"

cat > "$T/test-classes/com/android/tools/test_config.properties" <<P
android_merged_manifest=$B/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=com.example.josh.chuangxing
P
