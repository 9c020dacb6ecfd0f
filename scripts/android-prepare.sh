#!/usr/bin/env bash
# Run by Maven in generate-sources: unpacks the AARs that maven-dependency-plugin copied, puts their
# classes on the class paths, makes R with Debian's aapt and tells Robolectric where the resources are.
set -euo pipefail
base=$(cd "$(dirname "$0")/.." && pwd)
target="$base/target"
manifest="$base/src/main/AndroidManifest.xml"
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r" "$target/aar/unpacked"

res_args=()
packages=()
unpack() { # $1 = copied AAR folder, $2 = classes folder, $3 = folder to skip AARs already unpacked from
  local aar rel dir
  [ -d "$1" ] || return 0
  while IFS= read -r aar; do
    rel=${aar#"$1"/}
    if [ -n "${3:-}" ] && [ -f "$3/$rel" ]; then continue; fi
    dir="$target/aar/unpacked/${rel%.aar}"
    rm -rf "$dir" && mkdir -p "$dir"
    (cd "$dir" && jar xf "$aar")
    if [ -f "$dir/classes.jar" ]; then (cd "$2" && jar xf "$dir/classes.jar"); fi
    if [ -z "${3:-}" ] && [ -d "$dir/res" ] && [ -n "$(find "$dir/res" -type f | head -n 1)" ]; then
      res_args+=(-S "$dir/res")
      packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
  done < <(find "$1" -name '*.aar' | sort)
}
unpack "$target/aar/compile" "$target/classes"
unpack "$target/aar/test" "$target/test-classes" "$target/aar/compile"
rm -rf "$target/classes/META-INF" "$target/test-classes/META-INF"

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M "$manifest" -S "$base/src/main/res" "${res_args[@]}" \
  -I "$framework" --extra-packages "$extra" -J "$target/generated-sources/r" -F "$target/resources.ap_"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$manifest
android_resource_apk=$target/resources.ap_
android_custom_package=com.landenia.bwi.softwarelaundry
EOF
