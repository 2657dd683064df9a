#!/usr/bin/env bash
# Run by Maven in generate-sources: unpacks the support library's AARs (Maven puts no AAR on a
# class path), then runs Debian's aapt over the app's res and theirs to make R and resources.apk,
# and tells Robolectric where the manifest and resources are.
set -euo pipefail
cd "$(dirname "$0")/.."
target=target
mkdir -p "$target/classes" "$target/aar-test-classes" "$target/test-classes/com/android/tools" \
    "$target/generated-sources/aapt"
compile=$(tr ':' '\n' < "$target/aar-compile.txt" | sed '/^$/d')
testonly=$(tr ':' '\n' < "$target/aar-test.txt" | sed '/^$/d' | grep -vxF -f <(echo "$compile") || true)

res_args=()
packages=()
n=0
unpack() { # $1 aar, $2 classes folder
    n=$((n + 1))
    local dir="$target/aars/$n"
    rm -rf "$dir" && mkdir -p "$dir"
    unzip -qo "$1" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$2"
    for jar in "$dir"/libs/*.jar; do [ -f "$jar" ] && unzip -qo "$jar" -d "$2"; done
    if [ "$2" = "$target/classes" ]; then
        [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
        if [ -s "$dir/R.txt" ]; then
            packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
        fi
    fi
}
for aar in $compile; do unpack "$aar" "$target/classes"; done
for aar in $testonly; do unpack "$aar" "$target/aar-test-classes"; done

extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd ':')
aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$target/generated-sources/aapt" --extra-packages "$extra" \
    -F "$target/resources.apk"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$target/resources.apk
android_custom_package=wave.unlock.screenunlock
PROPS
