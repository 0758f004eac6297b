#!/bin/bash
# Build step (called by Maven in generate-sources): puts the classes of the AndroidX AARs on the
# class path, links the resources with Debian's aapt into R and a resource APK, and writes the
# Robolectric test config that points at them.
set -euo pipefail
target=$(realpath -m "$1")
base=$(pwd)
work="$target/aar-work"
rm -rf "$work" "$target/generated-sources/r"
mkdir -p "$work" "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r"
res_args=()
packages=()
for aar in "$target"/aar/main/*.aar "$target"/aar/test/*.aar; do
  [ -e "$aar" ] || continue
  name=$(basename "$aar" .aar)
  [ -d "$work/$name" ] && continue
  mkdir -p "$work/$name"
  unzip -qo "$aar" -d "$work/$name"
  dest="$target/classes"
  [ -e "$target/aar/main/$name.aar" ] || dest="$target/test-classes"
  for jar in "$work/$name/classes.jar" "$work/$name"/libs/*.jar; do
    [ -e "$jar" ] && unzip -qo "$jar" -d "$dest" -x 'META-INF/*'
  done
  [ -e "$target/aar/main/$name.aar" ] || continue
  if [ -d "$work/$name/res" ]; then
    # aapt v1 does not take <id name="x"/> nor a format on a redeclared android: attr.
    find "$work/$name/res" -path '*values*' -name '*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
      -e 's#(<attr name="android:[^"]*") format="[^"]*"#\1#g' \
      -e 's#<attr format="[^"]*" (name="android:[^"]*")#<attr \1#g' {} +
    res_args+=(-S "$work/$name/res")
  fi
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$work/$name/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && packages+=("$pkg")
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" \
  -I /usr/share/android-framework-res/framework-res.apk -S "$base/src/main/res" "${res_args[@]}" \
  -A "$base/src/main/python" -J "$target/generated-sources/r" --extra-packages "$extra" \
  -F "$target/resources.ap_"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_merged_assets=$base/src/main/python
android_custom_package=com.garlatix.v2
PROPS
