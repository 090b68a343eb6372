#!/usr/bin/env bash
# Puts the AARs that Maven copied (target/aars) on the class paths and runs Debian's aapt:
# R for the app, com.quaratec.base and every library package, and the resource apk Robolectric reads.
# Usage: aar.sh <build directory> <framework-res.apk>
set -euo pipefail
out=$1; framework=$2; root=$(cd "$(dirname "$0")/.." && pwd)
mkdir -p "$out/classes" "$out/test-classes/com/android/tools" "$out/generated-sources/r"
res=(-S "$root/src/main/res"); packages=com.quaratec.base
for aar in $(find "$out/aars" -name '*.aar' | sort); do
    dir=${aar%.aar}
    # androidx.test AARs come only with Robolectric: classes for the tests alone
    case "$aar" in "$out/aars/androidx/test/"*) classes="$out/test-classes";; *) classes="$out/classes";; esac
    if [ ! -f "$dir/.done" ]; then
        rm -rf "$dir"; mkdir -p "$dir"; unzip -qo "$aar" -d "$dir"
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            [ -f "$jar" ] && unzip -qo "$jar" -d "$classes" -x 'META-INF/*'
        done
        touch "$dir/.done"
    fi
    [ "$classes" = "$out/classes" ] || continue
    [ -d "$dir/res" ] && res+=(-S "$dir/res")
    packages="$packages:$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)"
done
assets=(); [ -d "$root/src/main/assets" ] && assets=(-A "$root/src/main/assets")
aapt package -f -m --auto-add-overlay -M "$root/src/main/AndroidManifest.xml" -I "$framework" \
    "${res[@]}" "${assets[@]}" -J "$out/generated-sources/r" -F "$out/resources.ap_" \
    --extra-packages "$packages"
cat > "$out/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$out/resources.ap_
android_custom_package=com.quaratec.mifan
PROPS
