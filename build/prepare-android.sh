#!/usr/bin/env bash
# Unpacks the AAR dependencies that maven-dependency-plugin copied to target/aars: their classes go onto the
# class paths (target/classes, or target/test-classes for test scope), their res/ and manifest packages to aapt.
# Then Debian's aapt compiles the app's and the libraries' resources into R sources and a resource apk, and
# writes the test config through which Robolectric loads that apk and the manifest.
set -euo pipefail
cd "$1"
out=target
framework=/usr/share/android-framework-res/framework-res.apk
rm -rf "$out/aar" "$out/generated-sources/r"
mkdir -p "$out/aar" "$out/classes" "$out/test-classes/com/android/tools" "$out/generated-sources/r"
overlays=()
packages=()
for scope_dir in "$out"/aars/*/; do
  scope=$(basename "$scope_dir")
  classes="$out/classes"
  [ "$scope" = test ] && classes="$out/test-classes"
  for aar in "$scope_dir"*.aar; do
    [ -e "$aar" ] || continue
    dir="$out/aar/$(basename "$aar" .aar)"
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -e "$jar" ] && unzip -qo "$jar" -d "$classes" -x 'META-INF/MANIFEST.MF'
    done
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    if [ -d "$dir/res" ]; then
      # aapt1 takes ids only as <item type="id">, and its API 29 framework knows no android:lStar.
      find "$dir/res" -name '*.xml' -path '*/values*' -exec sed -i \
        -e 's|<id name="\([^"]*\)"[^>]*/>|<item type="id" name="\1"/>|g' -e '/android:lStar/d' {} +
      overlays+=(-S "$dir/res")
    fi
  done
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors -0 wav \
  -M src/main/AndroidManifest.xml -S src/main/res "${overlays[@]}" -A src/main/assets -I "$framework" \
  -J "$out/generated-sources/r" --extra-packages "$extra" -F "$out/resources.apk"
# androidx.core's compiled code reads ColorStateListItem_android_lStar, dropped above with the attr.
core_r="$out/generated-sources/r/androidx/core/R.java"
if [ -f "$core_r" ] && ! grep -q ColorStateListItem_android_lStar "$core_r"; then
  lstar=$(sed -n 's/.*int ColorStateListItem_lStar *= *\([0-9x]*\);.*/\1/p' "$core_r")
  sed -i "s|\(public static final int ColorStateListItem_lStar *=.*\)|\1\n        public static final int ColorStateListItem_android_lStar=$lstar;|" "$core_r"
fi
cat > "$out/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$out/resources.apk
android_custom_package=com.dranelia.airaslot
PROPS
