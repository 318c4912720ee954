#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks the AAR libraries, lets Debian's aapt make the
# R classes and the compiled resources apk, and writes Robolectric's test config.
# Usage: android-resources.sh <basedir> <build dir>
set -euo pipefail
base=$1
out=$2
framework=/usr/share/android-framework-res/framework-res.apk

mkdir -p "$out/aapt" "$out/aar" "$out/classes" "$out/test-classes/com/android/tools" "$out/generated-sources/r"

# Unpacks an AAR into $out/aar/<name> and its jars into the given class folder.
unpack() {
    local aar=$1 classes=$2 dir
    dir="$out/aar/$(basename "$aar" .aar)"
    [ -d "$dir" ] && return
    unzip -qqo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qqo "$jar" -x 'META-INF/MANIFEST.MF' 'module-info.class' -d "$classes"
    done
    # aapt 1 reads neither <id name=".."/>, nor the API 31 attribute android:lStar, nor a format on android: attributes.
    if [ -d "$dir/res" ]; then
        find "$dir/res" -path '*/values*/*.xml' -print0 | xargs -0 -r sed -i -E \
            -e 's#<id name="([^"]*)"\s*/>#<item name="\1" type="id"/>#g' \
            -e 's#<attr name="android:lStar"\s*/>##g' \
            -e 's#<attr format="[^"]*" name="(android:[^"]*)"\s*/>#<attr name="\1"/>#g' \
            -e 's#android:lStar#lStar#g'
    fi
}

for aar in "$out"/aars/*.aar; do
    [ -f "$aar" ] && unpack "$aar" "$out/classes"
done
for aar in "$out"/aars-test/*.aar; do
    [ -f "$aar" ] && [ ! -f "$out/aars/$(basename "$aar")" ] && unpack "$aar" "$out/test-classes"
done

res_args=(-S "$base/src/main/res")
packages=com.welrovan.smart.android.theme:com.welrovan.smart.android.news:com.welrovan.smart.android.weather
for aar in "$out"/aars/*.aar; do
    dir="$out/aar/$(basename "$aar" .aar)"
    if [ -d "$dir/res" ]; then
        res_args+=(-S "$dir/res")
    fi
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    [ -n "$pkg" ] && packages="$packages:$pkg"
done

assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")

# aapt 1 knows the API 29 framework only: the API 34 foreground service type is left out of its copy.
sed -E 's/android:foregroundServiceType="[^"]*"//' "$base/src/main/AndroidManifest.xml" > "$out/aapt/AndroidManifest.xml"

aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M "$out/aapt/AndroidManifest.xml" -I "$framework" \
    "${res_args[@]}" "${assets[@]}" \
    --extra-packages "$packages" \
    -J "$out/generated-sources/r" -F "$out/resources.ap_" \
    2> >(grep -v 'libpng warning' >&2)

cat > "$out/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$out/resources.ap_
android_custom_package=com.welrovan.smart.android
EOF
