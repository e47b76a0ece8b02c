#!/usr/bin/env bash
# Called by Maven in generate-sources, with target/ as $1. Unpacks the AARs that
# maven-dependency-plugin copied (their classes go on the class path), links their resources and
# the app's with Debian's aapt2 into R sources and resources.ap_, and tells Robolectric where
# the manifest and resources are.
set -euo pipefail
target=$1
root=$(cd "$(dirname "$0")" && pwd)
framework=/usr/share/android-framework-res/framework-res.apk
rm -rf "$target/aar-unpacked" "$target/flat" "$target/generated-sources/r"
mkdir -p "$target/flat" "$target/generated-sources/r" "$target/classes" "$target/aar-classes/test" \
    "$target/test-classes/com/android/tools"
libraries=() packages=()
for aar in "$target"/aar/main/*.aar "$target"/aar/test/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$target/aar-unpacked/$name
    mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
    classes=$target/classes
    [[ $aar == */test/* ]] && classes=$target/aar-classes/test
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$classes"
    done
    if [ -d "$dir/res" ]; then
        aapt2 compile --dir "$dir/res" -o "$target/flat/$name.zip"
        libraries+=("$target/flat/$name.zip")
    fi
    package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    # androidx.cardview keeps its R.java under src/main/java; res/values/public.xml holds its ids.
    if [ -s "$dir/R.txt" ] && [ "$package" != androidx.cardview ]; then
        packages+=("$package")
    fi
done
aapt2 compile --dir "$root/src/main/res" -o "$target/flat/app.zip"
aapt2 link -I "$framework" --manifest "$root/src/main/AndroidManifest.xml" \
    --java "$target/generated-sources/r" --auto-add-overlay \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    "${libraries[@]}" -R "$target/flat/app.zip" -o "$target/resources.ap_"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPERTIES
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.mibelio.uv_light.uv_lamp
PROPERTIES
