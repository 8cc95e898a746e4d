#!/usr/bin/env bash
# Run by Maven at generate-sources. Maven leaves the classes of an AAR off the class path: this
# unpacks each AAR that maven-dependency-plugin copied into target/aar, puts its classes into
# target/classes, and has aapt make R for our resources and for each AAR's own, then tells
# Robolectric where the manifest and the packaged resources are.
set -euo pipefail
cd "$(dirname "$0")"
T=$PWD/target
mkdir -p "$T/classes/com/android/tools" "$T/generated-sources/r"
res=(-S src/main/res)
pkgs=()
for aar in "$T"/aar/*.aar; do
    dir="${aar%.aar}"
    rm -rf "$dir" && mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    if [ -f "$dir/classes.jar" ]; then
        unzip -q -o "$dir/classes.jar" -d "$T/classes"
    fi
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        # This aapt refuses <id name="x"/> in values files; the item form means the same.
        find "$dir/res" -path '*/values*' -name '*.xml' -exec \
            sed -i 's#<id name="\([^"]*\)"\s*/>#<item type="id" name="\1"/>#g' {} +
        res+=(-S "$dir/res")
        pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
done
extra=()
if [ ${#pkgs[@]} -gt 0 ]; then
    extra=(--extra-packages "$(IFS=:; echo "${pkgs[*]}")")
fi
aapt package -f -m --auto-add-overlay -J "$T/generated-sources/r" -M src/main/AndroidManifest.xml \
    "${res[@]}" "${extra[@]}" -I /usr/share/android-framework-res/framework-res.apk \
    -F "$T/resources.ap_"
package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' src/main/AndroidManifest.xml | head -n 1)
cat > "$T/classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=$package
PROPS
