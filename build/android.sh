#!/usr/bin/env bash
# Run by Maven (generate-sources): unpacks the AARs' classes onto the class paths and links the
# app's and the AARs' resources with aapt, which writes R for the app and every library package.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
rm -rf "$t/aar" "$t/generated-sources/r"
mkdir -p "$t/aar" "$t/classes" "$t/test-classes/com/android/tools" "$t/generated-sources/r"
res=() packages=()
for aar in "$t"/aars/*.aar "$t"/test-aars/*.aar; do
    name=$(basename "$aar" .aar)
    [ -d "$t/aar/$name" ] && continue
    unzip -qo "$aar" -d "$t/aar/$name"
    classes="$t/classes"
    [[ "$aar" == "$t"/test-aars/* ]] && classes="$t/test-classes"
    for jar in "$t/aar/$name"/classes.jar "$t/aar/$name"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qqo "$jar" -d "$classes"
    done
    [ "$classes" = "$t/test-classes" ] && continue
    [ -d "$t/aar/$name/res" ] && res+=(-S "$t/aar/$name/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$t/aar/$name/AndroidManifest.xml" | head -n1)")
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
    -J "$t/generated-sources/r" -F "$t/resources.ap_" --extra-packages "$extra"
# where Robolectric finds the manifest, the linked resources and the assets
cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$t/resources.ap_
android_merged_assets=$PWD/src/main/assets
android_custom_package=com.weldanor.turnosdroid
PROPS
