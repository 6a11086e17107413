#!/usr/bin/env bash
# Build step run by Maven (pom.xml): unpacks the .aar dependencies copied to target/aar, puts each
# one's classes.jar where javac and the tests find them, runs Debian's aapt once over the app's and
# the libraries' resources to make every package's R and a resource apk, and tells Robolectric where
# the manifest and that apk are.
set -euo pipefail
cd "$(dirname "$0")"
out=$PWD/target
rm -rf "$out/aars" "$out/generated-sources/r"
mkdir -p "$out/aars" "$out/classes" "$out/test-classes/com/android/tools" "$out/generated-sources/r" "$out/assets"

res=(-S src/main/res)
packages=()
for aar in $(cd "$out/aar" && find . -name '*.aar' | sort); do
    dir=$out/aars/${aar%.aar}
    mkdir -p "$dir"
    unzip -qo "$out/aar/$aar" -d "$dir"
    case $aar in
        ./androidx/test/*) classes=$out/test-classes ;;
        *) classes=$out/classes ;;
    esac
    if [ -f "$dir/classes.jar" ]; then
        unzip -qo "$dir/classes.jar" -d "$classes"
    fi
    # androidx resources clash with the support library's; their packages still get an R.
    case $aar in
        ./androidx/*) ;;
        *) if [ -d "$dir/res" ]; then res+=(-S "$dir/res"); fi ;;
    esac
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
done

aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$out/generated-sources/r" -F "$out/resources.ap_" \
    --extra-packages "$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd:)"

cat > "$out/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$out/resources.ap_
android_merged_assets=$out/assets
android_custom_package=com.privanor.aiims
EOF
