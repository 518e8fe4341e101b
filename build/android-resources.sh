#!/usr/bin/env bash
# Puts the AARs' classes on the class paths, then links the app's and the AARs' resources with
# aapt into R (target/generated-sources/r) and the resource package Robolectric reads.
set -euo pipefail
cd "$(dirname "$0")/.."
target=target
mkdir -p "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r"
res_args=()
packages="com.google.zxing.client.android"
for aar in "$target"/aar/*.aar; do
    dir="${aar%.aar}"
    rm -rf "$dir" && mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
    case "$(basename "$dir")" in
        androidx.test.*) unzip -qo "$dir/classes.jar" -d "$target/test-libs"; continue ;;
        *) [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$target/classes" ;;
    esac
    case "$(basename "$dir")" in
        androidx.core.*|pub.devrel.*) continue ;;  # unused resources that clash with the support library's
    esac
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res_args+=(-S "$dir/res")
    fi
    if [ -s "$dir/R.txt" ]; then
        packages="$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)"
    fi
done
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
    "${assets[@]}" -I /usr/share/android-framework-res/framework-res.apk -J "$target/generated-sources/r" \
    --extra-packages "$packages" -F "$target/resources.ap_"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$PWD/$target/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_custom_package=qrcode.scanner.qrmaker
PROPS
