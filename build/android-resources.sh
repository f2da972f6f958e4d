#!/usr/bin/env bash
# Unpacks the AAR dependencies (copied to target/aars by maven-dependency-plugin), puts their classes
# on the class path, and runs Debian's aapt over the app's and the libraries' resources: R.java for
# each package, and the resource package (.ap_) that Robolectric loads (test_config.properties).
set -euo pipefail
framework_res=$1
target=$2
base=$(cd "$(dirname "$0")/.." && pwd)
mkdir -p "$target/classes" "$target/test-classes" "$target/exploded" "$target/generated-sources/r" \
    "$target/generated-test-resources/com/android/tools"
res_args=() packages=()
for aar in "$target"/aars/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$target/exploded/$name
    [ -d "$dir" ] || { mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"; }
    # Robolectric's own AARs (androidx.test) belong to the tests alone.
    case $name in androidx.*) classes=$target/test-classes ;; *) classes=$target/classes ;; esac
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -q -o "$jar" -d "$classes"
    done
    [ "$classes" = "$target/classes" ] || continue
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then res_args+=(-S "$dir/res"); fi
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" \
    "${res_args[@]}" -I "$framework_res" -J "$target/generated-sources/r" --extra-packages "$extra" \
    -F "$target/netjalanjalan.ap_"
# talvilix/app/netjalanjalan/Manifest.java is a source file of the app: keep aapt's copy out.
rm -f "$target/generated-sources/r/talvilix/app/netjalanjalan/Manifest.java"
cat > "$target/generated-test-resources/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/netjalanjalan.ap_
android_custom_package=talvilix.app.netjalanjalan
PROPS
